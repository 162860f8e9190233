/*
 * Describes one type in the QML, JavaScript and C++ model and classifies it by its Kind into
 * number, string, boolean, object, variant, value-type, unknown, error and void groups. Display
 * names and unique names both come from the constructTypeName overloads: the instance method
 * either takes a shortcut for simple types or passes its component info, enum info and variant
 * list to the static versions. isEquivalentTo relates two types by category, which is looser than
 * equals, where only typeId counts. Each instance also serves as a read-only list whose default
 * size is one and whose only element is itself. getComponentInfo, getEnumInfoOrNull and
 * getVariantTypeInfoList return null here, so component, enum and variant behaviour needs a
 * subclass to supply them.
 */
package com.brarovia.tad.tools.qml.core.model;

import com.brarovia.tad.tools.qml.core.internal.model.semantic.analyzer.ResolutionContext;
import com.brarovia.tad.tools.qml.core.internal.qtindexer.model.QtModelBuilder;

import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;
import java.util.NoSuchElementException;

abstract class AbstractTypeInfo extends ITypeInfo implements List<ITypeInfo> {
	
	/**
	 * Suffix that is removed from enumeration IDs when a display name is built, together with the
	 * qualifier in front of the enum name.
	 */
	protected static final String ENUM_SUFFIX = "::Type";
	
	/**
	 * The type kind.
	 */
	protected Kind kind;
	
	/**
	 * The type ID.
	 */
	protected String typeId;
	
	/**
	 * Whether the type is an array.
	 */
	protected boolean isArray;
	
	/**
	 * Stays null until resolveSimpleValueKind runs; it is only written there.
	 */
	private SimpleValueKind simpleValueKind;
	
	/**
	 * The two-argument constructor leaves isArray false, so only this one can create an array
	 * type.
	 */
	protected AbstractTypeInfo(Kind kind, String typeId, boolean isArray) {
		this(kind, typeId);
		
		this.isArray = isArray;
	}
	
	protected AbstractTypeInfo(Kind kind, String typeId) {
		this.kind = kind;
		this.typeId = typeId;
	}

	/* (non-Javadoc)
	 * @see com.brarovia.tad.tools.qml.core.model.ITypeInfo#getDomain()
	 */
	@Override
	public final Domain getDomain() {
		// Domain and group come entirely from the kind, so two instances with the same kind always
		// report the same domain and group.
		return this.kind.getDomain();
	}
	
	@Override
	public final boolean isArray() {
		return this.isArray;
	}
	
	@Override
	public final Group getGroup() {
		return this.kind.getGroup();
	}
	
	@Override
	public boolean isComponentInfoAllowed(IBaseComponentInfo componentInfo) {
		// A null component is never allowed, whatever the kind.
		if (componentInfo != null) {
			switch (this.kind) {
			case CPP_VARIANT:
			case QML_VARIANT:
				// A variant accepts a component if any nested type accepts it; a variant with no
				// nested list, or an empty one, accepts every component.
				List<ITypeInfo> variants = getVariantTypeInfoList();
				
				if (variants != null && !variants.isEmpty()) {
					for (int i = 0; i < variants.size(); i++) {
						if (variants.get(i).isComponentInfoAllowed(componentInfo)) {
							return true;
						} else {
						}
					}
				} else {
					return true;
				}

				// Reached only when no nested type accepted the component, so the method ends with
				// false.
				break;
			case CPP_QOBJECT:
			case CPP_OBJECT:
			case QML_OBJECT:
				// getComponentInfo returns null in this class, so this case can only succeed when
				// a subclass returns an IComponentInfo that the argument is or derives from.
				IBaseComponentInfo cInfo = getComponentInfo();

				if (cInfo instanceof IComponentInfo && (componentInfo.isOrIsDerivedFrom((IComponentInfo) cInfo))) {
					return true;
				} else {
					return false;
				}

			case CPP_QDECLARATIVE_COMPONENT:
			case CPP_QQML_COMPONENT:
				// Component kinds accept any component that the repository reports as extending
				// QObject.
				return TypeInfoRepository.isExtendingQObject(componentInfo);					
				
			default:
				break;
			}
		}
		
		return false;
	}	

	/**
	 * Returns the raw name of this object.
	 *  
	 * @return the raw variant of the specified type or <code>null</code> if raw name was not provided for this object.
	 */
	public String getRawTypeName() {
		// The array suffix is added to the kind's declaration name; for a declaration name D on an
		// array type the result is "D[]", and a kind with no declaration name gives null.
		String rawName = this.kind.getDeclarationName();
		
		if (rawName != null && this.isArray) {
			rawName = rawName.concat("[]");
		} else {
		}
		
		return rawName;
	}
	
	@Override
	public boolean isUnknown() {
		switch (this.kind) {
		case JS_UNKNOWN:
		case CPP_UNKNOWN:
		case QML_UNKNOWN:
			return true;
		default:
			return false;
		}
	}
	
	@Override
	public boolean isError() {
		if (this.kind == Kind.ERROR) {
			return true;
		} else {
			return false;
		}
	}

	@Override
	public boolean isInfo() {
		if (this.kind == Kind.INFO) {
			return true;
		} else {
			return false;
		}
	}
	
	@Override
	public final boolean isNumber() {
		// This kind list must match the number case in isEquivalentTo, because equivalence for
		// numbers is decided by calling isNumber on the second type.
		switch (this.kind) {
		case JS_PRIMITIVE_NUMBER:
		case JS_LITERAL_NUMBER:
		case JS_OBJECT_NUMBER:
		case JS_NUMBER:
		case CPP_BYTE:
		case CPP_UCHAR:
		case CPP_INT:
		case CPP_UINT:
		case CPP_UNSIGNED_INT:
		case CPP_QINT32:
		case CPP_QUINT32:
		case CPP_QINT64:
		case CPP_QUINT64:
		case CPP_LONG:
		case CPP_QLONGLONG:
		case CPP_QULONGLONG:
		case CPP_FLOAT:
		case CPP_QREAL:
		case CPP_DOUBLE:
		case QML_INT:
		case QML_REAL:
		case QML_DOUBLE:
			return true;
			
		default:
			return false;
		}
	}
	
	@Override
	public final boolean isObject() {
		// QML_OBJECT is not in this list, even though isComponentInfoAllowed and isEquivalentTo
		// handle it together with the object kinds.
		switch (this.kind) {
		case JS_PRIMITIVE_OBJECT:
		case JS_OBJECT:
		case CPP_QOBJECT:
		case CPP_OBJECT:
		case CPP_QDECLARATIVE_COMPONENT:
		case CPP_QQML_COMPONENT:
			return true;
		default:
			return false;
		}
	}	
	
	@Override
	public final boolean isValueTypeWithMembers() {
		// For the generic object kinds, the answer depends on the component: it must extend a
		// value type and declare at least one property.
		switch (this.kind) {
		case JS_PRIMITIVE_OBJECT:
		case JS_OBJECT:
		case CPP_QOBJECT:
		case CPP_OBJECT:
			IBaseComponentInfo cInfo = getComponentInfo();

			if (TypeInfoRepository.isExtendingValueType(cInfo) && (!(cInfo.getPropertyInfoList().isEmpty()))) {
				return true;
			} else {
				return false;
			}

		// Built-in geometry, vector, matrix, quaternion and font kinds are always value types with
		// members.
		case CPP_QMATRIX4X4:
		case CPP_QQUATERNION:
		case CPP_QPOINT:
		case CPP_QPOINTF:
		case CPP_QRECT:
		case CPP_QRECTF:
		case CPP_QSIZE:
		case CPP_QSIZEF:
		case CPP_QFONT:
		case CPP_QVECTOR2D:
		case CPP_QVECTOR3D:
		case CPP_QVECTOR4D:
		case QML_POINT:
		case QML_RECT:
		case QML_SIZE:
		case QML_VECTOR2D:
		case QML_VECTOR3D:
		case QML_VECTOR4D:
		case QML_MATRIX4X4:
		case QML_QUATERNION:
		case QML_FONT:
			return true;
			
		default:
			return false;
		}
	}
	
	@Override
	public final boolean isString() {
		switch (this.kind) {
		case JS_PRIMITIVE_STRING:		
		case JS_LITERAL_STRING:
		case JS_OBJECT_STRING:
		case JS_STRING:
		case CPP_STRING:
		case QML_STRING:
		// An object id counts as a string here, so isEquivalentTo also treats it as equivalent to
		// any string kind.
		case QML_OBJECT_ID:
			return true;
			
		default:
			return false;
		}
	}
	
	@Override
	public final boolean isBoolean() {
		switch (this.kind) {
		case JS_PRIMITIVE_BOOLEAN:
		case JS_LITERAL_BOOLEAN:
		case JS_OBJECT_BOOLEAN:
		case JS_BOOLEAN:
		case CPP_QBOOL:
		case QML_BOOL:
			return true;
			
		default:
			return false;
		}
	}
	
	@Override
	public final boolean isVariant() {
		switch (this.kind) {
		case CPP_VARIANT:
		case QML_VARIANT:
			return true;
			
		default:
			return false;
		}
	}

	@Override
	public boolean isVoid() {
		return (this.kind.getGroup() == Group.VOID);
	}
	
	@Override
	public String getDisplayName(IModelInfo modelInfo) {
		// Display names pass true, so simple and unknown types may take the raw-name shortcut in
		// constructTypeName.
		return constructTypeName(modelInfo, true).toString();
	}
	
	@Override
	protected final String getTypeID() {
		return this.typeId;
	}
	
	/**
	 * Returns the unique type ID, not the display name.
	 */
	public String toString() {
		return this.typeId;
	}
	
	/* (non-Javadoc)
	 * @see com.brarovia.tad.tools.qml.core.model.ITypeInfo#isEquivalentTo(com.brarovia.tad.tools.qml.core.model.ITypeInfo)
	 */
	public boolean isEquivalentTo(ITypeInfo typeInfo) {
		return isEquivalentTo(this, typeInfo);
	}
	
	@Override
	public final boolean equals(Object obj) {
		if (obj instanceof ITypeInfo) {
			// Only the type ID is compared. Two instances with equal IDs are equal even when they
			// are different objects, and hashCode uses the same ID so the two stay consistent.
			return this.typeId.equals(((ITypeInfo) obj).getTypeID());
		} else {
			return false;
		}
	}
	
	@Override
	public final int hashCode() {
		return this.typeId.hashCode();
	}
	
	@Override
	public ResolutionContext getTypeContext() {
		return ResolutionContext.EMPTY_CONTEXT;
	}
	
	@Override
	public final List<ITypeInfo> getTypeInfoList() {
		// The type is its own type list: one element, which is this instance.
		return this;
	}
	
	@Override
	public SimpleValueKind getSimpleValueKind() {
		return this.simpleValueKind;
	}
	
	@Override
	public IBaseComponentInfo getComponentInfo() {
		return null;
	}

	/**
	 * For unknownTypeName "Foo" with kind QML_OBJECT and isArray true, the result is "Unknown
	 * type: Foo{}[]"; other kinds get no braces.
	 */
	static String constructUnknownTypeName(Kind declarationKind, String unknownTypeName, boolean isArray) {
		StringBuilder sb = new StringBuilder();

		sb.append("Unknown type: ");
		sb.append(unknownTypeName);
		
		if (declarationKind == Kind.QML_OBJECT) {
			sb.append("{}");
		} else {
		}
		
		if (isArray) {
			sb.append("[]");
		} else {
		}

		return sb.toString();	
	}
	
	protected String constructTypeName(IModelInfo mInfo, boolean isDisplayName) {
		if (isDisplayName) {
			String rawName = getRawTypeName();
			
			// Raw names beginning with "#" skip the shortcut. Unknown types, simple kinds and
			// "QVariantList" return the raw name, which already carries any "[]"; every other case
			// falls through to the full construction.
			if (rawName != null && !rawName.startsWith("#")) {
				if (isUnknown() || (this.kind.isSimple())) {
					return rawName;
				} else if ("QVariantList".equals(rawName)) {
					return rawName;
				} else {
				}
			} else {
			}
			
		} else {
		}
		
		IBaseComponentInfo cInfo = getComponentInfo();
		
		// Component info is preferred as the atom, and enum info is used only when there is none.
		// The variant list is rendered by the List overload.
		return constructTypeName(mInfo, this.kind, this.isArray, (cInfo != null) ? cInfo : getEnumInfoOrNull(), getVariantTypeInfoList(), isDisplayName);
	}
	
	/**
	 * Returns the domain specific representation of this type
	 * 
	 * @return the Kind for the type
	 */
	protected final Kind getKind() {
		return this.kind;
	}
	
	/* (non-Javadoc)
	 * @see com.brarovia.tad.tools.qml.core.model.ITypeInfo#getVariantTypeInfoList()
	 */
	@Override
	public List<ITypeInfo> getVariantTypeInfoList() {
		return null;
	}
	
	/**
	 * Three sources are tried in order. First, the specifier is matched exactly against the enum
	 * constant names. Next, for CPP_OBJECT, the QML type name of each constant is compared with
	 * the component ID of the repository definition. Last comes the kind's own default. An
	 * unmatched specifier only logs a warning before the later steps run.
	 */
	protected final void resolveSimpleValueKind(String specifier) {
		if (specifier != null) {
			for (SimpleValueKind svk : SimpleValueKind.values()) {
				if (specifier.equals(svk.name())) {
					this.simpleValueKind = svk;
					
					return;
				}
			}
			
			QtModelBuilder.warning("Unknown QVariant specifier: " + specifier);
		}
		
		if (this.kind == Kind.CPP_OBJECT) {
			IBaseComponentInfo cInfo = TypeInfoRepository.getTypeDefinition(this);
			
			if (cInfo != null) {
				for (SimpleValueKind svk : SimpleValueKind.values()) {
					String name = svk.getQMLTypeName();
					
					if (name != null && name.equals(cInfo.getComponentID())) {
						this.simpleValueKind = svk;
						
						return;
					}
				}
			}
		}
		
		this.simpleValueKind = this.kind.getSimpleValueKind();
	}
	
	/**
	 * Utility method which constructs ITypeInfo display name.
	 * 
	 * @param mInfo the model context information
	 * @param kind the Kind
	 * @param isArray the flag indicating whether the type is an array or a scalar
	 * @param atomInfo the atom information
	 * @param isDisplayName boolean flag indicating whether display name should be used
	 * 
	 * @return ITypeInfo display name
	 */
	static String constructTypeName(IModelInfo mInfo, Kind kind, boolean isArray, IAtomInfo atomInfo, boolean isDisplayName) {
		// The cast to String is needed because a bare null would fit both the List and the String
		// overloads.
		return constructTypeName(mInfo, kind, isArray, atomInfo, (String) null, isDisplayName);
	}
	
	/**
	 * Utility method which constructs ITypeInfo display name.
	 * 
	 * @param modelInfo the model info, can be <code>null</code>.
	 * @param kind the Kind
	 * @param isArray the flag indicating whether the type is an array or a scalar
	 * @param atomInfo the atom information
	 * @param variantSpecifier the variant type specifier (<code>QML_VARIANT</code> or <code>CPP_VARIANT</code> only), can be <code>null</code>.
	 * @param isDisplayName boolean flag indicating whether display name should be used
	 * 
	 * @return ITypeInfo display name
	 */
	static String constructTypeName(IModelInfo modelInfo, Kind kind, boolean isArray, IAtomInfo atomInfo, List<ITypeInfo> variantSpecifier, boolean isDisplayName) {
		String strVariants = null;
		
		// An empty or null list leaves strVariants null, so the variant case adds no angle
		// brackets.
		if (variantSpecifier == null || variantSpecifier.isEmpty()) {
			// there's no variant specifier
		} else {
			StringBuilder sb = new StringBuilder();
			
			// Nested display names are joined with commas, so nested types A and B give "A,B".
			for (ITypeInfo type : variantSpecifier) {
				if (type != null) {
					sb.append(type.getDisplayName(modelInfo));
					sb.append(',');
				} else {
					// A null entry is reported through assertFailed and adds nothing to the joined
					// text.
					TypeInfoRepository.assertFailed("TypeInfo is not allowed to be null");
				}
			}
			
			// Drops the comma that follows the last appended name.
			sb.setLength(sb.length() - 1);
			
			strVariants = sb.toString();
		}
		
		return constructTypeName(modelInfo, kind, isArray, atomInfo, strVariants, isDisplayName);
	}
	
	/**
	 * Utility method which constructs ITypeInfo display name.
	 * 
	 * @param modelInfo the model info, can be <code>null</code>.
	 * @param kind the Kind
	 * @param isArray the flag indicating whether the type is an array or a scalar
	 * @param atomInfo the atom information
	 * @param variantSpecifier the variant type specifier (<code>QML_VARIANT</code> or <code>CPP_VARIANT</code> only), can be <code>null</code>.
	 * @param isDisplayName boolean flag indicating whether display name should be used
	 * 
	 * @return ITypeInfo display name
	 */
	static String constructTypeName(IModelInfo modelInfo, Kind kind, boolean isArray, IAtomInfo atomInfo, String variantSpecifier, boolean isDisplayName) {
		StringBuilder sb = new StringBuilder();
		
		String name;
		
		// In display mode the kind's declaration name starts the result, and nothing is appended
		// if it is null. Otherwise the kind's unique ID starts it, which keeps unique names
		// unambiguous.
		if (isDisplayName) {
			name = kind.getDeclarationName();
			
			if (name != null) {
				sb.append(name);
			} else {
			}
		} else {
			// unique type
			sb.append(kind.getUniqueID());
		}
		
		// Simple kinds get no component, enum or variant part; only the array suffix can follow.
		if (!(kind.isSimple())) {
			switch (kind) {
			case CPP_QOBJECT:
			case CPP_OBJECT:
			case QML_OBJECT:
			case CPP_QDECLARATIVE_COMPONENT:
			case CPP_QQML_COMPONENT:
				
				// The export name is used when the component is not abstract, has exactly one
				// export and is visible from JavaScript. Without model info, or for a component
				// that is not an IComponentInfo, visibility counts as true. A component with two
				// exports falls back to its display description name.
				if (isDisplayName && (atomInfo instanceof IBaseComponentInfo)) {
					// -- display component name from the current context if possible
					
					IBaseComponentInfo bInfo = (IBaseComponentInfo) atomInfo;
					
					List<? extends IExportInfo> exports = bInfo.getExportInfoList();
	
					boolean isVisible = (modelInfo != null && (bInfo instanceof IComponentInfo)) ? modelInfo.isVisibleComponentInfo((IComponentInfo) bInfo, Scope.JAVASCRIPT) : true;
					
					if (!(bInfo.isAbstract()) && exports != null && exports.size() == 1 && isVisible) {
						IExportInfo export = exports.get(0);	
					
						sb.append(export.getComponentName());	
					} else {
						sb.append(bInfo.getDisplayDesc().getDisplayName());
					}
					
				} else {
					// This branch casts atomInfo to IBaseComponentInfo, so in unique mode the atom
					// for these kinds must be component info.
					sb.append(getComponentID((IBaseComponentInfo) atomInfo));
				}
				
				break;
				
			case ENUMERATION:
				if (atomInfo != null) {
					String enumID = ((IEnumInfo) atomInfo).getEnumID();
					
					// "Ns::Color::Type" becomes "Color": the search for "::" starts before the
					// suffix and finds the separator at index 2, and the substring runs from index
					// 4 to 9. "Color::Type" has no earlier separator and is kept whole.
					if (enumID.endsWith(ENUM_SUFFIX)) {
						// strip the qualifier and the "::Type" suffix
						int i = enumID.lastIndexOf("::", enumID.length() - ENUM_SUFFIX.length() - 1);
						
						if (i != -1) {
							enumID = enumID.substring(i + 2, enumID.length() - ENUM_SUFFIX.length());
						} else {
						}
					} else {
					}
					
					sb.append(enumID);
				} else {
					// An enumeration without enum info is shown with the generic word
					// "enumeration".
					sb.append("enumeration");
				}
				
				break;
				
			case CPP_VARIANT:
			case QML_VARIANT:
				// A variant with nested types A and B gets "<A,B>" appended after its name.
				if (variantSpecifier != null) {
					sb.append('<');
					sb.append(variantSpecifier);
					sb.append('>');
				} else {
				}
				
				break;
				
			default:
				break;
			}

		} else {	
		}
		
		// The array suffix always comes last, for example "V<A,B>[]".
		if (isArray) {
			sb.append("[]");
		}
		
		return sb.toString();
	}
	
	/*
	 * Returns whether t1 is equivalent to t2. 
	 */
	static boolean isEquivalentTo(ITypeInfo t1, ITypeInfo t2) {
		// Covers the case where both arguments are null as well as the same instance passed twice.
		if (t1 == t2) {
			return true;
		}
		
		if (t1 != null && t2 != null) {
			// Array and scalar forms are never equivalent. After that, the category is chosen by
			// t1's kind, and t2 is usually tested only through its category predicate.
			if (t1.isArray() == t2.isArray()) {
				Kind k1 = t1.getKind();
				Kind k2 = t2.getKind();
				
				switch (k1) {
				case CPP_STRING:				
					// CPP_STRING is the only string kind that refuses JS_OBJECT_STRING. In the
					// reverse order, JS_OBJECT_STRING against CPP_STRING, the result is true
					// because CPP_STRING passes isString.
					if (k2 == Kind.JS_OBJECT_STRING) {
						return false;
					}
					// no break - we fall through
				case JS_PRIMITIVE_STRING:		
				case JS_LITERAL_STRING:
				case JS_OBJECT_STRING:
				case JS_STRING:
				case QML_STRING:
					return t2.isString();
					
				case CPP_URL:
				case QML_URL:
					
					// URL kinds are equivalent only to each other, across the C++ and QML domains.
					if (k2 == Kind.CPP_URL || k2 == Kind.QML_URL) {
						return true;
					} else {
						return false;
					}
					
				case JS_PRIMITIVE_NUMBER:
				case JS_LITERAL_NUMBER:
				case JS_OBJECT_NUMBER:
				case JS_NUMBER:
				case CPP_BYTE:
				case CPP_UCHAR:
				case CPP_INT:
				case CPP_UINT:
				case CPP_UNSIGNED_INT:
				case CPP_QINT32:
				case CPP_QUINT32:
				case CPP_QINT64:
				case CPP_QUINT64:
				case CPP_LONG:
				case CPP_QLONGLONG:
				case CPP_QULONGLONG:
				case CPP_FLOAT:
				case CPP_QREAL:
				case CPP_DOUBLE:
				case QML_INT:
				case QML_REAL:
				case QML_DOUBLE:
					return t2.isNumber();
					
				case JS_PRIMITIVE_BOOLEAN:
				case JS_LITERAL_BOOLEAN:
				case JS_OBJECT_BOOLEAN:
				case JS_BOOLEAN:
				case CPP_QBOOL:
				case QML_BOOL:
					return t2.isBoolean();
					
				case CPP_QOBJECT:
				case CPP_OBJECT:
				case QML_OBJECT:
				case CPP_QDECLARATIVE_COMPONENT:
				case CPP_QQML_COMPONENT:
					// Both types need component info. The IDs must match, unless ci1 is an
					// abstract IComponentInfo that ci2 is or derives from, so the check is not
					// symmetric.
					IBaseComponentInfo ci1 = t1.getComponentInfo();
					IBaseComponentInfo ci2 = t2.getComponentInfo();
					
					if (ci1 == null || ci2 == null) {
						return false;
					} else if (!ci1.getComponentID().equals(ci2.getComponentID()) && !(ci1.isAbstract() && (ci1 instanceof IComponentInfo) && ci2.isOrIsDerivedFrom((IComponentInfo) ci1))) {
						return false;
					} else {
						return true;
					}
					
				case CPP_VARIANT:
				case QML_VARIANT:
					
					if (t2.isVariant()) {
						// -- check whether the types nested within both variant types are pairwise equivalent
						
						List<ITypeInfo> specs1 = t1.getVariantTypeInfoList();
						List<ITypeInfo> specs2 = t2.getVariantTypeInfoList();
						
						int size;
						
						// A null list counts as zero entries, so two variants without nested types
						// are equivalent. Otherwise the counts must match and the entries are
						// compared pairwise in order.
						if ((size = getVariantTypeNum(specs1)) == getVariantTypeNum(specs2)) {
							for (int i = 0; i < size; i++) {
								if (!(specs1.get(i).isEquivalentTo(specs2.get(i)))) {
									return false;
								} else {
								}
							}
							
							return true;
						} else {
							return false;
						}
					} else {
						return false;
					}
					
				case ENUMERATION:
					IEnumInfo ei1 = t1.getEnumInfoOrNull();
					IEnumInfo ei2 = t2.getEnumInfoOrNull();
					
					// Enumerations match only when both have enum info with equal IDs.
					if (ei1 != null && ei2 != null && ei1.getEnumID().equals(ei2.getEnumID())) {
						return true;
					} else {
						return false;
					}
					
				default:
					// Every other kind must match t2's kind exactly.
					return (k1 == k2);
				}
			} else {
				return false;
			}
		} else {
			return false;
		}
	}
	
	private static int getVariantTypeNum(List<?> items) {
		return (items != null) ? items.size() : 0;
	}
	
	private static String getComponentID(IBaseComponentInfo cInfo) {
		// Components that are neither IComponentInfo nor aliased use the ID of their first super
		// component, so such a component needs at least one super component.
		if (!(cInfo instanceof IComponentInfo || cInfo instanceof IBaseAliasedComponentInfo)) {
			// fall back to the first super component
			cInfo = (IBaseComponentInfo) cInfo.getSuperComponentInfoList().get(0);
		} 
		
		return cInfo.getComponentID();
	}

	/**
	 * Returns the implicit enumeration definition in case it's used.
	 * Returns <code>null</code> otherwise.
	 * 
	 * @return an instance of {@link IEnumInfo}
	 */
	public IEnumInfo getEnumInfoOrNull() {
		return null;
	}

	/**
	 * Returns the component information in case the object is used as a component.
	 * Returns <code>null</code> otherwise.
	 * 
	 * @return an instance of {@link IComponentInfo}
	 */
	public IComponentInfo getComponentInfoOrNull() {
		return null;
	}		
	
	// List implementation
	
	@Override
	public ITypeInfo get(int index) {
		// Only index 0 exists by default. Any other index throws NoSuchElementException rather
		// than IndexOutOfBoundsException.
		if (index == 0) {
			return this;
		} else {
			throw new NoSuchElementException();
		}
	}
	
	@Override
	public int size() {
		return 1;
	}
	
	@Override
	public final boolean contains(Object o) {
		// Membership uses equals, so any ITypeInfo with the same type ID counts as contained.
		if (indexOf(o) != -1) {
			return true;
		} else {
			return false;
		}	
	}	
	
	@Override
	public final boolean containsAll(Collection c) {
		// Methods that are not implemented throw a plain RuntimeException, while the mutating
		// methods below throw UnsupportedOperationException.
		throw new RuntimeException("Not implemented");
	}
	
	@Override
	public final int indexOf(Object o) {
		// Null is never found, and the search walks size() and get(), so it follows any override
		// of those methods.
		if (o != null) {
			int size = size();
			
			for (int i = 0; i < size; i++) {
				if (o.equals(get(i))) {
					return i;
				}
			}
			
			return -1;
		} else {
			return -1;
		}	
	}
	
	@Override
	public final boolean isEmpty() {
		if (size() == 0) {
			return true;
		} else {
			return false;
		}
	}
	
	@Override
	public final Iterator<ITypeInfo> iterator() {
		// The iterator reads size() and get() on each call, so it follows subclass overrides; with
		// the default methods it yields this instance once.
		return new Iterator<ITypeInfo>() {
			private int index = 0;

			@Override
			public boolean hasNext() {
				if (AbstractTypeInfo.this.size() > index) {
					return true;
				} else {
					return false;
				}
			}

			@Override
			public ITypeInfo next() {
				// Calling next past the end passes an out-of-range index to get, which throws by
				// default.
				return AbstractTypeInfo.this.get(index++);
			}

			@Override
			public void remove() {
				// not supported
				throw new UnsupportedOperationException();
			}
		};
	}	
	
	@Override
	public final int lastIndexOf(Object o) {
		throw new RuntimeException("Not implemented");		
	}
	
	@Override
	public final ListIterator<ITypeInfo> listIterator() {
		throw new RuntimeException("Not implemented");
	}
	
	@Override
	public final ListIterator<ITypeInfo> listIterator(int index) {
		throw new RuntimeException("Not implemented");
	}

	@Override
	public final boolean add(ITypeInfo element) {
		// The list view is read-only: every mutating method throws UnsupportedOperationException.
		throw new UnsupportedOperationException();
	}

	@Override
	public final void add(int index, ITypeInfo element) {
		throw new UnsupportedOperationException();
	}
	
	@Override
	public final boolean addAll(Collection c) {
		throw new UnsupportedOperationException();
	}
	
	@Override
	public final boolean addAll(int index, Collection c) {
		throw new UnsupportedOperationException();
	}
	
	@Override
	public final void clear() {
		throw new UnsupportedOperationException();
	}
	
	@Override
	public final boolean remove(Object o) {
		throw new UnsupportedOperationException();
	}
	
	@Override
	public final ITypeInfo remove(int index) {
		throw new UnsupportedOperationException();
	}
	
	@Override
	public final boolean removeAll(Collection c) {
		throw new UnsupportedOperationException();
	}
	
	@Override
	public final boolean retainAll(Collection c) {
		throw new UnsupportedOperationException();
	}
	
	@Override
	public final ITypeInfo set(int index, ITypeInfo element) {
		throw new UnsupportedOperationException();
	}
	
	@Override
	public final List<ITypeInfo> subList(int fromIndex, int toIndex) {
		throw new RuntimeException("Not implemented");
	}
	
	@Override
	public final Object[] toArray() {
		// Passing a new array of exactly size() elements makes the result an ITypeInfo array, not
		// a plain Object array.
		return toArray(new ITypeInfo[size()]);
	}
	
	@Override
	public final Object[] toArray(Object[] array) {
		// A null array throws NullPointerException. An array shorter than size() is replaced by a
		// new ITypeInfo array of that length.
		if (array != null) {
			int size;
			
			if (array.length < (size = size())) {
				array = new ITypeInfo[size];
			} else {
			}
			
			for (int i = 0; i < size; i++) {
				array[i] = get(i);
			}
			
			return array;
		} else {
			throw new NullPointerException();
		}
	}
}
