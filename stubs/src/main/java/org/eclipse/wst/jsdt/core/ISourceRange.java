// Stand-in for JSDT's org.eclipse.wst.jsdt.core.ISourceRange, as the QML indexer uses it.
package org.eclipse.wst.jsdt.core;

/**
 * A range of characters in a script's text.
 */
public interface ISourceRange {

    int getOffset();

    int getLength();
}
