/*
 * Models a Qt signal for the QML model on top of the method model, adding the QML handler name
 * that Utils.getSignalHandlerName derives from the signal name. The plain name serves as signal ID
 * and function name, while getQMLName and getQMLOnFunctionName give the handler name. The private
 * constructor, used only by createInlinedSignalInfo, builds dotted copies for signals reached
 * through a prefix, carrying over parameters, return type and revision of the original.
 */
package com.brarovia.tad.tools.qml.core.internal.qtindexer.model;

import com.brarovia.tad.tools.qml.core.internal.indexer.qml.descriptor.QMLSignalDescriptor;
import com.brarovia.tad.tools.qml.core.internal.model.semantic.DisplayDesc;
import com.brarovia.tad.tools.qml.core.internal.model.semantic.analyzer.Utils;
import com.brarovia.tad.tools.qml.core.internal.qtindexer.StreamDumper;
import com.brarovia.tad.tools.qml.core.model.IAtomInfo;
import com.brarovia.tad.tools.qml.core.model.IDisplayDesc;
import com.brarovia.tad.tools.qml.core.model.IParameterInfo;
import com.brarovia.tad.tools.qml.core.model.IPropertyInfo;
import com.brarovia.tad.tools.qml.core.model.ISignalInfo;
import com.brarovia.tad.tools.qml.core.model.ITypeInfo;
import com.brarovia.tad.tools.qml.parser.ast.ASTQMLObject;

import java.util.List;

final class QtSignalInfo extends QtMethodInfo implements ISignalInfo {
	/**
	 * Computed once in the public constructors; inlined copies receive the original's handler name
	 * with the prefix prepended instead of recomputing it.
	 */
	private final String qmlHandlerName;

	QtSignalInfo(ASTQMLObject qmlObj, List<QtParameterInfo> parameters) {
		super(qmlObj, parameters);
		this.qmlHandlerName = Utils.getSignalHandlerName(this.name);
	}

	QtSignalInfo(QMLSignalDescriptor sd) {
		super(sd.getName(), sd.getParameterNames());
		this.qmlHandlerName = Utils.getSignalHandlerName(this.name);
	}

	private QtSignalInfo(String name, String type, QtComponentInfo parent, String qmlHandlerName,
			IDisplayDesc displayDesc, List<QtParameterInfo> parameters, ITypeInfo returnType, Short revision) {
		super(name, type, parent, displayDesc, false, parameters, returnType, revision);
		this.qmlHandlerName = qmlHandlerName;
	}

	@Override
	public String getQMLName() {
		return qmlHandlerName;
	}

	@Override
	public Kind getKind() {
		return Kind.SIGNAL_INFO;
	}

	@Override
	public String getSignalID() {
		return name;
	}

	@Override
	public String getQMLOnFunctionName() {
		return qmlHandlerName;
	}

	@Override
	public String getQMLFunctionName() {
		return name;
	}

	@Override
	public IPropertyInfo getGroupedPropertyInfo() {
		return null;
	}

	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder("Signal { name=");
		sb.append(name);
		sb.append(" kind=");
		sb.append(getKind());
		sb.append(" parentComponent=");
		sb.append(declaringComponent != null ? declaringComponent.getUID() : "null");
		sb.append(" type=");
		sb.append(type);
		sb.append(" typeInfo=");
		sb.append(retType != null ? retType.toString() : "null");
		sb.append("}");
		return sb.toString();
	}

	@Override
	public boolean isEquivalent(QtAtomInfo obj) {
		if (!(obj instanceof QtSignalInfo)) {
			return false; // QtSignalInfo is equivalent only with QtSignalInfo
		}
		// Once both sides are signals, the method-level comparison decides.
		return super.isEquivalent(obj);
	}

	@Override
	void integrityCheck(QtStaticModelInfo sInfo) {
		// A signal needs a name, resolved return type info and a declaring component before its
		// parameters are checked.
		QtModelBuilder.assertTrue(name != null && !name.isEmpty(), "Signal name cannot be null or empty: " + this); // check
																														// name
		QtModelBuilder.assertTrue(retType != null, "Signal return type info cannot be null or empty: " + this);
		// check component
		switch (getKind()) {
		case SIGNAL_INFO:
			QtModelBuilder.assertTrue(declaringComponent != null,
					"Parent component cannot be null for normal properties.");
			break;
		default:
			QtModelBuilder.fail("Unknown kind: " + toString());
		}
		// Parameters are checked last through the inherited overload that takes the parameter
		// list.
		integrityCheck(sInfo, params);
	}

	@Override
	public void dump(StreamDumper dumper) {
		dumper.println("Signal {");
		dumper.increaseIndentation();
		dumper.println("name: \"" + name + "\"");
		// Each parameter is cast to QtParameterInfo to reach its dump, so params must hold only
		// that type.
		for (IParameterInfo pInfo : params) {
			((QtParameterInfo) pInfo).dump(dumper);
		}
		dumper.decreaseIndentation();
		dumper.println("}");
	}

	static QtSignalInfo createInlinedSignalInfo(QtSignalInfo signalInfoToInline, String namePrefix) {
		// Prefix "p" on signal "clicked" with handler "onClicked" gives the ID "p.clicked", the
		// handler "p.onClicked" and a display name prefixed the same way; type, component,
		// parameter list, return type and revision come from the original.
		return new QtSignalInfo(namePrefix + "." + signalInfoToInline.getSignalID(), signalInfoToInline.type, 
				signalInfoToInline.declaringComponent, namePrefix + "." + signalInfoToInline.getQMLOnFunctionName(),
				DisplayDesc.deriveWithDisplayName(namePrefix + "." + signalInfoToInline.getDisplayDesc().getDisplayName(), signalInfoToInline.getDisplayDesc()),
				signalInfoToInline.getParameterInfoList(), signalInfoToInline.getReturnTypeInfo(), signalInfoToInline.getRevision());
	}
}
