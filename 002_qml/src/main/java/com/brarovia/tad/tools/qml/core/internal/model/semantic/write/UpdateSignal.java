/*
 * Sets a signal's connection and handler identity from the handler member of its component's
 * object, if one is given.
 */
package com.brarovia.tad.tools.qml.core.internal.model.semantic.write;

import com.brarovia.tad.tools.qml.core.internal.model.semantic.Signal;
import com.brarovia.tad.tools.qml.parser.ast.ASTQMLNamedValue;

/**
 * Updates a signal from the handler member ("onX: ...") of its component's object.
 */
public class UpdateSignal {

    /**
     * A signal is connected only while a handler exists.
     */
    public static boolean updateFromAST(Signal signal, boolean newIsConnected, ASTQMLNamedValue newASTNamedValue) {
        // A null handler also clears the stored identity, so the handler identity is null whenever
        // no handler is present.
        return signal.internalSet(newIsConnected && newASTNamedValue != null,
                (newASTNamedValue != null) ? newASTNamedValue.getUniqueID() : null);
    }
}
