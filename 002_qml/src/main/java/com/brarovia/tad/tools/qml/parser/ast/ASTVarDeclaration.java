/*
 * Holds one var statement as an ordered list of fragments, filled by append while parsing and
 * walked through the visitor overloads for this exact class.
 */
package com.brarovia.tad.tools.qml.parser.ast;

import java.util.ArrayList;
import java.util.List;

/**
 * var a = 1, b; the fragments are its direct children.
 */
public class ASTVarDeclaration extends ASTStatement
{
    final List<ASTVarDeclarationFragment> variables = new ArrayList<>();

    ASTVarDeclaration()
    {
        super(ASTNodeTypes.VAR_DECLARATION);
    }

    void append(ASTVarDeclarationFragment fragment)
    {
        // Fragments keep source order, and collectChildren reports them in that order.
        variables.add(adopt(fragment));
    }

    public ReadIterable<ASTVarDeclarationFragment> getVariables()
    {
        return new ReadList<>(variables);
    }

    @Override
    void collectChildren(List<ASTElement> out)
    {
        out.addAll(variables);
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
