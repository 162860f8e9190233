package com.brarovia.tad.tools.qml.parser.ast;

import java.util.List;

/**
 * operand1 op operand2; the node code is that of the operator (see ASTNodeTypes).
 */
public class ASTBinaryExpression extends ASTExpression
{
    private final String operator;
    private final ASTExpression operand1;
    private final ASTExpression operand2;

    ASTBinaryExpression(String operator, ASTExpression operand1, ASTExpression operand2)
    {
        super(ASTNodeTypes.forOperator(operator));
        this.operator = operator;
        this.operand1 = adopt(operand1);
        this.operand2 = adopt(operand2);
    }

    public String getOperator()
    {
        return operator;
    }

    public ASTExpression getOperand1()
    {
        return operand1;
    }

    public ASTExpression getOperand2()
    {
        return operand2;
    }

    @Override
    void collectChildren(List<ASTElement> out)
    {
        add(out, operand1, operand2);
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
