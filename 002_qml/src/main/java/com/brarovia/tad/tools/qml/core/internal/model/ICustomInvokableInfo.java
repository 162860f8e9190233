/*
 * Lets the analyzer record the return type it infers for an invokable declared in QML or
 * JavaScript code.
 */
package com.brarovia.tad.tools.qml.core.internal.model;

import com.brarovia.tad.tools.qml.core.model.IInvokableInfo;
import com.brarovia.tad.tools.qml.core.model.ITypeInfo;

/**
 * An invokable declared in QML/JavaScript code whose return type is found by the analyzer.
 */
public interface ICustomInvokableInfo extends IInvokableInfo {

    /**
     * Called by the analyzer once the type is known.
     */
    public void setReturnTypeInfo(ITypeInfo returnTypeInfo);
}
