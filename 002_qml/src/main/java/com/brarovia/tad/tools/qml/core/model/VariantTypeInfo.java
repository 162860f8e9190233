/*
 * Type info whose value may be any of a list of alternative types, or an unconstrained variant
 * when the list is empty. The constructor builds a ResolutionContext from the alternatives. Name
 * resolution tries each alternative's own context in list order and returns the first hit, and
 * completion proposals are gathered from all of them. With no alternatives, every name resolves to
 * a VARIANT constant, and proposals come from a QMLTypeContext built for the given component info.
 */
package com.brarovia.tad.tools.qml.core.model;

import com.brarovia.tad.tools.qml.core.IASTAssistHandler;
import com.brarovia.tad.tools.qml.core.internal.model.semantic.analyzer.QMLSemantics;
import com.brarovia.tad.tools.qml.core.internal.model.semantic.analyzer.QMLTypeContext;
import com.brarovia.tad.tools.qml.core.internal.model.semantic.analyzer.ResolutionContext;
import com.brarovia.tad.tools.qml.core.internal.model.semantic.analyzer.SemanticAnalyzer;
import com.brarovia.tad.tools.qml.core.internal.model.semantic.analyzer.SemanticInfo;
import com.brarovia.tad.tools.qml.parser.ast.ASTName;

import java.util.Collections;
import java.util.List;

/**
 * The type info implementation that contains variants of type infos.
 */
final class VariantTypeInfo extends AbstractTypeInfo {

    private final List<ITypeInfo> variants;
    private final IBaseComponentInfo typeDefInfo;
    private final ResolutionContext context;

    /**
     * A null variant list is stored as an empty list, but the context is built from the argument
     * as passed; createVariantTypeContext treats null and empty alike.
     */
    VariantTypeInfo(Kind kind, String typeID, IBaseComponentInfo compInfo, List<ITypeInfo> variants,
            boolean isArray) {
        super(kind, typeID, isArray);
        this.typeDefInfo = compInfo;
        if (variants != null) {
            this.variants = variants;
        }
        else {
            this.variants = Collections.emptyList();
        }
        this.context = createVariantTypeContext(compInfo, variants);
        resolveSimpleValueKind(null);
    }

    @Override
    public IComponentInfo getComponentInfoOrNull() {
        return typeDefInfo instanceof IComponentInfo ? (IComponentInfo) typeDefInfo : null;
    }

    @Override
    public ResolutionContext getTypeContext() {
        return context;
    }

    @Override
    public ITypeInfo get(int index) {
        // With alternatives, index selects one of them; otherwise the call falls back to the base
        // implementation.
        return !variants.isEmpty() ? variants.get(index) : super.get(index);
    }

    @Override
    public int size() {
        int size;
        if ((size = variants.size()) > 0) {
            return size;
        }
        return 1;
    }

    @Override
    public IBaseComponentInfo getComponentInfo() {
        return typeDefInfo;
    }

    @Override
    public List<ITypeInfo> getVariantTypeInfoList() {
        return variants;
    }

    /**
     * variantCompInfo is used only when variants is null or empty.
     */
    public static ResolutionContext createVariantTypeContext(final IBaseComponentInfo variantCompInfo,
            final List<ITypeInfo> variants) {
        if (variants != null && !variants.isEmpty()) {
            return new ResolutionContext() {
                @Override
                public SemanticInfo resolve(QMLSemantics semantics, SemanticInfo parentInfo, ASTName astName,
                        int partIndex, boolean excludeReferences) {
                    SemanticInfo si;
                    // Order matters: if alternatives A and B could both resolve a name, A's result
                    // is returned and B is never asked; a null entry is reported through
                    // assertFailed and skipped.
                    for (ITypeInfo tInfo : variants) {
                        if (tInfo != null) {
                            if ((si = tInfo.getTypeContext().resolve(
                                    semantics, parentInfo, astName, partIndex, excludeReferences)) != null) {
                                return si;
                            }
                        }
                        else {
                            TypeInfoRepository.assertFailed("TypeInfo is not allowed to be null");
                        }
                    }
                    return null;
                }

                @Override
                public void addProposals(QMLSemantics semantics, IASTAssistHandler handler,
                        SemanticAnalyzer.Filter filter, String[] parts, boolean isInCode) {
                    // Proposals from every alternative are added to the same handler, in list
                    // order.
                    for (ITypeInfo tInfo : variants) {
                        tInfo.getTypeContext().addProposals(semantics, handler, filter, parts, isInCode);
                    }
                }
            };
        }

        return new ResolutionContext() {
            private final QMLTypeContext ctx;
            {
                // Created once per context and used only to supply proposals.
                this.ctx = new QMLTypeContext(variantCompInfo);
            }

            @Override
            public SemanticInfo resolve(QMLSemantics semantics, SemanticInfo parentInfo, ASTName astName,
                    int partIndex, boolean excludeReferences) {
                // Any name at any part index resolves to a constant of VARIANT kind with this
                // context attached; semantics and excludeReferences are not consulted.
                return new QMLSemantics.Constant(parentInfo, astName, SemanticInfo.Kind.VARIANT, null, this);
            }

            @Override
            public void addProposals(QMLSemantics semantics, IASTAssistHandler handler,
                    SemanticAnalyzer.Filter filter, String[] parts, boolean isInCode) {
                this.ctx.addProposals(semantics, handler, filter, parts, isInCode);
            }
        };
    }
}
