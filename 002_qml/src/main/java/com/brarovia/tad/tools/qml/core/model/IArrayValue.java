package com.brarovia.tad.tools.qml.core.model;

import java.util.List;

/**
 * A value which contains a list of sub-value.
 */
public interface IArrayValue extends IValue, IValueOwner
{

	/**
	 * returns an owner property of this value or null It is null in a case if
	 * this value is a value of the 'default property' value for some property
	 */
	public IProperty getOwnerProperty();

	/**
	 * true if this value is a value of the 'default property' value for some
	 * property
	 */
	public boolean isValueOfDefaultProperty();

	/** return a single instance type for the subvalue - or null if they are of undetermined type */
	public ITypeInfo getAllowedTypeInfo();

	/**
	 * gets a flag which belongs to this value directly. May be null. If this
	 * value is inline array and does not have a separate exclamation mark the
	 * flag returned from this call is the flag of the inline array itself.
	 */
	public IFlag getDirectFlag();

	/**
	 * returns aggregated hierarchy flag that is a product of direct flag
	 * defined for this array and the flags of the subvalues. See IFlag for the
	 * rules how the aggregation is done. If direct flag is defined, it
	 * 'overrides' all the flags of the child elements. The problem with
	 * overriding is that we can only set a single status. So if we want to show
	 * a status that implies that somebody in the hierarchy is disabled but
	 * this one is potentially enabled we will show it as disabled. It is
	 * desirable since we do not have the power to protect childen subvalues.
	 * never null
	 */
	public IFlag getHierarchyFlag();

	/**
	 * never returns null - if this value is a value of the 'default property'
	 * then the list of values of this array value is reported as the default
	 * property list of values
	 */
	public List<? extends IValue> getValueList();

	/** returns the count of values in this inline array */
	public int getValueCount();

	/** removes value from given position */
	public void removeValue(int pos);

	/** removes the value in transaction, it must be a direct sub-value, fails otherwise */
	public void removeValue(IValue value);

	/** removes all child elements in this array */
	public void removeAll();

	/** inserts a component as an element of this value list, throws exception if it cannot be inserted (data is inconsistent) */
	public IComponent insertComponentValue(
			int pos, IComponentInfo componentInfo);

	/** inserts a component as an element of this value list, throws exception if it cannot be inserted (data is inconsistent) */
	public IComponent insertComponentValue(int pos,
			IComponentInfo componentInfo, boolean deductable);

	/**
	 * Counterpart of insertComponentValue that identifies the component by its qualified name
	 * instead of an IComponentInfo. Returns the created component.
	 */
	public IComponent insertCustomComponentValue(int pos,
			String qualifiedComponentName);

	/** inserts an enum value at a given pos in this array */
	public void insertEnumValue(int pos, IEnumInfo enumInfo,
			IEnumValueInfo enumValueInfo);

	/** inserts a reference value at a given pos in this array */
	public void insertReferenceValue(int pos, String reference);

	/** inserts a simple value at given pos in this array */
	public void insertSimpleValue(int pos, SimpleValueKind kind, Object simpleValue);

	/** adds a component as an element of this value list */
	public IComponent addComponentValue(IComponentInfo componentInfo);

	/** adds a component as an element of this value list */
	public IComponent addComponentValue(IComponentInfo componentInfo,
			boolean deductable);

	/**
	 * Counterpart of addComponentValue that identifies the component by its qualified name instead
	 * of an IComponentInfo. Returns the created component.
	 */
	public IComponent addCustomComponentValue(String qualifiedComponentName);

	/** adds an enum value to this list */
	public void addEnumValue(IEnumInfo enumInfo, IEnumValueInfo enumValueInfo);

	/** adds a reference value to this list */
	public void addReferenceValue(String reference);

	/** adds a simple value to this list */
	public void addSimpleValue(SimpleValueKind kind, Object simpleValue);

	/**
	 * rearranges this arrayvalue so its value order matches the order of the
	 * (presumably the same set (probably subset) of) the values passed here
	 */
	public void reorder(List<? extends IValue> reorderedValues);

	/** Inserts all the componentValues into this array in some transactional fashion... */
	public void moveComponentValueList(int newPos,
			List<IComponentValue> componentValuesList);

	/** Inserts all the components into this array in some transactional fashion... */
	public void moveComponentList(int newPos, List<IComponent> componentsList);

}
