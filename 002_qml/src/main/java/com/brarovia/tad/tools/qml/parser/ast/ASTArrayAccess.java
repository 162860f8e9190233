package com.brarovia.tad.tools.qml.parser.ast;

import java.util.List;

/**
 * array[index].
 */
public class ASTArrayAccess extends ASTExpression
{
    private final ASTExpression array;
    private final ASTExpression index;

    ASTArrayAccess(ASTExpression array, ASTExpression index)
    {
        super(ASTNodeTypes.ARRAY_ACCESS);
        this.array = adopt(array);
        this.index = adopt(index);
    }

    public ASTExpression getArray()
    {
        return array;
    }

    public ASTExpression getIndex()
    {
        return index;
    }

    @Override
    void collectChildren(List<ASTElement> out)
    {
        add(out, array, index);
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
