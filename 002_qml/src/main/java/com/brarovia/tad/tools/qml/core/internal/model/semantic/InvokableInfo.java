/*
 * Describes an invokable QML function by its name, display description, deprecation text,
 * parameters, varargs flag and return type.
 */
package com.brarovia.tad.tools.qml.core.internal.model.semantic;

import com.brarovia.tad.tools.qml.core.internal.model.AbstractInvokableInfo;
import com.brarovia.tad.tools.qml.core.model.IDisplayDesc;
import com.brarovia.tad.tools.qml.core.model.IParameterInfo;
import com.brarovia.tad.tools.qml.core.model.ITypeInfo;

import java.util.List;

public class InvokableInfo extends AbstractInvokableInfo {

    public InvokableInfo(String qmlFunctionName, IDisplayDesc displayDesc, String deprecated, List<IParameterInfo> qmlFunctionParamaterInfoList,
            boolean varargs, ITypeInfo returnTypeInfo) {

        // The QML function name is passed as both of the first two constructor arguments.
        super(qmlFunctionName, qmlFunctionName, displayDesc, deprecated, qmlFunctionParamaterInfoList, varargs, returnTypeInfo);

    }

}
