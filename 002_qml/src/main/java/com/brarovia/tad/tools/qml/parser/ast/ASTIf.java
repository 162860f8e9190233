/*
 * Models an if statement with a condition, a then branch and an optional else branch, all adopted
 * as children when built. Getters expose the parts, collectChildren lists them in source order,
 * and visitBy and leaveBy pick the ASTVisitor overloads for this class.
 */
package com.brarovia.tad.tools.qml.parser.ast;

import java.util.List;

/**
 * if (condition) then [else otherwise].
 */
public class ASTIf extends ASTStatement
{
    private final ASTExpression condition;
    private final ASTStatement thenStatement;
    private final ASTStatement elseStatement;

    ASTIf(ASTExpression condition, ASTStatement thenStatement, ASTStatement elseStatement)
    {
        super(ASTNodeTypes.IF);
        this.condition = adopt(condition);
        this.thenStatement = adopt(thenStatement);
        this.elseStatement = adopt(elseStatement);
    }

    public ASTExpression getCondition()
    {
        return condition;
    }

    public ASTStatement getThenStatement()
    {
        return thenStatement;
    }

    public ASTStatement getElseStatement()
    {
        return elseStatement;
    }

    @Override
    void collectChildren(List<ASTElement> out)
    {
        // An if without else still passes elseStatement here, as null.
        add(out, condition, thenStatement, elseStatement);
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
