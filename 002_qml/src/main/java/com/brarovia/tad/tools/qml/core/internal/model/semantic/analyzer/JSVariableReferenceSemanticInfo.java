package com.brarovia.tad.tools.qml.core.internal.model.semantic.analyzer;

import com.brarovia.tad.tools.qml.core.IASTAssistHandler;
import com.brarovia.tad.tools.qml.core.model.IAtomInfo;
import com.brarovia.tad.tools.qml.core.model.ITypeInfo;
import com.brarovia.tad.tools.qml.core.model.ITypeInfoRepository;
import com.brarovia.tad.tools.qml.parser.ast.ASTName;

/**
 * Variable information holder.
 */
final class JSVariableReferenceSemanticInfo extends QMLSemantics.SimpleAnnotation {
    private final ASTName varDecl;
    private final ITypeInfo valueType;
    
    /**
     * Default constructor. Variable type annotation stores links for the variable declaration and the variable reference.
     * 
     * @param parentInfo the parent semantic information
     * @param semantics the semantics used to look up the declaration's type
     * @param name an AST variable reference element
     * @param varDecl the AST name of the variable declaration
     */
    JSVariableReferenceSemanticInfo(final SemanticInfo parentInfo, final QMLSemantics semantics, final ASTName name, final ASTName varDecl) {
        // The type is looked up from the declaration's semantic info, so the declaration should be
        // analysed before its references.
        super(parentInfo, name, SemanticInfo.Kind.REF_JS_VAR);
        this.varDecl = varDecl;
        
        // -- type is resolved from the variable declaration (not the reference)
        // -- though they are equivalent, if there are any errors in the JS - the types may adjust.
        final SemanticInfo info = semantics.getSemanticInfo(varDecl);
        ITypeInfo vt;

        // When the declaration has no semantic info or no value type, the type becomes
        // QML_VARIANT, so valueType is assigned on every path.
        if (info != null && (vt = info.getValueType()) != null) {
            this.valueType = vt;
        }
        else {
            // -- variable types are unknown, and unavailable - EcmaScript even accepts calls to undeclared variables! (-> variant type).
            this.valueType = ITypeInfoRepository.QML_VARIANT;
        }
    }

    @Override
    public SemanticInfo resolve(final QMLSemantics semantics, final SemanticInfo parentInfo, final ASTName name, final int partIndex, final boolean excludeReferences) {
        if (this.valueType != null) {
            // This reference is passed as the parent, so resolved members chain back to the
            // variable.
            return this.valueType.getTypeContext().resolve(semantics, this, name, partIndex, excludeReferences);
        }

        return null;
    }

    @Override
    public void addProposals(final QMLSemantics semantics, final IASTAssistHandler handler, final SemanticAnalyzer.Filter filter, final String[] parts, final boolean isInCode) {
        if (this.valueType != null) {
            this.valueType.getTypeContext().addProposals(semantics, handler, filter, parts, isInCode);
        }
    }

    @Override
    public ITypeInfo getValueType() {
        return this.valueType;
    }

    @Override
    public IAtomInfo getModelElementInfo() {
        return null;
    }
}
