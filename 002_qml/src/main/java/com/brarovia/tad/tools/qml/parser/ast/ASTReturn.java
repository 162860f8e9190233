/*
 * Represents a return statement with an optional value expression, which is null for a bare
 * return. The value is the node's only possible child.
 */
package com.brarovia.tad.tools.qml.parser.ast;

import java.util.List;

/**
 * return [value];
 */
public class ASTReturn extends ASTStatement
{
    private final ASTExpression returnValue;

    ASTReturn(ASTExpression returnValue)
    {
        super(ASTNodeTypes.RETURN);
        this.returnValue = adopt(returnValue);
    }

    public ASTExpression getReturnValue()
    {
        return returnValue;
    }

    @Override
    void collectChildren(List<ASTElement> out)
    {
        add(out, returnValue);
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
