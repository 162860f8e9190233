/*
 * Holds what the semantic analyzer knows about one property name: the property's model info, its
 * value type and, optionally, the expression assigned to it. Name resolution and completion
 * proposals for the parts after the property are handed to the context of the property's value
 * type, so a property without type info resolves nothing and proposes nothing. The proposal filter
 * is built lazily and keeps only invokables whose return type matches the property type,
 * remembering the last match for the caller to read.
 */
package com.brarovia.tad.tools.qml.core.internal.model.semantic.analyzer;

import com.brarovia.tad.tools.qml.core.IASTAssistHandler;
import com.brarovia.tad.tools.qml.core.model.IAtomInfo;
import com.brarovia.tad.tools.qml.core.model.IInvokableInfo;
import com.brarovia.tad.tools.qml.core.model.IPropertyInfo;
import com.brarovia.tad.tools.qml.core.model.ITypeInfo;
import com.brarovia.tad.tools.qml.core.model.ITypeInfoRepository;
import com.brarovia.tad.tools.qml.core.model.Scope;
import com.brarovia.tad.tools.qml.parser.ast.ASTElement;
import com.brarovia.tad.tools.qml.parser.ast.ASTExpression;
import com.brarovia.tad.tools.qml.parser.ast.ASTName;
import com.brarovia.tad.tools.qml.parser.ast.ASTQMLObject;

public final class QMLPropertySemanticInfo extends QMLSemantics.SimpleAnnotation {
    private final QMLSemantics semantics;
    private final IPropertyInfo  pInfo;
    /**
     * Created on the first getProposalFilter call and reused afterwards.
     */
    private SemanticAnalyzer.Filter filter;
    private final ITypeInfo typeInfo;

    QMLPropertySemanticInfo(SemanticInfo parentInfo, QMLSemantics semantics, ASTName name, IPropertyInfo pInfo) {
        this(parentInfo, semantics, name, pInfo, (ASTExpression)null);
    }

    QMLPropertySemanticInfo(SemanticInfo parentInfo, QMLSemantics semantics, ASTName name, IPropertyInfo pInfo, ASTExpression propValue) {
        // The kind is GROUP_PROPERTY when ASTElement.isQMLObjectID accepts the name and
        // REF_PROPERTY otherwise; the value expression may be null, as it is from the shorter
        // constructor.
        this(parentInfo, semantics, name, pInfo, ASTElement.isQMLObjectID(name) ? SemanticInfo.Kind.GROUP_PROPERTY : SemanticInfo.Kind.REF_PROPERTY);
        this.propValue = propValue;
    }

    QMLPropertySemanticInfo(SemanticInfo parentInfo, QMLSemantics semantics, ASTName name, IPropertyInfo pInfo, SemanticInfo.Kind kind) {
        // The import needed for the property comes from the model info, so it is looked up before
        // any field of this instance is set.
        super(parentInfo, name, kind, semantics.getModelInfo().getRequiredImportForProperty(pInfo));
        this.semantics = semantics;
        this.pInfo = pInfo;
        // A null pInfo leaves typeInfo null, which makes resolve return null, addProposals add
        // nothing and getValueType return null.
        this.typeInfo = pInfo != null ? pInfo.getTypeInfo() : null;
    }

    @Override
    public SemanticInfo resolve(QMLSemantics semantics, SemanticInfo parentInfo, ASTName name, int partIndex, boolean excludeReferences) {
        if (typeInfo != null) {
            // This info, not the caller's parentInfo, becomes the parent of whatever the type
            // context resolves.
            return typeInfo.getTypeContext().resolve(semantics, this, name, partIndex, excludeReferences);
        }
        return null;
    }

    @Override
    public void addProposals(QMLSemantics semantics, IASTAssistHandler handler, SemanticAnalyzer.Filter filter, String[] parts, boolean isInCode) {
        if (typeInfo != null) {
            typeInfo.getTypeContext().addProposals(semantics, handler, filter, parts, isInCode);
        }
    }

    @Override
    public ITypeInfo getValueType() {
        return typeInfo;
    }

    /**
     * Only the constructor taking an ASTExpression assigns this; every other path leaves it null.
     */
    private ASTExpression propValue = null;
    @Override
    public ASTExpression getReferencedASTElement() {
        return propValue;
    }

    @Override
    public IAtomInfo getModelElementInfo() {
        return pInfo;
    }

    @Override
    public SemanticAnalyzer.Filter getProposalFilter() {
        if (filter == null) {
            filter = new SemanticAnalyzer.Filter() {
                private ITypeInfoRepository.TypeMatch typeMatch = null;
                @Override
                public boolean accept(IPropertyInfo gpInfo, IAtomInfo info, ASTQMLObject qmlObj) {
                    // Cleared on each call, so getLastTypeMatch reports only the call just made
                    // and is null for anything that is not an invokable.
                    typeMatch = null;
                    if (info instanceof IInvokableInfo) {
                        ITypeInfo retType = ((IInvokableInfo)info).getReturnTypeInfo();
                        // An invokable whose return type is void or an error can never supply a
                        // property value.
                        if (retType.isVoid() || retType.isError()) {
                            return false;
                        }
                        if (typeInfo != null) {
                            ITypeInfoRepository types = semantics.getTypeRepository();
                            // The property type is compared with the return type in JAVASCRIPT
                            // scope; any result other than NONE accepts the invokable and stays
                            // readable through getLastTypeMatch.
                            if ((typeMatch = types.getTypeMatch(typeInfo, retType, true, Scope.JAVASCRIPT)) != ITypeInfoRepository.TypeMatch.NONE) {
                                return true;
                            }
                            return false;
                        }
                    }
                    // Non-invokables are always accepted, and invokables are too when the property
                    // has no type info.
                    return true;
                }

                @Override
                public boolean accept(String id) {
                    return true;
                }

                @Override
                public ITypeInfoRepository.TypeMatch getLastTypeMatch() {
                    return typeMatch;
                }

                @Override
                public boolean accept(String gpPropertyID, String gpQMLName, IAtomInfo aInfo, ASTQMLObject qmlObj) {
                    // The group-property strings play no part; the check runs as the
                    // three-argument accept with no group-property info.
                    return accept(null, aInfo, qmlObj);
                }
            };
        }
        return filter;
    }

}
