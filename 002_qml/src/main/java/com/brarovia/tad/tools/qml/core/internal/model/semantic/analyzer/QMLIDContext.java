/*
 * Maps QML object ids to the objects that declare them within one QML document and serves them for
 * name resolution and code assist. The map is built lazily on first use by walking the whole tree
 * for "id" named values, then reused for every later call. Resolution either matches the current
 * name part to an id or, for a deeper part, delegates to the object context of the object named by
 * the first part. Proposals list every collected id that the filter accepts.
 */
package com.brarovia.tad.tools.qml.core.internal.model.semantic.analyzer;

import com.brarovia.tad.tools.qml.core.IASTAssistHandler;
import com.brarovia.tad.tools.qml.parser.ast.ASTElement;
import com.brarovia.tad.tools.qml.parser.ast.ASTExpression;
import com.brarovia.tad.tools.qml.parser.ast.ASTName;
import com.brarovia.tad.tools.qml.parser.ast.ASTNodeTypes;
import com.brarovia.tad.tools.qml.parser.ast.ASTQML;
import com.brarovia.tad.tools.qml.parser.ast.ASTQMLNamedValue;
import com.brarovia.tad.tools.qml.parser.ast.ASTQMLObject;
import com.brarovia.tad.tools.qml.parser.ast.ASTString;
import com.brarovia.tad.tools.qml.parser.ast.ASTVisitor;

import java.util.HashMap;
import java.util.Map;

public final class QMLIDContext extends ResolutionContext {

    private final ASTQML qml;

    private final QMLSemantics semantics;

    private Map<String, ASTQMLObject> namedObjects = null;

    QMLIDContext(QMLSemantics semantics, ASTQML qml) {
        this.semantics = semantics;
        this.qml = qml;
    }

    @Override
    public SemanticInfo resolve(QMLSemantics semantics, SemanticInfo parentInfo, ASTName name, int partIndex,
            boolean excludeReferences) {
        String part = name.getPartAsString(partIndex);
        // A part that is an id resolves to a REF_ID result only when the object reports an object
        // id; otherwise resolution ends with null and does not try the delegation below.
        ASTQMLObject qmlObj = getNamedObjects().get(part);
        if (qmlObj != null) {
            if (qmlObj.getObjectID() != null) {
                return new QMLObjectSemanticInfo(parentInfo, semantics, qmlObj, SemanticInfo.Kind.REF_ID);
            }
        } else if (partIndex > 0) {
            qmlObj = getNamedObjects().get(name.getPartAsString(0));
            if (qmlObj != null) {
                QMLObjectContext objCtx = semantics.getObjectContext(qmlObj);
                return objCtx.resolve(semantics, parentInfo, name, partIndex, excludeReferences);
            }
        }
        return null;
    }

    @Override
    public void addProposals(QMLSemantics semantics, IASTAssistHandler handler, SemanticAnalyzer.Filter filter,
            String[] parts, boolean isInCode) {
        for (String id : getNamedObjects().keySet()) {
            if (filter != null) {
                if (!filter.accept(id)) {
                    continue;
                }
            }
            handler.insertAsWordWithKeywordImage(id, IASTAssistHandler.Relevance.ID);
        }
    }

    public ASTQMLObject getObjectOrNullByID(String id) {
        return getNamedObjects().get(id);
    }

    /**
     * The map is built once per instance, and synchronization keeps concurrent first calls from
     * building it twice. Later changes to the tree are not reflected.
     */
    private synchronized Map<String, ASTQMLObject> getNamedObjects() {
        if (namedObjects == null) {
            namedObjects = new HashMap<String, ASTQMLObject>();
            // Collect every QML object that declares an "id" property
            qml.accept(new ASTVisitor.Adapter() {
                public ASTVisitor.State visit(ASTQMLNamedValue nv) {
                    ASTName name = nv.getName();
                    if (name != null) {
                        if ("id".equals(name.getID())) {
                            ASTExpression value = nv.getValue();
                            if (value != null) {
                                String objId = null;
                                switch (value.getType()) {
                                    // A plain or qualified name is taken as an id only if the
                                    // types context cannot resolve it; a string literal is taken
                                    // by its text.
                                    case ASTNodeTypes.SIMPLE_NAME:
                                    case ASTNodeTypes.QUALIFIED_NAME: {
                                        ASTName valueName = (ASTName) value;
                                        // A name that resolves to a type is not an object id
                                        if (semantics.getTypesContext().resolve(semantics, null, valueName, 0, false) == null) {
                                            objId = valueName.getID();
                                        }
                                        break;
                                    }
                                    case ASTNodeTypes.STRING:
                                        objId = ((ASTString) value).getValue();
                                        break;
                                    default:
                                        break;
                                }
                                if (objId != null) {
                                    // The id belongs to the nearest enclosing QML object. When two
                                    // objects use the same id, the one visited later replaces the
                                    // earlier entry.
                                    ASTQMLObject qmlObj = (ASTQMLObject) ASTElement.getParent(nv, ASTNodeTypes.QML_OBJECT);
                                    if (qmlObj != null) {
                                        namedObjects.put(objId, qmlObj);
                                    }
                                }
                            }
                        }
                    }
                    // Continuing the walk also collects ids of nested objects.
                    return ASTVisitor.State.CONTINUE;
                }
            });

        }
        return namedObjects;
    }
}
