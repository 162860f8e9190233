/*
 * Represents a labelled statement: the label is kept as plain text, while the statement is adopted
 * as the only child. Visitors are dispatched to the overloads for this class.
 */
package com.brarovia.tad.tools.qml.parser.ast;

import java.util.List;

/**
 * label: statement. The label is no name node: it names no variable.
 */
public class ASTLabelled extends ASTStatement
{
    /**
     * Plain String, not a node, so it is never adopted, never listed by collectChildren and never
     * reached by a visitor.
     */
    private final String label;
    private final ASTStatement statement;

    ASTLabelled(String label, ASTStatement statement)
    {
        super(ASTNodeTypes.LABELLED);
        this.label = label;
        this.statement = adopt(statement);
    }

    public String getLabel()
    {
        return label;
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
