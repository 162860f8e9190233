package com.brarovia.tad.tools.qml.core.internal.model.semantic.write;

import com.brarovia.tad.tools.qml.core.internal.QMLLogger;
import com.brarovia.tad.tools.qml.core.internal.model.SemanticModel;
import com.brarovia.tad.tools.qml.core.internal.model.semantic.ArrayValue;
import com.brarovia.tad.tools.qml.core.internal.model.semantic.ComponentValue;
import com.brarovia.tad.tools.qml.core.model.IComponent;
import com.brarovia.tad.tools.qml.core.model.IComponentInfo;
import com.brarovia.tad.tools.qml.core.model.SemanticModelUtils;
import com.brarovia.tad.tools.qml.parser.ast.ASTElement;
import com.brarovia.tad.tools.qml.parser.ast.ASTQMLObject;

/**
 * Inserts ComponentValue into ArrayValue. All changes are done on semantic and AST models. Parameter validation is 
 * initially done based on semantic value metadata (Is insertion allowed, do ModelInfo objects match, etc).<br>
 * If models and ModelInfo objects match, then insertion is performed.
 */
public class WriteArrayValueInsertComponentValue {

	/**
	 * Inserts new ComponentValue into ArrayValue
	 * 
	 * @param arrayValue -- ArrayValue
	 * @param index -- index of a value before which which ComponentValue is inserted
	 * @param componentInfoToCreate -- ComponentInfo describing the component to be created. 
	 * @param preferInsertionToProperty -- whether to prefer inserting the component directly into the property
	 * @return inserted component
	 */
	public static IComponent perform(ArrayValue arrayValue, int index, IComponentInfo componentInfoToCreate, boolean preferInsertionToProperty) {
		SemanticModel sModel = arrayValue.getModel();
		// Visibility is checked before type matching, so a component info that is not visible is
		// rejected even if the array allows it.
		WriteUtil.checkVisibleComponentInfo(sModel.getContext(), componentInfoToCreate);
		// The semantic value is typed with this first matching allowed info, while the AST name
		// below comes from the requested info.
		IComponentInfo baseComponentInfo = WriteUtil.getFirstMatchingComponentInfo(arrayValue.getAllowedTypeInfo(), componentInfoToCreate);
		if (baseComponentInfo == null) {
			throw QMLLogger.error("ArrayValue does not allow component: ArrayValue: " + arrayValue + ", ComponentInfo: " + componentInfoToCreate);
		}
		// This runs after the allowed-type check, so a disallowed abstract component is reported
		// as not allowed rather than as abstract.
		if (componentInfoToCreate.isAbstract()) {
			throw QMLLogger.error("Cannot create abstract component: " + componentInfoToCreate);
		}
		String customComponentQMLName = sModel.getModelInfo().getFirstQMLNameForComponentInfo(componentInfoToCreate);
		IComponent result = perform(arrayValue, index, baseComponentInfo, customComponentQMLName, preferInsertionToProperty);
		// This check runs after the insertion, so if it throws, the AST and semantic changes made
		// by perform stay in place.
		WriteUtil.assertComponentToHaveComponentInfo(result, componentInfoToCreate);
		return result;
	}

	/**
	 * Inserts new ComponentValue into ArrayValue
	 * 
	 * @param arrayValue -- ArrayValue
	 * @param index -- index of a value before which which ComponentValue is inserted
	 * @param componentInfoToCreate -- ComponentInfo describing the component to be created. 
	 * @return inserted component
	 */
	public static IComponent perform(ArrayValue arrayValue, int index, IComponentInfo componentInfoToCreate) {
		// Same as the four-argument form, without preferring insertion into the property.
		return perform(arrayValue, index, componentInfoToCreate, false);
	}
	
	/**
	 * Inserts new ComponentValue into ArrayValue
	 * 
	 * @param arrayValue -- ArrayValue
	 * @param index -- index of a value before which which ComponentValue is inserted
	 * @param customComponentQMLName -- custom component QML name, e.g.: MyLib.MyComponent
	 * @return inserted component
	 */
	public static IComponent perform(ArrayValue arrayValue, int index, String customComponentQMLName) {
		// No component info is requested here, so the first allowed base info types the value and
		// the QML name is not matched against it.
		IComponentInfo baseComponentInfo = SemanticModelUtils.getFirstBaseComponentInfo(arrayValue.getAllowedTypeInfo());
		if (baseComponentInfo == null) {
			throw QMLLogger.error("ArrayValue does not allow component: ArrayValue: " + arrayValue);
		}
		return perform(arrayValue, index, baseComponentInfo, customComponentQMLName, false);
	}

	private static IComponent perform(ArrayValue arrayValue, int index, IComponentInfo allowedComponentInfo, String customComponentQMLName, boolean insertToProperty) {
		
		// All checks run before any change, so a failure leaves the AST and semantic models
		// untouched.
		WriteUtil.assertWriteAllowed(SemanticModelUtils.resolveComponentFor(arrayValue));
		WriteUtil.assertIndexInArrayValueCount(arrayValue, index);

		SemanticModel model = arrayValue.getModel();
		
		//Insert new component into AST
		ASTElement beforeElement = WriteUtil.findASTElementForValueAt(arrayValue, index);
		ASTQMLObject newASTObject = new ASTQMLObject(customComponentQMLName);
		// The AST goes first because the semantic value is keyed by the new AST object's unique ID
		// and is filled from that object.
		WriteUtil.insertIntoArrayValueBeforeASTElement(arrayValue, beforeElement, newASTObject, insertToProperty);
		
		//Create semantic model component
		ComponentValue newComponentValue = new ComponentValue(model, newASTObject.getUniqueID(), allowedComponentInfo);
		UpdateComponentValue.updateFromAST(newComponentValue, arrayValue.isConnectedToModel(), arrayValue, newASTObject);
		// This uses the same index as the AST insertion so both models keep the same element
		// order.
		WriteUtil.insertToArrayValue(arrayValue, index, newComponentValue);
		
		WriteUtil.markDirtyHierachyFlagsUpToRoot(arrayValue.getOwner());
		
		IComponent newComponent = newComponentValue.getComponent();
		// A null component means updateFromAST did not build one; the insertions above are not
		// undone.
		if (newComponent == null) {
			throw QMLLogger.error("New component has not been properly created: " + newComponent);
		}
		return newComponent;
	}
	
}
