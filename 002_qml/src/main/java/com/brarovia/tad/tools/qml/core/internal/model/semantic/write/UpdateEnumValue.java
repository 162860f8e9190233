package com.brarovia.tad.tools.qml.core.internal.model.semantic.write;

import com.brarovia.tad.tools.qml.core.internal.model.semantic.EnumValue;
import com.brarovia.tad.tools.qml.core.model.IEnumInfo;
import com.brarovia.tad.tools.qml.core.model.IEnumValueInfo;
import com.brarovia.tad.tools.qml.core.model.IModelInfo;
import com.brarovia.tad.tools.qml.core.model.IValueOwner;
import com.brarovia.tad.tools.qml.core.util.TypeUtil;
import com.brarovia.tad.tools.qml.parser.ast.ASTExpression;
import com.brarovia.tad.tools.qml.parser.ast.ASTQualifiedName;

public class UpdateEnumValue {

  public static boolean updateFromAST(EnumValue enumValue, boolean newIsConnected,
      IValueOwner newValueOwner, ASTExpression newASTExpression) {
    IEnumInfo enumInfo = enumValue.getEnumInfo();
    IEnumValueInfo newEnumValue = resolveEnumValue(newASTExpression, enumInfo);
    return enumValue.internalSet(newIsConnected, newValueOwner, newEnumValue);
  }

  /**
   * Checks whether given AST expression can produce a matching enum value.
   * 
   * @param astExpression
   * @param modelInfo
   * @param enumInfo
   * @return true if given AST expression can produce a matching enum value.
   */
  static boolean isMatchingEnumValue(ASTExpression astExpression, IModelInfo modelInfo,
      IEnumInfo enumInfo) {
    if (astExpression instanceof ASTQualifiedName) {
      ASTQualifiedName qname = (ASTQualifiedName) astExpression;
      // Only two-part names match. For example, "Foo.Bar" matches when Foo is this enum's QML name
      // and Bar is one of its values.
      if (qname.getPartNum() == 2) {
        String enumQMLName = qname.getPartAsString(0);
        String enumValue = qname.getPartAsString(1);
        if (TypeUtil.equals(enumQMLName, enumInfo.getQMLName(modelInfo))) {
          for (IEnumValueInfo evi : enumInfo.getEnumValueInfoList()) {
            if (TypeUtil.equals(enumValue, evi.getEnumValue())) {
              return true;
            }
          }
        }
      }
    }
    return false;
  }

  /**
   * Creates an enum value from the given AST expression.
   * 
   * @param astExpression
   * @param enumInfo
   * @return an enum value from the given AST expression.
   */
  static IEnumValueInfo resolveEnumValue(ASTExpression astExpression, IEnumInfo enumInfo) {
    // A null expression clears the enum value.
    if (astExpression == null) {
      return null;
    }
    // Assumes the expression passed isMatchingEnumValue: the cast and part 1 are taken unchecked,
    // and part 0 is not compared again.
    ASTQualifiedName qname = (ASTQualifiedName) astExpression;
    String enumValueID = qname.getPartAsString(1);
    return enumInfo.getEnumValueFor(enumValueID);
  }

}
