package com.brarovia.tad.tools.qml.parser.ast;

/**
 * true or false.
 */
public class ASTBoolean extends ASTExpression
{
    private final boolean value;

    public ASTBoolean(boolean value)
    {
        super(ASTNodeTypes.BOOLEAN);
        this.value = value;
    }

    public boolean getValue()
    {
        return value;
    }

    @Override
    public String getAsString()
    {
        return String.valueOf(value);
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
