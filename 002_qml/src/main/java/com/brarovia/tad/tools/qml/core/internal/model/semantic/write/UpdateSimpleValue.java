/*
 * Parses an AST literal with the ValueKindSupport for the value's kind and stores the result,
 * connection state and owner on the SimpleValue.
 */
package com.brarovia.tad.tools.qml.core.internal.model.semantic.write;

import com.brarovia.tad.tools.qml.core.internal.model.semantic.SimpleValue;
import com.brarovia.tad.tools.qml.core.internal.model.semantic.ValueKindSupport;
import com.brarovia.tad.tools.qml.core.model.IValueOwner;
import com.brarovia.tad.tools.qml.parser.ast.ASTExpression;

/**
 * Updates a simple value from an AST literal.
 */
public class UpdateSimpleValue {

    /**
     * The literal is parsed by the support of the value's kind; a null expression clears it.
     */
    public static boolean updateFromAST(SimpleValue value, boolean newIsConnected, IValueOwner newValueOwner,
            ASTExpression newASTExpression) {
        Object newSimpleValue = null;
        if (newASTExpression != null) {
            // The parser is chosen by the value's fixed kind, not by the expression's form, so the
            // same literal can parse differently for different kinds.
            newSimpleValue = ValueKindSupport.getFor(value.getSimpleValueKind()).parseSimpleValue(newASTExpression);
        }
        return value.internalSet(newIsConnected, newValueOwner, newSimpleValue);
    }
}
