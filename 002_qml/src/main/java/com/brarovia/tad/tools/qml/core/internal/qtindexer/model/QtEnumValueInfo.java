/*
 * Represents one named value of an enum together with its integer from the AST. The descriptor
 * starts as a DisplayDesc of the plain name, so it can be used before resolve runs. resolve
 * replaces it with the storage's entry for "enumID.name", which needs the owning enum's ID to be
 * set first, as QtEnumInfo.setParentComponent does before resolving its values.
 */
package com.brarovia.tad.tools.qml.core.internal.qtindexer.model;

import com.brarovia.tad.tools.qml.core.internal.model.semantic.DisplayDesc;
import com.brarovia.tad.tools.qml.core.internal.qtindexer.StreamDumper;
import com.brarovia.tad.tools.qml.core.model.IAtomInfo;
import com.brarovia.tad.tools.qml.core.model.IDisplayDesc;
import com.brarovia.tad.tools.qml.core.model.IEnumInfo;
import com.brarovia.tad.tools.qml.core.model.IEnumValueInfo;
import com.brarovia.tad.tools.qml.parser.ast.ASTMember;
import com.brarovia.tad.tools.qml.parser.ast.ASTNumber;

/**
 * Value info for an enum.
 */
final class QtEnumValueInfo extends QtAbstractInfo implements IEnumValueInfo {

	private final QtEnumInfo enumInfo;
	private final String name;
	private final int index;
	private IDisplayDesc descr;

	QtEnumValueInfo(QtEnumInfo enumInfo, ASTMember obj) {
		this.enumInfo = enumInfo;
		this.name = obj.getMemberID().getAsString();
		// The member value must be an ASTNumber; any other node type throws ClassCastException.
		this.index = ((ASTNumber) obj.getValue()).getInteger();
		this.descr = new DisplayDesc(name);
	}

	@Override
	public IAtomInfo.Kind getKind() {
		return IAtomInfo.Kind.ENUM_VALUE_INFO;
	}

	@Override
	public IEnumInfo getEnumInfo() {
		return enumInfo;
	}

	@Override
	public String getEnumValue() {
		return name;
	}

	@Override
	public IDisplayDesc getDisplayDesc() {
		return descr;
	}

	@Override
	public String toString() {
		return "EnumValue{ name: " + name + "}";
	}

	@Override
	public boolean isEquivalent(QtAtomInfo obj) {
		if (obj instanceof QtEnumValueInfo) {
			QtEnumValueInfo evInfo = (QtEnumValueInfo) obj;
			// Only names are compared; the integer is ignored.
			return name.equals(evInfo.name);
		}
		return false;
	}

	void resolve(QtStaticModelInfo staticModelInfo) {
		this.descr = staticModelInfo.getDisplayDescStorage().create(this);
	}

	void dump(StreamDumper dumper) {
		// Prints one line such as "Red": 0 at the current indentation.
		dumper.indent().print("\"").print(name).print("\": ").print(index).print("\n");
	}

	@Override
	void integrityCheck(QtStaticModelInfo sInfo) {
		QtModelBuilder.assertTrue(name != null && !name.isEmpty(), "Enum name cannot be null or empty");
		QtModelBuilder.assertTrue(enumInfo != null, "Enum info cannot be null or empty");
	}

	@Override
	protected String getInfoId() {
		return name;
	}
}
