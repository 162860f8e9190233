/*
 * Turns an AST expression into a reference id and passes it, with the connection state and owner,
 * to ReferenceValue.internalSet. Only a simple name yields an id; anything else clears the
 * reference.
 */
package com.brarovia.tad.tools.qml.core.internal.model.semantic.write;

import com.brarovia.tad.tools.qml.core.internal.model.semantic.ReferenceValue;
import com.brarovia.tad.tools.qml.core.model.IValueOwner;
import com.brarovia.tad.tools.qml.parser.ast.ASTExpression;
import com.brarovia.tad.tools.qml.parser.ast.ASTSimpleName;

/**
 * Updates a reference value from an AST name.
 */
public class UpdateReferenceValue {

    public static boolean updateFromAST(ReferenceValue value, boolean newIsConnected, IValueOwner newValueOwner,
            ASTExpression newASTExpression) {
        // Any other expression, such as a string or a dotted name, gives a null id, which removes
        // an existing reference even while the value stays connected.
        final String newReferenceID = isMatchingReferenceValue(newASTExpression)
                ? ((ASTSimpleName) newASTExpression).getID() : null;
        return value.internalSet(newIsConnected, newValueOwner, newReferenceID);
    }

    /**
     * A reference is written as a bare instance id (WritePropertySetReferenceValue writes an
     * ASTSimpleName).
     */
    static boolean isMatchingReferenceValue(ASTExpression astExpression) {
        return astExpression instanceof ASTSimpleName;
    }
}
