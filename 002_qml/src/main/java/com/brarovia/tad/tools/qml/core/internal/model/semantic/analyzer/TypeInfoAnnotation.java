/*
 * Fixed, parentless semantic info holding only a kind, a model element, a context and a value
 * type. It serves as its own single part, has no AST element, filter or required import, reports
 * -1 as its error index and is always writable.
 */
package com.brarovia.tad.tools.qml.core.internal.model.semantic.analyzer;

import com.brarovia.tad.tools.qml.core.model.IAtomInfo;
import com.brarovia.tad.tools.qml.core.model.IPropertyInfo;
import com.brarovia.tad.tools.qml.core.model.ITypeInfo;
import com.brarovia.tad.tools.qml.parser.ast.ASTExpression;

final class TypeInfoAnnotation implements QMLSemantics.Annotation, SemanticInfo {
	private final Kind kind;
	private final IAtomInfo aInfo;
	private final ResolutionContext ctx;
	private final ITypeInfo type;

	public TypeInfoAnnotation(final Kind kind, final IAtomInfo aInfo, final ResolutionContext ctx, final ITypeInfo type) {
		this.kind = kind;
		this.aInfo = aInfo;
		this.ctx = ctx;
		this.type = type;
	}

	public int getErrorStartCharIndex() {
		return -1;
	}

	public int getPartNum() {
		return 1;
	}

	public SemanticInfo getPart(final int index) {
		// Index 0 is the annotation itself; any other index throws IllegalArgumentException.
		if (index == 0) return this;
		throw new IllegalArgumentException();
	}

	public SemanticInfo getLastPart() {
		return this;
	}

	public ASTExpression getASTElement() {
		return null;
	}

	public ASTExpression getReferencedASTElement() {
		return null;
	}

	public Kind getKind() {
		return kind;
	}

	public ITypeInfo getValueType() {
		return type;
	}

	public IAtomInfo getModelElementInfo() {
		return aInfo;
	}

	public IPropertyInfo.Writable getWritable() {
		return IPropertyInfo.Writable.YES;
	}

	public SemanticAnalyzer.Filter getProposalFilter() {
		return null;
	}

	public ResolutionContext getContext() {
		return ctx;
	}

	@Override
	public String toString() {
		// Prints only the kind name.
		return kind.toString();
	}

	public SemanticInfo getParent() {
		return null;
	}

	public String getRequiredImport() {
		return null;
	}
}
