/*
 * Common abstract base for statement nodes; it only forwards the node code.
 */
package com.brarovia.tad.tools.qml.parser.ast;

/**
 * Base of all JavaScript statements.
 */
public abstract class ASTStatement extends ASTElement
{
    ASTStatement(int type)
    {
        super(type);
    }
}
