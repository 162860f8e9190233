/*
 * Describes a singleton context property: a name bound to a QML type name that isn't declared by
 * any component. The constructor stores the raw type name and a declaration link to the start of
 * the given file. resolveType must be called once, later, to turn that name into a type info.
 * Until then getTypeInfo returns null. Display calls forward to the wrapped description, and the
 * property is reported as readable, read-only and not grouped.
 */
package com.brarovia.tad.tools.qml.core.internal.indexer.qml.info;

import com.brarovia.tad.tools.qml.core.internal.QMLLogger;
import com.brarovia.tad.tools.qml.core.internal.indexer.AbstractCustomPropertyInfo;
import com.brarovia.tad.tools.qml.core.internal.indexer.IndexerSnapshot;
import com.brarovia.tad.tools.qml.core.internal.indexer.base.info.ICustomContextPropertyInfo;
import com.brarovia.tad.tools.qml.core.internal.model.semantic.analyzer.QMLElementLink;
import com.brarovia.tad.tools.qml.core.model.IAtomInfo;
import com.brarovia.tad.tools.qml.core.model.IAtomLocation;
import com.brarovia.tad.tools.qml.core.model.IBaseComponentInfo;
import com.brarovia.tad.tools.qml.core.model.IDisplayDesc;
import com.brarovia.tad.tools.qml.core.model.IPropertyInfo;
import com.brarovia.tad.tools.qml.core.model.ITypeInfo;
import com.brarovia.tad.tools.qml.core.model.TypeInfoRepository;

import org.eclipse.core.resources.IFile;

/**
 * Property of the Singleton type for the context.
 */
public class QMLSingletonContextPropertyInfo extends AbstractCustomPropertyInfo implements ICustomContextPropertyInfo, IDisplayDesc {

	protected final String name;
	/**
	 * Unresolved QML type name, kept only for resolveType.
	 */
	protected final String strType;
	protected final IDisplayDesc displayDesc;
	/**
	 * Null until resolveType succeeds; it is the only field that changes after construction.
	 */
	protected ITypeInfo typeInfo;
	protected final IAtomInfo.ILink link;

	/**
	 * @param qmlName
	 *            qml name of the context property
	 * @param componentId
	 *            typeName of the context property
	 * @param displayDesc
	 *            description of the context property
	 * @param file
	 *            file the declaration link points to
	 */
	public QMLSingletonContextPropertyInfo(final String qmlName, final String componentId, IDisplayDesc displayDesc, IFile file) {
		name = qmlName;
		strType = componentId;
		this.displayDesc = displayDesc;
		// Only the file is known, so the link points at offset 0, 0 rather than at a declaration
		// inside it.
		this.link = new QMLElementLink(file, 0, 0);
	}

	@Override
	public IAtomInfo.Kind getKind() {
		return IAtomInfo.Kind.CONTEXT_PROPERTY_INFO;
	}

	@Override
	public String getPropertyID() {
		return name;
	}

	@Override
	public IDisplayDesc getDisplayDesc() {
		// The object answers as its own description, and its getters delegate to displayDesc.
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
	public boolean isSingleton() {
		return true;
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
		// Singleton context properties are never assignable, unlike the per-component properties,
		// which report YES.
		return IPropertyInfo.Writable.NO;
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

	/**
	 * A context property is never the default property of a component.
	 */
	boolean isDefault() {
		return false;
	}

	@Override
	public IBaseComponentInfo getDeclaringComponent() {
		// Context properties are not defined by any component
		return null;
	}

	@Override
	public synchronized void resolveType(final IndexerSnapshot is, final TypeInfoRepository.TypeNameResolver resolver) {
		// The name is resolved in the QML domain. If the repository returns null, no fallback to
		// the variant type is applied, so typeInfo stays null and a later call may try again.
		if (typeInfo == null) {
			typeInfo = is.getGlobalModelInfo().getTypeInfoRepository().getType(ITypeInfo.Domain.QML, strType, resolver);
		} else {
			// A second call after a successful resolution throws the error that QMLLogger builds.
			// Synchronization stops two threads from both passing the null check.
			throw QMLLogger.error("Type is already resolved");
		}
	}

	@Override
	public IAtomInfo.ILink getDeclaration() {
		return link;
	}

	@Override
	public IAtomLocation getLocation() {
		return IAtomLocation.NOT_IMPLEMENTED;
	}

	@Override
	public String toString() {
		return name;
	}

}
