/*
 * Represents one member of an object body that binds a value, either under a name or, with no
 * name, to the default property. The node code (157 or 153) alone tells the two kinds apart, so
 * isDefault reads the code rather than testing the name for null. The name is fixed at
 * construction. The value can later be replaced or removed, and both edits hand the field change
 * to ASTEditSupport.replace as a callback.
 */
package com.brarovia.tad.tools.qml.parser.ast;

import java.util.List;

/**
 * A binding name: value (code 157), or a bare value of the default property (code 153, no name),
 * such as a child object.
 */
public class ASTQMLNamedValue extends ASTQMLMember
{
    private final ASTName name;
    /**
     * Not final, since setValue and removeValue swap or clear it after construction.
     */
    private ASTExpression value;

    /** A new value of the default property. */
    public ASTQMLNamedValue(ASTExpression value)
    {
        this(ASTNodeTypes.QML_DEFAULT_NAMED_VALUE, null, value);
    }

    /** A new binding name: value; the name may be dotted. */
    public ASTQMLNamedValue(String name, ASTExpression value)
    {
        this(ASTNodeTypes.QML_NAMED_VALUE, ASTNames.create(name), value);
    }

    ASTQMLNamedValue(int type, ASTName name, ASTExpression value)
    {
        super(type);
        this.name = adopt(name);
        this.value = adopt(value);
    }

    /** The binding name, null for a default-property value. */
    public ASTName getName()
    {
        return name;
    }

    /** The value; null once removed. */
    public ASTExpression getValue()
    {
        return value;
    }

    public boolean isDefault()
    {
        return getType() == ASTNodeTypes.QML_DEFAULT_NAMED_VALUE;
    }

    /** Replaces the value; the old value becomes a detached sub-tree that can be inserted again. */
    public void setValue(ASTExpression newValue)
    {
        // The new value is detached from any former parent first, so it does not stay a child of
        // two nodes.
        ASTEditSupport.detach(newValue);
        ASTExpression old = value;
        // The field change runs inside the callback given to ASTEditSupport.replace. The old value
        // loses its parent there, so it can be inserted somewhere else afterwards.
        ASTEditSupport.replace(this, old, newValue, () -> {
            if (old != null) {
                old.parent = null;
            }
            value = adopt(newValue);
        });
    }

    /** Detaches the value; works on detached named values too. */
    public void removeValue()
    {
        ASTExpression old = value;
        // Nothing to remove, so replace is never called with a null old value.
        if (old == null) {
            return;
        }
        ASTEditSupport.replace(this, old, null, () -> {
            old.parent = null;
            value = null;
        });
    }

    @Override
    void collectChildren(List<ASTElement> out)
    {
        // Name before value keeps the children in source order. The name is null for a
        // default-property value.
        add(out, name, value);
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
