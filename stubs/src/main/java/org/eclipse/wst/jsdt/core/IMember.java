// Stand-in for JSDT's org.eclipse.wst.jsdt.core.IMember, as the QML indexer uses it.
package org.eclipse.wst.jsdt.core;

/**
 * A function or variable declared in a script.
 */
public interface IMember extends IJavaScriptElement {

    /**
     * @return where the declaration is in the script's text
     * @throws JavaScriptModelException
     *             if the range is not known
     */
    ISourceRange getSourceRange() throws JavaScriptModelException;
}
