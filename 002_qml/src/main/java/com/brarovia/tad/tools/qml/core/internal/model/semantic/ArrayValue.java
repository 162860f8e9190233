/*
 * Models an array-typed value in the semantic model as an ordered list of child values owned by a
 * property. Reads of the list go through the model's read-access check and are logged against the
 * inherited direct flag. Every structural edit (insert, remove, reorder, move) is handed to a
 * matching Write* helper class. The add* methods are inserts at the current end. internalSet needs
 * write access and replaces the list, the connection state and the owner together. Visitor
 * traversal walks the children in list order between visit and leave.
 */
package com.brarovia.tad.tools.qml.core.internal.model.semantic;

import com.brarovia.tad.tools.qml.core.internal.QMLLogger;
import com.brarovia.tad.tools.qml.core.internal.model.SemanticModel;
import com.brarovia.tad.tools.qml.core.internal.model.semantic.write.WriteArrayValueInsertComponentValue;
import com.brarovia.tad.tools.qml.core.internal.model.semantic.write.WriteArrayValueInsertEnumValue;
import com.brarovia.tad.tools.qml.core.internal.model.semantic.write.WriteArrayValueInsertReferenceValue;
import com.brarovia.tad.tools.qml.core.internal.model.semantic.write.WriteArrayValueInsertSimpleValue;
import com.brarovia.tad.tools.qml.core.internal.model.semantic.write.WriteArrayValueMove;
import com.brarovia.tad.tools.qml.core.internal.model.semantic.write.WriteArrayValueRemoveValue;
import com.brarovia.tad.tools.qml.core.internal.model.semantic.write.WriteArrayValueReorder;
import com.brarovia.tad.tools.qml.core.internal.util.Dumper;
import com.brarovia.tad.tools.qml.core.model.IArrayValue;
import com.brarovia.tad.tools.qml.core.model.IAtomSelector;
import com.brarovia.tad.tools.qml.core.model.IComponent;
import com.brarovia.tad.tools.qml.core.model.IComponentInfo;
import com.brarovia.tad.tools.qml.core.model.IComponentOwner;
import com.brarovia.tad.tools.qml.core.model.IComponentValue;
import com.brarovia.tad.tools.qml.core.model.IEnumInfo;
import com.brarovia.tad.tools.qml.core.model.IEnumValueInfo;
import com.brarovia.tad.tools.qml.core.model.IFlag;
import com.brarovia.tad.tools.qml.core.model.IModelVisitor;
import com.brarovia.tad.tools.qml.core.model.ITypeInfo;
import com.brarovia.tad.tools.qml.core.model.IValue;
import com.brarovia.tad.tools.qml.core.model.SimpleValueKind;
import com.brarovia.tad.tools.qml.core.util.TypeUtil;
import com.brarovia.tad.tools.qml.parser.IIdentity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class ArrayValue extends Value implements IArrayValue {

	/**
	 * A flag object unique to this array, handed to model.addDirty along with the hierarchy
	 * argument of internalSet; its toString appends ":hierarchy" to this array's own label so it
	 * can be told apart in output.
	 */
	private final IFlag hierarchyFlag = new IFlag() {

		@Override
		public String toString() {
			return ArrayValue.this.toString() + ":hierarchy";
		}

	};

	private final boolean isValueOfDefaultProperty;
	private final ITypeInfo allowedTypeInfo;
	private Property ownerProperty;
	/**
	 * Starts as the shared immutable empty list, so a read before any internalSet sees zero
	 * values.
	 */
	private List<Value> valueList = Collections.emptyList();

	ArrayValue(SemanticModel model, IIdentity astIdentity, boolean isValueOfDefaultProperty, ITypeInfo allowedTypeInfo) {
		super(model, astIdentity);
		this.isValueOfDefaultProperty = isValueOfDefaultProperty;
		this.allowedTypeInfo = allowedTypeInfo;
	}

	@Override
	public Kind getKind() {
		return Kind.ARRAY;
	}

	@Override
	public Property getOwnerProperty() {
		return this.ownerProperty;
	}

	@Override
	public boolean isValueOfDefaultProperty() {
		return this.isValueOfDefaultProperty;
	}

	@Override
	public ITypeInfo getAllowedTypeInfo() {
		return this.allowedTypeInfo;
	}

	@Override
	public IFlag getHierarchyFlag() {
		return hierarchyFlag;
	}

	@Override
	public List<Value> getValueList() {
		// Logging against directFlag records the read as a dependency on this array's own state.
		model.assertReadAccessAndLog(directFlag);
		return this.valueList;
	}

	@Override
	public int getValueCount() {
		model.assertReadAccessAndLog(directFlag);
		return this.valueList.size();
	}

	@Override
	public IIdentity getASTIdentity() {
		// Always throws the error built by QMLLogger.error, so callers must not ask an ArrayValue
		// for its AST identity.
		throw QMLLogger.error("This method should not be called at any time. ArrayValue does not have ASTIdentity. ArrayValue: " + this);
	}

	@Override
	public boolean accept(IModelVisitor visitor) {
		model.assertReadAccess();
		// SKIP returns false without visiting children or calling leave; ABORT returns true at
		// once; any other state falls through to the children.
		switch (visitor.visit(this)) {
			case SKIP:
				return false;
			case ABORT:
				return true;
		}
		// The first child whose accept returns true stops the walk, and true propagates up so the
		// whole traversal ends.
		for (Value value : valueList) {
			if (value.accept(visitor)) {
				return true;
			}
		}
		// The return value means "aborted": true only when the visit, a child or leave aborted,
		// false otherwise.
		if (visitor.leave(this) == IModelVisitor.State.ABORT) {
			return true;
		}
		return false;
	}

	@Override
	public <T> T accept(IAtomSelector<T> selector) {
		return selector.select(this);
	}

	public boolean internalSet(boolean hierarchy, boolean newIsConnected, Property newValueOwner, List<Value> newValueList) {
		model.assertWriteAccess();
		// The list is replaced only when TypeUtil reports a difference at the first level, so an
		// equal update keeps the existing list object and reports no change.
		boolean valueListChanged = !TypeUtil.equalsFirstLevelOfLists(valueList, newValueList);
		if (valueListChanged) {
			this.valueList = TypeUtil.immutableList(newValueList, Value.class);
		}
		// The owner field is written after internalSetValue, whatever that call returns. The
		// method returns true if internalSetValue reported a change or hierarchy was requested.
		// Example: an equal list, hierarchy false and internalSetValue returning false gives
		// false.
		boolean direct = internalSetValue(valueListChanged, newIsConnected, newValueOwner);
		this.ownerProperty = newValueOwner;
		model.addDirty(hierarchy, hierarchyFlag);
		if (direct || hierarchy) {
			return true;
		}
		return false;
	}

	@Override
	public void removeValue(int index) {
		WriteArrayValueRemoveValue.perform(this, index);
	}

	@Override
	public void removeValue(IValue value) {
		WriteArrayValueRemoveValue.perform(this, value);
	}

	@Override
	public void removeAll() {
		WriteArrayValueRemoveValue.performAll(this);
	}

	@Override
	public IComponent insertComponentValue(int index, IComponentInfo componentInfo) {
		return WriteArrayValueInsertComponentValue.perform(this, index, componentInfo);
	}

	@Override
	public IComponent insertComponentValue(int index, IComponentInfo componentInfo, boolean insertToProperty) {
		return WriteArrayValueInsertComponentValue.perform(this, index, componentInfo, insertToProperty);
	}

	@Override
	public IComponent insertCustomComponentValue(int index, String customComponentQMLName) {
		return WriteArrayValueInsertComponentValue.perform(this, index, customComponentQMLName);
	}

	@Override
	public void insertEnumValue(int index, IEnumInfo enumInfo, IEnumValueInfo enumValueInfo) {
		// The casts require the model's own EnumInfo and EnumValueInfo classes; any other
		// implementation of the interfaces throws ClassCastException here.
		WriteArrayValueInsertEnumValue.perform(this, index, (EnumInfo) enumInfo, (EnumValueInfo) enumValueInfo);
	}

	@Override
	public void insertReferenceValue(int index, String instanceID) {
		WriteArrayValueInsertReferenceValue.perform(this, index, instanceID);
	}

	@Override
	public void insertSimpleValue(int index, SimpleValueKind simpleValueKind, Object simpleValue) {
		WriteArrayValueInsertSimpleValue.perform(this, index, simpleValueKind, simpleValue);
	}

	@Override
	public IComponent addComponentValue(IComponentInfo componentInfo) {
		// Appends at index getValueCount(). Example: with 3 values the new component is inserted
		// at index 3.
		return insertComponentValue(getValueCount(), componentInfo);
	}

	@Override
	public IComponent addComponentValue(IComponentInfo componentInfo, boolean insertToProperty) {
		return insertComponentValue(getValueCount(), componentInfo, insertToProperty);
	}

	@Override
	public IComponent addCustomComponentValue(String customComponentQMLName) {
		return insertCustomComponentValue(getValueCount(), customComponentQMLName);
	}

	@Override
	public void addEnumValue(IEnumInfo enumInfo, IEnumValueInfo enumValueInfo) {
		insertEnumValue(getValueCount(), enumInfo, enumValueInfo);
	}

	@Override
	public void addReferenceValue(String instanceID) {
		insertReferenceValue(getValueCount(), instanceID);
	}

	@Override
	public void addSimpleValue(SimpleValueKind simpleValueKind, Object simpleValue) {
		insertSimpleValue(getValueCount(), simpleValueKind, simpleValue);
	}

	@Override
	public void reorder(List<? extends IValue> newOrderValueList) {
		WriteArrayValueReorder.perform(this, newOrderValueList);
	}

	@Override
	public void moveComponentValueList(int index, List<IComponentValue> componentValueToMoveList) {
		WriteArrayValueMove.perform(this, index, componentValueToMoveList);
	}

	@Override
	public void moveComponentList(int index, List<IComponent> componentToMoveList) {
		// Each component is turned into its owning IComponentValue. If any owner is not one, the
		// method throws before moveComponentValueList is called, so nothing is moved.
		List<IComponentValue> componentValueToMoveList = new ArrayList<IComponentValue>();
		for (IComponent componentToMove : componentToMoveList) {
			IComponentOwner owner = componentToMove.getOwner();
			if (owner instanceof IComponentValue == false) {
				throw QMLLogger.error("Invalid Component to move to IArrayValue: " + componentToMove);
			}
			componentValueToMoveList.add((IComponentValue) owner);
		}
		moveComponentValueList(index, componentValueToMoveList);
	}

	@Override
	public void dump(Dumper dumper) {
		model.assertReadAccess();
		// Prints one "ARRV:" line with identity, connection state and AST identity, then dumps the
		// children one indent level deeper.
		dumper.printLine("ARRV:" + dumper.identity(this) + dumper.living(isConnectedToModel()) + "#" + astIdentity);
		dumper.indent();
		dumper.dump(valueList);
		dumper.unindent();
	}

	@Override
	public String toString() {
		// Reads valueList directly with no access assertion, so it can be used in error messages
		// and the hierarchy flag's label.
		return "[ArrayValue:" + TypeUtil.identityHexHashCode(this) + "#" + astIdentity + ".." + valueList.size() + "]";
	}

}
