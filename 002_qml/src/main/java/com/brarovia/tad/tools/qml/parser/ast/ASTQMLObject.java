/*
 * Models a QML object instance: a type name followed by a braced member list, optionally with an
 * on-target property. Every lookup scans the member list in order and returns the first match, so
 * when one name is bound twice only the first binding is seen. getNamedValue considers only named
 * bindings of code 157, never default-property values. getPropertyByNameOrNull considers only
 * property declarations.
 */
package com.brarovia.tad.tools.qml.parser.ast;

import java.util.List;

/**
 * A QML object Type { members }. Its children are the type name and the member list (code 154),
 * so a member's object is member.getParent().getParent().
 */
public class ASTQMLObject extends ASTExpression
{
    private final ASTName objectID;
    private final ASTList<ASTQMLMember> members;
    /**
     * Not final and not set by either constructor; the package-private setOnTarget fills it in
     * after construction.
     */
    private ASTName onTarget;

    /** A new empty object Type { }; the type name may be dotted. */
    public ASTQMLObject(String typeName)
    {
        this(ASTNames.create(typeName), new ASTList<ASTQMLMember>(ASTNodeTypes.QML_MEMBER_LIST));
    }

    ASTQMLObject(ASTName objectID, ASTList<ASTQMLMember> members)
    {
        super(ASTNodeTypes.QML_OBJECT);
        this.objectID = adopt(objectID);
        this.members = adopt(members);
    }

    /** The type name (a group property name such as font for font { }). */
    public ASTName getObjectID()
    {
        return objectID;
    }

    /** The target property of Type on property { }, else null. */
    public ASTName getOnTarget()
    {
        return onTarget;
    }

    void setOnTarget(ASTName target)
    {
        onTarget = adopt(target);
    }

    public ASTList<ASTQMLMember> getMembers()
    {
        return members;
    }

    /** The binding name: value (code 157) whose name is name, or null. */
    public ASTQMLNamedValue getNamedValue(String name)
    {
        for (ASTQMLMember m : members) {
            // Testing the node code skips default-property values (code 153), which have no name.
            // Example: for Rectangle { width: 10 }, getNamedValue("width") returns that binding. A
            // dotted binding anchors.fill matches only the full "anchors.fill".
            if (m.getType() == ASTNodeTypes.QML_NAMED_VALUE) {
                ASTName n = ((ASTQMLNamedValue) m).getName();
                if (n != null && n.getID().equals(name)) {
                    return (ASTQMLNamedValue) m;
                }
            }
        }
        return null;
    }

    /** getNamedValue(name).getValue().getAsString(), or null. */
    public String getNamedValueAsString(String name)
    {
        ASTQMLNamedValue nv = getNamedValue(name);
        // Null when the binding is missing or its value was removed. Otherwise it is the value's
        // own getAsString, which for a string literal is the decoded text.
        return nv == null || nv.getValue() == null ? null : nv.getValue().getAsString();
    }

    public ASTQMLProperty getPropertyByNameOrNull(String name)
    {
        for (ASTQMLMember m : members) {
            if (m instanceof ASTQMLProperty) {
                ASTSimpleName n = ((ASTQMLProperty) m).getPropertyName();
                if (n != null && n.getID().equals(name)) {
                    return (ASTQMLProperty) m;
                }
            }
        }
        return null;
    }

    /** Declares its own properties, signals or functions. */
    public boolean hasCustomMembers()
    {
        for (ASTQMLMember m : members) {
            // Plain bindings and child objects do not count. Only a property, signal or function
            // declaration makes this true.
            if (m instanceof ASTQMLProperty || m instanceof ASTQMLSignal || m instanceof ASTQMLFunction) {
                return true;
            }
        }
        return false;
    }

    @Override
    public String getAsString()
    {
        // With no type name, this falls back to the node's source text through getText.
        return objectID == null ? getText(this) : objectID.getID();
    }

    @Override
    void collectChildren(List<ASTElement> out)
    {
        // The order type name, on-target, members follows the source order of Type on property {
        // }.
        add(out, objectID, onTarget, members);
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
