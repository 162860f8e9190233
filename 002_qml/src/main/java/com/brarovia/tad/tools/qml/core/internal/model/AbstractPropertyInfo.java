/*
 * Holds the metadata of a property that is fully known when it is built, including its type, so
 * nothing is resolved later. All fields are fixed by the constructor except the declaring
 * component, which setComponentInfo may set once afterwards. Only isGroupedProperty derives
 * anything: it classifies the property from its writability and its type.
 */
package com.brarovia.tad.tools.qml.core.internal.model;

import com.brarovia.tad.tools.qml.core.internal.QMLLogger;
import com.brarovia.tad.tools.qml.core.model.IAtomInfo;
import com.brarovia.tad.tools.qml.core.model.IAtomLocation;
import com.brarovia.tad.tools.qml.core.model.IComponentInfo;
import com.brarovia.tad.tools.qml.core.model.IDisplayDesc;
import com.brarovia.tad.tools.qml.core.model.IPropertyInfo;
import com.brarovia.tad.tools.qml.core.model.ITypeInfo;

public abstract class AbstractPropertyInfo implements IPropertyInfo {
	private final String propertyID;
	private final IDisplayDesc displayDesc;
	private final String deprecated;
	private final String qmlName;
	private final ITypeInfo typeInfo;
	private final boolean readable;
	private final Writable writable;
	private final boolean isFinal;
	private final IPropertyInfo groupedPropertyInfo;
	/**
	 * Set once, after construction, by setComponentInfo. It stays null until then.
	 */
	private IComponentInfo compInfo;

	public AbstractPropertyInfo(final String propertyID, final IDisplayDesc displayDesc, final String deprecated, final String qmlName, final ITypeInfo typeInfo, final boolean readable, final Writable writable,
			final boolean isFinal, final IPropertyInfo groupedPropertyInfo) {
		this.propertyID = propertyID;
		this.displayDesc = displayDesc;
		this.deprecated = deprecated;
		this.qmlName = qmlName;
		this.typeInfo = typeInfo;
		this.readable = readable;
		this.writable = writable;
		this.isFinal = isFinal;
		this.groupedPropertyInfo = groupedPropertyInfo;
	}

	@Override
	public String getPropertyID() {
		return propertyID;
	}

	@Override
	public IDisplayDesc getDisplayDesc() {
		return displayDesc;
	}

	@Override
	public String getDeprecatedDescription() {
		return deprecated;
	}

	@Override
	public String getQMLName() {
		return qmlName;
	}

	@Override
	public ITypeInfo getTypeInfo() {
		return typeInfo;
	}

	@Override
	public boolean isReadable() {
		return readable;
	}

	@Override
	public Writable isWritable() {
		return writable;
	}

	@Override
	public boolean isFinal() {
		return isFinal;
	}

	/**
	 * A property is grouped if it is read-only with an object or unknown type, or if its type is a
	 * value type with members, whatever its writability. For example, NO with an object type gives
	 * true; YES with a plain object type gives false. typeInfo must be non-null here.
	 */
	@Override
	public boolean isGroupedProperty() {
		// Regular non-writable grouped property
		final boolean regularGP = isWritable() == Writable.NO && (typeInfo.isObject() || typeInfo.isUnknown());
		if (!regularGP && !typeInfo.isValueTypeWithMembers()) {
			return false;
		}

		return true;
	}

	@Override
	public IPropertyInfo getGroupedPropertyInfo() {
		return groupedPropertyInfo;
	}

	@Override
	public String toString() {
		return propertyID;
	}

	@Override
	public IComponentInfo getDeclaringComponent() {
		return compInfo;
	}

	public final void setComponentInfo(final IComponentInfo compInfo) {
		if (this.compInfo != null) {
			// A second assignment throws even when it passes the same component, so callers must
			// bind each property exactly once.
			throw QMLLogger.error("Component info already set");
		}
		this.compInfo = compInfo;
	}

	@Override
	public IAtomInfo.ILink getDeclaration() {
		// Properties built this way carry no declaration link.
		return null;
	}

	@Override
	public IAtomLocation getLocation() {
		return IAtomLocation.NOT_IMPLEMENTED;
	}

	@Override
	public final boolean isVirtual() {
		// Final, so no subclass can report itself as virtual.
		return false;
	}
}
