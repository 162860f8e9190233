/*
 * Represents a switch statement: a discriminant expression followed by its cases. Cases are added
 * one at a time through append, which adopts each one. The children list puts the discriminant
 * first, then every case in append order.
 */
package com.brarovia.tad.tools.qml.parser.ast;

import java.util.ArrayList;
import java.util.List;

/**
 * switch (discriminant) { cases }.
 */
public class ASTSwitch extends ASTStatement
{
    private final ASTExpression discriminant;
    final List<ASTSwitchCase> cases = new ArrayList<>();

    ASTSwitch(ASTExpression discriminant)
    {
        super(ASTNodeTypes.SWITCH);
        this.discriminant = adopt(discriminant);
    }

    void append(ASTSwitchCase c)
    {
        // Cases must be appended in source order, because integrityCheck rejects children whose
        // ranges go backwards.
        cases.add(adopt(c));
    }

    public ASTExpression getDiscriminant()
    {
        return discriminant;
    }

    public ReadIterable<ASTSwitchCase> getCases()
    {
        return new ReadList<>(cases);
    }

    @Override
    void collectChildren(List<ASTElement> out)
    {
        add(out, discriminant);
        out.addAll(cases);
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
