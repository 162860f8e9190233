/*
 * Pairs one declared name with its initializer, if any, and adopts both as children, so a visitor
 * walk meets the name first and then the value.
 */
package com.brarovia.tad.tools.qml.parser.ast;

import java.util.List;

/**
 * One variable of a var declaration: name [= initValue].
 */
public class ASTVarDeclarationFragment extends ASTElement
{
    private final ASTSimpleName variableName;
    private final ASTExpression initValue;

    ASTVarDeclarationFragment(ASTSimpleName variableName, ASTExpression initValue)
    {
        super(ASTNodeTypes.VAR_DECLARATION_FRAGMENT);
        this.variableName = adopt(variableName);
        // initValue is null when the name has no '=': var a = 1, b gives b a null initializer.
        this.initValue = adopt(initValue);
    }

    public ASTSimpleName getVariableName()
    {
        return variableName;
    }

    public ASTExpression getInitValue()
    {
        return initValue;
    }

    @Override
    void collectChildren(List<ASTElement> out)
    {
        // The order here is the order the walk visits them: name, then value.
        add(out, variableName, initValue);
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
