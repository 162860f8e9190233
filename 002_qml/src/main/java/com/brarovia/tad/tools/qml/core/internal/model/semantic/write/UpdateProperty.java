/*
 * Updates a semantic property from AST input, with separate entry points for named and default
 * properties that each reject the other kind. A non-array named property has its value re-resolved
 * and possibly replaced, while an array-typed one keeps its ArrayValue. Either way, the value is
 * then updated from the AST before the property records the result. Default properties hand their
 * child list to UpdateArrayValue.
 */
package com.brarovia.tad.tools.qml.core.internal.model.semantic.write;

import com.brarovia.tad.tools.qml.core.internal.QMLLogger;
import com.brarovia.tad.tools.qml.core.internal.model.SemanticModel;
import com.brarovia.tad.tools.qml.core.internal.model.semantic.ArrayValue;
import com.brarovia.tad.tools.qml.core.internal.model.semantic.Property;
import com.brarovia.tad.tools.qml.core.internal.model.semantic.Value;
import com.brarovia.tad.tools.qml.core.model.IPropertyInfo;
import com.brarovia.tad.tools.qml.parser.IIdentity;
import com.brarovia.tad.tools.qml.parser.ast.ASTExpression;
import com.brarovia.tad.tools.qml.parser.ast.ASTQMLNamedValue;

import java.util.List;

/**
 * QMLProperty update from AST.
 * 
 */
public class UpdateProperty {

  public static boolean updateFromASTNamedProperty(Property property, boolean newIsConnected,
      ASTQMLNamedValue newASTNamedValue) {
    if (property.isDefaultProperty()) {
      throw QMLLogger.error("This method can handle only named properties: " + property);
    }
    boolean hierarchy = false;
    // Check for the value of the property
    Value value = property.getValue();
    IPropertyInfo propertyInfo = property.getPropertyInfo();
    SemanticModel model = property.getModel();
    // A null named value means the property is not set explicitly, so both the identity and the
    // AST value become null.
    IIdentity newASTIdentity = (newASTNamedValue != null) ? newASTNamedValue.getUniqueID() : null;
    ASTExpression newASTValue = (newASTNamedValue != null) ? newASTNamedValue.getValue() : null;
    // for array type
    if (propertyInfo.getTypeInfo().isArray()) {
      /**
       * The existing {@link ArrayValue} is kept and updated below together with its elements.
       */
    } else {
      NonArrayValueResolver resolver = NonArrayValueResolver.create(model,
          propertyInfo.getTypeInfo(), newASTValue);
      // A value that no longer matches is disconnected before it is replaced, and this marks a
      // hierarchy change.
      if (!resolver.isMatchingValueByIdentityAndType(value)) {
        if (value != null) {
          UpdateValue.updateFromAST(value, false, null, null);
          hierarchy = true;
        }
        value = resolver.createValue();
      }
    }

    if (value != null) {
      if (UpdateValue.updateFromAST(value, newIsConnected, property, newASTValue)) {
        hierarchy = true;
      }
    }
    return property.internalSetNamedProperty(hierarchy, newIsConnected, newASTIdentity, value);
  }

  public static boolean updateFromASTDefaultProperty(Property property, boolean newIsConnected,
      List<ASTExpression> newASTDefaultList) {
    if (!property.isDefaultProperty()) {
      throw QMLLogger.error("This method can handle only default properties: " + property);
    }
    boolean hierarchy = false;
    // Default properties are handled as arrays, so the value is cast to ArrayValue and the whole
    // child list is updated in one call.
    ArrayValue arrayValue = (ArrayValue) property.getValue();
    if (UpdateArrayValue.updateFromASTDefaultProperty(arrayValue, newIsConnected, property,
        newASTDefaultList)) {
      hierarchy = true;
    }
    return property.internalSetDefaultProperty(hierarchy, newIsConnected);
  }

}
