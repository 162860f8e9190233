package com.brarovia.tad.tools.qml.core.internal.model.semantic.analyzer;

import com.brarovia.tad.tools.qml.core.model.ITypeInfo;
import com.brarovia.tad.tools.qml.core.model.ITypeInfoRepository;
import com.brarovia.tad.tools.qml.parser.ast.ASTName;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Function context contains a function scope information minimally required
 * to resolve all elements that are known inside a function scope.
 * 
 *
 */
final class FunctionScope extends BlockScope {
    private static final String THIS_SYMBOL = "this";
    private final ResolutionContext fceCtx;
    /**
     * Stays null until a non-void return type is recorded; getReturnType treats null as void.
     */
    private List<ITypeInfo> returnTypes = null;
    
    
    /**
     * Constructs a function context with all resolved parameter definitions
     * available.
     * 
     * @param params the function parameters
     */
    protected FunctionScope(final Iterable<? extends ASTName> params) {
        super(params);
        fceCtx = ITypeInfoRepository.JS_FUNCTION_SCOPE.getTypeContext();
    }
    
    @Override
    public SemanticInfo resolve(final QMLSemantics semantics, final SemanticInfo parentInfo, final ASTName name, final int partIndex, final boolean excludeReferences) {
        // Only the first part of a name is checked against "this" and the JS function context.
        // Later parts and empty names go straight to the block lookup.
        if (name != null && name.getPartNum() > 0 && partIndex == 0) {
            // "this" is answered before any local lookup, so a local variable named this cannot
            // hide it.
            if (THIS_SYMBOL.equals(name.getPartAsString(partIndex))) {
                return new QMLSemantics.Constant(null, name, SemanticInfo.Kind.JS_THIS);
            }
            else {
                final SemanticInfo si;
                // -- check for JS functions.
                if ((si = fceCtx.resolve(semantics, parentInfo, name, partIndex, excludeReferences)) != null) {
                    return si;
                }
            } 
        }
        
        return super.resolve(semantics, parentInfo, name, partIndex, excludeReferences);
    }

    /**
     * Records the return types of the function, skipping void and types equivalent to ones already recorded.
     * @param retTypeInfo the type of a returned value
     */
    synchronized void setReturnValue(final ITypeInfo retTypeInfo) {
        if (retTypeInfo == null || retTypeInfo.isVoid()) {
            return;
        }
        else {
            // -- filter out any duplicate return types.
            if (this.returnTypes == null) {
                this.returnTypes = new ArrayList<>(2);
            }
            
            nextType:
            for (final ITypeInfo rti : retTypeInfo.getTypeInfoList()) {
                final Iterator<ITypeInfo> it = this.returnTypes.iterator();
                while (it.hasNext()) {
                    final ITypeInfo ti = it.next();
                    if (ti.isEquivalentTo(rti)) {
                        // An equivalent type is already recorded, so skip to the next candidate
                        // without adding.
                        continue nextType;
                    }
                }
                
                this.returnTypes.add(rti);
            }
        }
    }
    
    /**
     * None recorded gives void, and one gives itself. Several give the first unknown or variant
     * entry, or else a variant built from all of them.
     */
    synchronized ITypeInfo getReturnType(final QMLSemantics semantics) {
        if (this.returnTypes == null) {
            return ITypeInfoRepository.CPP_VOID;
        }
        else if (this.returnTypes.size() == 1) {
            return this.returnTypes.get(0);
        }
        else {
            for (final ITypeInfo ti : this.returnTypes) {
                // -- Ecma script accepts variant, return a variant then.
                if (ti.isUnknown() || ti.isVariant()) {
                    return ti;
                }
            }

            // -- multiple return types of the builtin JS types -> return a variant.
            return semantics.getTypeRepository().getTypeForVariant(this.returnTypes, false);
        }
    }
}
