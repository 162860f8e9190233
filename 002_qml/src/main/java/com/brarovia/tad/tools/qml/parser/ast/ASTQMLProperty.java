/*
 * Represents a property declaration in an object body, with its modifiers, type, name and optional
 * initial value. The default modifier is not stored in a field. It is encoded in the node code
 * (152 versus 156), which isDefault reads back, while readonly is a plain flag. All parts are
 * final once built.
 */
package com.brarovia.tad.tools.qml.parser.ast;

import java.util.List;

/**
 * [default] [readonly] property type name [: value]. Code 152 with default, 156 otherwise.
 */
public class ASTQMLProperty extends ASTQMLMember
{
    private final boolean readonly;
    private final ASTQMLPropertyType propertyType;
    private final ASTSimpleName propertyName;
    private final ASTExpression propertyValue;

    ASTQMLProperty(boolean isDefault, boolean readonly, ASTQMLPropertyType propertyType, ASTSimpleName propertyName,
        ASTExpression propertyValue)
    {
        super(isDefault ? ASTNodeTypes.QML_DEFAULT_PROPERTY : ASTNodeTypes.QML_PROPERTY);
        this.readonly = readonly;
        // The type is held through its interface and adopted through a cast to ASTElement. That
        // cast requires every non-null ASTQMLPropertyType passed here to also be an ASTElement, or
        // it throws ClassCastException.
        this.propertyType = propertyType;
        adopt((ASTElement) propertyType);
        this.propertyName = adopt(propertyName);
        this.propertyValue = adopt(propertyValue);
    }

    /** Declared as the default property. */
    public boolean isDefault()
    {
        return getType() == ASTNodeTypes.QML_DEFAULT_PROPERTY;
    }

    public boolean isReadonly()
    {
        return readonly;
    }

    /** ASTSimpleName or ASTQMLListType; null when missing. */
    public ASTQMLPropertyType getPropertyType()
    {
        return propertyType;
    }

    public ASTSimpleName getPropertyName()
    {
        return propertyName;
    }

    /** The initial value, or null. */
    public ASTExpression getPropertyValue()
    {
        return propertyValue;
    }

    @Override
    void collectChildren(List<ASTElement> out)
    {
        // The same cast applies here. Children come in source order: type, name, then initial
        // value.
        add(out, (ASTElement) propertyType, propertyName, propertyValue);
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
