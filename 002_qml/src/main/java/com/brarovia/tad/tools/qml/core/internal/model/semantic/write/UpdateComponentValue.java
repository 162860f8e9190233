/*
 * Keeps a component value's component in step with an AST QML object. The existing component is
 * reused when it still matches by identity and type. Otherwise it is disconnected and a new one is
 * created from the AST. The matching test decides which QML object names a component value
 * accepts: a known component type allowed by the base type, or, optionally, an unknown custom
 * name.
 */
package com.brarovia.tad.tools.qml.core.internal.model.semantic.write;

import com.brarovia.tad.tools.qml.core.internal.model.SemanticModel;
import com.brarovia.tad.tools.qml.core.internal.model.semantic.Component;
import com.brarovia.tad.tools.qml.core.internal.model.semantic.ComponentValue;
import com.brarovia.tad.tools.qml.core.model.IComponentInfo;
import com.brarovia.tad.tools.qml.core.model.IModelInfo;
import com.brarovia.tad.tools.qml.core.model.IValueOwner;
import com.brarovia.tad.tools.qml.core.model.TypeInfoRepository;
import com.brarovia.tad.tools.qml.parser.ast.ASTExpression;
import com.brarovia.tad.tools.qml.parser.ast.ASTQMLObject;

/**
 * Updates a component value from an AST QML object.
 * 
 */
public class UpdateComponentValue {

  /**
   * This is called only when this component value is updated after a local resolution procedure
   * based on the AST.
   */
  public static boolean updateFromAST(ComponentValue componentValue, boolean newIsConnected,
      IValueOwner newValueOwner, ASTExpression newASTExpression) {
    Component newComponent = componentValue.getComponent();
    boolean hierarchy = false;
    // A null expression casts to null and leads to the component being cleared.
    ASTQMLObject newASTObject = (ASTQMLObject) newASTExpression;
    SemanticModel model = componentValue.getModel();
    IComponentInfo allowedComponentInfo = componentValue.getAllowedComponentInfo();
    if (!UpdateComponent.isMatchingComponentByIdentityAndType(newComponent, allowedComponentInfo,
        newASTObject)) {
      if (newComponent != null) {
        UpdateComponent.updateFromAST(newComponent, false, null, null);
        hierarchy = true;
      }
      if (newASTObject != null) {
        newComponent = UpdateComponent
            .createComponent(model, allowedComponentInfo, newASTObject);
        if (newComponent == null) {
          throw new IllegalStateException("Null component created for ASTQMLObject: "
              + newASTObject);
        }
      } else {
        newComponent = null;
      }
    }
    if (newComponent != null) {
      // The component is always connected with this component value as its owner, even when
      // newIsConnected is false.
      if (UpdateComponent.updateFromAST(newComponent, true, componentValue, newASTObject)) {
        hierarchy = true;
      }
    }
    return componentValue.internalSet(hierarchy, newIsConnected, newValueOwner, newComponent);
  }

  /**
   * Returns whether the passed in AST expression can be used to update a component value.
   */
  static boolean isMatchingComponentValue(ASTExpression astExpression, IModelInfo modelInfo,
      IComponentInfo baseComponentInfo, boolean allowCustomComponent) {
    if (astExpression instanceof ASTQMLObject) {
      String simpleID = UpdateUtil.resolveASTQMLObjectSimpleID((ASTQMLObject) astExpression);
      // A QML object whose simple ID cannot be resolved never matches.
      if (simpleID != null) {
        IComponentInfo found = modelInfo.getComponentInfoOrNullForQMLName(simpleID);
        if (found != null) {
          return TypeInfoRepository.isTypeAllowed(baseComponentInfo, found);
        }
        // An unknown QML name is treated as a custom component and accepted only when the caller
        // allows it. NonArrayValueResolver.create passes false first, so known types win, and
        // passes true only as a later option.
        return allowCustomComponent;
      }
    }
    return false;
  }

}
