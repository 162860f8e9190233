// Stand-in for JSDT's org.eclipse.wst.jsdt.internal.core.SourceMethod (a function declared in a script), as the
// QML indexer uses it; made by CompilationUnit from the parsed script.
package org.eclipse.wst.jsdt.internal.core;

import org.eclipse.wst.jsdt.core.IFunction;
import org.eclipse.wst.jsdt.core.ISourceRange;

/**
 * Takes names and range directly, with no parent, where JSDT's handle reads them from element
 * info.
 */
public class SourceMethod implements IFunction {

    private final String name;
    private final String[] parameterNames;
    private final ISourceRange range;

    public SourceMethod(String name, String[] parameterNames, ISourceRange range) {
        this.name = name;
        this.parameterNames = parameterNames;
        this.range = range;
    }

    @Override
    public String getElementName() {
        return name;
    }

    @Override
    public ISourceRange getSourceRange() {
        return range;
    }

    @Override
    public int getNumberOfParameters() {
        return parameterNames.length;
    }

    @Override
    public String[] getParameterNames() {
        return parameterNames;
    }
}
