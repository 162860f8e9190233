/*
 * Holds a while loop's condition and body, adopted at construction and dispatched to the ASTWhile
 * visitor overloads, which by default fall back to the statement ones.
 */
package com.brarovia.tad.tools.qml.parser.ast;

import java.util.List;

/**
 * while (condition) body.
 */
public class ASTWhile extends ASTStatement
{
    private final ASTExpression condition;
    private final ASTStatement bodyStatement;

    ASTWhile(ASTExpression condition, ASTStatement bodyStatement)
    {
        super(ASTNodeTypes.WHILE);
        this.condition = adopt(condition);
        this.bodyStatement = adopt(bodyStatement);
    }

    public ASTExpression getCondition()
    {
        return condition;
    }

    public ASTStatement getBodyStatement()
    {
        return bodyStatement;
    }

    @Override
    void collectChildren(List<ASTElement> out)
    {
        // The condition comes first, so visitors see it before the body, as in the source.
        add(out, condition, bodyStatement);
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
