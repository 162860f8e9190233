/*
 * Base for contexts that turn a name part into semantic info and add completion proposals;
 * subclasses implement both abstract methods, and EMPTY_CONTEXT does neither.
 */
package com.brarovia.tad.tools.qml.core.internal.model.semantic.analyzer;

import com.brarovia.tad.tools.qml.core.IASTAssistHandler;
import com.brarovia.tad.tools.qml.parser.ast.ASTName;

import java.util.List;

/**
 * Context for QML/JS name resolution-base class.
 *
 */
public abstract class ResolutionContext {
	protected ResolutionContext() {
	}

	public abstract SemanticInfo resolve(QMLSemantics semantics, SemanticInfo parentInfo, ASTName astName, final int partIndex, boolean excludeReferences);

	public abstract void addProposals(QMLSemantics semantics, IASTAssistHandler handler, SemanticAnalyzer.Filter filter, String[] parts, boolean isInCode);

	/**
	 * False by default; ResolutionContextChain checks it to limit which object contexts it
	 * searches.
	 */
	protected boolean isQMLObjectContext()
	{
		return false;
	}

	/**
	 * A null exclusion list excludes nothing.
	 */
	protected final boolean isExcluded(final List<String> excluded, final String name) {
		if (excluded != null && excluded.contains(name)) {
			return true;
		}
		return false;
	}

	/**
	 * Resolves every name to null and adds no proposals, for places that need a context but offer
	 * nothing.
	 */
	public static final ResolutionContext EMPTY_CONTEXT = new ResolutionContext() {
		public SemanticInfo resolve(final QMLSemantics semantics, final SemanticInfo parentInfo, ASTName astName, int partIndex, boolean excludeReferences) {
			return null;
		}

		public void addProposals(QMLSemantics semantics, IASTAssistHandler handler, SemanticAnalyzer.Filter filter, String[] parts, boolean isInCode) {
		}
	};
}
