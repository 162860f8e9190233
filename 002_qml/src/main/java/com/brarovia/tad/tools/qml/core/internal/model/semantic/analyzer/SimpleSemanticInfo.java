/*
 * Semantic info that forwards both resolution and proposals to a fixed context and can carry a
 * component, whose type becomes its value type. Because it passes itself as the parent info,
 * results resolved through it chain back to it.
 */
package com.brarovia.tad.tools.qml.core.internal.model.semantic.analyzer;

import com.brarovia.tad.tools.qml.core.IASTAssistHandler;
import com.brarovia.tad.tools.qml.core.model.IAtomInfo;
import com.brarovia.tad.tools.qml.core.model.IBaseComponentInfo;
import com.brarovia.tad.tools.qml.core.model.ITypeInfo;
import com.brarovia.tad.tools.qml.parser.ast.ASTName;

/**
 * Semantic information that delegates resolution to a context.
 *
 */
class SimpleSemanticInfo extends QMLSemantics.SimpleAnnotation {
	protected final ResolutionContext context;
	protected final IAtomInfo elemInfo;
	protected final ITypeInfo valueType;

	/**
	 * Leaves the model element and value type null.
	 */
	SimpleSemanticInfo(final SemanticInfo parentInfo, final ASTName name, final SemanticInfo.Kind kind, final ResolutionContext ctx) {
		super(parentInfo, name, kind);
		this.context = ctx;
		this.elemInfo = null;
		this.valueType = null;
	}

	SimpleSemanticInfo(final SemanticInfo parentInfo, final QMLSemantics semantics, final ASTName name, final SemanticInfo.Kind kind, final ResolutionContext context, final IBaseComponentInfo cInfo) {
		super(parentInfo, name, kind);
		this.context = context;
		this.elemInfo = cInfo;
		// The value type is looked up in the semantics' type repository; without a component, both
		// the element and the type stay null.
		this.valueType = cInfo != null ? semantics.getTypeRepository().getTypeForComponentInfo(cInfo, false) : null;
	}

	@Override
	public SemanticInfo resolve(final QMLSemantics semantics, final SemanticInfo parentInfo, final ASTName name, final int partIndex, final boolean excludeReferences) {
		// The caller's parentInfo is ignored, so this info becomes the parent of whatever its
		// context resolves; a null context resolves nothing and proposes nothing.
		return context != null ? context.resolve(semantics, this, name, partIndex, excludeReferences) : null;
	}

	@Override
	public void addProposals(final QMLSemantics semantics, final IASTAssistHandler handler, final SemanticAnalyzer.Filter filter, final String[] parts, final boolean isInCode) {
		if (context != null) {
			context.addProposals(semantics, handler, filter, parts, isInCode);
		}
	}

	@Override
	public ITypeInfo getValueType() {
		return valueType;
	}

	@Override
	public IAtomInfo getModelElementInfo() {
		return elemInfo;
	}
}
