/*
 * Leaf node for the null literal: it has no children, a fixed text form, and visitor dispatch to
 * the overloads for this class.
 */
package com.brarovia.tad.tools.qml.parser.ast;

/**
 * The null literal.
 */
public class ASTNull extends ASTExpression
{
    public ASTNull()
    {
        super(ASTNodeTypes.NULL);
    }

    @Override
    public String getAsString()
    {
        return "null"; //$NON-NLS-1$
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
