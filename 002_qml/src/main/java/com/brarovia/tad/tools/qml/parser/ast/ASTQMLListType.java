/*
 * Node for the list<T> property type, whose only child is the element type. getAsString writes the
 * declaration back through the static toString, which other code can also call without a node.
 * isListType returns true, so this type can be told apart from other ASTQMLPropertyType kinds.
 */
package com.brarovia.tad.tools.qml.parser.ast;

import java.util.List;

/**
 * The property type list&lt;T&gt;.
 */
public class ASTQMLListType extends ASTElement implements ASTQMLPropertyType
{
    private final ASTSimpleName parameter;

    ASTQMLListType(ASTSimpleName parameter)
    {
        super(ASTNodeTypes.QML_LIST_TYPE);
        this.parameter = adopt(parameter);
    }

    /** The element type T. */
    public ASTSimpleName getParameter()
    {
        return parameter;
    }

    @Override
    public String getAsString()
    {
        // A missing element type yields "list<>" rather than failing on null.
        return toString(parameter == null ? "" : parameter.getID()); //$NON-NLS-1$
    }

    @Override
    public boolean isListType()
    {
        return true;
    }

    /** The list type declaration of an element type: T gives list&lt;T&gt;. */
    public static String toString(String elementType)
    {
        return "list<" + elementType + ">"; //$NON-NLS-1$ //$NON-NLS-2$
    }

    @Override
    void collectChildren(List<ASTElement> out)
    {
        add(out, parameter);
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
