/*
 * Represents a JavaScript function as a statement node with a name, a parameter list and a block
 * body, each adopted as a child in the constructor. Through IASTGenFunction it shares its getters
 * with ASTQMLFunction, so code such as ASTList.hasDupFunction can treat both alike. visitBy and
 * leaveBy route a visitor to the overloads for this class.
 */
package com.brarovia.tad.tools.qml.parser.ast;

import java.util.List;

/**
 * A JavaScript function: a declaration, or the statement of a function expression (inside an ASTStatementExpression).
 */
public class ASTFunction extends ASTStatement implements IASTGenFunction
{
    private final ASTSimpleName name;
    private final ASTList<ASTSimpleName> parameterList;
    private final ASTBlock body;

    ASTFunction(ASTSimpleName name, ASTList<ASTSimpleName> parameterList, ASTBlock body)
    {
        super(ASTNodeTypes.FUNCTION);
        this.name = adopt(name);
        this.parameterList = adopt(parameterList);
        this.body = adopt(body);
    }

    @Override
    public ASTSimpleName getName()
    {
        return name;
    }

    @Override
    public ASTList<ASTSimpleName> getParameterList()
    {
        return parameterList;
    }

    @Override
    public ASTBlock getBody()
    {
        return body;
    }

    @Override
    void collectChildren(List<ASTElement> out)
    {
        // The name comes before the parameters and the body, matching the written order.
        add(out, name, parameterList, body);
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
