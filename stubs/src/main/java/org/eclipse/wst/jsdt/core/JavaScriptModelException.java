// Stand-in for JSDT's org.eclipse.wst.jsdt.core.JavaScriptModelException, as the QML indexer uses it.
package org.eclipse.wst.jsdt.core;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;

/**
 * Thrown when the JavaScript model cannot read or parse a script.
 */
public class JavaScriptModelException extends CoreException {

    private static final long serialVersionUID = 1L;

    public JavaScriptModelException(Throwable cause) {
        super(new Status(IStatus.ERROR, JavaScriptCore.PLUGIN_ID, String.valueOf(cause.getMessage()), cause));
    }
}
