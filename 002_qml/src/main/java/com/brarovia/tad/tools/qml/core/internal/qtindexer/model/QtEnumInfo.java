/*
 * Models one enum read from an AST object: the name and value list are fixed at construction,
 * while the parent component, the enum ID and the display descriptor stay null until
 * setParentComponent runs. setParentComponent can run only once. It builds the ID as
 * parentID::name, gets the enum's descriptor from the model's QtDisplayDescStorage, and then has
 * each QtEnumValueInfo resolve its own descriptor from the same storage. Value lookups are linear
 * scans by name. Equivalence compares the declared name and each value in order. isSameEnumOrFlag
 * also matches the names "Type" and "Types" under the same parent instance.
 */
package com.brarovia.tad.tools.qml.core.internal.qtindexer.model;

import com.brarovia.tad.tools.qml.core.internal.QMLLogger;
import com.brarovia.tad.tools.qml.core.internal.qtindexer.StreamDumper;
import com.brarovia.tad.tools.qml.core.model.IAtomInfo;
import com.brarovia.tad.tools.qml.core.model.IComponentInfo;
import com.brarovia.tad.tools.qml.core.model.IDisplayDesc;
import com.brarovia.tad.tools.qml.core.model.IEnumInfo;
import com.brarovia.tad.tools.qml.core.model.IEnumValueInfo;
import com.brarovia.tad.tools.qml.core.model.IModelInfo;
import com.brarovia.tad.tools.qml.core.util.TypeUtil;
import com.brarovia.tad.tools.qml.parser.ast.ASTMember;
import com.brarovia.tad.tools.qml.parser.ast.ASTObject;
import com.brarovia.tad.tools.qml.parser.ast.ASTQMLObject;
import com.brarovia.tad.tools.qml.parser.ast.ReadIterable;

import java.net.URL;
import java.util.List;

/**
 * Enum model information.
 */
public final class QtEnumInfo extends QtAbstractInfo implements IEnumInfo {

	private static final String NAME = "name";
	private static final String VALUES = "values";

	/**
	 * The only property names passed to checkProperties after parsing.
	 */
	private static final String[] PROPS = { NAME, VALUES };

	/**
	 * "Type" and "Types" are paired in isSameEnumOrFlag.
	 */
	public static final String TYPE = "Type";
	private static final String TYPES = "Types";

	private final String name;
	private final List<QtEnumValueInfo> values;

	private IDisplayDesc descr;

	private QtComponentInfo parentComponent;

	private String enumID;

	QtEnumInfo(ASTQMLObject qmlObj) {
		// Expects a string-valued "name" member and an object-valued "values" member whose members
		// each map a value name to a number.
		this.name = qmlObj.getNamedValue(NAME).getValue().getAsString();
		ReadIterable<ASTMember> enumList =
				((ASTObject) (Object) qmlObj.getNamedValue(VALUES).getValue()).getMembers();
		// Values keep their declaration order, which isEquivalent relies on when it compares by
		// index.
		final QtEnumValueInfo[] arr = new QtEnumValueInfo[enumList.size()];
		for (int i = 0; i < arr.length; i++) {
			arr[i] = new QtEnumValueInfo(this, enumList.get(i));
		}
		this.values = TypeUtil.immutableList(arr);
		QtStaticModelInfo.checkProperties(qmlObj, PROPS);
	}

	@Override
	public IAtomInfo.Kind getKind() {
		return IAtomInfo.Kind.ENUM_INFO;
	}

	@Override
	public String getQMLName(IModelInfo modelInfo) {
		// The QML name is the parent component's first QML name; any exception is printed and null
		// is returned.
		try {
			return modelInfo.getFirstQMLNameForComponentInfo(parentComponent);
		}
		catch (Exception e) {
			e.printStackTrace();
		}
		return (String) null;
	}

	@Override
	public String getEnumID() {
		return enumID;
	}

	@Override
	public IDisplayDesc getDisplayDesc() {
		return descr;
	}

	@Override
	public IComponentInfo getDeclaringComponent() {
		return parentComponent;
	}

	@Override
	public List<? extends IEnumValueInfo> getEnumValueInfoList() {
		return values;
	}

	@Override
	public IEnumValueInfo getEnumValueFor(String enumValue) {
		// Fails through QMLLogger.error when no value has that name; the message shows the
		// declared name, not the enum ID.
		IEnumValueInfo evi = getEnumValueForNameOrNull(enumValue);
		if (evi != null) {
			return evi;
		}
		throw QMLLogger.error("Cannot find IEnumValueInfo for: " + enumValue + " in enumID: " + name);
	}

	@Override
	public IEnumValueInfo getEnumValueForNameOrNull(String enumValue) {
		// Case-sensitive and returns the first match; a null argument throws NullPointerException
		// because equals is called on it.
		for (IEnumValueInfo evi : this.values) {
			if (enumValue.equals(evi.getEnumValue())) {
				return evi;
			}
		}
		return null;
	}

	@Override
	public URL getOnlineDocumentationLink() {
		return null;
	}

	@Override
	public String toString() {
		return "Enum{ id: " + enumID + "}";
	}

	@Override
	public boolean isEquivalent(QtAtomInfo obj) {
		if (obj instanceof QtEnumInfo) {
			QtEnumInfo eInfo = (QtEnumInfo) obj;
			// Compares the declared name rather than enumID, so enums without a parent can be
			// compared. Values are compared pairwise from the last index down and must be in the
			// same order.
			if (name.equals(eInfo.name)) {
				List<QtEnumValueInfo> eValues = eInfo.values;
				if (values.size() == eValues.size()) {
					for (int i = values.size() - 1; i >= 0; i--) {
						if (!values.get(i).isEquivalent(eValues.get(i))) {
							return false;
						}
					}
					return true;
				}
			}
		}
		return false;
	}

	void setParentComponent(QtStaticModelInfo staticModelInfo, QtComponentInfo parent) {
		if (parent == null) {
			throw QMLLogger.error("Parent component cannot be null");
		}
		// The guard allows one assignment; a second call throws. The ID is set before create(this)
		// because the storage looks up getEnumID, and values resolve last because their keys start
		// with that ID.
		if (this.parentComponent == null) {
			this.parentComponent = parent;
			this.enumID = parentComponent.getComponentID() + "::" + name;
			this.descr = staticModelInfo.getDisplayDescStorage().create(this);
			for (QtEnumValueInfo value : values) {
				value.resolve(staticModelInfo);
			}
		}
		else {
			throw QMLLogger.error("The enum's parent has been resolved already: " + this);
		}
	}

	/**
	 * Each increaseIndentation has a matching decrease, so the caller's indentation is unchanged
	 * afterwards.
	 */
	void dump(StreamDumper dumper) {
		dumper.println("Enum {");
		dumper.increaseIndentation();
		dumper.println("name: \"" + name + "\"");
		dumper.println("values: {");
		dumper.increaseIndentation();
		for (QtEnumValueInfo value : values) {
			value.dump(dumper);
		}
		dumper.decreaseIndentation();
		dumper.println("}");
		dumper.decreaseIndentation();
		dumper.println("}");
	}

	@Override
	void integrityCheck(QtStaticModelInfo sInfo) {
		QtModelBuilder.assertTrue(name != null && !name.isEmpty(), "Enum name cannot be null or empty");
		QtModelBuilder.assertTrue(enumID != null && !enumID.isEmpty(), "Enum id cannot be null or empty");
		// Passes only after setParentComponent has run, because the parent and the enum ID are set
		// there.
		QtModelBuilder.assertTrue(parentComponent != null, "Parent component cannot be null");
		QtModelBuilder.assertTrue(sInfo.contains(parentComponent), "Parent component " + parentComponent
				+ " must be held by model info");
	}

	public Object getDeclaredName() {
		return name;
	}

	@Override
	protected String getInfoId() {
		return name;
	}

	@Override
	public boolean isSameEnumOrFlag(IEnumInfo enumInfo) {
		if (enumInfo == null) {
			return false;
		}
		// After the plain equality check, "Type" and "Types" count as the same only when both
		// enums have the identical parent instance, compared with ==.
		if (this.equals(enumInfo)) {
			return true;
		}
		if (enumInfo instanceof QtEnumInfo) {
			QtEnumInfo qe = (QtEnumInfo) enumInfo;
			if (this.parentComponent == qe.parentComponent &&
					((TYPE.equals(this.name) && TYPES.equals(qe.name)) ||
							(TYPES.equals(this.name) && TYPE.equals(qe.name)))) {
				return true;
			}
		}
		return false;
	}
}
