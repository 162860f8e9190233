/*
 * Brings an array value's element list in step with new AST expressions, reusing old elements
 * whose AST identity and type still match. Both public entry points feed one core routine. Named
 * properties pass an AST array, a lone expression or nothing, while default properties pass their
 * list of child expressions. Each element is resolved through NonArrayValueResolver and updated
 * through UpdateValue. The new list then goes to the array value's internalSet, with a flag saying
 * whether the hierarchy changed.
 */
package com.brarovia.tad.tools.qml.core.internal.model.semantic.write;

import com.brarovia.tad.tools.qml.core.internal.QMLLogger;
import com.brarovia.tad.tools.qml.core.internal.model.SemanticModel;
import com.brarovia.tad.tools.qml.core.internal.model.semantic.ArrayValue;
import com.brarovia.tad.tools.qml.core.internal.model.semantic.Property;
import com.brarovia.tad.tools.qml.core.internal.model.semantic.Value;
import com.brarovia.tad.tools.qml.core.model.ITypeInfo;
import com.brarovia.tad.tools.qml.parser.ast.ASTArray;
import com.brarovia.tad.tools.qml.parser.ast.ASTExpression;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Updates an array value from an AST array.
 * 
 */
public class UpdateArrayValue {

  public static boolean updateFromAST(ArrayValue arrayValue, boolean newIsConnected,
      Property newValueOwner, ASTExpression newASTArrayExpression) {
    if (arrayValue.isValueOfDefaultProperty()) {
      throw QMLLogger
          .error("This method can handle only values of named properties: " + arrayValue);
    }
    // An AST array is iterated directly as its elements, and a non-array expression becomes a
    // one-element list.
    if (newASTArrayExpression instanceof ASTArray) {
      return updateFromASTCore(arrayValue, newIsConnected, newValueOwner, true,
          (ASTArray) newASTArrayExpression);
    }
    if (newASTArrayExpression != null) {
      return updateFromASTCore(arrayValue, newIsConnected, newValueOwner, true,
          Collections.singleton(newASTArrayExpression));
    }
    // A null expression yields an empty list, so every old non-null element is disconnected below.
    return updateFromASTCore(arrayValue, newIsConnected, newValueOwner, true,
        Collections.<ASTExpression> emptyList());
  }

  public static boolean updateFromASTDefaultProperty(ArrayValue arrayValue, boolean newIsConnected,
      Property newValueOwner, List<ASTExpression> newASTDefaultList) {
    if (!arrayValue.isValueOfDefaultProperty()) {
      throw QMLLogger
          .error("This method can handle only values of default properties: " + arrayValue);
    }
    return updateFromASTCore(arrayValue, newIsConnected, newValueOwner, false, newASTDefaultList);
  }

  /**
   * allowNullValues is true only for named properties, where an expression that resolves to no
   * value still keeps a null slot in the new list.
   */
  private static boolean updateFromASTCore(ArrayValue arrayValue, boolean newIsConnected,
      Property newValueOwner, boolean allowNullValues, Iterable<ASTExpression> newASTIterable) {
    boolean hierarchy = false;
    List<Value> newValueList = new ArrayList<Value>();
    SemanticModel model = arrayValue.getModel();
    List<Value> oldValueList = arrayValue.getValueList();
    ITypeInfo allowedTypeInfo = arrayValue.getAllowedTypeInfo();
    /*
     * Before creating new values from the AST, check first which old values can be reused.
     */
    List<Value> toResolveValueList = new ArrayList<Value>(oldValueList);
    if (newASTIterable != null) {
      for (ASTExpression astExpression : newASTIterable) {
        Value matchingValue = null;
        NonArrayValueResolver resolver = NonArrayValueResolver.create(model, allowedTypeInfo,
            astExpression);
        // Each old value can match at most once because it is removed on a match; the immediate
        // break stops iteration over the list that was just modified.
        for (Value value : toResolveValueList) {
          if (resolver.isMatchingValueByIdentityAndType(value)) {
            toResolveValueList.remove(value);
            matchingValue = value;
            break;
          }
        }
        if (matchingValue == null) {
          // The fallback block resolver returns null here when the AST expression is null.
          matchingValue = resolver.createValue();
        }
        if (matchingValue != null) {
          newValueList.add(matchingValue);
          /*
           * Either matching or created value, new AST is the same.
           */
          if (UpdateValue.updateFromAST(matchingValue, newIsConnected, arrayValue, astExpression)) {
            hierarchy = true;
          }
        } else if (allowNullValues) {
          newValueList.add(null);
        }
      }
    }
    /*
     * Disconnect values for which no matching AST expression was available.
     */
    for (Value value : toResolveValueList) {
      // Leftover old values are disconnected by updating them with no owner and no AST, and this
      // always counts as a hierarchy change.
      if (value != null) {
        UpdateValue.updateFromAST(value, false, null, null);
        hierarchy = true;
      }
    }
    return arrayValue.internalSet(hierarchy, newIsConnected, newValueOwner, newValueList);
  }

}
