package com.brarovia.tad.tools.qml.parser.ast;

import java.util.List;

/**
 * do body while (condition);
 */
public class ASTDoWhile extends ASTStatement
{
    private final ASTStatement bodyStatement;
    private final ASTExpression condition;

    ASTDoWhile(ASTStatement bodyStatement, ASTExpression condition)
    {
        super(ASTNodeTypes.DO_WHILE);
        this.bodyStatement = adopt(bodyStatement);
        this.condition = adopt(condition);
    }

    public ASTStatement getBodyStatement()
    {
        return bodyStatement;
    }

    public ASTExpression getCondition()
    {
        return condition;
    }

    @Override
    void collectChildren(List<ASTElement> out)
    {
        add(out, bodyStatement, condition);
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
