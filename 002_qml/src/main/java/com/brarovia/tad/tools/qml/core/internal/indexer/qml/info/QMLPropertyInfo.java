package com.brarovia.tad.tools.qml.core.internal.indexer.qml.info;

import com.brarovia.tad.tools.qml.core.internal.QMLLogger;
import com.brarovia.tad.tools.qml.core.internal.indexer.AbstractCustomPropertyInfo;
import com.brarovia.tad.tools.qml.core.internal.indexer.qml.descriptor.QMLPropertyDescriptor;
import com.brarovia.tad.tools.qml.core.internal.model.semantic.GlobalModelInfo;
import com.brarovia.tad.tools.qml.core.model.IAtomInfo;
import com.brarovia.tad.tools.qml.core.model.IAtomLocation;
import com.brarovia.tad.tools.qml.core.model.IBaseComponentInfo;
import com.brarovia.tad.tools.qml.core.model.IComponentInfo;
import com.brarovia.tad.tools.qml.core.model.IDisplayDesc;
import com.brarovia.tad.tools.qml.core.model.IPropertyInfo;
import com.brarovia.tad.tools.qml.core.model.ITypeInfo;
import com.brarovia.tad.tools.qml.core.model.ITypeInfoRepository;
import com.brarovia.tad.tools.qml.core.model.SimpleValueKind;
import com.brarovia.tad.tools.qml.core.model.TypeInfoRepository;

/**
 * A property defined inside a QML component.
 * <p>
 * The type of the property is unresolved on creation and is resolved later by {@link #resolveType}.
 */
public final class QMLPropertyInfo extends AbstractCustomPropertyInfo implements IPropertyInfo, IDisplayDesc {
	private final String name;
	private final boolean isDefault;
	private final IBaseComponentInfo component;
	private final String type;
	private final String referencedProperty;
	private final String referencedType;
	/**
	 * Stays null until resolveType or resolveUnresolvedToVariant assigns it, so getTypeInfo
	 * returns null before resolution.
	 */
	private ITypeInfo typeInfo = null;
	private final IAtomInfo.ILink location;
	private final IDisplayDesc displayDesc;
	/**
	 * Marker type name for an alias whose target is the declaring component itself. It is only
	 * checked when referencedType is non-null.
	 */
	public static final String SELF_ALIAS = "<self>";

	public QMLPropertyInfo(final QMLPropertyDescriptor propDescr, final IBaseComponentInfo cInfo) {
		name = propDescr.getName();
		isDefault = propDescr.isDefault();
		component = cInfo;
		type = propDescr.getType();
		referencedProperty = propDescr.getReferencedProperty();
		referencedType = propDescr.getReferencedType();
		location = propDescr.getLink();
		displayDesc = propDescr.getDisplayDesc();
	}

	// ------------------------
	//
	// IAtomInfo Implementation
	//
	// ------------------------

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

	// ---------------------
	//
	// IPropertyInfo Methods
	//
	// ---------------------

	@Override
	public ITypeInfo getTypeInfo() {
		return typeInfo;
	}

	@Override
	public boolean isReadable() {
		// readable seems to be "true" for all implicit and explicit properties
		return true;
	}

	@Override
	public Writable isWritable() {
		// TODO: whether we know that it's writable or not is a different issue
		return Writable.YES;
	}

	@Override
	public boolean isFinal() {
		return false;
	}

	// -----------------------
	//
	// IDisplayDesc Interface
	//
	// -----------------------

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

	// ----------------------
	//
	// Other methods
	//
	// ----------------------
	boolean isDefault() {
		return isDefault;
	}

	public String getReferencedProperty() {
		return referencedProperty;
	}

	public String getReferencedType() {
		return referencedType;
	}
	/**
	 * 
	 * @return unresolved type name
	 */
	public String getType() {
		return type;
	}

	//reference to the component where it was defined
	@Override
	public IBaseComponentInfo getDeclaringComponent() {
		return component;
	}

	/**
	 * As part of the global model creation the TypeInfo for the property is created:
	 * <ul>
	 * <li>For properties without aliases the type name is resolved against the QML types.</li>
	 * <li>For aliased properties the type info of the property to which the alias points is re-used.</li>
	 * <li>For aliases to an id the type of the referenced object is used.</li>
	 * </ul>
	 * Unresolvable types fall back to the QML variant type.
	 */
	public synchronized void resolveType(final GlobalModelInfo gInfo, final TypeInfoRepository.TypeNameResolver resolver, final IComponentInfo component) {
		// Resolution is one-shot: a second call throws. Synchronized so that two threads cannot
		// both pass the null check.
		if (typeInfo == null) {

			if (referencedProperty != null) {//if this is an aliased property

				IComponentInfo cInfo = resolver.getComponentInfoOrNullForQMLName(type);
				String referencedPropertyName = referencedProperty;

				// A dotted target like "alias2.xyz" splits into ["alias2", "xyz"]. The code looks
				// up alias2 here, takes the QML type name of its simple value kind as the new
				// component, and then looks up "xyz" in that component. Only the first two
				// segments are used.
				if (cInfo != null && referencedProperty.indexOf(".") != -1) {
					// if that property is not a straight element of the component then it is in an "alias" chain such as
					// alias1: alias2.xyz
					// which turns into another component reference
					final String[] elements = referencedProperty.split("\\.");
					final IPropertyInfo pInfo = cInfo.getPropertyInfoOrNullFor(elements[0]);
					// If the first segment is not found, cInfo stays as the component for type,
					// and the whole dotted name is looked up in it below.
					if (pInfo != null) {

						final SimpleValueKind kind = pInfo.getTypeInfo().getSimpleValueKind();
						// Clearing cInfo skips the lookup below, so the warning and variant
						// fallback apply.
						if (kind == null) {
							//TODO: log this case
							cInfo = null;
						} else {
							cInfo = resolver.getComponentInfoOrNullForQMLName(kind.getQMLTypeName());
							// On a miss, cInfo and the full dotted name are kept unchanged.
							if (cInfo == null) {
								//TODO: log this case
							} else {
								referencedPropertyName = elements[1];
							}
						}
					}
				}
				if (cInfo != null) {//component which defines the pointed to property
					final IPropertyInfo pInfo = cInfo.getPropertyInfoOrNullFor(referencedPropertyName);
					if (pInfo != null) { //paranoia check
						typeInfo = pInfo.getTypeInfo(); //use the pointed property's type info
					}
				}
				// Every failed alias path ends here, so this branch never leaves typeInfo null.
				if (typeInfo == null) {
					QMLLogger.warning("Cannot resolve alias " + type + "." + referencedProperty);
					typeInfo = ITypeInfoRepository.QML_VARIANT;
				}
			} else if (referencedType != null) {
				if (type.equals(SELF_ALIAS)) {
					// special: return type of  this alias is this component
					if (component != null) { // paranoia
						// This uses the method parameter component, which shadows the field of the
						// same name. If that parameter is null, typeInfo stays null and the
						// variant fallback below applies.
						typeInfo = gInfo.getTypeInfoRepository().getTypeForComponentInfo(component, false);
					}
				} else {
					// find the type of the object that alias points too
					typeInfo = gInfo.resolveAlias(type);
				}
				if (typeInfo == null) {
					QMLLogger.warning("Cannot resolve alias to id with type " + type);
					typeInfo = ITypeInfoRepository.QML_VARIANT;

				}
			} else {
				// Unlike the alias branches, an unresolvable plain type falls back to variant
				// without a warning.
				typeInfo = gInfo.getTypeInfoRepository().getType(ITypeInfo.Domain.QML, type, resolver);//normal type
				if (typeInfo == null) {
					typeInfo = ITypeInfoRepository.QML_VARIANT;
				}
			}
		} else {
			throw QMLLogger.error("Type is already resolved");
		}
	}

	@Override
	public IAtomInfo.ILink getDeclaration() {
		return this.location;
	}

	@Override
	public IAtomLocation getLocation() {
		return IAtomLocation.NOT_IMPLEMENTED;
	}

	@Override
	public String toString() {
		return name;
	}

	/**
	 * Only fills an unresolved type. Afterwards typeInfo is non-null, so a later resolveType call
	 * throws.
	 */
	public void resolveUnresolvedToVariant() {
		if (typeInfo == null) {
			typeInfo = ITypeInfoRepository.QML_VARIANT;
		}

	}
}
