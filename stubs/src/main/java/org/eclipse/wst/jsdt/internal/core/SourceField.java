// Stand-in for JSDT's org.eclipse.wst.jsdt.internal.core.SourceField (a variable declared in a script), as the
// QML indexer uses it; made by CompilationUnit from the parsed script.
package org.eclipse.wst.jsdt.internal.core;

import org.eclipse.wst.jsdt.core.IField;
import org.eclipse.wst.jsdt.core.ISourceRange;

/**
 * Returns the range it was given, even null, where JSDT's handle reads it from element info and
 * may throw.
 */
public class SourceField implements IField {

    private final String name;
    private final ISourceRange range;

    public SourceField(String name, ISourceRange range) {
        this.name = name;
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
}
