/*
 * Resolves names against the model's context properties, context invokables and visible enums, and
 * offers the same entries as code-assist proposals. Both public entry points go through visit.
 * Resolution passes a name and no handler, so each search returns the first entry whose QML name
 * matches. Assist passes a handler and no name, so each search hands every accepted entry to the
 * handler and returns null. Enums are checked last and only for the first name part, and after a
 * "new" only invokables are searched.
 */
package com.brarovia.tad.tools.qml.core.internal.model.semantic.analyzer;

import com.brarovia.tad.tools.qml.core.IASTAssistHandler;
import com.brarovia.tad.tools.qml.core.ISemanticAnalyzes;
import com.brarovia.tad.tools.qml.core.model.IAtomInfo;
import com.brarovia.tad.tools.qml.core.model.IEnumInfo;
import com.brarovia.tad.tools.qml.core.model.IInvokableInfo;
import com.brarovia.tad.tools.qml.core.model.IModelInfo;
import com.brarovia.tad.tools.qml.core.model.IPropertyInfo;
import com.brarovia.tad.tools.qml.core.model.ITypeInfo;
import com.brarovia.tad.tools.qml.core.model.ITypeInfoRepository;
import com.brarovia.tad.tools.qml.core.model.Scope;
import com.brarovia.tad.tools.qml.parser.ast.ASTElement;
import com.brarovia.tad.tools.qml.parser.ast.ASTMethodInvocation;
import com.brarovia.tad.tools.qml.parser.ast.ASTName;
import com.brarovia.tad.tools.qml.parser.ast.ASTNewExpression;
import com.brarovia.tad.tools.qml.parser.ast.ASTQMLNamedValue;

import java.util.ArrayList;
import java.util.List;

final class ModelContext extends ResolutionContext {

    @Override
    public SemanticInfo resolve(QMLSemantics semantics, SemanticInfo parentInfo, ASTName name, int partIndex,
            boolean excludeReferences) {
        // The excludeReferences flag is not passed on, and isInCode is fixed to true because it
        // only shapes assist output.
        return visit(semantics, parentInfo, name, partIndex, null, null, true);
    }

    @Override
    public void addProposals(QMLSemantics semantics, IASTAssistHandler handler, SemanticAnalyzer.Filter filter,
            String[] parts, boolean isInCode) {
        // Assist mode has no name and always a handler; visit relies on this pairing, since the
        // null-name branch reads handler.getPrevElement() directly.
        visit(semantics, null, null, 0, handler, filter, isInCode);
    }

    private SemanticInfo visit(QMLSemantics semantics, SemanticInfo parentInfo, ASTName name, int partIndex,
            IASTAssistHandler handler, SemanticAnalyzer.Filter filter, boolean isInCode) {
        // The id is null in assist mode, so each comparison against it only runs in the resolution
        // branches, where a name was given.
        String id = (name != null) ? name.getPartAsString(partIndex) : null;
        ITypeInfo reqType = (handler != null) ? handler.getReqType() : null;
        boolean newCtx = false;

        // In assist mode with no required type from the handler, a preceding named value whose
        // semantics resolve to a property supplies that property's type. Later proposals are then
        // ranked by how well they match it.
        if (name == null) {
            ASTElement prevElement = handler.getPrevElement();
            if (reqType == null && prevElement instanceof ASTQMLNamedValue) {
                ASTName prevName = ((ASTQMLNamedValue) prevElement).getName();
                ISemanticAnalyzes.IElementSemantics elementSemantics = semantics.getElementSemantics(prevName);
                if (elementSemantics != null) {
                    IAtomInfo atomInfo = elementSemantics.getModelElementInfo();
                    if (atomInfo instanceof IPropertyInfo) {
                        reqType = ((IPropertyInfo) atomInfo).getTypeInfo();
                    }
                }
            } else if (prevElement instanceof ASTNewExpression) {
                newCtx = true;
            }
        } else if (name.getParent() instanceof ASTNewExpression) {
            newCtx = true;
        }

        SemanticInfo info;

        // For a name that is called, invokables are tried before properties; otherwise properties
        // come first, so a property and an invokable sharing a name resolve differently depending
        // on the call syntax.
        if (name != null && name.getParent() instanceof ASTMethodInvocation) {
            info = searchContextInvocableList(semantics, parentInfo, name, partIndex, handler, filter, isInCode, id,
                    newCtx);
            if (info != null) {
                return info;
            }
            info = searchContextPropertyList(semantics, parentInfo, name, partIndex, handler, filter, isInCode, id,
                    newCtx, reqType);
            if (info != null) {
                return info;
            }
        } else {
            info = searchContextPropertyList(semantics, parentInfo, name, partIndex, handler, filter, isInCode, id,
                    newCtx, reqType);
            if (info != null) {
                return info;
            }
            info = searchContextInvocableList(semantics, parentInfo, name, partIndex, handler, filter, isInCode, id,
                    newCtx);
            if (info != null) {
                return info;
            }

            if (reqType == null && handler != null) {
                reqType = handler.getReqType();
            }
        }

        // After "new" no enum is resolved or proposed.
        if (newCtx) {
            return null;
        }

        // Enums are only looked up by the first part; a deeper part has already been handled by
        // the context of its parent.
        if (partIndex == 0) {
            IModelInfo mInfo = semantics.getModelInfo();
            ITypeInfoRepository types = semantics.getTypeRepository();
            List<ITypeInfo> visibleEnums = null;
            // For "Color.Red" the id is "Color" and enumValueName is "Red"; a single-part name
            // leaves enumValueName null.
            String enumValueName = (name != null && name.getPartNum() > 1) ? name.getPartAsString(1) : null;
            for (IEnumInfo eInfo : mInfo.getEnumInfoList()) {
                if (mInfo.isVisibleEnumInfo(eInfo)) {
                    if (handler != null) {
                        if (filter != null) {
                            if (!filter.accept(null, eInfo, null)) {
                                continue;
                            }
                        }

                        // The enum type is requested as an array type exactly when the required
                        // type is an array, so the match against it compares like with like.
                        ITypeInfo enumType = types.getTypeForEnumInfo(eInfo, (reqType != null) ? reqType.isArray() : false);
                        ITypeInfoRepository.TypeMatch typeMatch = (reqType != null)
                                ? types.getTypeMatch(reqType, enumType, true, Scope.JAVASCRIPT)
                                : ITypeInfoRepository.TypeMatch.INDIRECT;
                        handler.insertAsEnum(eInfo, typeMatch);
                    } else {
                        // A matching enum that also contains the second part as a value resolves
                        // at once. Otherwise it is collected, so several same-named visible enums
                        // can be merged below.
                        if (id.equals(eInfo.getQMLName(mInfo))) {
                            ITypeInfo enumType = types.getTypeForEnumInfo(eInfo, (reqType != null) ? reqType.isArray() : false);
                            if (enumValueName != null && eInfo.getEnumValueForNameOrNull(enumValueName) != null) {
                                return new QMLSemantics.Constant(null, name, SemanticInfo.Kind.ENUM, eInfo,
                                        (enumType != null) ? enumType.getTypeContext() : null);
                            } else {
                                if (visibleEnums == null) {
                                    visibleEnums = new ArrayList<ITypeInfo>(4);
                                }
                                visibleEnums.add(enumType);
                            }
                        }
                    }
                }
            }
            if (visibleEnums != null) {
                ITypeInfo firstType = visibleEnums.get(0);
                // With exactly one match the result carries that enum and its own type context.
                if (visibleEnums.size() == 1) {
                    return new QMLSemantics.Constant(null, name, SemanticInfo.Kind.ENUM, firstType.getEnumInfoOrNull(),
                            firstType.getTypeContext());
                } else {
                    // Several enums share the name: resolve to their component with a variant type
                    return new QMLSemantics.Constant(null, name, SemanticInfo.Kind.ENUM,
                            firstType.getEnumInfoOrNull().getDeclaringComponent(),
                            types.getTypeForVariant(visibleEnums, false).getTypeContext());
                }
            }
        }
        return null;
    }

    /**
     * Returns null at once in a "new" context. Otherwise each context property passing the filter
     * is ranked against ti, or INDIRECT when there is no required type. In assist mode the loop
     * visits every property, because visitProperty only returns non-null while resolving.
     */
    private SemanticInfo searchContextPropertyList(QMLSemantics semantics, SemanticInfo parentInfo, ASTName name,
            int partIndex, IASTAssistHandler handler, SemanticAnalyzer.Filter filter, boolean isInCode, String id,
            boolean newCtx, ITypeInfo ti) {
        SemanticInfo si = null;

        if (!newCtx) {
            ITypeInfoRepository types = semantics.getTypeRepository();
            for (IPropertyInfo propInfo : semantics.getModelInfo().getContextPropertyInfoList()) {
                if (filter != null) {
                    if (!filter.accept(null, propInfo, null)) {
                        continue;
                    }
                }
                ITypeInfo propTypeInfo = propInfo.getTypeInfo();
                ITypeInfoRepository.TypeMatch typeMatch = (ti != null)
                        ? types.getTypeMatch(ti, propTypeInfo, true, Scope.JAVASCRIPT)
                        : ITypeInfoRepository.TypeMatch.INDIRECT;
                si = visitProperty(semantics, parentInfo, name, id, propInfo, handler,
                        SemanticInfo.Kind.CONTEXT_PROPERTY, typeMatch, IASTAssistHandler.Relevance.CONTEXT_PROPERTY,
                        propInfo, isInCode);
                if (si != null) {
                    return si;
                }
            }
        }

        return si;
    }

    /**
     * In assist mode every accepted invokable is inserted as a function with its parameters and
     * var-args flag. In resolution mode the first invokable whose QML name equals id is returned
     * together with the import the model requires for it.
     */
    private SemanticInfo searchContextInvocableList(QMLSemantics semantics, SemanticInfo parentInfo, ASTName name,
            int partIndex, IASTAssistHandler handler, SemanticAnalyzer.Filter filter, boolean isInCode, String id,
            boolean newCtx) {
        for (IInvokableInfo iInfo : semantics.getModelInfo().getContextInvokableInfoList()) {
            String qmlName = iInfo.getQMLName();
            if (handler != null) {
                if (filter != null) {
                    if (!filter.accept(null, iInfo, null)) {
                        continue;
                    }
                }
                // The type match is read from the filter right after its accept call for this
                // invokable; without a filter it falls back to INDIRECT.
                ITypeInfoRepository.TypeMatch typeMatch = (filter != null) ? filter.getLastTypeMatch()
                        : ITypeInfoRepository.TypeMatch.INDIRECT;
                if (newCtx) {
                    // After "new" only capitalized (constructor-like) invokables are proposed
                    if (!Character.isLowerCase(qmlName.charAt(0))) {
                        typeMatch = ITypeInfoRepository.TypeMatch.FIRST_INDIRECT;
                    } else {
                        continue;
                    }
                }
                handler.insertAsFunction(qmlName, iInfo.getParameterInfoList(), iInfo.hasVarArgs(), isInCode, typeMatch,
                        IASTAssistHandler.Relevance.CONTEXT_INVOKABLE, iInfo);
            } else {
                if (qmlName.equals(id)) {
                    return new QMLInvokableSemanticInfo(parentInfo, name, iInfo, semantics.getModelInfo()
                            .getRequiredImportForInvokable(iInfo));
                }
            }
        }

        return null;
    }

    /**
     * Shared by the property searches. It either proposes the property or, when resolving, returns
     * a property semantic info of the given kind only if id equals its QML name. In assist mode it
     * always returns null.
     */
    static SemanticInfo visitProperty(QMLSemantics semantics, SemanticInfo parentInfo, ASTName name, String id,
            IPropertyInfo pInfo, IASTAssistHandler handler, SemanticInfo.Kind kind,
            ITypeInfoRepository.TypeMatch typeMatch, IASTAssistHandler.Relevance relevance, IAtomInfo atomInfo,
            boolean isInCode) {
        String qmlName = pInfo.getQMLName();
        if (handler != null) {
            // A property of known type is proposed with "." as suffix so members can follow; an
            // unknown type gets no suffix.
            String suffix = (pInfo.getTypeInfo().isUnknown()) ? null : ".";
            handler.insertAsWordWithKeywordImage(qmlName, suffix, null, suffix, typeMatch, relevance, atomInfo);
        } else {
            if (id.equals(qmlName)) {
                return new QMLPropertySemanticInfo(parentInfo, semantics, name, pInfo, kind);
            }
        }
        return null;
    }
}
