/*
 * Member access on a non-name expression: the constructor adopts the object expression and the
 * field name, and collectChildren reports them object first, matching source order.
 */
package com.brarovia.tad.tools.qml.parser.ast;

import java.util.List;

/**
 * expr.name where expr is not a pure name chain (a call, an index, a literal...).
 */
public class ASTFieldAccess extends ASTExpression
{
    private final ASTExpression object;
    private final ASTName fieldName;

    ASTFieldAccess(ASTExpression object, ASTName fieldName)
    {
        super(ASTNodeTypes.FIELD_ACCESS);
        this.object = adopt(object);
        this.fieldName = adopt(fieldName);
    }

    public ASTExpression getObject()
    {
        return object;
    }

    public ASTName getFieldName()
    {
        return fieldName;
    }

    @Override
    void collectChildren(List<ASTElement> out)
    {
        // If either part is null, add skips it, so the child list can hold one element or none.
        add(out, object, fieldName);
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
