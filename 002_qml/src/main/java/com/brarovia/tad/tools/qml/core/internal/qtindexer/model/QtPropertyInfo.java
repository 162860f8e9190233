/*
 * Models one property of a Qt component for the QML model, built either from a parsed QML
 * description object (mandatory name and type, optional boolean flags and revision) or from a
 * descriptor or explicit values. Boolean attributes are packed into one byte of bit flags that
 * answer the read-only, pointer, list, grouping and virtual queries. Properties start without type
 * info: resolve must run once to attach the declaring component, build the type info and create
 * the display description, after which integrityCheck asserts name, type info and a component that
 * fits the kind. Inlined copies carry a dotted ID and return the grouped property they were
 * expanded from.
 */
package com.brarovia.tad.tools.qml.core.internal.qtindexer.model;

import com.brarovia.tad.tools.qml.core.internal.QMLLogger;
import com.brarovia.tad.tools.qml.core.internal.indexer.qml.ImportResolver;
import com.brarovia.tad.tools.qml.core.internal.indexer.qml.descriptor.QMLPropertyDescriptor;
import com.brarovia.tad.tools.qml.core.internal.model.semantic.DisplayDesc;
import com.brarovia.tad.tools.qml.core.internal.qtindexer.StreamDumper;
import com.brarovia.tad.tools.qml.core.model.IAtomInfo;
import com.brarovia.tad.tools.qml.core.model.IBaseComponentInfo;
import com.brarovia.tad.tools.qml.core.model.IContextPropertyInfo;
import com.brarovia.tad.tools.qml.core.model.IDisplayDesc;
import com.brarovia.tad.tools.qml.core.model.IPropertyInfo;
import com.brarovia.tad.tools.qml.core.model.ITypeInfo;
import com.brarovia.tad.tools.qml.parser.ast.ASTQMLNamedValue;
import com.brarovia.tad.tools.qml.parser.ast.ASTQMLObject;

import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class QtPropertyInfo extends QtAbstractInfo implements IContextPropertyInfo {
	/**
	 * Bit masks combined into the flags byte; all six fit in the low six bits, so the cast to byte
	 * keeps every one of them.
	 */
	static final int FLAG_IS_READONLY = 0b1;
	static final int FLAG_IS_POINTER = 0b10;
	static final int FLAG_IS_LIST = 0b100;
	static final int FLAG_IS_DEFAULT = 0b1000;
	static final int FLAG_IS_VIRTUAL = 0b10000;
	static final int FLAG_FORCE_GROUP_PROPERTY = 0b100000;

	private static final String NAME = "name";
	private static final String TYPE = "type";
	private static final String IS_READONLY = "isReadonly";
	private static final String IS_POINTER = "isPointer";
	private static final String IS_LIST = "isList";
	private static final String REVISION = "revision";
	/**
	 * Keys recognised in a QML description object; the list is handed to
	 * QtStaticModelInfo.checkProperties together with the object at the end of the constructor.
	 */
	private static final String[] PROPS = { NAME, TYPE, IS_READONLY, IS_POINTER, IS_LIST, REVISION };

	protected String name;
	protected final String type;
	private final Short revision;
	/**
	 * Bitwise OR of the FLAG_ constants, e.g. a read-only pointer holds 0b11.
	 */
	private byte flags;

	protected IDisplayDesc descr;
	protected QtComponentInfo declaringComponent;
	private ITypeInfo typeInfo;
	private boolean isContextProperty = false;

	QtPropertyInfo(ASTQMLObject qmlObj) {
		// Name and type are read without a null check, unlike the optional keys below.
		this.name = qmlObj.getNamedValue(NAME).getValue().getAsString();
		this.type = normalizeType(qmlObj.getNamedValue(TYPE).getValue().getAsString());
		int flgs = 0;
		ASTQMLNamedValue nv = qmlObj.getNamedValue(IS_READONLY);
		// Each optional flag bit is set only when its key is present and its value parses as true;
		// Boolean.parseBoolean accepts "true" ignoring case, and any other text leaves the bit
		// clear.
		if (nv != null && Boolean.parseBoolean(nv.getValue().getAsString())) {
			flgs |= FLAG_IS_READONLY;
		}
		nv = qmlObj.getNamedValue(IS_POINTER);
		if (nv != null && Boolean.parseBoolean(nv.getValue().getAsString())) {
			flgs |= FLAG_IS_POINTER;
		}
		nv = qmlObj.getNamedValue(IS_LIST);
		if (nv != null && Boolean.parseBoolean(nv.getValue().getAsString())) {
			flgs |= FLAG_IS_LIST;
		}
		this.flags = (byte) flgs;

		nv = qmlObj.getNamedValue(REVISION);
		// A missing revision falls back to DEFAULT_REVISION; non-numeric text or a value outside
		// the short range makes Short.parseShort throw NumberFormatException.
		this.revision = nv != null ? Short.parseShort(nv.getValue().getAsString()) : DEFAULT_REVISION;

		QtStaticModelInfo.checkProperties(qmlObj, PROPS);
	}

	QtPropertyInfo(QMLPropertyDescriptor pd) {
		this(pd.getName(), pd.getType(), null, 0);
	}

	/**
	 * Leaves typeInfo null, so the property still has to go through resolve; the display
	 * description is built from the name alone.
	 */
	QtPropertyInfo(String name, String type, QtComponentInfo parent, int flags) {
		this(name, type, parent, flags, new DisplayDesc(name), null);
	}

	private QtPropertyInfo(String name, String type, QtComponentInfo parent, int flags, IDisplayDesc descr,
			ITypeInfo typeInfo) {
		this.name = name;
		this.type = type;
		this.declaringComponent = parent;
		this.descr = descr;
		this.typeInfo = typeInfo;
		this.revision = IAtomInfo.DEFAULT_REVISION;
		this.flags = (byte) flags;
	}

	@Override
	public String getQMLName() {
		return name;
	}

	@Override
	public String getPropertyID() {
		return name;
	}

	@Override
	public Kind getKind() {
		// The kind changes to CONTEXT_PROPERTY_INFO only after setIsContext, which also reverses
		// what integrityCheck demands of declaringComponent.
		return isContextProperty ? Kind.CONTEXT_PROPERTY_INFO : Kind.PROPERTY_INFO;
	}

	@Override
	public IDisplayDesc getDisplayDesc() {
		return descr;
	}

	@Override
	public boolean isGroupedProperty() {
		// Checked in order: a forced group wins, then a pointer counts as grouped only when
		// read-only, then value types with members. For non-pointers typeInfo is dereferenced, so
		// it must already be set by resolve or a constructor.
		if (isFlagSet(FLAG_FORCE_GROUP_PROPERTY)) {
			return true;
		}
		if (isPointer()) {
			return isReadOnly(); // pointer-to-objects which are read-only are
									// deemed as grouped
		}
		if (typeInfo.isValueTypeWithMembers()) {
			return true; // value types with members are treated as structs of
							// sub-properties
		}
		return false;
	}

	@Override
	public QtPropertyInfo getGroupedPropertyInfo() {
		return null;
	}

	@Override
	public IBaseComponentInfo getDeclaringComponent() {
		return declaringComponent;
	}

	/**
	 * Swaps the declaring component for the instance registered under the same component ID, so
	 * the property points at the map's object; if that ID is absent from the map the field becomes
	 * null.
	 */
	void resolveDeclaringComponent(Map<String, QtComponentInfo> componentMap) {
		QtComponentInfo cInfo;
		if (declaringComponent != null
				&& (cInfo = componentMap.get(declaringComponent.getComponentID())) != declaringComponent) {
			this.declaringComponent = cInfo;
		}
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
	public Writable isWritable() {
		// Lists stay writable even when flagged read-only: flags 0b101 (read-only list) give YES,
		// while 0b001 gives NO.
		if (!isList() && isReadOnly())
			return Writable.NO;
		return Writable.YES;
	}

	@Override
	public boolean isFinal() {
		return false; // QtPropertyInfo has no FINAL modifier
	}

	@Override
	public boolean isSingleton() {
		return false; // QtPropertyInfo has no SINGLETON modifier
	}

	@Override
	public boolean isEquivalent(QtAtomInfo obj) {
		if (!(obj instanceof QtPropertyInfo)) {
			return false;
		}
		QtPropertyInfo pInfo = (QtPropertyInfo) obj;
		// Compares name, type (through safeEquals) and the whole flags byte, so a forced-group or
		// virtual bit alone makes two otherwise equal properties differ.
		return this.name.equals(pInfo.name) && safeEquals(this.type, pInfo.type) && this.flags == pInfo.flags;
	}

	@Override
	public Short getRevision() {
		return revision;
	}

	@Override
	public boolean isVirtual() {
		return isFlagSet(FLAG_IS_VIRTUAL);
	}

	protected boolean isFlagSet(int flag) {
		if ((flags & flag) != 0) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Must run once per property: a second call finds typeInfo set and throws, as does a call on
	 * an inlined copy made from an already resolved property.
	 */
	void resolve(QtComponentInfo parent, QtStaticModelInfo sInfo, List<QtModelBuilder.PropertyPatch> variantEnhacements) {
		if (typeInfo != null) {
			throw QMLLogger.error("The property has been resolved already: " + this);
		}
		this.declaringComponent = parent;

		ImportResolver ir;
		if (parent != null) {
			ir = parent.getComponentImportResolver();
		} else {
			ir = null;
		}
		String variantSVK = null;
		// Only QVariant properties with a parent consult the patches; the first patch matching
		// both component ID and property name supplies the simple value kind, otherwise variantSVK
		// stays null.
		if ("QVariant".equals(type) && parent != null) { // QVariant-typed
															// property
			String cid = parent.getComponentID();
			for (QtModelBuilder.PropertyPatch pp : variantEnhacements) {
				if (pp.componentID.equals(cid) && pp.propertyID.equals(name)) {
					variantSVK = pp.simpleValueKindID;
					break;
				}
			}
		}

		// The repository builds type info from the raw type string, the variant kind, the parent's
		// import resolver and the pointer and list bits; a null result aborts before the display
		// description is replaced.
		this.typeInfo = sInfo.getTypeInfoRepository().createType(type, variantSVK, parent, sInfo, ir, isPointer(),
				isList());
		if (typeInfo == null) {
			throw QMLLogger.error("Null type info is not allowed: " + this);
		}
		this.descr = sInfo.getDisplayDescStorage().create(this);
	}

	void dump(StreamDumper dumper) {
		dumper.println("Property { name: \"" + name + "\" type: " + dumper.nonNull(typeInfo, type) + " }");
	}

	@Override
	void integrityCheck(QtStaticModelInfo sInfo) {
		QtModelBuilder.assertTrue(name != null && !name.isEmpty(), "Property name cannot be null or empty"); // check
																												// name
		QtModelBuilder.assertTrue(typeInfo != null, "Type of the property " + toString() + " is null"); // check
																										// typeInfo
		// check component
		switch (getKind()) {
		// Normal and attached kinds need a declaring component and context properties must have
		// none; getKind in this class yields only PROPERTY_INFO or CONTEXT_PROPERTY_INFO.
		case ATTACHED_PROPERTY_INFO:
		case PROPERTY_INFO:
			QtModelBuilder.assertTrue(declaringComponent != null,
					"Parent component cannot be null for normal properties.");
			break;
		case CONTEXT_PROPERTY_INFO:
			QtModelBuilder.assertTrue(declaringComponent == null,
					"Parent component must be null for context and attached properties.");
			break;
		default:
			QtModelBuilder.fail("Unknown kind: " + toString());
		}
	}

	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder("Property { name=");
		sb.append(name);
		sb.append(" kind=");
		sb.append(getKind());
		sb.append(" parentComponent=");
		sb.append(declaringComponent != null ? declaringComponent.getUID() : "null");
		sb.append(" type=");
		sb.append(type);
		sb.append(" typeInfo=");
		sb.append(typeInfo != null ? typeInfo.toString() : "null");
		if (isReadOnly()) {
			sb.append(" readOnly=true");
		}
		if (isPointer()) {
			sb.append(" isPointer=true");
		}
		sb.append("}");
		return sb.toString();
	}

	/**
	 * Returns this so the call can be chained right after construction.
	 */
	QtPropertyInfo setIsContext() {
		this.isContextProperty = true;
		return this;
	}

	final boolean isReadOnly() {
		return (flags & FLAG_IS_READONLY) != 0;
	}

	final boolean isPointer() {
		return (flags & FLAG_IS_POINTER) != 0;
	}

	final boolean isList() {
		return (flags & FLAG_IS_LIST) != 0;
	}

	static QtPropertyInfo createInlinedPropertyInfo(QtPropertyInfo propertyInfoToInline, QtPropertyInfo groupedPropertyInfo) {
		// A grouped property "font" and member "pixelSize" give the ID "font.pixelSize"; the copy
		// reuses the member's type string, component, flags and typeInfo reference, and derives
		// its display description with the dotted name.
		String propID = groupedPropertyInfo.getPropertyID() + "." + propertyInfoToInline.getPropertyID();
		return new QtInlinedPropertyInfo(propID, propertyInfoToInline.type, propertyInfoToInline.declaringComponent, propertyInfoToInline.flags, 
				DisplayDesc.deriveWithDisplayName(propID, propertyInfoToInline.getDisplayDesc()), propertyInfoToInline.typeInfo, groupedPropertyInfo);
	}

	/**
	 * Differs from its parent class only by remembering the grouped property it was expanded from,
	 * which getGroupedPropertyInfo returns instead of null.
	 */
	private static final class QtInlinedPropertyInfo extends QtPropertyInfo {
		private final QtPropertyInfo groupProperty;

		private QtInlinedPropertyInfo(String propID, String type, QtComponentInfo declaringComponent, int flags,
				IDisplayDesc deriveWithDisplayName, ITypeInfo typeInfo, QtPropertyInfo groupProperty) {
			super(propID, type, declaringComponent, flags, deriveWithDisplayName, typeInfo);
			this.groupProperty = groupProperty;
		}
		@Override
		public QtPropertyInfo getGroupedPropertyInfo() {
			return groupProperty;
		}
	}

	@Override
	protected String getInfoId() {
		return name;
	}

	void forceGroupProperty() {
		// Set after construction, this bit makes isGroupedProperty return true whatever the
		// pointer or type state, and because flags take part in isEquivalent it also changes
		// equivalence.
		this.flags |= FLAG_FORCE_GROUP_PROPERTY;
	}
}
