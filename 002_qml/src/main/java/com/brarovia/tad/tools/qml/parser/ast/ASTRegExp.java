/*
 * Keeps a regular expression literal as one raw string and returns that string unchanged from
 * getAsString.
 */
package com.brarovia.tad.tools.qml.parser.ast;

/**
 * A regular expression literal /re/flags.
 */
public class ASTRegExp extends ASTExpression
{
    private final String literal;

    ASTRegExp(String literal)
    {
        super(ASTNodeTypes.REGEXP);
        this.literal = literal;
    }

    @Override
    public String getAsString()
    {
        return literal;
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
