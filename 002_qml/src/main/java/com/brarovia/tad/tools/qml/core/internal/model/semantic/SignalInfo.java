/*
 * Signal metadata built only by code in this package. Every argument, including the on-handler
 * name, function name, parameter list, return type and grouped property info, goes unchanged to
 * AbstractSignalInfo. The class adds no state or behaviour of its own.
 */
package com.brarovia.tad.tools.qml.core.internal.model.semantic;

import com.brarovia.tad.tools.qml.core.internal.model.AbstractSignalInfo;
import com.brarovia.tad.tools.qml.core.model.IDisplayDesc;
import com.brarovia.tad.tools.qml.core.model.IParameterInfo;
import com.brarovia.tad.tools.qml.core.model.IPropertyInfo;
import com.brarovia.tad.tools.qml.core.model.ITypeInfo;

import java.util.List;

public final class SignalInfo extends AbstractSignalInfo {

	SignalInfo(
			String signalID,
			IDisplayDesc displayDesc,
			String deprecated,
			String qmlOnFunctionName,
			String qmlFunctionName,
			List<? extends IParameterInfo> qmlFunctionParameterInfoList,
			ITypeInfo returnTypeInfo,
			IPropertyInfo groupedPropertyInfo)
	{
		super(signalID, displayDesc, deprecated, qmlOnFunctionName, qmlFunctionName, qmlFunctionParameterInfoList, returnTypeInfo, groupedPropertyInfo);
	}
}
