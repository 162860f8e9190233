/*
 * Resolves a name part to a basic QML property type or to a model component, and offers no
 * completions of its own.
 */
package com.brarovia.tad.tools.qml.core.internal.model.semantic.analyzer;

import com.brarovia.tad.tools.qml.core.IASTAssistHandler;
import com.brarovia.tad.tools.qml.core.model.IComponentInfo;
import com.brarovia.tad.tools.qml.core.model.TypeInfoRepository;
import com.brarovia.tad.tools.qml.parser.ast.ASTName;

/**
 * Resolves the known QML types: basic QML types and the components of the model.
 */
final class KnownTypesContext extends ResolutionContext {
    
    @Override
    public SemanticInfo resolve(final QMLSemantics semantics, final SemanticInfo parentInfo, final ASTName name, final int partIndex, final boolean excludeReferences) {
        // The name must not be null here, because it is read without a check.
        final String id = name.getPartAsString(partIndex);
        // Basic types are checked first, so a basic type name wins over a component of the same
        // name and carries no component info.
        if (TypeInfoRepository.isBasicQMLType(id)) {
            return new SimpleSemanticInfo(parentInfo, semantics, name, SemanticInfo.Kind.QML_PROP_TYPE, null, null);
        }

        final IComponentInfo cInfo = semantics.getModelInfo().getComponentInfoOrNullForQMLName(id);
        if (cInfo != null) { 
            return new SimpleSemanticInfo(parentInfo, semantics, name, SemanticInfo.Kind.QML_PROP_TYPE, null, cInfo);
        }
        
        return null;
    }

    @Override
    public void addProposals(final QMLSemantics semantics, final IASTAssistHandler handler, final SemanticAnalyzer.Filter filter, final String[] parts, final boolean isInCode) {
    }
}
