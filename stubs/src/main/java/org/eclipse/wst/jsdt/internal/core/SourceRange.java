// Stand-in for JSDT's org.eclipse.wst.jsdt.internal.core.SourceRange, as the QML indexer uses it.
package org.eclipse.wst.jsdt.internal.core;

import org.eclipse.wst.jsdt.core.ISourceRange;

public class SourceRange implements ISourceRange {

    private final int offset;
    private final int length;

    public SourceRange(int offset, int length) {
        this.offset = offset;
        this.length = length;
    }

    @Override
    public int getOffset() {
        return offset;
    }

    @Override
    public int getLength() {
        return length;
    }
}
