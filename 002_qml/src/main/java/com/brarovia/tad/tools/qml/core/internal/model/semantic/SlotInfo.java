/*
 * Slot metadata reporting the SLOT_INFO kind. Its single function name fills both name slots of
 * AbstractInvokableInfo.
 */
package com.brarovia.tad.tools.qml.core.internal.model.semantic;

import com.brarovia.tad.tools.qml.core.internal.model.AbstractInvokableInfo;
import com.brarovia.tad.tools.qml.core.model.IAtomInfo;
import com.brarovia.tad.tools.qml.core.model.IDisplayDesc;
import com.brarovia.tad.tools.qml.core.model.IParameterInfo;
import com.brarovia.tad.tools.qml.core.model.ISlotInfo;
import com.brarovia.tad.tools.qml.core.model.ITypeInfo;

import java.util.List;

public class SlotInfo extends AbstractInvokableInfo implements ISlotInfo {

	SlotInfo(String qmlFunctionName, IDisplayDesc displayDesc, String deprecated, List<IParameterInfo> qmlFunctionParameterInfoList, ITypeInfo returnTypeInfo)
    {
		// The function name is passed as both of the base class's first two arguments. The fixed
		// false goes to AbstractInvokableInfo, where its meaning is defined.
		super(qmlFunctionName, qmlFunctionName, displayDesc, deprecated, qmlFunctionParameterInfoList, false, returnTypeInfo);
    }

	public final IAtomInfo.Kind getKind()
	{
		return IAtomInfo.Kind.SLOT_INFO;
	}


}
