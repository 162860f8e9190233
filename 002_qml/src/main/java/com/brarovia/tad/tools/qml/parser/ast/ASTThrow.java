/*
 * Represents a throw statement whose single child is the thrown expression, fixed once the node is
 * built.
 */
package com.brarovia.tad.tools.qml.parser.ast;

import java.util.List;

/**
 * throw value;
 */
public class ASTThrow extends ASTStatement
{
    private final ASTExpression value;

    ASTThrow(ASTExpression value)
    {
        super(ASTNodeTypes.THROW);
        this.value = adopt(value);
    }

    public ASTExpression getValue()
    {
        return value;
    }

    @Override
    void collectChildren(List<ASTElement> out)
    {
        add(out, value);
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
