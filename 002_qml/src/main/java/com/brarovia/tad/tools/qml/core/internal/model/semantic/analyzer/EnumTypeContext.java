/*
 * Matches a name part against the values of one enumeration, or offers those values as completion
 * words. Resolution and proposals share one visit routine. The assist handler decides which mode
 * runs, and an optional filter can reject the whole enumeration or single values.
 */
package com.brarovia.tad.tools.qml.core.internal.model.semantic.analyzer;

import com.brarovia.tad.tools.qml.core.IASTAssistHandler;
import com.brarovia.tad.tools.qml.core.model.IEnumInfo;
import com.brarovia.tad.tools.qml.core.model.IEnumValueInfo;
import com.brarovia.tad.tools.qml.parser.ast.ASTName;

/**
 * A resolution context for enumeration types.
 */
public final class EnumTypeContext extends ResolutionContext {
    private final IEnumInfo enumInfo;

    /**
     * Default constructor.
     * @param eInfo the enumeration that this type context is for.
     */
    public EnumTypeContext(final IEnumInfo eInfo) {
        this.enumInfo = eInfo;
    }


    @Override
    public SemanticInfo resolve(final QMLSemantics semantics, final SemanticInfo parentInfo, final ASTName name, final int partIndex, final boolean excludeReferences) {
        // With no handler and no filter, the enumeration is always accepted and visit only looks
        // for a matching value.
        return visit(semantics, parentInfo, name, partIndex, null, null, false);
    }

    @Override
    public void addProposals(final QMLSemantics semantics, final IASTAssistHandler handler, final SemanticAnalyzer.Filter filter, final String[] parts, final boolean isInCode) {
        visit(semantics, null, null, 0, handler, filter, isInCode);
    }

    private SemanticInfo visit(final QMLSemantics semantics, final SemanticInfo parentInfo, final ASTName name, final int partIndex, final IASTAssistHandler handler, final SemanticAnalyzer.Filter filter, final boolean isInCode) {
        // The filter is asked about the enumeration first; if it refuses, no value is matched or
        // offered.
        if (filter == null || filter.accept(null, enumInfo, null)) {
            final String id = name != null ? name.getPartAsString(partIndex) : null;
            for (final IEnumValueInfo vinfo : enumInfo.getEnumValueInfoList()) {
                final String value = vinfo.getEnumValue();

                if (handler != null && (filter == null || filter.accept(null, vinfo, null))) {
                    handler.insertAsWordWithKeywordImage(value, IASTAssistHandler.Relevance.ENUM, vinfo);
                }
                else if (id != null && id.equals(value)) {
                    return new QMLEnumValueSemanticInfo(parentInfo, name, vinfo, semantics.getTypeRepository().getTypeForEnumInfo(enumInfo, false));
                }
            }
        }

        return null;
    }
}
