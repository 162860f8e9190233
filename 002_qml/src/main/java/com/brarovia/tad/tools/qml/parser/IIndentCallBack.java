package com.brarovia.tad.tools.qml.parser;

/**
 * Supplied by the editor to ASTUtils.indent: how lines of a text range are to be indented.
 */
public interface IIndentCallBack
{
}
