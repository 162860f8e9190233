/*
 * Node for one typed signal parameter. Both the type and the name are ASTSimpleName children
 * adopted in the constructor, and collectChildren reports the type first, matching the written
 * order.
 */
package com.brarovia.tad.tools.qml.parser.ast;

import java.util.List;

/**
 * A signal parameter: type name.
 */
public class ASTParameter extends ASTElement
{
    /**
     * A simple name only, so a dotted type cannot be stored here.
     */
    private final ASTSimpleName paramType;
    private final ASTSimpleName paramName;

    ASTParameter(ASTSimpleName paramType, ASTSimpleName paramName)
    {
        super(ASTNodeTypes.PARAMETER);
        this.paramType = adopt(paramType);
        this.paramName = adopt(paramName);
    }

    public ASTSimpleName getParamType()
    {
        return paramType;
    }

    public ASTSimpleName getParamName()
    {
        return paramName;
    }

    @Override
    void collectChildren(List<ASTElement> out)
    {
        add(out, paramType, paramName);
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
