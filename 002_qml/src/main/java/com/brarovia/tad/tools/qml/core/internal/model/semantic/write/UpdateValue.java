/*
 * Routes an AST update for one semantic value to the updater for that value's kind, using double
 * dispatch through an IAtomSelector visitor. Model, component, property and signal atoms are not
 * values, so their branches throw the exception built by QMLLogger.error. Each of the six value
 * kinds is cast to its internal class and passed, with the same connected flag, owner and AST
 * expression, to its Update* class. That updater's Boolean result is returned. Array removal calls
 * this with false, null and null to detach a removed value.
 */
package com.brarovia.tad.tools.qml.core.internal.model.semantic.write;

import com.brarovia.tad.tools.qml.core.internal.QMLLogger;
import com.brarovia.tad.tools.qml.core.internal.model.semantic.ArrayValue;
import com.brarovia.tad.tools.qml.core.internal.model.semantic.BlockValue;
import com.brarovia.tad.tools.qml.core.internal.model.semantic.ComponentValue;
import com.brarovia.tad.tools.qml.core.internal.model.semantic.EnumValue;
import com.brarovia.tad.tools.qml.core.internal.model.semantic.Property;
import com.brarovia.tad.tools.qml.core.internal.model.semantic.ReferenceValue;
import com.brarovia.tad.tools.qml.core.internal.model.semantic.SimpleValue;
import com.brarovia.tad.tools.qml.core.model.IArrayValue;
import com.brarovia.tad.tools.qml.core.model.IAtomSelector;
import com.brarovia.tad.tools.qml.core.model.IBlockValue;
import com.brarovia.tad.tools.qml.core.model.IComponent;
import com.brarovia.tad.tools.qml.core.model.IComponentValue;
import com.brarovia.tad.tools.qml.core.model.IEnumValue;
import com.brarovia.tad.tools.qml.core.model.IModel;
import com.brarovia.tad.tools.qml.core.model.IProperty;
import com.brarovia.tad.tools.qml.core.model.IReferenceValue;
import com.brarovia.tad.tools.qml.core.model.ISignal;
import com.brarovia.tad.tools.qml.core.model.ISimpleValue;
import com.brarovia.tad.tools.qml.core.model.IValue;
import com.brarovia.tad.tools.qml.core.model.IValueOwner;
import com.brarovia.tad.tools.qml.parser.ast.ASTExpression;

/**
 * Dispatches AST updates to the update function matching the value type
 */
public class UpdateValue {
	
	/**
	 * Applies update from AST 
	 * 
	 * @param newIsConnected  -- new connected status to obtain
	 * @param newValueOwner  -- new value owner to obtain; for ArrayValue it must be a {@link Property}
	 * @param newASTValue -- new AST value to obtain, can be null
	 * @return result of the type specific update
	 */
	public static boolean updateFromAST(IValue value, boolean newIsConnected, IValueOwner newValueOwner, ASTExpression newASTValue) {
		// accept calls the select overload that matches the value's runtime type, so exactly one
		// branch runs. The anonymous visitor captures the method parameters directly, which works
		// because they are never reassigned.
		return value.accept(new IAtomSelector<Boolean>() {
			@Override
			public Boolean select(IModel model) {
				// QMLLogger.error returns an exception rather than throwing it, which is why each
				// rejecting branch begins with throw.
				throw QMLLogger.error("Unsupported update operation: " + model);
			}
			@Override
			public Boolean select(IComponent component) {
				throw QMLLogger.error("Unsupported update operation: " + component);
			}
			@Override
			public Boolean select(IProperty property) {
				throw QMLLogger.error("Unsupported update operation: " + property);
			}
			@Override
			public Boolean select(ISignal signal) {
				throw QMLLogger.error("Unsupported update operation: " + signal);
			}
			@Override
			public Boolean select(IArrayValue arrayValue) {
				// Only the array branch narrows the owner, so a non-Property owner fails here with
				// a ClassCastException. A null owner passes the cast, as in the removal path.
				return UpdateArrayValue.updateFromAST((ArrayValue) arrayValue, newIsConnected, (Property)newValueOwner, newASTValue);
			}
			@Override
			public Boolean select(IBlockValue blockValue) {
				return UpdateBlockValue.updateFromAST((BlockValue) blockValue, newIsConnected, newValueOwner, newASTValue);
			}
			@Override
			public Boolean select(IComponentValue componentValue) {
				return UpdateComponentValue.updateFromAST((ComponentValue) componentValue, newIsConnected, newValueOwner, newASTValue);
			}
			@Override
			public Boolean select(IEnumValue enumValue) {
				return UpdateEnumValue.updateFromAST((EnumValue) enumValue, newIsConnected, newValueOwner, newASTValue);
			}
			@Override
			public Boolean select(IReferenceValue referenceValue) {
				return UpdateReferenceValue.updateFromAST((ReferenceValue) referenceValue, newIsConnected, newValueOwner, newASTValue);
			}
			@Override
			public Boolean select(ISimpleValue simpleValue) {
				// Unboxing means a null Boolean from any branch would raise a NullPointerException
				// here.
				return UpdateSimpleValue.updateFromAST((SimpleValue) simpleValue, newIsConnected, newValueOwner, newASTValue);
			}
		}).booleanValue();
	}
	
}
