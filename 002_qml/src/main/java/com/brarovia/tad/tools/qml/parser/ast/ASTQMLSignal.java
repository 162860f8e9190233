/*
 * Represents a signal declaration: a name and an optional parameter list. A signal written without
 * parentheses keeps a null list, so callers must tell that case apart from an empty list written
 * as (). Name precedes parameters among the children, matching source order.
 */
package com.brarovia.tad.tools.qml.parser.ast;

import java.util.List;

/**
 * signal name or signal name(type a, ...).
 */
public class ASTQMLSignal extends ASTQMLMember
{
    private final ASTSimpleName name;
    private final ASTList<ASTParameter> parameters;

    ASTQMLSignal(ASTSimpleName name, ASTList<ASTParameter> parameters)
    {
        super(ASTNodeTypes.QML_SIGNAL);
        this.name = adopt(name);
        this.parameters = adopt(parameters);
    }

    public ASTSimpleName getName()
    {
        return name;
    }

    /** The parameters, null when declared without parentheses. */
    public ASTList<ASTParameter> getParameters()
    {
        return parameters;
    }

    @Override
    void collectChildren(List<ASTElement> out)
    {
        add(out, name, parameters);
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
