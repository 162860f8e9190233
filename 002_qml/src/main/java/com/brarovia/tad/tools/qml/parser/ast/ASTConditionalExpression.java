package com.brarovia.tad.tools.qml.parser.ast;

import java.util.List;

/**
 * condition ? then : else.
 */
public class ASTConditionalExpression extends ASTExpression
{
    private final ASTExpression condition;
    private final ASTExpression thenExpression;
    private final ASTExpression elseExpression;

    ASTConditionalExpression(ASTExpression condition, ASTExpression thenExpression, ASTExpression elseExpression)
    {
        super(ASTNodeTypes.CONDITIONAL);
        this.condition = adopt(condition);
        this.thenExpression = adopt(thenExpression);
        this.elseExpression = adopt(elseExpression);
    }

    public ASTExpression getCondition()
    {
        return condition;
    }

    public ASTExpression getThenExpression()
    {
        return thenExpression;
    }

    public ASTExpression getElseExpression()
    {
        return elseExpression;
    }

    @Override
    void collectChildren(List<ASTElement> out)
    {
        add(out, condition, thenExpression, elseExpression);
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
