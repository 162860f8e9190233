/*
 * Sets a non-array property's value to a reference, which is a bare simple-name expression holding
 * the given instance ID. The checks run in order, and each failure throws the error that
 * QMLLogger.error returns, so nothing is written unless every check passes.
 */
package com.brarovia.tad.tools.qml.core.internal.model.semantic.write;

import com.brarovia.tad.tools.qml.core.internal.QMLLogger;
import com.brarovia.tad.tools.qml.core.internal.model.semantic.Property;
import com.brarovia.tad.tools.qml.core.model.SemanticModelUtils;
import com.brarovia.tad.tools.qml.parser.ast.ASTExpression;
import com.brarovia.tad.tools.qml.parser.ast.ASTSimpleName;

public class WritePropertySetReferenceValue {
  public static void perform(final Property property, final String instanceID) {

    WriteUtil.assertWriteAllowed(property.getOwner());
    if (property.isArrayValueBased()) {
      throw QMLLogger.error("Unsupported operation for array properties: " + property);
    }
    if (!SemanticModelUtils.isReferenceAllowed(property.getPropertyInfo().getTypeInfo())) {
      throw QMLLogger.error("Property does not allow components: " + property);
    }
    if (!WriteUtil.isValidInstanceID(instanceID)) {
      throw QMLLogger.error("Invalid instanceID: " + instanceID);
    }
    // The ID becomes the expression text unchanged, since isValidInstanceID has already checked
    // it.
    final ASTExpression newASTExpression = new ASTSimpleName(instanceID);

    WriteUtil.writePropertyValue(property, newASTExpression);
  }

}
