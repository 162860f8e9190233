package com.brarovia.tad.tools.qml.core.internal.model.semantic.write;

import com.brarovia.tad.tools.qml.core.internal.model.semantic.BlockValue;
import com.brarovia.tad.tools.qml.core.model.IValueOwner;
import com.brarovia.tad.tools.qml.parser.ast.ASTElement;
import com.brarovia.tad.tools.qml.parser.ast.ASTExpression;

/**
 * Updates a block value from an AST expression (of unknown type).
 * 
 */
public class UpdateBlockValue {

  /**
   * Updates the passed in block value from the passed in AST.
   * 
   * @param value
   * @param newIsConnected
   * @param newValueOwner
   * @param newASTExpression
   * 
   * @return true if value was updated.
   */
  public static boolean updateFromAST(BlockValue value, boolean newIsConnected,
      IValueOwner newValueOwner, ASTExpression newASTExpression) {
    // A null expression leaves the content null, clearing the block.
    String newContent = null;
    if (newASTExpression != null) {
      newContent = ASTElement.getText(newASTExpression);
    }
    return value.internalSet(newIsConnected, newValueOwner, newContent);
  }

  /**
   * Returns whether the passed in AST expression can be used to update a block value.
   * 
   * @return <code>true</code>
   */
  static boolean isMatchingBlockValue(ASTExpression astExpression) {
    // Always true. Whether a block value is reused depends on
    // NonArrayValueResolver.isBlockResolver.
    return true;
  }

}
