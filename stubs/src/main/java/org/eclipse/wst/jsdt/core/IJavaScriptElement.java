// Stand-in for JSDT's org.eclipse.wst.jsdt.core.IJavaScriptElement (JavaScript model element), as the QML indexer uses it.
package org.eclipse.wst.jsdt.core;

/**
 * An element of the JavaScript model: a script file, or a function or variable declared in it.
 */
public interface IJavaScriptElement {

    /**
     * @return the element's name: the file name for a script, the declared name otherwise
     */
    String getElementName();
}
