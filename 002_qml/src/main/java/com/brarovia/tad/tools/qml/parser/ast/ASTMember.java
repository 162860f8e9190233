/*
 * One key-value pair of an object literal, with both parts adopted as children when built.
 * collectChildren reports the key before the value, so a walk meets them in source order.
 * ASTObject keeps these in its members list.
 */
package com.brarovia.tad.tools.qml.parser.ast;

import java.util.List;

/**
 * One entry key: value of an object literal. The key is a name, string or number.
 */
public class ASTMember extends ASTElement
{
    private final ASTExpression memberID;
    private final ASTExpression value;

    ASTMember(ASTExpression memberID, ASTExpression value)
    {
        super(ASTNodeTypes.MEMBER);
        this.memberID = adopt(memberID);
        this.value = adopt(value);
    }

    public ASTExpression getMemberID()
    {
        return memberID;
    }

    public ASTExpression getValue()
    {
        return value;
    }

    @Override
    void collectChildren(List<ASTElement> out)
    {
        add(out, memberID, value);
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
