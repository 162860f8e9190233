/*
 * Connects the edited file to the QML document provider and keeps the file's model context while
 * the input lasts. It shows the model's semantic annotations as editor problems and lays out the
 * contributed visual displays beside the text. Input changes and disposal go through disconnect,
 * which releases the provider connection and the problem listener together. A part listener feeds
 * visibility changes to the displays. The editor manager learns of the editor in createPartControl
 * and forgets it in dispose. The order of steps in doSetInput and dispose matters, because the
 * text editor's own input and annotation model must exist before problems are placed.
 */
package com.brarovia.tad.tools.qml.core.internal.editor;

import com.brarovia.tad.tools.qml.core.IQMLDocumentProvider;
import com.brarovia.tad.tools.qml.core.IQMLEditor;
import com.brarovia.tad.tools.qml.core.IQMLModelContext;
import com.brarovia.tad.tools.qml.core.ISemanticAnnotation;
import com.brarovia.tad.tools.qml.core.IVisualEditorDisplay;
import com.brarovia.tad.tools.qml.core.IVisualEditorFactory;
import com.brarovia.tad.tools.qml.core.QMLCoreAPI;
import com.brarovia.tad.tools.qml.core.QMLNature;
import com.brarovia.tad.tools.qml.core.internal.QMLCoreOptions;
import com.brarovia.tad.tools.qml.core.internal.QMLLogger;
import com.brarovia.tad.tools.qml.core.model.AsyncMergeModelNotifier;
import com.brarovia.tad.tools.qml.core.model.IModelChangeEvent;
import com.brarovia.tad.tools.qml.core.model.IModelListener;
import com.brarovia.tad.tools.qml.core.model.ModelNotifier;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.Platform;
import org.eclipse.jface.action.ToolBarManager;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.jface.text.Position;
import org.eclipse.jface.text.source.Annotation;
import org.eclipse.jface.text.source.IAnnotationModel;
import org.eclipse.jface.text.source.IAnnotationModelExtension;
import org.eclipse.jface.text.source.ISourceViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.SashForm;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IPartListener2;
import org.eclipse.ui.IWorkbenchPartReference;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.editors.text.TextEditor;

/**
 * The QML editor. The edited file is connected to the QML document provider, whose document is
 * the file's shared buffer (the one the text shows) and which gives the file's live model. Beside
 * the text it shows the displays that the contributed visual-editor factories create, each between
 * its action tool bar (above) and its state tool bar (below); the model's semantic annotations are
 * shown as problems.
 */
public class QMLEditor extends TextEditor implements IQMLEditor {

    /**
     * Equal to this class's fully qualified name.
     */
    public static final String ID = "com.brarovia.tad.tools.qml.core.internal.editor.QMLEditor"; //$NON-NLS-1$

    /**
     * Extension point whose elements name a factory class in their "class" attribute;
     * createFactoryList reads it once per editor.
     */
    private static final String VISUAL_EDITOR_FACTORY_EXTENSION = "com.brarovia.tad.tools.qml.core.visualEditorFactory"; //$NON-NLS-1$

    /** Annotation types of the editors' error, warning and info problems, by Kind ordinal. */
    private static final String[] PROBLEM_TYPES = { "org.eclipse.ui.workbench.texteditor.error", //$NON-NLS-1$
            "org.eclipse.ui.workbench.texteditor.warning", "org.eclipse.ui.workbench.texteditor.info" }; //$NON-NLS-1$ //$NON-NLS-2$

    /**
     * Non-null exactly while the provider is connected for this editor; disconnect uses it as the
     * test for that state.
     */
    private IFile file;
    /**
     * Set and cleared together with file; null for an input that does not adapt to IFile.
     */
    private IQMLModelContext context;
    /**
     * Holds only displays that reported themselves valid; they receive the visibility changes and
     * are disposed with the editor.
     */
    private final List<IVisualEditorDisplay> displayList = new ArrayList<IVisualEditorDisplay>();
    /**
     * False until the first partVisible event for this editor arrives.
     */
    private boolean visible;
    /**
     * The annotations placed last, which the next replacement removes; starting empty means the
     * first update removes nothing.
     */
    private Annotation[] problemAnnotations = new Annotation[0];

    /**
     * Events of every part on the page arrive here, so each handler acts only when the reported
     * part is this editor instance.
     */
    private final IPartListener2 partListener = new IPartListener2() {
        @Override
        public void partVisible(IWorkbenchPartReference partRef) {
            if (partRef.getPart(false) == QMLEditor.this) {
                setVisible(true);
            }
        }

        @Override
        public void partHidden(IWorkbenchPartReference partRef) {
            if (partRef.getPart(false) == QMLEditor.this) {
                setVisible(false);
            }
        }
    };

    /**
     * Shows the new annotation list on the editor's display thread.
     */
    private final IModelListener problemListener = new IModelListener() {
        // Posts model events to the workbench display, so updateProblems runs on the display
        // thread.
        private final ModelNotifier notifier = new AsyncMergeModelNotifier(false) {
            @Override
            protected boolean discardFireEvent() {
                return false;
            }

            @Override
            protected boolean asyncExec(Runnable r) {
                // Once the display is disposed, nothing is posted and false reports that the event
                // was not run.
                final Display display = PlatformUI.getWorkbench().getDisplay();
                if (display.isDisposed()) {
                    return false;
                }
                display.asyncExec(r);
                return true;
            }
        };

        @Override
        public void modelChanged(IModelChangeEvent event) {
            // a change of the model of an earlier input or of a closed editor is dropped
            if (event.getContext() == context) {
                updateProblems();
            }
        }

        @Override
        public ModelNotifier getModelNotifier() {
            return notifier;
        }
    };

    @Override
    public IQMLModelContext getContext() {
        return context;
    }

    @Override
    public ISourceViewer getTextViewer() {
        return getSourceViewer();
    }

    boolean isVisible() {
        return visible;
    }

    List<IVisualEditorDisplay> getDisplayList() {
        return displayList;
    }

    /**
     * Releases the previous file before connecting the new one, so the editor never holds two
     * provider connections.
     */
    @Override
    protected void doSetInput(IEditorInput input) throws CoreException {
        disconnect();
        // An input that does not adapt to IFile leaves file and context null, and the editor then
        // behaves as a plain text editor.
        final IFile newFile = (input != null) ? input.getAdapter(IFile.class) : null;
        if (newFile != null) {
            final IQMLDocumentProvider provider = QMLCoreAPI.getQMLDocumentProvider();
            provider.connect(newFile);
            file = newFile;
            QMLNature.isQMLProject(newFile.getProject());
            context = provider.getQMLModelContext(newFile);
            // Subscribes only to the semantic annotation list flag, so other model changes do not
            // trigger a problem update.
            context.setListener(problemListener, context.getSemanticAnnotationListFlag());
        }
        // Must run before updateProblems, which asks the text editor's document provider for the
        // annotation model of the new input.
        super.doSetInput(input);
        if (context != null) {
            // updateProblems reads the model, so it is wrapped in read access; this shows the
            // problems the model already has without waiting for a change.
            context.readAccess(this::updateProblems);
        }
    }

    @Override
    public void createPartControl(Composite parent) {
        // Without a context, or with the option set, no factories are loaded and the editor shows
        // only the text.
        final List<IVisualEditorFactory> factoryList = (context != null && !QMLCoreOptions.OPTION_QML_EDITOR_VISUAL_EDITOR_AREA_DISABLE)
                ? createFactoryList() : new ArrayList<IVisualEditorFactory>();
        if (factoryList.isEmpty()) {
            super.createPartControl(parent);
        } else {
            // Horizontal sash: the text area takes the first column and each display adds a column
            // to its right in factory order.
            final SashForm sash = new SashForm(parent, SWT.HORIZONTAL);
            final Composite textArea = new Composite(sash, SWT.NONE);
            textArea.setLayout(new FillLayout());
            super.createPartControl(textArea);
            for (IVisualEditorFactory factory : factoryList) {
                createDisplay(sash, factory);
            }
        }
        // Registration here is undone in dispose; the manager asks the editor for its visibility
        // and displays.
        QMLCoreAPI.getQMLEditorManager().add(this);
        getSite().getPage().addPartListener(partListener);
    }

    @Override
    public void dispose() {
        // Undoes the registrations from createPartControl before the displays go away, so no
        // visibility event reaches a disposed display.
        getSite().getPage().removePartListener(partListener);
        QMLCoreAPI.getQMLEditorManager().remove(this);
        for (IVisualEditorDisplay display : displayList) {
            display.dispose();
        }
        displayList.clear();
        super.dispose();
        // Runs after super.dispose, so the shared buffer stays connected while the text editor
        // releases its own document.
        disconnect();
    }

    /**
     * Relies on context being non-null whenever file is, which holds because doSetInput assigns
     * both together.
     */
    private void disconnect() {
        if (file != null) {
            context.removeListener(problemListener);
            QMLCoreAPI.getQMLDocumentProvider().disconnect(file);
            file = null;
            context = null;
        }
    }

    private void setVisible(boolean newVisible) {
        // Repeated events with the same value do not notify the displays again.
        if (visible != newVisible) {
            visible = newVisible;
            for (IVisualEditorDisplay display : displayList) {
                display.editorVisibilityChanged(newVisible);
            }
        }
    }

    /**
     * The display goes into a column beside the text: action tool bar, display, state tool bar. A
     * factory that gives no valid display leaves no column.
     */
    private void createDisplay(Composite sash, IVisualEditorFactory factory) {
        final Composite area = new Composite(sash, SWT.NONE);
        // Zero spacing keeps the tool bars flush with the display; only the display parent takes
        // extra height.
        area.setLayout(GridLayoutFactory.fillDefaults().spacing(0, 0).create());
        final ToolBarManager actionToolbar = new ToolBarManager(SWT.FLAT);
        actionToolbar.createControl(area).setLayoutData(new GridData(SWT.FILL, SWT.TOP, true, false));
        final Composite displayParent = new Composite(area, SWT.NONE);
        displayParent.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
        final ToolBarManager stateToolbar = new ToolBarManager(SWT.FLAT);
        stateToolbar.createControl(area).setLayoutData(new GridData(SWT.FILL, SWT.BOTTOM, true, false));

        // getContext reads the field at each call, so a display sees the current context and null
        // after disconnect.
        final IVisualEditorDisplay display = factory.create(new IVisualEditorFactory.IController() {
            @Override
            public IQMLEditor getEditor() {
                return QMLEditor.this;
            }

            @Override
            public Composite getDisplayParent() {
                return displayParent;
            }

            @Override
            public IQMLModelContext getContext() {
                return context;
            }
        });
        if (!display.isValid()) {
            // Disposing the column also disposes both tool bar controls created inside it, and the
            // display never enters displayList.
            area.dispose();
            return;
        }
        display.populateActionToolbar(actionToolbar);
        // Tool bars are filled only for a valid display; update(true) builds the items just added.
        actionToolbar.update(true);
        display.populateStateToolbar(stateToolbar);
        stateToolbar.update(true);
        displayList.add(display);
    }

    /**
     * Creates new factory instances on each call, in registry order.
     */
    private static List<IVisualEditorFactory> createFactoryList() {
        final List<IVisualEditorFactory> result = new ArrayList<IVisualEditorFactory>();
        for (IConfigurationElement element : Platform.getExtensionRegistry().getConfigurationElementsFor(VISUAL_EDITOR_FACTORY_EXTENSION)) {
            try {
                final Object factory = element.createExecutableExtension("class"); //$NON-NLS-1$
                // An object that is not a factory is skipped without a log entry.
                if (factory instanceof IVisualEditorFactory) {
                    result.add((IVisualEditorFactory) factory);
                }
            } catch (CoreException e) {
                // A contribution that fails to load is logged and skipped, so the others still
                // contribute.
                QMLLogger.warning(e);
            }
        }
        return result;
    }

    /**
     * Replaces the problems shown with the model's annotation list; runs in the model's read
     * access.
     */
    private void updateProblems() {
        final IAnnotationModel annotationModel = getDocumentProvider().getAnnotationModel(getEditorInput());
        // Without the extension interface, problems cannot be replaced in one step, so none are
        // shown.
        if (!(annotationModel instanceof IAnnotationModelExtension)) {
            return;
        }
        final Map<Annotation, Position> added = new HashMap<Annotation, Position>();
        for (ISemanticAnnotation a : context.getSemanticAnnotationList()) {
            // The kind's ordinal picks the type, so Kind must list error, warning and info in that
            // order; the position spans from start to stop, for example start 10 and stop 15 give
            // offset 10 and length 5.
            added.put(new Annotation(PROBLEM_TYPES[a.getKind().ordinal()], false, a.getMessage()),
                    new Position(a.getStartIndex(), a.getStopIndex() - a.getStartIndex()));
        }
        ((IAnnotationModelExtension) annotationModel).replaceAnnotations(problemAnnotations, added);
        // Kept so the next update can remove exactly these annotations.
        problemAnnotations = added.keySet().toArray(new Annotation[added.size()]);
    }
}
