/*
 * Describes what a resolved QML or JavaScript name stands for: its kind, the AST element it came
 * from and the one it refers to, its value type, writability, model element, proposal filter,
 * parent info and any import it needs. Resolution contexts create these, and each one also exposes
 * a resolution context.
 */
package com.brarovia.tad.tools.qml.core.internal.model.semantic.analyzer;

import com.brarovia.tad.tools.qml.core.model.IAtomInfo;
import com.brarovia.tad.tools.qml.core.model.IPropertyInfo;
import com.brarovia.tad.tools.qml.core.model.ITypeInfo;
import com.brarovia.tad.tools.qml.parser.ast.ASTExpression;

/**
 * Semantic information of a QML/JS element.
 *
 */
public interface SemanticInfo extends QMLSemantics.Annotation {

	/**
	 * QML/JS unit types
	 */
	public enum Kind {
		QML_TYPE,
		QML_TYPE_ARRAY,
		QML_BUILT_IN_TYPE,
		PARAMETER,
		FUNCTION,
		ATTACHED_PROPERTY,
		CONTEXT_PROPERTY, /* id, parent ... */
		ENUM,
		ENUM_VALUE,
		GROUP_PROPERTY,
		PROPERTY_INIT,
		SIGNAL_HANDLER,
		SIGNAL_EMIT,
		SLOT,
		OBJECT_NAME,
		PARENT,
		IMPORT,
		IMPORT_AS,
		REF_PROPERTY,
		REF_ID,
		REF_OBJECT,
		INVOKABLE,
		FCE_DECL,
		FCE_PARAM,
		QML_FCE_DECL,
		QML_FCE_PARAM,
		QML_PROP_DECL,
		QML_PROP_TYPE,
		QML_SIGNAL_DECL,
		QML_SIGNAL_PARAM,
		JS_VAR_DECL,
		JS_MAP_KEY,
		JS_THIS,
		JS_NULL,
		REF_JS_VAR,
		REF_SIGNAL_PARAM,
		EXPRESSION,
		VARIANT,
		UNKNOWN
	}

	ASTExpression getASTElement();

	ASTExpression getReferencedASTElement();

	Kind getKind();

	@Override
	ResolutionContext getContext();

	ITypeInfo getValueType();

	IPropertyInfo.Writable getWritable();

	IAtomInfo getModelElementInfo();

	SemanticAnalyzer.Filter getProposalFilter();

	SemanticInfo getParent();

	String getRequiredImport();
}
