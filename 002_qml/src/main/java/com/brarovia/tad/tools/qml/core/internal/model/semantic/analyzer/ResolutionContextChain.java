/*
 * Keeps contexts on a stack with the last pushed on top. Resolution walks down from the top and
 * stops at the first non-null result, while proposals are gathered from every context.
 */
package com.brarovia.tad.tools.qml.core.internal.model.semantic.analyzer;

import com.brarovia.tad.tools.qml.core.IASTAssistHandler;
import com.brarovia.tad.tools.qml.parser.ast.ASTName;

import java.util.Stack;

/**
 * Stack of resolution contexts, searched from the top down.
 *
 */
public class ResolutionContextChain extends ResolutionContext {
	private final Stack<ResolutionContext> contexts = new Stack<ResolutionContext>();

	/**
	 * Arguments are pushed in order, so the last one ends up on top.
	 */
	public ResolutionContextChain(final ResolutionContext... ctxs) {
		for (final ResolutionContext ctx : ctxs) {
			contexts.push(ctx);
		}
	}

	public boolean isEmpty() {
		return contexts.isEmpty();
	}

	public ResolutionContext peek() {
		return contexts.peek();
	}

	public void push(final ResolutionContext ctx) {
		contexts.push(ctx);
	}

	public ResolutionContext pop() {
		return contexts.pop();
	}

	public int size() {
		return contexts.size();
	}

	public ResolutionContext get(final int index) {
		return contexts.get(index);
	}

	@Override
	public SemanticInfo resolve(final QMLSemantics semantics, final SemanticInfo parentInfo, final ASTName astName, final int partIndex, final boolean excludeReferences) {
		SemanticInfo si = null;
		boolean isFirstObjectContext = true;
		for (int i = contexts.size()-1; i >= 0; i--) {
			final ResolutionContext ctx = contexts.get(i);
			// Only the topmost QML object context is consulted, plus one at index 0; object
			// contexts between them are skipped.
			if (ctx.isQMLObjectContext()) {
				if (!isFirstObjectContext && i > 0)
					continue;
				isFirstObjectContext = false;
			}
			// A context that is itself a SemanticInfo is passed as its own parent info instead of
			// the caller's.
			si = ctx.resolve(semantics, ctx instanceof SemanticInfo ? (SemanticInfo)ctx : parentInfo, astName, partIndex, excludeReferences);
			if(si != null) {
				break;
			}
		}
		return si;
	}

	@Override
	public void addProposals(final QMLSemantics semantics, final IASTAssistHandler handler, final SemanticAnalyzer.Filter filter, final String[] parts, final boolean isInCode) {
		// Stack iteration starts at index 0, so bottom contexts propose first, and object contexts
		// are not skipped here.
		for(final ResolutionContext ctx : contexts) {
			ctx.addProposals(semantics, handler, filter, parts, isInCode);
		}
	}
}
