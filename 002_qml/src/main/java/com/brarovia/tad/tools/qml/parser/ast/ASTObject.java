/*
 * Node for an object literal. Its entries are ASTMember children, kept in a package-private list
 * that code in this package fills. getMembers hands out a ReadList over that list, and
 * collectChildren reports the entries in list order.
 */
package com.brarovia.tad.tools.qml.parser.ast;

import java.util.ArrayList;
import java.util.List;

/**
 * A JavaScript object literal {k: v, ...}; the entries are its children.
 */
public class ASTObject extends ASTExpression
{
    final List<ASTMember> members = new ArrayList<>();

    ASTObject()
    {
        super(ASTNodeTypes.OBJECT);
    }

    public ReadIterable<ASTMember> getMembers()
    {
        // A new ReadList is built on every call.
        return new ReadList<>(members);
    }

    @Override
    void collectChildren(List<ASTElement> out)
    {
        out.addAll(members);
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
