package com.brarovia.tad.tools.qml.core.internal.model.semantic.write;

import com.brarovia.tad.tools.qml.core.internal.QMLLogger;
import com.brarovia.tad.tools.qml.core.internal.model.SemanticModel;
import com.brarovia.tad.tools.qml.core.internal.model.semantic.ArrayValue;
import com.brarovia.tad.tools.qml.core.internal.model.semantic.EnumInfo;
import com.brarovia.tad.tools.qml.core.internal.model.semantic.EnumValue;
import com.brarovia.tad.tools.qml.core.internal.model.semantic.EnumValueInfo;
import com.brarovia.tad.tools.qml.core.internal.model.util.ModelInfoInSyncWithSemanticValidator;
import com.brarovia.tad.tools.qml.core.model.SemanticModelUtils;
import com.brarovia.tad.tools.qml.parser.ast.ASTArray;
import com.brarovia.tad.tools.qml.parser.ast.ASTElement;
import com.brarovia.tad.tools.qml.parser.ast.ASTExpression;
import com.brarovia.tad.tools.qml.parser.ast.ASTQualifiedName;

/**
 * Inserts enum value into ArrayValue. All changes are done on semantic and AST models. Parameter validation is initially done 
 * based on semantic value metadata (Is insertion allowed, do ModelInfo objects match, etc).<br>
 * If models and ModelInfo objects match, then insertion is performed.
 */
public class WriteArrayValueInsertEnumValue {

	/**
	 * Inserts enum value into ArrayValue
	 * 
	 * @param arrayValue -- ArrayValue
	 * @param index -- index of a value before which which enum value is inserted
	 * @param enumInfo -- EnumInfo owning EnumValueInfo to insert
	 * @param enumValueInfo -- EnumValueInfo to insert
	 */
	public static void perform(ArrayValue arrayValue, int index, EnumInfo enumInfo, EnumValueInfo enumValueInfo) {

		// Every check in this method runs before the AST or semantic model is touched.
		WriteUtil.assertWriteAllowed(SemanticModelUtils.resolveComponentFor(arrayValue));
		WriteUtil.assertIndexInArrayValueCount(arrayValue, index);
		
		//We cannot insert into unnamed property
		if (arrayValue.isValueOfDefaultProperty()) {
			throw QMLLogger.error("Cannot insert enum value to default property: " + arrayValue.getOwnerProperty());
		}
		// An EnumInfo that the model's current ModelInfo does not hold is rejected even if an
		// equal-looking enum is allowed.
		if (!ModelInfoInSyncWithSemanticValidator.isValidEnumInfo(arrayValue.getModel().getContext(), enumInfo)) {
			throw QMLLogger.error("EnumInfo is not held by actual ModelInfo: " + enumInfo);
		}
		
		if (!SemanticModelUtils.isEnumInfoAllowed(arrayValue.getAllowedTypeInfo(), enumInfo)) {
			throw QMLLogger.error("ArrayValue does not allow enum: ArrayValue: " + arrayValue + ", Enum: " + enumInfo);
		}
		// The enum value must be one of this enum's own values, tested by list containment.
		if (!enumInfo.getEnumValueInfoList().contains(enumValueInfo)) {
			throw QMLLogger.error("Incompatible enum with enum value: Enum: " + enumInfo + ", Enum Value: " + enumValueInfo); 
		}

		SemanticModel model = arrayValue.getModel();
		ASTElement beforeElement = WriteUtil.findASTElementForValueAt(arrayValue, index);
		// Written as a two-part qualified name, the enum's QML name followed by the value name,
		// e.g. X.Y for enum X and value Y.
		ASTExpression newASTExpression = new ASTQualifiedName(new String[]{enumInfo.getQMLName(model.getModelInfo()), enumValueInfo.getEnumValue()});
		// This is only valid for a named property, which is why default properties are rejected
		// above.
		ASTArray astArray = WriteUtil.convertNamedArrayValueToASTArray(arrayValue);
		WriteUtil.insertIntoASTArrayBefore(astArray, newASTExpression, beforeElement);
		
		// The new value must be built after the AST node, since it is keyed by that node's unique
		// ID.
		EnumValue newEnumValue = new EnumValue(model, newASTExpression.getUniqueID(), enumInfo);
		UpdateEnumValue.updateFromAST(newEnumValue, arrayValue.isConnectedToModel(), arrayValue, newASTExpression);
		WriteUtil.insertToArrayValue(arrayValue, index, newEnumValue);
		
		WriteUtil.markDirtyHierachyFlagsUpToRoot(arrayValue.getOwner());
	}

}
