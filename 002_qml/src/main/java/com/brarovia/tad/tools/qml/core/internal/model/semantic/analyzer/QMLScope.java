/*
 * Keeps the stack of resolution contexts in force while one QML document is walked: object, block
 * and function scopes are pushed and popped as the walk enters and leaves them. resolve tries
 * sources in a fixed order: named values only in the top context, then 'as' imports, then object
 * IDs, then the stack itself, then the model context, then signals of enclosing objects for method
 * calls, and finally component names for object types. Proposals come from the ID context, then
 * the stack, then the model context.
 */
package com.brarovia.tad.tools.qml.core.internal.model.semantic.analyzer;

import com.brarovia.tad.tools.qml.core.IASTAssistHandler;
import com.brarovia.tad.tools.qml.core.internal.QMLLogger;
import com.brarovia.tad.tools.qml.core.model.IBaseComponentInfo;
import com.brarovia.tad.tools.qml.core.model.IInvokableInfo;
import com.brarovia.tad.tools.qml.core.model.ISignalInfo;
import com.brarovia.tad.tools.qml.core.model.ITypeInfo;
import com.brarovia.tad.tools.qml.parser.ast.ASTElement;
import com.brarovia.tad.tools.qml.parser.ast.ASTMethodInvocation;
import com.brarovia.tad.tools.qml.parser.ast.ASTName;
import com.brarovia.tad.tools.qml.parser.ast.ASTQML;
import com.brarovia.tad.tools.qml.parser.ast.ASTQMLObject;
import com.brarovia.tad.tools.qml.parser.ast.ASTSimpleName;
import com.brarovia.tad.tools.qml.parser.ast.ASTVarDeclarationFragment;
import com.brarovia.tad.tools.qml.parser.ast.IASTGenFunction;

import java.util.HashMap;
import java.util.Map;

final class QMLScope extends ResolutionContextChain {
    private final QMLSemantics semantics;
    private final ASTQML qml;

    public QMLScope(QMLSemantics semantics, ASTQML qml) {
        this.semantics = semantics;
        this.qml = qml;
    }

    /**
     * When the top context is itself a SemanticInfo it serves as the parent of the result;
     * otherwise the caller's parentInfo is passed on.
     */
    SemanticInfo resolvePeek(QMLSemantics semantics, SemanticInfo parentInfo, ASTName name, int partIndex, boolean excludeReferences) {
        final ResolutionContext ctx;
        if ((ctx = peek()) != null) {
            return ctx.resolve(semantics, ctx instanceof SemanticInfo? (SemanticInfo)ctx : parentInfo, name, partIndex, excludeReferences);
        }
        return null;
    }

    void push(ASTQMLObject qmlObj) {
        SemanticInfo semanticInfo;
        // If the object's ID resolves in the current top context, references excluded, to a
        // GROUP_PROPERTY, the object's body is treated as that property's context rather than as a
        // new object; on an empty stack a new object context is always pushed.
        if (!isEmpty() && (semanticInfo = resolvePeek(semantics, null, qmlObj.getObjectID(), 0, true)) != null && semanticInfo.getKind() == SemanticInfo.Kind.GROUP_PROPERTY) {
            push(semanticInfo.getContext());
        }
        else {
            // Not resolved object ID -- must be a new object
            push(semantics.getObjectContext(qmlObj));
        }
    }

    /**
     * Checks that pushes and pops stay paired by comparing the popped context by identity with the
     * expected one and failing otherwise.
     */
    void popSafe(ResolutionContext ctx) {
        if (pop() != ctx) {
            throw QMLLogger.error("Unexpected context found on the stack");
        }
    }

    /**
     * Pops exactly one context; the element argument plays no part.
     */
    void pop(ASTElement elem) {
        pop();
    }

    /**
     * The top context must be a BlockScope, otherwise the cast throws ClassCastException.
     */
    void addVariableDeclaration(ASTVarDeclarationFragment varDecl) {
        ((BlockScope)peek()).addVariableDeclaration(varDecl) ;
    }

    /**
     * In a block the function is recorded as a declaration; at object level it becomes the
     * object's anonymous component info; on any other top context nothing happens.
     */
    void addFunctionDeclaration(SemanticInfo fceSemanticInfo) {
        ResolutionContext ctx = peek();
        if (ctx instanceof BlockScope) {
            ((BlockScope)ctx).addFunctionDeclaration(fceSemanticInfo);
        }
        else if (ctx instanceof QMLObjectContext) {
            ((QMLObjectContext)ctx).setAnonymousComponentInfo(semantics, ((QMLObjectContext)ctx).getComponentInfo(),
                                                              (IASTGenFunction)fceSemanticInfo.getASTElement().getParent(),
                                                              (IInvokableInfo)fceSemanticInfo.getModelElementInfo());
        }
    }

    void setReturnValue(ITypeInfo typeInfo) {
        // Searches from the top of the stack down so the innermost enclosing function gets the
        // type; with no FunctionScope on the stack the value is dropped.
        for (int i = size()-1; i >= 0; i--) {
            ResolutionContext ctx = get(i);
            if (ctx instanceof FunctionScope) {
                ((FunctionScope)ctx).setReturnValue(typeInfo);
                return;
            }
        }
    }

    void addImportAs(ASTSimpleName asElement, SemanticInfo semanticInfo) {
        // A later import under the same ID replaces the earlier one.
        imports.put(asElement.getID(), semanticInfo);
    }

    private final Map<String, SemanticInfo> imports = new HashMap<String, SemanticInfo>();

    @Override
    public SemanticInfo resolve(QMLSemantics semantics, SemanticInfo parentInfo, ASTName name, int partIndex, boolean excludeReferences) {
        SemanticInfo si = null;
        // Named values are looked up only in the top context, with no fallback to IDs, imports or
        // the model.
        if (ASTElement.isNamedValueName(name)) {
            return resolvePeek(semantics, parentInfo, name, partIndex, excludeReferences);
        }
        // Import aliases match only the first part of a name and only when references are allowed.
        if (!excludeReferences && partIndex == 0) {
            // Do not resolve 'as' with resolvePeek()
            if ((si = imports.get(name.getPartAsString(0))) != null) {
                return si;
            }
        }


        if (!excludeReferences) {
            // The ID result is held as a candidate; the stack result below decides whether it
            // wins.
            si = semantics.getIDContext(qml).resolve(semantics, parentInfo, name, partIndex, excludeReferences);
        }
        SemanticInfo res;
        if ((res = super.resolve(semantics, parentInfo, name, partIndex, excludeReferences)) != null) {
            // An attached property from the stack replaces the ID candidate but searching goes on,
            // a JS variable wins at once, and for any other kind an ID match beats the stack
            // match.
            switch (res.getKind()) {
                case ATTACHED_PROPERTY:
                    si = res;
                    break;
                case REF_JS_VAR:
                    return res;
                default:
                    return si != null ? si : res;
            }
        }
        else if (si != null) {
            return si;
        }
        // Now more qualified, but if the name doesn't have any qualification
        // it may be a missing declaration too
        // Note: if the parent is QMLObject the name further down will resolve in case the brackets with object definitions are missing
        ASTElement parent = name.getParent();
        // A simple name directly under a QML object is kept from the model context here, since it
        // may be the object's type name handled below.
        if (!name.isSimple() || !ASTElement.isQMLObject(parent)) {
            res = semantics.getModelContext().resolve(semantics, parentInfo, name, partIndex, excludeReferences);
            if (res != null) {
                return res;
            }
        }
        // For a call, signals are sought in object contexts from the top down; after a miss at an
        // index above 1, i is set to 1 and the loop's decrement makes index 0 the next one
        // checked, so with five contexts and an object at index 4 the search goes from 4 straight
        // to 0.
        if (parent instanceof ASTMethodInvocation) {
            int count = size();
            for (int i = count-1; i >= 0; i--) {
                ResolutionContext context = get(i);
                if (context instanceof QMLObjectContext) {
                    IBaseComponentInfo componentInfo = ((QMLObjectContext) context).getComponentInfo();
                    ISignalInfo signalInfo;
                    if (componentInfo != null && (signalInfo = componentInfo.getSignalInfoOrNullFor(name.getID())) != null) {
                        return new QMLSignalInitSemanticInfo(parentInfo, name, signalInfo, semantics.getModelInfo().getRequiredImportForInvokable(signalInfo));
                    }
                    if (i > 1) {
                        i = 1; // Start from the parent root component
                    }
                }
            }
        }
        // A name that names a known component under a QML object resolves to OBJECT_NAME, carrying
        // that object's context and component info.
        if (ASTElement.isQMLObject(parent)) {
            if (semantics.getModelInfo().getComponentInfoOrNullForQMLName(name.getID()) != null) {
                QMLObjectContext objCtx = semantics.getObjectContext((ASTQMLObject)parent);
                return new SimpleSemanticInfo(null, semantics, name, SemanticInfo.Kind.OBJECT_NAME, objCtx, objCtx.getComponentInfo());
            }
        }
        // Falls back to the ID or attached-property candidate, which may be null.
        return si;
    }

    @Override
    public void addProposals(QMLSemantics semantics, IASTAssistHandler handler, SemanticAnalyzer.Filter filter, String[] parts, boolean isInCode) {
        // ID proposals come first, then those of the stacked contexts, then model-level ones.
        semantics.getIDContext(qml).addProposals(semantics, handler, filter, parts, isInCode);
        super.addProposals(semantics, handler, filter, parts, isInCode);
        semantics.getModelContext().addProposals(semantics, handler, filter, parts, isInCode);
    }

    QMLObjectContext getObjectContext() {
        // Returns the innermost object context, or null when the stack holds none.
        for (int i = size()-1; i >= 0; i--) {
            ResolutionContext ctx = get(i);
            if (ctx instanceof QMLObjectContext) {
                return (QMLObjectContext)ctx;
            }
        }
        return null;
    }

    IBaseComponentInfo getComponentInfo() {
        QMLObjectContext objCtx = getObjectContext();
        return objCtx != null ? objCtx.getComponentInfo() : null;
    }
}
