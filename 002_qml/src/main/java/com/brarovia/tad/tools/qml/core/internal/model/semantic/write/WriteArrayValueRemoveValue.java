package com.brarovia.tad.tools.qml.core.internal.model.semantic.write;

import com.brarovia.tad.tools.qml.core.internal.QMLLogger;
import com.brarovia.tad.tools.qml.core.internal.model.MasterModel;
import com.brarovia.tad.tools.qml.core.internal.model.semantic.ArrayValue;
import com.brarovia.tad.tools.qml.core.internal.model.semantic.Property;
import com.brarovia.tad.tools.qml.core.internal.model.semantic.Value;
import com.brarovia.tad.tools.qml.core.model.IValue;
import com.brarovia.tad.tools.qml.parser.ast.ASTExpression;

import java.util.ArrayList;
import java.util.List;

/**
 * Removes Value from ArrayValue. All changes are done on semantic and AST models. Parameter validation is initially done 
 * based on semantic value metadata (Is removal allowed, do ModelInfo objects match, etc).<br>
 * If models and ModelInfo objects match, then removal is performed.
 */
public class WriteArrayValueRemoveValue {

	/**
	 * Removes all values from array value
	 * 
	 * @param arrayValue -- array value
	 */
	public static void performAll(ArrayValue arrayValue) {
		// This always removes index 0 until the array is empty; each pass must shrink it by
		// exactly one or it throws, which prevents an endless loop.
		for (;;) {
			int beforeCount = arrayValue.getValueCount();
			if (beforeCount <= 0) return;
			perform(arrayValue, 0);
			int afterCount = arrayValue.getValueCount();
			if (beforeCount != (afterCount + 1)) {
				throw QMLLogger.error("Internal error: perform(index) did remove proper amount of elements: " +
						"beforeCount: " + beforeCount + ", afterCount: " + afterCount + " ArrayValue: " + arrayValue);
			} 	
		}
	}	
	
	/**
	 * Removes value from array value
	 * 
	 * @param arrayValue -- array value
	 * @param valueToRemove -- value to be removed
	 */
	public static void perform(ArrayValue arrayValue, IValue valueToRemove) {
		// The value is found with List.indexOf, so equals decides the match; a value not in the
		// list throws.
		int index = arrayValue.getValueList().indexOf(valueToRemove);
		if (index < 0) {
			throw QMLLogger.error("Cannot remove Value from ArrayValue: ArrayValue: " + arrayValue + ", Value: " + valueToRemove);
		}
		perform(arrayValue, index);
	}
	
	/**
	 * Removes value from array value
	 * 
	 * @param arrayValue -- array value
	 * @param index -- index of value to be removed
	 */
	public static void perform(ArrayValue arrayValue, int index) {
		// Only write permission is checked here; an out-of-range index fails in List.get.
		WriteUtil.assertWriteAllowed(arrayValue);
		//1. Remove value from AST
		MasterModel context = arrayValue.getModel().getContext();
		Value valueToRemove = arrayValue.getValueList().get(index);
		// This cast assumes every array element is backed by an ASTExpression.
		ASTExpression astValue = (ASTExpression) context.getASTElementFor(valueToRemove);
		boolean astDetach = WriteUtil.removeASTElementRepresentingValueInArrayValue(astValue, false);
		
		//2. Disconnect the named property before updating the removed value
		Property property = (Property) arrayValue.getOwner();
		
		//Disconnect only when the AST removal reported a detach and the property is named
		boolean disconnectNamedProperty = astDetach && !property.isDefaultProperty();
		if (disconnectNamedProperty) {
			// The property is disconnected before the value is detached below.
			property.internalSetNamedProperty(true, false, null, arrayValue);
		}

		//3. Detach model item
		UpdateValue.updateFromAST(valueToRemove, false, null, null);
				
		//4. Set new value list for array value
		List<Value> newValueList = new ArrayList<Value>(arrayValue.getValueList());
		// This calls remove(int), so the element is removed by position on a copy, not by
		// equality.
		newValueList.remove(index);
		// If the named property was disconnected, the array is marked disconnected too; otherwise
		// it keeps its current state.
		arrayValue.internalSet(true, disconnectNamedProperty ? false : arrayValue.isConnectedToModel(), 
				arrayValue.getOwnerProperty(), newValueList);
		
		// Unlike the insert operations, the dirty flags here start at the array itself rather than
		// its owner.
		WriteUtil.markDirtyHierachyFlagsUpToRoot(arrayValue);
	}
	
}
