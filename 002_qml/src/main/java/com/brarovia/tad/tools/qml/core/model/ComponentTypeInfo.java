package com.brarovia.tad.tools.qml.core.model;

import com.brarovia.tad.tools.qml.core.IASTAssistHandler;
import com.brarovia.tad.tools.qml.core.internal.model.semantic.analyzer.QMLSemantics;
import com.brarovia.tad.tools.qml.core.internal.model.semantic.analyzer.QMLTypeContext;
import com.brarovia.tad.tools.qml.core.internal.model.semantic.analyzer.ResolutionContext;
import com.brarovia.tad.tools.qml.core.internal.model.semantic.analyzer.SemanticAnalyzer;
import com.brarovia.tad.tools.qml.core.internal.model.semantic.analyzer.SemanticInfo;
import com.brarovia.tad.tools.qml.parser.ast.ASTName;

/**
 * Class implementing the {@link ITypeInfo} interface for all base types regardless if they belong to a library or not.
 */
final class ComponentTypeInfo extends AbstractTypeInfo {

    /**
     * QML component information for the corresponding QML type.
     */
    protected final IBaseComponentInfo cInfo;
    
    /**
     * Resolution context of the type.
     */
    protected final ResolutionContext context;
    
    /**
     * @param isArray true if the type is an array, false if it is the same as componentID.
     */
    /* package */ ComponentTypeInfo(Kind kind, String typeID, IBaseComponentInfo cInfo, boolean isArray) {
        super(kind, typeID, isArray);
        
        this.cInfo = cInfo;
        
        // Without component info the type resolves nothing, and the variant check is skipped.
        if (cInfo == null) {
            this.context = ResolutionContext.EMPTY_CONTEXT;
            
        } else {
            // Make sure that it doesn't describe a variant property...
            if (isVariant()) {
                // Variant kinds must not be built here.
                TypeInfoRepository.assertFailed("The kind " + kind + " should be represented by the IVariantTypeInfo class.");
            }
            
            if (isArray) {
                // Use context of JavaScript Array for resolution
                this.context = ITypeInfoRepository.JS_ARRAY.getTypeContext();
                
            } else {
                // Initialize the context with a context on QML type
                final ResolutionContext ctx = new QMLTypeContext(cInfo);
                
                // There is a built-in type called 'Arguments'.
                // It is used to provide extra information in the 'arguments' property of a function.
                // The 'Arguments' type implement the same API as a JavaScript array,
                // but is not, strictly speaking, an array since the 'isArray' property returns false.
                //
                // For completion, we want to propose all the API of a JavaScript array in addition to the 
                // API described in the 'Arguments' type. For this we have to compose a context with both
                // QML type context and JavaScript array context.
                if ("#js::Arguments".equals(cInfo.getComponentID())) { //$NON-NLS-1$
                    // Overrides the isArray argument after super(), so this type reports itself as
                    // an array even when constructed with false.
                    this.isArray = true;  // This can be considered as an array.
                    
                    // Combine contexts of QML type and JavaScript array
                    this.context = new ResolutionContext() {
                        @Override
                        public SemanticInfo resolve(QMLSemantics semantics, SemanticInfo parentInfo, ASTName astName, 
                                        int partIndex, boolean excludeReferences) 
                        {
                            // Members of the QML type take precedence. The JavaScript Array
                            // context is consulted only when nothing matched, and it receives no
                            // parent info.
                            SemanticInfo si = ctx.resolve(semantics, parentInfo, astName, partIndex, excludeReferences);
                            if (si == null) {
                                si = ITypeInfoRepository.JS_ARRAY.getTypeContext().resolve(semantics, null, astName, partIndex, excludeReferences);
                            }
                            return si;
                        }
                        @Override
                        public void addProposals(QMLSemantics semantics, IASTAssistHandler handler, SemanticAnalyzer.Filter filter,
                                        String[] parts, boolean isInCode) 
                        {
                            // Proposals from both contexts are added, QML type first, so the
                            // handler sees the union of both.
                            ctx.addProposals(semantics, handler, filter, parts, isInCode);
                            ITypeInfoRepository.JS_ARRAY.getTypeContext().addProposals(semantics, handler, filter, parts, isInCode);
                        }
                    };
                } else {
                    this.context = ctx;
                }
            }
        }
        
        // Make sure to resolve the SimpleValueKind here
        this.resolveSimpleValueKind(null);
    }
    
    /**
     * Creates a type without component info, whose context is EMPTY_CONTEXT.
     */
    ComponentTypeInfo(Kind kind, String typeID, boolean isArray) {
        this(kind, typeID, null, isArray);
    }
    
    @Override
    public IComponentInfo getComponentInfoOrNull() {
        // Returns null when cInfo is only an IBaseComponentInfo and not an IComponentInfo.
        return (cInfo instanceof IComponentInfo) ? (IComponentInfo) cInfo : null;
    }
    
    @Override
    public ResolutionContext getTypeContext() {
        return context;
    }
    
    @Override
    public IBaseComponentInfo getComponentInfo() {
        return cInfo;
    }
}
