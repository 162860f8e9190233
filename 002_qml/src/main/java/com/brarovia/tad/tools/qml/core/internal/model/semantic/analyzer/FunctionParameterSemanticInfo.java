package com.brarovia.tad.tools.qml.core.internal.model.semantic.analyzer;

import com.brarovia.tad.tools.qml.core.IASTAssistHandler;
import com.brarovia.tad.tools.qml.core.model.IAtomInfo;
import com.brarovia.tad.tools.qml.parser.ast.ASTName;

/**
 * Function parameter information holder.
 */
final class FunctionParameterSemanticInfo extends QMLSemantics.SimpleAnnotation {
    /**
     * Default constructor.
     * 
     * @param parentInfo the parent semantic information.
     * @param name the AST name of the function parameter.
     */
    FunctionParameterSemanticInfo(final SemanticInfo parentInfo, final ASTName name) {
        super(parentInfo, name, SemanticInfo.Kind.PARAMETER);
    }

    /**
     * Parameters carry no type, so member access on a parameter resolves to null and offers no
     * proposals.
     */
    @Override
    public SemanticInfo resolve(final QMLSemantics semantics, final SemanticInfo parentInfo, final ASTName name, final int partIndex, final boolean excludeReferences) {
        // -- FIXME: variable parameters do not yet have a type.
        return null;
    }

    @Override
    public void addProposals(final QMLSemantics semantics, final IASTAssistHandler handler, final SemanticAnalyzer.Filter filter, final String[] parts, final boolean isInCode) {
        // -- FIXME: variable parameters do not yet have a type.
    }

    /**
     * A JavaScript parameter has no model element behind it.
     */
    @Override
    public IAtomInfo getModelElementInfo() {
        return null;
    }
}
