/*
 * Property metadata built only by code in this package. It adds a grouped-property-persisted flag
 * and the PROPERTY_INFO kind. Every other constructor argument goes unchanged to
 * AbstractPropertyInfo.
 */
package com.brarovia.tad.tools.qml.core.internal.model.semantic;

import com.brarovia.tad.tools.qml.core.internal.model.AbstractPropertyInfo;
import com.brarovia.tad.tools.qml.core.model.IAtomInfo;
import com.brarovia.tad.tools.qml.core.model.IDisplayDesc;
import com.brarovia.tad.tools.qml.core.model.IPropertyInfo;
import com.brarovia.tad.tools.qml.core.model.ITypeInfo;

public final class PropertyInfo extends AbstractPropertyInfo {

	/**
	 * Assigned once in the constructor and never changed afterwards, although it is not declared
	 * final.
	 */
	private boolean isGroupedPropertyPersisted;

	//================================================================================
	// Construction
	//================================================================================

	PropertyInfo (
			String propertyID,
			IDisplayDesc displayDesc,
			String deprecated,
			String qmlName,
			ITypeInfo typeInfo,
			boolean readable,
			IPropertyInfo.Writable writable,
			boolean isFinal,
			boolean isGroupedPropertyPersisted,
			IPropertyInfo groupedPropertyInfo)
	{
		super(propertyID, displayDesc, deprecated, qmlName, typeInfo, readable, writable, isFinal, groupedPropertyInfo);
		this.isGroupedPropertyPersisted = isGroupedPropertyPersisted;
	}

	//================================================================================
	// IAtomInfo
	//================================================================================

	public final IAtomInfo.Kind getKind()
	{
		return IAtomInfo.Kind.PROPERTY_INFO;
	}

	/**
	 * Returns the flag exactly as the constructor received it. Nothing here derives it from
	 * groupedPropertyInfo.
	 */
	public boolean isGroupedPropertyPersisted() {
		return isGroupedPropertyPersisted;
	}
}
