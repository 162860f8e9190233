/*
 * Maps signal terms onto the invokable base. The signal ID becomes the invokable ID and the
 * on-handler name becomes the QML name, and signals never take variable arguments. The plain
 * function name and an optional grouped property are kept here. The getters give the base values
 * under signal names.
 */
package com.brarovia.tad.tools.qml.core.internal.model;

import com.brarovia.tad.tools.qml.core.model.IAtomInfo;
import com.brarovia.tad.tools.qml.core.model.IDisplayDesc;
import com.brarovia.tad.tools.qml.core.model.IParameterInfo;
import com.brarovia.tad.tools.qml.core.model.IPropertyInfo;
import com.brarovia.tad.tools.qml.core.model.ISignalInfo;
import com.brarovia.tad.tools.qml.core.model.ITypeInfo;

import java.util.List;

public abstract class AbstractSignalInfo extends AbstractInvokableInfo implements ISignalInfo {

	private final String qmlFunctionName;
	private final IPropertyInfo groupedPropertyInfo;

	public AbstractSignalInfo(final String signalID, final IDisplayDesc displayDesc, final String deprecated,
			final String qmlOnFunctionName, final String qmlFunctionName,
			final List<? extends IParameterInfo> qmlFunctionParameterInfoList,
			final ITypeInfo returnTypeInfo, final IPropertyInfo groupedPropertyInfo) {
		// The fixed false means that hasVarArgs is always false for signals. The return type must
		// be non-null, or the base constructor throws.
		super(signalID, qmlOnFunctionName, displayDesc, deprecated, qmlFunctionParameterInfoList, false, returnTypeInfo);
		this.qmlFunctionName = qmlFunctionName;
		this.groupedPropertyInfo = groupedPropertyInfo;
	}

	@Override
	public IAtomInfo.Kind getKind() {
		return IAtomInfo.Kind.SIGNAL_INFO;
	}

	@Override
	public String getSignalID() {
		return getID();
	}

	@Override
	public String getQMLOnFunctionName() {
		return getQMLName();
	}

	@Override
	public String getQMLFunctionName() {
		// When no function name was given, this falls back to the on-handler name stored as
		// qmlName.
		return qmlFunctionName != null ? qmlFunctionName : qmlName;
	}

	@Override
	public IPropertyInfo getGroupedPropertyInfo() {
		return this.groupedPropertyInfo;
	}

	@Override
	public String toString() {
		return getSignalID();
	}

}
