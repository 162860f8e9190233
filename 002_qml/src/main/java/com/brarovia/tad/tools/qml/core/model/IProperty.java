package com.brarovia.tad.tools.qml.core.model;

import com.brarovia.tad.tools.qml.parser.TextRange;

/**
 * An IProperty represents a property in some IComponent
 */
public interface IProperty extends IAtom, IValueOwner {

    /**
     * Gets the PropertyInfo instance describing this property.
     */
    public IPropertyInfo getPropertyInfo();

    /**
     * Gets the IComponent instance that owns this property.
     */
    public IComponent getOwner();

    /**
     * Returns true if this property is the default property of its owning
     * component.
     */
    public boolean isDefaultProperty();

    /**
     * Returns true if this property value is currently based on an array.
     */
    public boolean isArrayValueBased();

    /**
     * Returns the modified flag that that gets modified when this property
     * is recreated.
     */
    public IFlag getDirectFlag();

    /**
     * Returns the modified flag that getd modified when this property
     * is changed either directly or by changing properties on components
     * being referenced by this property.
     * The hierarchyFlag depends on each components hierarchyFlag.
     */
    public IFlag getHierarchyFlag();

    /**
     * Returns the property value of this property or null if this
     * property has no valid value.
     */
    public IValue getValue();

    /**
     * Gets the TextRange within the underlying language source of this model
     * for the extended text range needed for replacing this property or removing it.
     * This includes the QML name text range (and its error display text range).
     * The RemoveIsDefault is not taken into account or null if this property
     * is not based on any sources.
     */
    public TextRange getValueTextRange();

    /**
     * Resets the value of this property. This operation is permitted to have no
     * effect if resetting is not possible.
     */
    public void resetValue();

    /**
     * Sets a property to a given simple value or does nothing if the property has an
     * incompatible type or this type of property cannot be set to simple values.
     */
    public void setSimpleValue(SimpleValueKind kind, Object value);

    /**
     * Sets a property to a given reference.
     */
    public void setReferenceValue(String propertyReferenceString);

    /**
     * Sets a property to a given enum value.
     */
    public void setEnumValue(IEnumInfo enumInfo, IEnumValueInfo enumValueInfo);

    /**
     * Sets a property to a newly created component value and returns
     * the component instance of that component value.
     * If the property type does not support components, null is returned.
     */
    public IComponent setComponentValue(IComponentInfo componentInfo);

    /**
     * Sets a property to a new custom component value and returns
     * the component instance of that component value.
     * If the property type does not support components, null is returned.
     */
    public IComponent setCustomComponentValue(String componentName);

    /**
     * Sets a new component value containing the passed component.
     * The component is deregistered from form it's old position
     * in the model as part of this call.
     * This call is ignored when the property does not support components.
     */
    public void moveComponentValue(IComponentValue componentValue);

    /**
     * Sets this property to be the value component of a component value.
     */
    public void moveComponent(IComponent component);
}
