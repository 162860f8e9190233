/*
 * Holds the local variables, nested function declarations and optional parameters registered for
 * one block, and matches a name part against them or offers them all as completion words. Callers
 * fill the scope through addVariableDeclaration and addFunctionDeclaration before resolving. Both
 * public entry points share one visit routine, which runs in lookup mode when no assist handler is
 * passed and in proposal mode otherwise. Lookup checks variables, then functions, then parameters,
 * so a local variable hides a function or parameter of the same name, and within each list the
 * earliest entry wins.
 */
package com.brarovia.tad.tools.qml.core.internal.model.semantic.analyzer;

import com.brarovia.tad.tools.qml.core.IASTAssistHandler;
import com.brarovia.tad.tools.qml.core.model.IComponentInfo;
import com.brarovia.tad.tools.qml.parser.ast.ASTName;
import com.brarovia.tad.tools.qml.parser.ast.ASTUtils;
import com.brarovia.tad.tools.qml.parser.ast.ASTVarDeclarationFragment;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Block scope resolves the variables, functions and parameters that are 
 * declared in a block. (Javascript functions are also supported by a block, but
 * they require their own scope beyond a block.)
 *
 */
class BlockScope extends ResolutionContext {
    /**
     * May be null when the no-argument constructor is used; visit then skips the parameter check.
     */
    private final Iterable<? extends ASTName> params; // Used by functions
    private final List<ASTVarDeclarationFragment> varDecls = new ArrayList<>();
    /**
     * Each entry's AST element must be an ASTName, since visit casts it to read the function name.
     */
    private final List<SemanticInfo> fceInfos = new ArrayList<>(1);

    /**
     * Controlled constructor to pre-allocate parameters if this is derived
     * from a function scope.
     * 
     * @param params a list of parameters
     */
    protected BlockScope(final Iterable<? extends ASTName> params) {
        this.params = params;
    }
    
    /**
     * Constructs a block scope without parameters.
     */
    protected BlockScope() {
        this(null);
    }

    @Override
    public SemanticInfo resolve(final QMLSemantics semantics, final SemanticInfo parentInfo, final ASTName name, final int partIndex, final boolean excludeReferences) {
        // A null handler puts visit in lookup mode, so the first matching declaration is returned
        // instead of inserted.
        return visit(semantics, parentInfo, name, partIndex, null, true);
    }

    @Override
    public final void addProposals(final QMLSemantics semantics, final IASTAssistHandler handler, final SemanticAnalyzer.Filter filter, final String[] parts, final boolean isInCode) {
        // With a null name and a handler, every variable, function and parameter name is inserted,
        // and the returned value is ignored.
        visit(semantics, null, null, 0, handler, isInCode);
    }
    
    final void addVariableDeclaration(final ASTVarDeclarationFragment var) {
        varDecls.add(var);
    }
    
    final void addFunctionDeclaration(final SemanticInfo fInfo) {
        fceInfos.add(fInfo);
    }
    
    protected SemanticInfo visit(final QMLSemantics semantics, final SemanticInfo parentInfo, final ASTName name, final int partIndex, final IASTAssistHandler handler, final boolean isInCode) {
        // -- name/type is any variable declared in the current block scope.
        final String id = name != null ? name.getPartAsString(partIndex) : null;
        for (int i = 0, len = varDecls.size(); i < len; ++i) {
            final ASTVarDeclarationFragment var = varDecls.get(i);
            // -- check for local variable in the current block.
            final String varName = var.getVariableName().getID();
            if (handler != null) {
                handler.insertAsWordWithKeywordImage(varName, IASTAssistHandler.Relevance.JS_VAR);
            }
            else if (id.equals(varName)) {
                // The new info takes its value type from the declaring name, not from this
                // reference.
                return new JSVariableReferenceSemanticInfo(parentInfo, semantics, name, var.getVariableName());
            }
        }

        for (int j = 0, len = fceInfos.size(); j < len; ++j) {
            final SemanticInfo si = fceInfos.get(j);
            final String fceName = ((ASTName)si.getASTElement()).getID();

            if (handler != null) {
                handler.insertAsWordWithKeywordImage(fceName, IASTAssistHandler.Relevance.JS_VAR);
            }
            else if (id.equals(fceName)) {
                return si;
            }
        }

        // -- check for function argument variables
        if (this.params != null) {
            final Iterator<? extends ASTName> it_ = this.params.iterator();
            while (it_.hasNext()) {
                final ASTName param = it_.next();

                if (param != null) {
                    final String paramName = param.getID();

                    if (handler != null) {
                        handler.insertAsWordWithKeywordImage(paramName, IASTAssistHandler.Relevance.JS_VAR);
                    }
                    else if (id.equals(paramName)) {
                        return new JSVariableReferenceSemanticInfo(parentInfo, semantics, name, param);
                    }
                }
            }
        }

        // As a last resort in an instanceof context, the full name, not just the current part, is
        // looked up as a QML component.
        if (ASTUtils.isInstanceofCtx(name)) {
            final IComponentInfo ci = semantics.getModelInfo().getComponentInfoOrNullForQMLName(name.getID());
            if (ci != null) {
                return new QMLObjectTypeSemanticInfo(parentInfo, semantics, name, ci, false);
            }
        }
        
        return null;
    }
}
