// Stand-in for JSDT's org.eclipse.wst.jsdt.core.JavaScriptCore (the JavaScript model's entry point), as the
// QML indexer uses it: the model of a script file, parsed by Mozilla Rhino (see internal.core.CompilationUnit).
package org.eclipse.wst.jsdt.core;

import org.eclipse.core.resources.IFile;
import org.eclipse.wst.jsdt.internal.core.CompilationUnit;

/**
 * create never returns null, unlike JSDT, which gives null for a file it cannot map to a script
 * element.
 */
public final class JavaScriptCore {

    public static final String PLUGIN_ID = "org.eclipse.wst.jsdt.core"; //$NON-NLS-1$

    private JavaScriptCore() {
    }

    /**
     * @return the model element of the given script file; its children are read from the file
     *         when asked for
     */
    public static IJavaScriptElement create(IFile file) {
        return new CompilationUnit(file);
    }
}
