/*
 * Wraps a statement so it can sit where an expression is expected, with the statement as its only
 * child.
 */
package com.brarovia.tad.tools.qml.parser.ast;

import java.util.List;

/**
 * A statement in an expression slot: a function expression (ASTFunction) or the script block of
 * a binding such as onClicked: { ... } (ASTBlock).
 */
public class ASTStatementExpression extends ASTExpression
{
    private final ASTStatement statement;

    ASTStatementExpression(ASTStatement statement)
    {
        super(ASTNodeTypes.STATEMENT_EXPRESSION);
        this.statement = adopt(statement);
        // The wrapper takes the statement's exact range, so range lookups and checks see both
        // nodes at the same span. A null statement throws NullPointerException here.
        setRange(statement.start, statement.stop);
    }

    public ASTStatement getStatement()
    {
        return statement;
    }

    @Override
    void collectChildren(List<ASTElement> out)
    {
        add(out, statement);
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
