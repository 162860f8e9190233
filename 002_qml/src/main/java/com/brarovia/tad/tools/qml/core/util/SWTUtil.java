package com.brarovia.tad.tools.qml.core.util;

import com.brarovia.tad.tools.qml.core.IQMLEditor;
import com.brarovia.tad.tools.qml.parser.TextRange;

import org.eclipse.jface.text.source.ISourceViewer;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Widget;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchWindow;

/**
 * SWT and workbench helpers.
 */
public final class SWTUtil {

    private SWTUtil() {
    }

    /**
     * Runs the runnable now when called on the widget's display thread, else later on that
     * thread. Nothing runs for a disposed widget, which has no display any more.
     */
    public static void runOnDisplayThreadOf(Widget widget, Runnable runnable) {
        if (widget.isDisposed()) {
            return;
        }
        final Display display = widget.getDisplay();
        if (display.getThread() == Thread.currentThread()) {
            runnable.run();
        } else {
            display.asyncExec(runnable);
        }
    }

    /**
     * Selects the range in the editor's text and scrolls it into view.
     */
    public static void selectInTextViewer(IQMLEditor editor, TextRange range) {
        final ISourceViewer viewer = editor.getTextViewer();
        if (viewer != null) {
            viewer.setSelectedRange(range.getOffset(), range.getLength());
            viewer.revealRange(range.getOffset(), range.getLength());
        }
    }

    /**
     * The active page of the workbench's active window, or null when no window is active.
     */
    public static IWorkbenchPage getActivePage(IWorkbench workbench) {
        final IWorkbenchWindow window = workbench.getActiveWorkbenchWindow();
        return (window != null) ? window.getActivePage() : null;
    }
}
