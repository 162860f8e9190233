package com.brarovia.tad.tools.qml.core.internal.model.semantic.write;

import com.brarovia.tad.tools.qml.core.internal.QMLLogger;
import com.brarovia.tad.tools.qml.core.internal.model.semantic.ArrayValue;
import com.brarovia.tad.tools.qml.core.internal.model.semantic.ReferenceValue;
import com.brarovia.tad.tools.qml.core.model.IComponentInfo;
import com.brarovia.tad.tools.qml.core.model.SemanticModelUtils;
import com.brarovia.tad.tools.qml.parser.ast.ASTArray;
import com.brarovia.tad.tools.qml.parser.ast.ASTElement;
import com.brarovia.tad.tools.qml.parser.ast.ASTExpression;
import com.brarovia.tad.tools.qml.parser.ast.ASTSimpleName;

import java.util.List;

/**
 * Inserts ReferenceValue into ArrayValue. All changes are done on semantic and AST models. Parameter validation is initially done 
 * based on semantic value metadata (Is insertion allowed, do ModelInfo objects match, etc).<br>
 * If models and ModelInfo objects match, then insertion is performed.
 */
public class WriteArrayValueInsertReferenceValue {

	/**
	 * Inserts ReferenceValue into ArrayValue
	 * 
	 * @param arrayValue -- array value to modify
	 * @param index -- index to insert before
	 * @param instanceID -- instance ID to be set for the newly inserted ReferenceValue
	 */
	public static void perform(ArrayValue arrayValue, int index, String instanceID) {
		
		WriteUtil.assertWriteAllowed(SemanticModelUtils.resolveComponentFor(arrayValue));
		WriteUtil.assertIndexInArrayValueCount(arrayValue, index);

		//We cannot insert into unnamed property 
		if (arrayValue.isValueOfDefaultProperty()) {
			throw QMLLogger.error("Cannot insert reference value to default property: " + arrayValue.getOwnerProperty());
		}
		// Checks whether references are allowed at all; the specific target type is not checked
		// here.
		if (!SemanticModelUtils.isReferenceAllowed(arrayValue.getAllowedTypeInfo())) {
			throw QMLLogger.error("ArrayValue does not allow components: " + arrayValue);
		}
		
		//validate instance ID
		if (!WriteUtil.isValidInstanceID(instanceID)) {
			// An invalid ID throws before the AST is changed.
			throw QMLLogger.error("Invalid instanceID: " + instanceID);
		}

		ASTElement beforeElement = WriteUtil.findASTElementForValueAt(arrayValue, index);
		// The AST holds only the instance ID as a plain name; the semantic value is filled from it
		// by updateFromAST.
		ASTExpression newASTExpression = new ASTSimpleName(instanceID);
		ASTArray astArray = WriteUtil.convertNamedArrayValueToASTArray(arrayValue);
		WriteUtil.insertIntoASTArrayBefore(astArray, newASTExpression, beforeElement);

		//Create semantic model ReferenceValue
		List<IComponentInfo> baseComponentInfoList = SemanticModelUtils.getBaseComponentInfoList(arrayValue.getAllowedTypeInfo());
		// A reference may match any allowed base component, so the whole list is passed rather
		// than the first entry.
		ReferenceValue newReferenceValue = new ReferenceValue(arrayValue.getModel(), newASTExpression.getUniqueID(), baseComponentInfoList);
		UpdateReferenceValue.updateFromAST(newReferenceValue, arrayValue.isConnectedToModel(), arrayValue, newASTExpression);
		// This uses the same index as the AST insertion so both models keep the same order.
		WriteUtil.insertToArrayValue(arrayValue, index, newReferenceValue);
		
		WriteUtil.markDirtyHierachyFlagsUpToRoot(arrayValue.getOwner());
	}
	
}
