/*
 * Holds a with statement's object expression and body, adopted at construction and dispatched to
 * the ASTWith visitor overloads, which by default fall back to the statement ones.
 */
package com.brarovia.tad.tools.qml.parser.ast;

import java.util.List;

/**
 * with (object) body.
 */
public class ASTWith extends ASTStatement
{
    private final ASTExpression object;
    private final ASTStatement bodyStatement;

    ASTWith(ASTExpression object, ASTStatement bodyStatement)
    {
        super(ASTNodeTypes.WITH);
        this.object = adopt(object);
        this.bodyStatement = adopt(bodyStatement);
    }

    public ASTExpression getObject()
    {
        return object;
    }

    public ASTStatement getBodyStatement()
    {
        return bodyStatement;
    }

    @Override
    void collectChildren(List<ASTElement> out)
    {
        // The object comes first, so visitors meet it before the body, in source order.
        add(out, object, bodyStatement);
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
