package com.brarovia.tad.tools.qml.parser.ast;

import java.util.List;

/**
 * lhs op rhs with op one of = += -= *= /= %= <<= >>= >>>= &= ^= |=.
 */
public class ASTAssignment extends ASTExpression
{
    private final String operator;
    private final ASTExpression leftHandSide;
    private final ASTExpression rightHandSide;

    ASTAssignment(String operator, ASTExpression leftHandSide, ASTExpression rightHandSide)
    {
        super(ASTNodeTypes.ASSIGNMENT);
        this.operator = operator;
        this.leftHandSide = adopt(leftHandSide);
        this.rightHandSide = adopt(rightHandSide);
    }

    public String getOperator()
    {
        return operator;
    }

    public ASTExpression getLeftHandSide()
    {
        return leftHandSide;
    }

    public ASTExpression getRightHandSide()
    {
        return rightHandSide;
    }

    @Override
    void collectChildren(List<ASTElement> out)
    {
        add(out, leftHandSide, rightHandSide);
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
