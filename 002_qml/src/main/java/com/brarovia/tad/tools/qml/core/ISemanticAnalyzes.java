/*
 * Query interface over the semantic analysis of a parsed QML file. For an AST element it returns
 * the model info and the linked declaration, and for an expression it returns the computed type.
 */
package com.brarovia.tad.tools.qml.core;

import com.brarovia.tad.tools.qml.core.internal.model.semantic.analyzer.SemanticInfo;
import com.brarovia.tad.tools.qml.core.model.IAtomInfo;
import com.brarovia.tad.tools.qml.core.model.ITypeInfo;
import com.brarovia.tad.tools.qml.parser.ast.ASTElement;
import com.brarovia.tad.tools.qml.parser.ast.ASTExpression;

public interface ISemanticAnalyzes {

	public static interface IElementSemantics {
		
		public IAtomInfo getModelElementInfo();
		
		public IAtomInfo.ILink getDeclaration();
		
		@Deprecated
		public SemanticInfo getSemanticInfo();
	}
	
	public IElementSemantics getElementSemantics(ASTElement elem);
	
	public ITypeInfo getExpressionType(ASTExpression expr);
}
