/*
 * Wraps one expression as a statement; the constructor adopts it, so the expression becomes this
 * node's only child and its parent is this statement.
 */
package com.brarovia.tad.tools.qml.parser.ast;

import java.util.List;

/**
 * An expression used as a statement.
 */
public class ASTExpressionStatement extends ASTStatement
{
    private final ASTExpression expression;

    ASTExpressionStatement(ASTExpression expression)
    {
        super(ASTNodeTypes.EXPRESSION_STATEMENT);
        this.expression = adopt(expression);
    }

    public ASTExpression getExpression()
    {
        return expression;
    }

    @Override
    void collectChildren(List<ASTElement> out)
    {
        // A null expression is dropped by add, leaving this node with no children.
        add(out, expression);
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
