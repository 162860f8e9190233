/*
 * Sets a non-array property to a simple literal value of a given kind. After the owner's write
 * permission and the array checks, the property's type must accept the kind. The ValueKindSupport
 * for that kind then validates the value and builds its AST expression, which
 * WriteUtil.writePropertyValue stores.
 */
package com.brarovia.tad.tools.qml.core.internal.model.semantic.write;

import com.brarovia.tad.tools.qml.core.internal.QMLLogger;
import com.brarovia.tad.tools.qml.core.internal.model.semantic.Property;
import com.brarovia.tad.tools.qml.core.internal.model.semantic.ValueKindSupport;
import com.brarovia.tad.tools.qml.core.model.SemanticModelUtils;
import com.brarovia.tad.tools.qml.core.model.SimpleValueKind;
import com.brarovia.tad.tools.qml.parser.ast.ASTExpression;

public class WritePropertySetSimpleValue {
  public static void perform(
      final Property property,
      final SimpleValueKind simpleValueKind,
      final Object simpleValue) {

    WriteUtil.assertWriteAllowed(property.getOwner());

    if (property.isArrayValueBased()) {
      throw QMLLogger.error("Unsupported operation for array properties: " + property);
    }

    if (!SemanticModelUtils.isSimpleValueAllowed(
        property.getPropertyInfo().getTypeInfo(), simpleValueKind)) {
      throw QMLLogger.error("Property types does not allow simpleValueKind: " + simpleValueKind);
    }
    // One support object both validates and builds, so an expression is only created from a value
    // that its own kind accepted.
    final ValueKindSupport kindSupport = ValueKindSupport.getFor(simpleValueKind);
    if (!kindSupport.isValidSimpleValue(simpleValue)) {
      throw QMLLogger.error(
          "Invalid simpleValue: Kind: " + simpleValueKind + ", Value: " + simpleValue);
    }

    final ASTExpression newASTExpression = kindSupport.createSimpleASTExpression(simpleValue);

    WriteUtil.writePropertyValue(property, newASTExpression);
  }
}
