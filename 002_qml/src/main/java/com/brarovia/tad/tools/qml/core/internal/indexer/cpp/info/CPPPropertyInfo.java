/*
 * Models one property of a C++-backed component for the QML model. It can be built from a class
 * property descriptor or from a context property descriptor. Construction captures the name, the
 * default flag, the declaring component, the declaration link and the display text. The type stays
 * a raw string until resolveType turns it into a type object, and that call must come once before
 * getTypeInfo returns anything but null. The object acts as its own display description, passing
 * the three text getters on to the descriptor's display data.
 */
package com.brarovia.tad.tools.qml.core.internal.indexer.cpp.info;

import com.brarovia.tad.tools.qml.core.internal.QMLLogger;
import com.brarovia.tad.tools.qml.core.internal.indexer.AbstractCustomPropertyInfo;
import com.brarovia.tad.tools.qml.core.internal.indexer.IndexerSnapshot;
import com.brarovia.tad.tools.qml.core.internal.indexer.cpp.CPPTypeUtils;
import com.brarovia.tad.tools.qml.core.internal.indexer.cpp.descriptor.CPPContextPropertyDescriptor;
import com.brarovia.tad.tools.qml.core.internal.indexer.cpp.descriptor.CPPPropertyDescriptor;
import com.brarovia.tad.tools.qml.core.model.IAtomInfo;
import com.brarovia.tad.tools.qml.core.model.IAtomLocation;
import com.brarovia.tad.tools.qml.core.model.IBaseComponentInfo;
import com.brarovia.tad.tools.qml.core.model.IDisplayDesc;
import com.brarovia.tad.tools.qml.core.model.IPropertyInfo;
import com.brarovia.tad.tools.qml.core.model.ITypeInfo;
import com.brarovia.tad.tools.qml.core.model.TypeInfoRepository;

/**
 *  PropertyInfo for CPP component
 */
public class CPPPropertyInfo extends AbstractCustomPropertyInfo implements IPropertyInfo, IDisplayDesc {
	protected final String name;
	protected final boolean isDefault;
	protected final IBaseComponentInfo component;
	/**
	 * Raw C++ type name from the descriptor. It is kept after resolution so that unknown types can
	 * be reported by name.
	 */
	protected String strType;
	protected final IAtomInfo.ILink location;
	protected final IDisplayDesc displayDesc;
	protected final IPropertyInfo.Writable writable;
	/**
	 * Null until resolveType succeeds; it is set at most once.
	 */
	protected ITypeInfo typeInfo;

	/**
	 * Package-private constructor for properties declared on a C++ class. Writability comes from
	 * the setter, the reseter, the default flag and the type.
	 */
	CPPPropertyInfo(final CPPPropertyDescriptor propDescr, final IBaseComponentInfo cInfo) {
		name = propDescr.getName();
		isDefault = propDescr.isDefault();
		component = cInfo;
		strType = propDescr.getType();
		location = propDescr.getLink();
		displayDesc = propDescr.getDisplayDesc();
		// The result is NO only when all four tests hold: no setter, no reseter, not the default
		// property, and a type string without QDeclarativeListProperty. For example, a getter-only
		// int property gives NO, while the same getter-only property with a
		// QDeclarativeListProperty type gives YES. The type string is read only when the first
		// three tests pass.
		writable = propDescr.getSetter() == null && propDescr.getReseter() == null && !isDefault &&
			!strType.contains("QDeclarativeListProperty") //$NON-NLS-1$
				? IPropertyInfo.Writable.NO : IPropertyInfo.Writable.YES;
	}

	/**
	 * Context properties are never treated as the default property and are always reported as
	 * writable, whatever their descriptor says.
	 */
	public CPPPropertyInfo(final CPPContextPropertyDescriptor propDescr, final IBaseComponentInfo cInfo) {
		name = propDescr.getName();
		isDefault = false;
		component = cInfo;
		strType = propDescr.getType();
		location = propDescr.getLink();
		displayDesc = propDescr.getDisplayDesc();
		writable = IPropertyInfo.Writable.YES;
	}

	@Override
	public IAtomInfo.Kind getKind() {
		return IAtomInfo.Kind.PROPERTY_INFO;
	}

	@Override
	public String getPropertyID() {
		return name;
	}

	@Override
	public IDisplayDesc getDisplayDesc() {
		// Returns itself, so display lookups go through getDisplayName, getShortDesc and
		// getLongDesc, which delegate to the descriptor's display data.
		return this;
	}

	@Override
	public String getDeprecatedDescription() {
		return null;
	}

	@Override
	public String getQMLName() {
		return name;
	}

	@Override
	public boolean isGroupedProperty() {
		return false;
	}

	@Override
	public IPropertyInfo getGroupedPropertyInfo() {
		return null;
	}

	@Override
	public ITypeInfo getTypeInfo() {
		return typeInfo;
	}

	@Override
	public boolean isReadable() {
		return true;
	}

	@Override
	public IPropertyInfo.Writable isWritable() {
		return writable;
	}

	@Override
	public boolean isFinal() {
		return false;
	}

	@Override
	public String getDisplayName() {
		return displayDesc.getDisplayName();
	}

	@Override
	public String getShortDesc() {
		return displayDesc.getShortDesc();
	}

	@Override
	public String getLongDesc() {
		return displayDesc.getLongDesc();
	}

	boolean isDefault() {
		return isDefault;
	}

	@Override
	public IBaseComponentInfo getDeclaringComponent() {
		return component;
	}

	/**
	 * Synchronized, one-shot resolution of strType against the snapshot and resolver. A second
	 * call throws the error built by QMLLogger.error instead of resolving again.
	 */
	public synchronized void resolveType(final IndexerSnapshot is, TypeInfoRepository.TypeNameResolver resolver) {
		if (typeInfo == null) {
			typeInfo = CPPTypeUtils.resolveType(strType, is, resolver);
			// An unresolved type is still stored as typeInfo, and its raw name is also recorded in
			// the snapshot's unresolved C++ types.
			if (typeInfo.isUnknown()) {
				is.addUnresolvedCppType(strType);
			}
		} else {
			throw QMLLogger.error("Type is already resolved"); //$NON-NLS-1$
		}
	}

	@Override
	public IAtomInfo.ILink getDeclaration() {
		return location;
	}

	@Override
	public IAtomLocation getLocation() {
		// A source location is not provided; the declaration link from getDeclaration is the only
		// position information.
		return IAtomLocation.NOT_IMPLEMENTED;
	}

	@Override
	public String toString() {
		return name;
	}
}
