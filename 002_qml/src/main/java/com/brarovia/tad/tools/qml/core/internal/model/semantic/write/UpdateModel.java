/*
 * Rebuilds or keeps the root component of a semantic model from the parsed file. The old root is
 * compared with the new root object using the matching check in UpdateComponent. A mismatch
 * disconnects the old root and creates a fresh one. The root found or created is then updated as
 * connected and owned by the model, and the model's own internalSet gets the merged result, the
 * file's AST identity and the root.
 */
package com.brarovia.tad.tools.qml.core.internal.model.semantic.write;

import com.brarovia.tad.tools.qml.core.internal.model.SemanticModel;
import com.brarovia.tad.tools.qml.core.internal.model.semantic.Component;
import com.brarovia.tad.tools.qml.core.model.IComponentInfo;
import com.brarovia.tad.tools.qml.parser.IIdentity;
import com.brarovia.tad.tools.qml.parser.ast.ASTQML;
import com.brarovia.tad.tools.qml.parser.ast.ASTQMLObject;

/**
 * Builds and keeps the semantic model in step with the AST of the whole file.
 */
public class UpdateModel {

    /**
     * The root component is reused while it stands for the same root object with the same type;
     * otherwise the old one is disconnected and a new one is created. Returns true when anything in
     * the model changed.
     */
    public static boolean updateFromAST(SemanticModel model, ASTQML qml) {
        boolean hierarchy = false;
        final ASTQMLObject astRootObject = (qml != null) ? qml.getRootObject() : null;
        final IComponentInfo rootBaseComponentInfo = model.getModelInfo().getRootBaseComponentInfo();

        Component rootComponent = model.getRootComponent();
        // Works for nulls on both sides: no old root and no new root object count as a match and
        // do nothing.
        if (!UpdateComponent.isMatchingComponentByIdentityAndType(rootComponent, rootBaseComponentInfo, astRootObject)) {
            if (rootComponent != null) {
                // Disconnects the replaced root and its whole subtree before the new root takes
                // its place.
                UpdateComponent.updateFromAST(rootComponent, false, null, null);
                hierarchy = true;
            }
            rootComponent = (astRootObject != null)
                    ? UpdateComponent.createComponent(model, rootBaseComponentInfo, astRootObject) : null;
        }
        if (rootComponent != null) {
            // The model itself is passed as owner, so the root component's owner is the model.
            if (UpdateComponent.updateFromAST(rootComponent, true, model, astRootObject)) {
                hierarchy = true;
            }
        }
        final IIdentity newASTIdentity = (qml != null) ? qml.getUniqueID() : null;
        // A null qml clears both the AST identity and the root component.
        return model.internalSet(hierarchy, newASTIdentity, rootComponent);
    }
}
