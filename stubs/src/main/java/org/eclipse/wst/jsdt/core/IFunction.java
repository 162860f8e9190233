// Stand-in for JSDT's org.eclipse.wst.jsdt.core.IFunction, as the QML indexer uses it.
package org.eclipse.wst.jsdt.core;

/**
 * A function declared in a script.
 */
public interface IFunction extends IMember {

    int getNumberOfParameters();

    /**
     * @return the parameter names, in declaration order
     * @throws JavaScriptModelException
     *             if they cannot be read
     */
    String[] getParameterNames() throws JavaScriptModelException;
}
