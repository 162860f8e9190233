package com.brarovia.tad.tools.qml.parser;

/**
 * Identity of an AST node. It survives re-parsing (see QMLParserUtil.resolveIdentity) and AST
 * edits, so semantic objects can find their node again. Identities compare by reference.
 */
public interface IIdentity
{
}
