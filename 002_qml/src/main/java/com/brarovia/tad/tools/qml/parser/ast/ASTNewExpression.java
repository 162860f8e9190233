/*
 * Represents a new expression, with the constructed expression and its argument list as adopted
 * children, reported in that order by collectChildren. Unlike ASTMethodInvocation, a null args
 * list is meaningful here and must be kept apart from an empty one.
 */
package com.brarovia.tad.tools.qml.parser.ast;

import java.util.List;

/**
 * new X(args) or new X; {@link #getExpression()} is X, the arguments are null without parentheses.
 */
public class ASTNewExpression extends ASTExpression
{
    private final ASTExpression expression;
    private final ASTList<ASTExpression> args;

    ASTNewExpression(ASTExpression expression, ASTList<ASTExpression> args)
    {
        super(ASTNodeTypes.NEW_EXPRESSION);
        this.expression = adopt(expression);
        this.args = adopt(args);
    }

    public ASTExpression getExpression()
    {
        return expression;
    }

    public ASTList<ASTExpression> getArgs()
    {
        // Null means new X with no parentheses; an empty list means new X().
        return args;
    }

    @Override
    void collectChildren(List<ASTElement> out)
    {
        add(out, expression, args);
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
