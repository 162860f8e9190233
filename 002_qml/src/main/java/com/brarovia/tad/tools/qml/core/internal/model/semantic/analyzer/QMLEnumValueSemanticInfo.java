/*
 * Holds the semantic result for one resolved enum value: the value's model info and the type it
 * evaluates to, both fixed at construction. It ends name resolution, because no further name part
 * resolves through it and it offers no proposals.
 */
package com.brarovia.tad.tools.qml.core.internal.model.semantic.analyzer;

import com.brarovia.tad.tools.qml.core.IASTAssistHandler;
import com.brarovia.tad.tools.qml.core.model.IAtomInfo;
import com.brarovia.tad.tools.qml.core.model.IEnumValueInfo;
import com.brarovia.tad.tools.qml.core.model.ITypeInfo;
import com.brarovia.tad.tools.qml.parser.ast.ASTName;

final class QMLEnumValueSemanticInfo extends QMLSemantics.SimpleAnnotation {

    private final IEnumValueInfo eInfo;

    private final ITypeInfo tInfo;

    QMLEnumValueSemanticInfo(SemanticInfo parentInfo, ASTName name, IEnumValueInfo eInfo, ITypeInfo tInfo) {
        super(parentInfo, name, SemanticInfo.Kind.ENUM_VALUE);
        this.eInfo = eInfo;
        this.tInfo = tInfo;
    }

    @Override
    public SemanticInfo resolve(QMLSemantics semantics, SemanticInfo parentInfo, ASTName name, int partIndex,
            boolean excludeReferences) {
        // An enum value has no members, so any further name part stays unresolved.
        return null;
    }

    @Override
    public void addProposals(QMLSemantics semantics, IASTAssistHandler handler, SemanticAnalyzer.Filter filter,
            String[] parts, boolean isInCode) {
    }

    @Override
    public IAtomInfo getModelElementInfo() {
        return eInfo;
    }

    @Override
    public ITypeInfo getValueType() {
        // May be null if the creator passed no type.
        return tInfo;
    }
}
