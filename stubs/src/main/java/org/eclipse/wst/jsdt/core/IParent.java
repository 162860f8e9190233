// Stand-in for JSDT's org.eclipse.wst.jsdt.core.IParent, as the QML indexer uses it.
package org.eclipse.wst.jsdt.core;

/**
 * An element of the JavaScript model that has child elements.
 */
public interface IParent {

    /**
     * @return the direct children, in source order
     * @throws JavaScriptModelException
     *             if the element's source cannot be read
     */
    IJavaScriptElement[] getChildren() throws JavaScriptModelException;
}
