/*
 * Starts a workbench on the sample project, opens assets/main.qml, and inside the callback records
 * six facts into an array that is asserted after the workbench has exited. The facts are: the
 * editor's id; whether its context is the very instance the document provider holds for the file;
 * whether the context's input file is the opened file; whether the preview canvas sits in a column
 * beside the text; and whether the model comes to know the project's custom components.
 */
package com.brarovia.tad.tools.qml.example;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;

import com.brarovia.tad.tools.qml.core.IQMLEditor;
import com.brarovia.tad.tools.qml.core.IQMLModelContext;
import com.brarovia.tad.tools.qml.core.QMLCoreAPI;
import com.brarovia.tad.tools.qml.sim.CsCanvasForProcess;
import com.brarovia.tad.tools.qml.sim.internal.PreviewLayout;
import com.qnx.tools.ide.bbt.core.BBTNativeSDK;

import java.nio.file.Path;
import java.util.concurrent.locks.LockSupport;

import org.eclipse.core.resources.IFile;
import org.eclipse.swt.custom.SashForm;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The IDE opens a QML file in the QML editor, on the file's model, with the preview beside the text. */
class QMLEditorTest {

    @TempDir
    Path workspace;

    @TempDir
    Path sdk;

    @Test
    void mainQmlOpensInTheQmlEditorWithThePreviewBesideTheText() throws Exception {
        // An array because the callback cannot assign local variables; each slot is checked by one
        // assertion below.
        Object[] seen = new Object[6];
        // Set only for this run and cleared after it, so later tests in the same JVM do not see
        // this SDK path.
        System.setProperty(BBTNativeSDK.TARGET_PROPERTY, sdk.resolve("qnx6").toString());
        int status = Workbench.run(workspace, Path.of("sample"), "assets/main.qml", editor -> {
            IFile file = editor.getEditorInput().getAdapter(IFile.class);
            IQMLModelContext context = ((IQMLEditor) editor).getContext();
            seen[0] = editor.getSite().getId();
            seen[1] = context;
            seen[2] = QMLCoreAPI.getQMLDocumentProvider().getQMLModelContext(file);
            seen[3] = file.equals(context.getInputFile().getWorkspaceFile());
            seen[4] = previewBeside(((IQMLEditor) editor).getTextViewer().getTextWidget());
            seen[5] = followsIndexer(context);
        });
        System.clearProperty(BBTNativeSDK.TARGET_PROPERTY);
        assertEquals(0, status);
        assertEquals("com.brarovia.tad.tools.qml.core.internal.editor.QMLEditor", seen[0]);
        // Same instance, not merely equal: the editor works on the provider's context.
        assertSame(seen[2], seen[1]);
        assertEquals(true, seen[3]);
        assertEquals(true, seen[4]);
        assertEquals(true, seen[5]);
    }

    /** True when the model, made before the project's first indexing ended, comes to know the project's components. */
    private static boolean followsIndexer(IQMLModelContext context) {
        // A single-element array, so the lambda passed to readAccess can write the result.
        boolean[] known = new boolean[1];
        // Up to 100 polls 100 ms apart (about 10 s), each reading the model inside readAccess,
        // stopping as soon as the components are known.
        for (int i = 0; i < 100 && !known[0]; i++) {
            context.readAccess(() -> known[0] = context.getModelInfo().isContainingCustomComponents());
            LockSupport.parkNanos(100_000_000L);
        }
        return known[0];
    }

    /** True when a sibling column of the text holds the preview's layout with its canvas shown. */
    private static boolean previewBeside(Control text) {
        Control column = text;
        // Climbs to the control whose parent is the SashForm, which is the text's column in the
        // split.
        while (column != null && !(column.getParent() instanceof SashForm)) {
            column = column.getParent();
        }
        // Checks every other child of the sash. Without a SashForm above the text, the loop is
        // empty and the result is false.
        for (Control other : (column != null) ? column.getParent().getChildren() : new Control[0]) {
            for (Control c : (other != column && other instanceof Composite) ? ((Composite) other).getChildren() : new Control[0]) {
                // A composite laid out by PreviewLayout counts only when one of its direct
                // children is the preview canvas.
                if (c instanceof Composite && ((Composite) c).getLayout() instanceof PreviewLayout) {
                    for (Control shown : ((Composite) c).getChildren()) {
                        if (shown instanceof CsCanvasForProcess) {
                            return true;
                        }
                    }
                }
            }
        }
        return false;
    }
}
