package com.brarovia.tad.tools.qml.core.internal.model.semantic.write;

import com.brarovia.tad.tools.qml.core.internal.QMLLogger;
import com.brarovia.tad.tools.qml.core.internal.model.semantic.ArrayValue;
import com.brarovia.tad.tools.qml.core.internal.model.semantic.SimpleValue;
import com.brarovia.tad.tools.qml.core.internal.model.semantic.ValueKindSupport;
import com.brarovia.tad.tools.qml.core.model.SemanticModelUtils;
import com.brarovia.tad.tools.qml.core.model.SimpleValueKind;
import com.brarovia.tad.tools.qml.parser.ast.ASTArray;
import com.brarovia.tad.tools.qml.parser.ast.ASTElement;
import com.brarovia.tad.tools.qml.parser.ast.ASTExpression;

/**
 * Inserts SimpleValue into ArrayValue. All changes are done on semantic and AST models. Parameter validation is 
 * initially done based on semantic value metadata (Is insertion allowed, do ModelInfo objects match, etc).<br>
 * If models and ModelInfo objects match, then insertion is performed.
 */
public class WriteArrayValueInsertSimpleValue {

	/**
	 * Inserts new simple value into ArrayValue
	 * 
	 * @param arrayValue -- array value to modify
	 * @param index -- index before which which simple value is inserted
	 * @param simpleValueKind -- type of simple value to be inserted
	 * @param simpleValue -- the actual value of the object, which corresponds to simpleValueKind
	 */
	public static void perform(ArrayValue arrayValue, int index, SimpleValueKind simpleValueKind, Object simpleValue) {

		WriteUtil.assertWriteAllowed(SemanticModelUtils.resolveComponentFor(arrayValue));
		WriteUtil.assertIndexInArrayValueCount(arrayValue, index);
		
		//We cannot insert into unnamed property
		if (arrayValue.isValueOfDefaultProperty()) {
			throw QMLLogger.error("Cannot insert simple value to default property: " + arrayValue.getOwnerProperty());
		}

		// The kind must be allowed by the array's type info before the value itself is checked.
		if (!SemanticModelUtils.isSimpleValueAllowed(arrayValue.getAllowedTypeInfo(), simpleValueKind)) {
			throw QMLLogger.error("Property types does not allow simpleValueKind: " + simpleValueKind);
		}
		
		//validate simple value
		ValueKindSupport valueKindSupport = ValueKindSupport.getFor(simpleValueKind);
		// The value must suit its kind as judged by ValueKindSupport; a mismatch throws before the
		// AST is changed.
		if (!valueKindSupport.isValidSimpleValue(simpleValue)) {
			throw QMLLogger.error("Invalid simpleValue: Kind: " + simpleValueKind + ", Value: " + simpleValue);
		}
		
		//Insert new value into AST
		ASTExpression newASTExpression = valueKindSupport.createSimpleASTExpression(simpleValue);
		ASTElement beforeElement = WriteUtil.findASTElementForValueAt(arrayValue, index);
		ASTArray astArray = WriteUtil.convertNamedArrayValueToASTArray(arrayValue);
		WriteUtil.insertIntoASTArrayBefore(astArray, newASTExpression, beforeElement);

		//Create semantic model SimpleValue
		SimpleValue newSimpleValue = new SimpleValue(arrayValue.getModel(), newASTExpression.getUniqueID(), simpleValueKind);
		// The new value takes the array's connected state, and the array becomes its owner.
		UpdateSimpleValue.updateFromAST(newSimpleValue, arrayValue.isConnectedToModel(), arrayValue, newASTExpression);
		WriteUtil.insertToArrayValue(arrayValue, index, newSimpleValue);

		// The dirty flags start at the array's owner and go up to the root.
		WriteUtil.markDirtyHierachyFlagsUpToRoot(arrayValue.getOwner());
	}
	
}
