/*
 * Leaf statement node for a lone semicolon; it has no children, so a walk only visits and leaves
 * it.
 */
package com.brarovia.tad.tools.qml.parser.ast;

/**
 * The empty statement ;
 */
public class ASTEmptyStatement extends ASTStatement
{

    ASTEmptyStatement()
    {
        super(ASTNodeTypes.EMPTY_STATEMENT);
    }

    @Override
    ASTVisitor.State visitBy(ASTVisitor visitor)
    {
        return visitor.visit(this);
    }

    @Override
    ASTVisitor.State leaveBy(ASTVisitor visitor)
    {
        return visitor.leave(this);
    }
}
