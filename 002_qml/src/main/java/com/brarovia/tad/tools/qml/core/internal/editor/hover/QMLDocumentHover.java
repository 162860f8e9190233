/*
 * Holds the style sheet shared by QML hovers and tool tips, so that they all render with the same
 * HTML look.
 */
package com.brarovia.tad.tools.qml.core.internal.editor.hover;

/**
 * Shared look of the HTML that QML hovers and tool tips show.
 */
public final class QMLDocumentHover {

    /**
     * The style sheet given to {@code HTMLPrinter.insertPageProlog}.
     */
    public static final String STYLESHEET = "html { font-family: sans-serif; font-size: 9pt; }" //$NON-NLS-1$
            + " body { margin: 3px; overflow: auto; } p, ul { margin-top: 0; margin-bottom: 4px; }" //$NON-NLS-1$
            + " ul { padding-left: 16px; } a { color: #0066cc; }"; //$NON-NLS-1$

    /**
     * Holds only the constant, so no instance is needed.
     */
    private QMLDocumentHover() {
    }
}
