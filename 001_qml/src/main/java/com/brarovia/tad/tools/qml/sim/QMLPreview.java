/*
 * Shows a live preview of the QML open in an editor, as a canvas that hosts an external process
 * inside the editor's display composite. The constructor builds the state model, the controller,
 * the toolbar view, the progress indicator and the labels. The canvas itself is created only the
 * first time the editor becomes visible. On each show, editorVisibilityChanged attaches the model
 * listener, a caret listener and a workspace resource monitor, then schedules a refresh through
 * the controller; on hide it detaches them and stops the process. The canvas is shared with the
 * model notifier through canvasProxy, and creating or removing the canvas must happen on the
 * display thread.
 */
package com.brarovia.tad.tools.qml.sim;

import com.brarovia.tad.tools.qml.QMLAPI;
import com.brarovia.tad.tools.qml.core.IQMLEditor;
import com.brarovia.tad.tools.qml.core.IQMLModelContext;
import com.brarovia.tad.tools.qml.core.IVisualEditorDisplay;
import com.brarovia.tad.tools.qml.core.IVisualEditorFactory;
import com.brarovia.tad.tools.qml.core.internal.indexer.FileIndexerUtil;
import com.brarovia.tad.tools.qml.core.model.IFlag;
import com.brarovia.tad.tools.qml.core.model.IModelChangeEvent;
import com.brarovia.tad.tools.qml.core.model.IModelListener;
import com.brarovia.tad.tools.qml.core.model.ModelNotifier;
import com.brarovia.tad.tools.qml.core.uia.UIAResolver;
import com.brarovia.tad.tools.qml.sim.internal.PreviewLayout;
import com.brarovia.tad.tools.qml.sim.internal.PreviewProgressIndicator;
import com.brarovia.tad.tools.qml.sim.internal.PreviewTryAgainLabel;
import com.brarovia.tad.tools.qml.sim.internal.PreviewWarningLabel;
import com.brarovia.tad.tools.qml.sim.internal.command.PreviewActionsView;
import com.brarovia.tad.tools.qml.sim.internal.command.PreviewController;
import com.brarovia.tad.tools.qml.sim.internal.command.PreviewStateModel;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IResourceDelta;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.jface.action.ToolBarManager;
import org.eclipse.jface.text.source.ISourceViewer;
import org.eclipse.swt.custom.CaretEvent;
import org.eclipse.swt.custom.CaretListener;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;

@SuppressWarnings("restriction")
public class QMLPreview implements IVisualEditorDisplay {

	/**
	 * These three fields are not final because dispose sets them to null after detaching them.
	 */
	private QMLPreviewModelListener modelListener;
	private QMLPreviewResourceMonitor resourceMonitor;
	private QMLPreviewTextSelectionListener textSelectionListener;

	private final IQMLEditor editor;
	private final Composite parent;
	private final Display display;

	private final ModelNotifier notifier;

	private final CsCanvasForProcessProxy canvasProxy;

	/**
	 * Stays null until the editor is first shown. canvasProxy always mirrors this field so that
	 * other threads can reach the current canvas.
	 */
	private CsCanvasForProcess canvas;

	private final PreviewWarningLabel warningLabel;
	private final PreviewTryAgainLabel tryAgainLabel;

	private final PreviewStateModel stateModel;
	private final PreviewController controller;
	private final PreviewActionsView actionsView;

	private final PreviewProgressIndicator progressIndicator;

	/**
	 * Guards the caret listener and the resource monitor so that repeated visibility changes do
	 * not add them twice. detacheSourceListeners resets it.
	 */
	private boolean sourceListenersAttached = false;

	protected QMLPreview(IVisualEditorFactory.IController displayController) {

		this.editor = displayController.getEditor();
		this.parent = displayController.getDisplayParent();

		stateModel = new PreviewStateModel(editor.getContext());
		controller = new PreviewController(stateModel, editor);
		actionsView = new PreviewActionsView(controller);

		// The preview source is updated once before any widget exists, so the progress indicator
		// and labels start from a current state model.
		controller.updatePreviewSource();

		progressIndicator = new PreviewProgressIndicator(parent, stateModel, Display.getCurrent());

		warningLabel = new PreviewWarningLabel(parent, controller);
		warningLabel.clearMessage();

		tryAgainLabel = new PreviewTryAgainLabel(parent, controller);
		tryAgainLabel.setVisible(false);

		this.display = parent.getDisplay();
		createDisplayLayout();

		canvasProxy = new CsCanvasForProcessProxy();
		// The notifier is given the proxy rather than the canvas, because the canvas does not
		// exist yet and is replaced or cleared later.
		this.notifier = new QMLPreviewUpdateModelNotifier(canvasProxy);

		this.modelListener = new QMLPreviewModelListener();
		// The monitor computes its assets root once, here, from the state model's project. Later
		// changes to the project's assets container are not picked up.
		this.resourceMonitor = new QMLPreviewResourceMonitor();
		this.textSelectionListener = new QMLPreviewTextSelectionListener();
	}

	public CsCanvasForProcess getCanvas() {
		return canvas;
	}

	public IQMLEditor getEditor() {
		return this.editor;
	}

	public IQMLModelContext getContext() {
		return this.editor.getContext();
	}

	private void attachSourceListeners() {
		IQMLModelContext context = getContext();
		// The model listener is set on every attach, outside the guard, for both text and
		// model-info changes.
		context.setListener(modelListener, new IFlag[]{context.getTextFlag(), context.getModelInfoFlag()});

		if (!this.sourceListenersAttached){
			sourceListenersAttached = true;

			StyledText editorWidget = getEditorTextWidget();
			if (editorWidget != null) {
				editorWidget.addCaretListener(textSelectionListener);
			}

			Activator.getDefault().addResourceMonitor(resourceMonitor);
		}
	}

	private void detacheSourceListeners() {
		// Detaching does not depend on the guard, so it is also safe to call when nothing was
		// attached, as dispose does.
		Activator.getDefault().removeResourceMonitor(resourceMonitor);

		StyledText editorWidget = getEditorTextWidget();
		if (editorWidget != null) {
			editorWidget.removeCaretListener(textSelectionListener);
		}

		getContext().removeListener(modelListener);
		sourceListenersAttached = false;
	}

	private void createDisplayLayout() {
		PreviewLayout layout = new PreviewLayout(this.parent);
		parent.setLayout(layout);

		try {
			// Errors from resolving the asset URI are only printed, so construction still
			// completes and isAvailable reports the result later.
			controller.initAssetURI(true);
		} catch (NotInProjectException e) {
			e.printStackTrace();
		}catch (Throwable e) {
			e.printStackTrace();
		}
	}

	private StyledText getEditorTextWidget()
	{
		ISourceViewer textViewer = getEditor().getTextViewer();
		if (textViewer != null)
		   return textViewer.getTextWidget();

		return null;
	}

	@Override
	public void populateActionToolbar(org.eclipse.jface.action.ToolBarManager tbMan) {
		actionsView.populateActionToolbar(tbMan);
	}

	@Override
	public void populateStateToolbar(ToolBarManager tbMan) {
		actionsView.populateStateToolbar(tbMan);
	}

	public void clearActionToolbar(org.eclipse.jface.action.ToolBarManager tbMan) {
		tbMan.removeAll();
	}

	public void clearStateToolbar(ToolBarManager tbMan) {
		tbMan.removeAll();
	}

	@Override
	public void dispose() {
		// The canvas is removed first, and that step throws IllegalStateException unless dispose
		// runs on the display thread.
		removeCanvasView();

		detacheSourceListeners();

		modelListener = null;
		resourceMonitor = null;
		textSelectionListener = null;

		progressIndicator.dispose();

		warningLabel.dispose();
		tryAgainLabel.dispose();
		actionsView.dispose();
		controller.dispose();
		stateModel.dispose();
	}

	@Override
	public void disposeResources() {
		// Only a live canvas has resources to free, and the canvas is kept for later use.
		if(this.canvas != null && !this.canvas.isDisposed()) {
			this.canvas.disposeResources();
		}
	}

	@Override
	public void addListener(StatusListener listener) {
	}

	@Override
	public void removeListener(StatusListener listener) {
	}

	@Override
	public void editorVisibilityChanged(boolean visible) {
		if(visible) {
			controller.setCascadesThemeFromBarDescriptor();
			this.attachSourceListeners();

			// The canvas is created only once. If creation fails, the error is printed and canvas
			// stays null when the constructor threw, so the next show tries again.
			if(this.canvas == null) {
				try {
					createCanvasView();
				}
				catch (Throwable t) {
					t.printStackTrace();
				}
			}
			this.updatePreviewSource();
			CsCanvasForProcess.runLRUCleanup();
		}
		else {
			//Detach listeners.
			detacheSourceListeners();

			// Hiding the editor stops the external process but keeps the canvas widget for the
			// next show.
			if(this.canvas != null)
				this.canvas.stopProcess();
		}
	}

	@Override
	public void setFocus() {
		if(this.canvas != null) {
			this.canvas.setFocus();
		}
	}

	@Override
	public boolean isValid() {
		return true;
	}

	@Override
	public boolean isAvailable() {
		try {
			// The preview counts as available only when the asset URI resolves, and a
			// CoreException counts as unavailable.
			return controller.resolveAssetURI() != null;
		} catch (CoreException e) {
			return false;
		}
	}

	private void createCanvasView() throws Throwable {
		checkEDT();
		canvas = new CsCanvasForProcess(this.parent, controller);
		// The proxy is updated right after the canvas is created, so the notifier can post events
		// to this canvas as soon as it exists.
		canvasProxy.setCanvas(canvas);
		canvas.setLayoutData(new PreviewLayout.Data());

		// Marks the new canvas as changed so the PreviewLayout lays it out again, and gives it the
		// parent's current size at once.
		this.parent.changed(new Control[]{canvas});
		canvas.setSize(this.parent.getSize());
		canvas.layout();
	}

	private void removeCanvasView() {
		checkEDT();
		// Returns early when there is no canvas or it is already disposed, which keeps dispose
		// safe to call twice.
		if(this.canvas == null || this.canvas.isDisposed())
			return;

		this.parent.changed(new Control[]{this.canvas});
		this.canvas.dispose();
		this.canvas = null;
		canvasProxy.setCanvas(null);
	}

	protected void checkEDT() {
		// Throws both when no display is known and when the caller is on any thread other than the
		// display's.
		if(this.display != null) {
			if(this.display.getThread() == Thread.currentThread()) {
				return;
			}
		}

		throw new IllegalStateException("Can be executed only on SWT EDT / Display thread");
	}

	protected void updatePreviewSource(){
		// The refresh is queued on the default display rather than run inline, so model events and
		// resource deltas arriving from other threads are safe to pass here.
		Display.getDefault().asyncExec(new Runnable() {
			public void run() {
				controller.updatePreviewSource();
			}
		});
	}

	private class QMLPreviewModelListener implements IModelListener {
		/**
		 * Model events for this listener go through the shared notifier, which delivers them
		 * asynchronously on the canvas display.
		 */
		public ModelNotifier getModelNotifier() {
			return notifier;
		}

		@Override
		public void modelChanged(IModelChangeEvent event) {
			updatePreviewSource();
		}
	}

	private class QMLPreviewResourceMonitor implements ResourceMonitor {
		private final IPath assetsRoot;

		public QMLPreviewResourceMonitor() {
			IProject project = stateModel.getProject();
			if (project != null) {
				UIAResolver uiaResolver = QMLAPI.getFileIndexerManager().getProjectIndexer(project).getSnapshot().getUIAResolver();
				// The path is stored relative to the project so that it can be prefix-matched
				// against resource paths. It is null when there is no project, and then no file
				// counts as being in the assets.
				assetsRoot = uiaResolver.getAssetsContainerRoot().getProjectRelativePath().addTrailingSeparator();
			} else {
				assetsRoot = null;
			}
		}

		private boolean processRestartNeeded(IResourceDelta delta) {
			// isBarThemeChanged also applies the new theme from the bar descriptor as a side
			// effect, so a descriptor change never forces a restart.
			if(isBarThemeChanged(delta)) {
				//Bar theme should be set to false now. If it is already true and theme has not changed, it will not hurt.
				return false;
			}


			// System property switch enabling automatic process restart when something changes in assets.
			if (!Boolean.parseBoolean(System.getProperty("qmlpreview.process.flushrestart", "false"))) {
				return false;
			}

			// Walks the delta recursively. Any added, removed or changed file under the assets
			// root that is not a QML component file requests a restart, and folders are searched
			// further down.
			for (IResourceDelta d : delta.getAffectedChildren(IResourceDelta.ADDED | IResourceDelta.REMOVED | IResourceDelta.CHANGED)) {
				IResource r = d.getResource();

				if (r.getType() == IResource.FILE) {

					IPath resourcePath = r.getProjectRelativePath();
					boolean inAssets = assetsRoot != null && assetsRoot.isPrefixOf(resourcePath);

					if (inAssets && !FileIndexerUtil.isQMLComponentFile((IFile) r)) {
						return true;
					}
				} else {
					if (processRestartNeeded(d)) {
						return true;
					}
				}
			}
			return false;
		}

		private boolean isInterestingChange(IResourceDelta delta) {
			for (IResourceDelta d : delta.getAffectedChildren(IResourceDelta.CHANGED)) {
				// A changed child whose content or replaced flag is set, at any depth, makes the
				// whole delta interesting.
				if(((d.getFlags() & IResourceDelta.CONTENT) != 0) || ((d.getFlags() & IResourceDelta.REPLACED) != 0)) {
					return true;
				} else {
					if(isInterestingChange(d)) {
						return true;
					}
				}
			}

			// Any child delta of the remaining kinds counts as interesting.
			if(delta.getAffectedChildren(6427)
					.length > 0) {
				return true;
			}

			return false;
		}

		private boolean isBarThemeChanged(IResourceDelta delta) {
			IProject project = stateModel.getProject();
			// For a missing or closed project, the check is skipped and the method reports no
			// theme change.
			if(project != null && project.isOpen()) {
				IFile barDescriptor =  project.getFile("bar-descriptor.xml");

				IResourceDelta barDiff = delta.findMember(barDescriptor.getFullPath());
				if(barDiff != null) { //Bar descriptor has changed
					controller.setCascadesThemeFromBarDescriptor();
					return true;
				}
			}
			return false;
		}

		@Override
		public void resourceChanged(final IResourceDelta delta) {
			if(!isInterestingChange(delta)) {
				return;
			}

			// This runs before the sync-state check, so a changed bar descriptor updates the theme
			// even while the preview is in the ERROR state.
			final boolean restartNeeded = processRestartNeeded(delta);
			// In the ERROR state, neither a restart nor a refresh is scheduled.
			if(stateModel.getSyncState() != PreviewStateModel.SyncState.ERROR) {
				getContext().readAccess(new Runnable() {

					@Override
					public void run() {
						// A restart is used only when a live canvas exists. In every other case
						// the preview source is just refreshed.
						if (restartNeeded && canvas != null && !canvas.isDisposed()) {
							canvas.restartProcessDelayed();
						} else {
							updatePreviewSource();
						}
					}
				});
			}
		}
	}

	private class QMLPreviewTextSelectionListener implements CaretListener {

		@Override
		public void caretMoved(CaretEvent event){
			// Any caret movement calls updateSceneSelection with null.
			controller.updateSceneSelection(null);
		}
	}
}
