/*
 * Adds one error annotation when the model has no root component; otherwise nothing is collected.
 */
package com.brarovia.tad.tools.qml.core.internal.model.semantic.validation;

import com.brarovia.tad.tools.qml.core.IQMLModelContext;
import com.brarovia.tad.tools.qml.core.ISemanticAnnotation;

public final class MissingRootValidator implements ISemanticAnnotation.Validator {

  public void validate(IQMLModelContext context, ISemanticAnnotation.Collector collector) {
    if (context.getModel().getRootComponent() == null) {
      // No component exists to take a position from, so the fixed values 1, 1, 0, 0 are passed.
      collector.add(new SemanticAnnotation(ISemanticAnnotation.Kind.ERROR, 1, 1, 0, 0,
          "Missing root component", null, 0));
    }
  }

}
