/*
 * Represents a prefix or postfix operator applied to one operand. The node code comes from the
 * operator text alone, so one operator used as prefix or as postfix gets the same code. Only
 * isPostfix tells those two uses apart.
 */
package com.brarovia.tad.tools.qml.parser.ast;

import java.util.List;

/**
 * A prefix or postfix operator; the node code is that of the operator (see ASTNodeTypes).
 */
public class ASTUnaryExpression extends ASTExpression
{
    private final String operator;
    private final boolean postfix;
    private final ASTExpression operand;

    ASTUnaryExpression(String operator, boolean postfix, ASTExpression operand)
    {
        super(ASTNodeTypes.forOperator(operator));
        this.operator = operator;
        this.postfix = postfix;
        this.operand = adopt(operand);
    }

    public String getOperator()
    {
        return operator;
    }

    public boolean isPostfix()
    {
        return postfix;
    }

    public ASTExpression getOperand()
    {
        return operand;
    }

    @Override
    void collectChildren(List<ASTElement> out)
    {
        add(out, operand);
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
