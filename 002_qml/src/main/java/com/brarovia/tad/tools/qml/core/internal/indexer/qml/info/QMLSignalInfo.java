/*
 * Models a signal declared in a QML component, built from a name, raw parameter strings and a
 * display description. The constructor turns the strings into parameter infos, fixes the return
 * type to void and binds the declaring component. resolveTypes must run later to resolve the
 * parameter type names in the QML domain.
 */
package com.brarovia.tad.tools.qml.core.internal.indexer.qml.info;

import com.brarovia.tad.tools.qml.core.internal.indexer.qml.descriptor.QMLSignalDescriptor;
import com.brarovia.tad.tools.qml.core.internal.model.AbstractSignalInfo;
import com.brarovia.tad.tools.qml.core.internal.model.semantic.analyzer.Utils;
import com.brarovia.tad.tools.qml.core.model.IAtomInfo;
import com.brarovia.tad.tools.qml.core.model.IBaseComponentInfo;
import com.brarovia.tad.tools.qml.core.model.IDisplayDesc;
import com.brarovia.tad.tools.qml.core.model.ITypeInfo;
import com.brarovia.tad.tools.qml.core.model.ITypeInfoRepository;
import com.brarovia.tad.tools.qml.core.model.TypeInfoRepository;

import java.util.List;

public final class QMLSignalInfo extends AbstractSignalInfo {

	private IAtomInfo.ILink location;

	public QMLSignalInfo(String name, List<String> params, final IBaseComponentInfo cInfo, final IDisplayDesc displayDesc) {
		// The handler name goes into the base's QML-name slot and the plain signal name becomes
		// the function name. For example, the params "int count" and "value" give a parameter
		// count of type int and a parameter value of type JS_UNKNOWN.
		super(name,
				displayDesc,
				null,
				Utils.getSignalHandlerName(name),
				name,
				createTypedQMLParameterList(params),
				ITypeInfoRepository.CPP_VOID,
				null);
		// The base throws if the component info is already set, so each signal binds to one
		// component only.
		setComponentInfo(cInfo);
		// A signal built directly from strings has no declaration link.
		location = null;
	}

	public QMLSignalInfo(final QMLSignalDescriptor descr, final IBaseComponentInfo cInfo, final IDisplayDesc displayDesc) {
		this(descr.getName(), descr.getParameterNames(), cInfo, displayDesc);
		// Assigned after the chained constructor has cleared it, so the descriptor's link is the
		// one kept.
		location = descr.getLink();
	}

	@Override
	public IAtomInfo.ILink getDeclaration() {
		return location;
	}

	public void resolveTypes(final TypeInfoRepository types, final TypeInfoRepository.TypeNameResolver resolver) {
		resolveParameterTypes(types, resolver, ITypeInfo.Domain.QML);
	}
}
