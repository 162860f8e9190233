package com.brarovia.tad.tools.qml.parser;

/**
 * Supplied by the editor to ASTUtils.indent: how lines of a text range are to be indented.
 */
public interface IIndentCallBack
{
    /** The indentation of a line at nesting level (0 = top level). */
    String getIndentString(int level);
}
