package com.brarovia.tad.tools.qml.core.internal.model.semantic.write;

import com.brarovia.tad.tools.qml.core.internal.model.semantic.ArrayValue;
import com.brarovia.tad.tools.qml.core.internal.model.semantic.ComponentValue;
import com.brarovia.tad.tools.qml.core.internal.model.semantic.Value;
import com.brarovia.tad.tools.qml.core.model.IComponentValue;
import com.brarovia.tad.tools.qml.core.model.IValue;
import com.brarovia.tad.tools.qml.core.model.SemanticModelUtils;
import com.brarovia.tad.tools.qml.parser.ast.ASTElement;

import java.util.ArrayList;
import java.util.List;

/**
 * Moves component values from one ArrayValue to another. Parameter validation is initially done based on semantic value metadata 
 * (Is insertion allowed, do ModelInfo objects match, etc).<br>
 * If models and ModelInfo objects match, then insertion is performed.
 */
public class WriteArrayValueMove {

	/**
	 * Moves component values to target ArrayValue
	 * 
	 * @param intoArrayValue -- target array value
	 * @param index -- index inside of array value, before which move is performed
	 * @param componentValueList -- values to be moved
	 */
	public static void perform(ArrayValue intoArrayValue, int index, List<? extends IComponentValue> componentValueList) {
		WriteUtil.assertWriteAllowed(SemanticModelUtils.resolveComponentFor(intoArrayValue));
		WriteUtil.assertIndexInArrayValueCount(intoArrayValue, index);
		
		//Verify that each ComponentValue can be moved into the target ArrayValue
		for (IComponentValue componentValue : componentValueList) {
			// Every item is validated before any is moved, so one invalid item leaves all of them
			// in place.
			WriteMove.checkForValidMoveComponentValue(intoArrayValue, intoArrayValue.getAllowedTypeInfo(), componentValue);
		}
		
		//Wrap all data required for the move into MoveItem
		List<WriteMove.MoveItem> moveItemList = new ArrayList<WriteMove.MoveItem>();
		for (IComponentValue componentValue : componentValueList) {
			// Each MoveItem is captured before any removal, so it still holds its AST object and
			// previous location.
			moveItemList.add(new WriteMove.MoveItem(componentValue));
		}
		
		//Resolve 'insert before' AST item/value
		IValue beforeValue = null;
		{
			List<Value> allValueList = intoArrayValue.getValueList();
			// The anchor is the first value at or after index that is not itself being moved,
			// since moved items are detached. Example: [A, B, C], moving B to index 1 anchors on
			// C. If no such value exists, beforeValue stays null.
			for (int i = index; i < allValueList.size(); i++) {
				IValue value = allValueList.get(i);
				if ((value instanceof IComponentValue) && componentValueList.contains(value)) continue;
				beforeValue = value;
				break;
			}
		}
		ASTElement beforeElement = WriteUtil.findASTElementForValueAt(intoArrayValue, WriteUtil.getIndexOfBeforeValue(intoArrayValue, beforeValue));
		
		for (WriteMove.MoveItem moveItem : moveItemList) {
			//Remove from AST
			moveItem.removeFromPreviousLocation();
			
			//Insert component into AST
			WriteUtil.insertIntoArrayValueBeforeASTElement(intoArrayValue, beforeElement, moveItem.astQMLObject, false);

			//Resolve & copy (if needed) model component into semantic model
			ComponentValue newComponentValue = moveItem.resolveMatchingComponentValueAndCopyIfNeeded(intoArrayValue, intoArrayValue.getAllowedTypeInfo());
			intoArrayValue.getValueList().indexOf(newComponentValue);
			//Insert to new target
			WriteUtil.insertToArrayValue(intoArrayValue, WriteUtil.getIndexOfBeforeValue(intoArrayValue, beforeValue), newComponentValue);
		}
		
		// The dirty flags start at the target array's owner and go up to the root.
		WriteUtil.markDirtyHierachyFlagsUpToRoot(intoArrayValue.getOwner());
	}
	
}
