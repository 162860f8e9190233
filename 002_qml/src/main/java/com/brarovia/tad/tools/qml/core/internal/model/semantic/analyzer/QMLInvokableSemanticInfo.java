/*
 * Carries the semantic result for a resolved context invokable: the model element it refers to
 * and, through the base class, the import it requires. It is a leaf, resolving no further name
 * parts and offering no proposals. Its value type is the invokable's return type.
 */
package com.brarovia.tad.tools.qml.core.internal.model.semantic.analyzer;

import com.brarovia.tad.tools.qml.core.IASTAssistHandler;
import com.brarovia.tad.tools.qml.core.model.IAtomInfo;
import com.brarovia.tad.tools.qml.core.model.IInvokableInfo;
import com.brarovia.tad.tools.qml.core.model.ITypeInfo;
import com.brarovia.tad.tools.qml.parser.ast.ASTName;

final class QMLInvokableSemanticInfo extends QMLSemantics.SimpleAnnotation {

    private final IAtomInfo elemInfo;

    QMLInvokableSemanticInfo(SemanticInfo parentInfo, ASTName name, IAtomInfo elemInfo, String requiredImport) {
        super(parentInfo, name, SemanticInfo.Kind.INVOKABLE, requiredImport);
        this.elemInfo = elemInfo;
    }

    @Override
    public SemanticInfo resolve(QMLSemantics semantics, SemanticInfo parentInfo, ASTName name, int partIndex,
            boolean excludeReferences) {
        return null;
    }

    @Override
    public void addProposals(QMLSemantics semantics, IASTAssistHandler handler, SemanticAnalyzer.Filter filter,
            String[] parts, boolean isInCode) {
    }

    @Override
    public IAtomInfo getModelElementInfo() {
        return elemInfo;
    }

    @Override
    public ITypeInfo getValueType() {
        // The stored element is typed as IAtomInfo, so a return type exists only when it is
        // actually an invokable; any other element yields null.
        if (elemInfo instanceof IInvokableInfo) {
            return ((IInvokableInfo) elemInfo).getReturnTypeInfo();
        }
        return null;
    }
}
