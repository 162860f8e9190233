/*
 * Lets the semantic analyses of one model state be invalidated when that state no longer holds.
 */
package com.brarovia.tad.tools.qml.core.internal.model.semantic.analyzer;

import com.brarovia.tad.tools.qml.core.ISemanticAnalyzes;

/**
 * The analyses of one model state; invalidated when the model's text changes.
 */
public interface IInternalSemanticAnalyzes extends ISemanticAnalyzes {

    public void invalidate();
}
