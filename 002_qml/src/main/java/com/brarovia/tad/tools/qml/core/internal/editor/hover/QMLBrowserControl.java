/*
 * Tests once whether the platform can create a browser widget, and every later caller reuses that
 * answer.
 */
package com.brarovia.tad.tools.qml.core.internal.editor.hover;

import org.eclipse.swt.SWT;
import org.eclipse.swt.SWTError;
import org.eclipse.swt.browser.Browser;
import org.eclipse.swt.widgets.Composite;

/**
 * Shows QML hover and tool-tip texts as HTML when the platform has a browser widget.
 */
public final class QMLBrowserControl {

    /** Decided on the first call; null until then. */
    private static Boolean available;

    private QMLBrowserControl() {
    }

    /**
     * True when a browser widget can be created on the parent's display (no browser library gives
     * an SWTError); the test browser is disposed again.
     */
    public static boolean isAvailable(Composite parent) {
        if (available == null) {
            try {
                // Only an SWTError counts as unavailable, and a failure is cached like a success,
                // so the test never runs again.
                new Browser(parent, SWT.NONE).dispose();
                available = Boolean.TRUE;
            } catch (SWTError e) {
                available = Boolean.FALSE;
            }
        }
        return available.booleanValue();
    }
}
