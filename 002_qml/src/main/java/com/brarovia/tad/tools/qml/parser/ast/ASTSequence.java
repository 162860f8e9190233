/*
 * Represents a comma-separated list of expressions. The constructor leaves it empty. Code in the
 * same package fills the expressions list directly, and the children are exactly those expressions
 * in list order.
 */
package com.brarovia.tad.tools.qml.parser.ast;

import java.util.ArrayList;
import java.util.List;

/**
 * The comma operator a, b, c.
 */
public class ASTSequence extends ASTExpression
{
    final List<ASTExpression> expressions = new ArrayList<>();

    ASTSequence()
    {
        super(ASTNodeTypes.SEQUENCE);
    }

    public ReadIterable<ASTExpression> getExpressions()
    {
        return new ReadList<>(expressions);
    }

    @Override
    void collectChildren(List<ASTElement> out)
    {
        out.addAll(expressions);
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
