package com.brarovia.tad.tools.qml.core.model;

/**
 * A property attached to a component from outside its own declaration. A null
 * getAttachedComponentInfo marks a generic one not bound to a model component.
 */
public interface IAttachedPropertyInfo extends IPropertyInfo
{
	/**
	 * for Attached Properties that are model component specific - i.e. they have concrete
	 * meanings when working with an instance of the component, this call returns
	 * the component that would be required as a model member for the attached property to be valid
	 * otherwise (if this attached property is generic) - just a component within the
	 * lib set that is used by this property's component as a property group).
	 * returns null if this is a really generic attached property but not null otherwise
	 */
	public IComponentInfo getAttachedComponentInfo();

	/** Returns whether the given attached property info data should actually be visible for the given model info. */
	public boolean isVisibleAttachedPropertyInfo(IModelInfo modelInfo);
}
