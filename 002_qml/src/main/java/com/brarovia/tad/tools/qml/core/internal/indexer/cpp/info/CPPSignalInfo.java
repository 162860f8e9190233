/*
 * Models a signal of a C++ component for the QML model. The handler name is derived from the
 * signal name, and the return type starts as the unknown C++ type. resolveTypes later replaces the
 * return type and resolves each C++ parameter's type, once a snapshot and a name resolver are
 * available.
 */
package com.brarovia.tad.tools.qml.core.internal.indexer.cpp.info;

import com.brarovia.tad.tools.qml.core.internal.indexer.IndexerSnapshot;
import com.brarovia.tad.tools.qml.core.internal.indexer.cpp.CPPTypeUtils;
import com.brarovia.tad.tools.qml.core.internal.indexer.cpp.descriptor.CPPSignalDescriptor;
import com.brarovia.tad.tools.qml.core.internal.model.AbstractSignalInfo;
import com.brarovia.tad.tools.qml.core.internal.model.semantic.analyzer.Utils;
import com.brarovia.tad.tools.qml.core.model.IAtomInfo;
import com.brarovia.tad.tools.qml.core.model.IDisplayDesc;
import com.brarovia.tad.tools.qml.core.model.IParameterInfo;
import com.brarovia.tad.tools.qml.core.model.ITypeInfo;
import com.brarovia.tad.tools.qml.core.model.ITypeInfoRepository;
import com.brarovia.tad.tools.qml.core.model.TypeInfoRepository;

import java.util.List;

final class CPPSignalInfo extends AbstractSignalInfo {
	protected String returnTypeStr;
	private IAtomInfo.ILink location;

	CPPSignalInfo(final String name, final List<IParameterInfo> params, final CPPComponentInfo cInfo, final IDisplayDesc displayDesc) {
		// The handler name comes from Utils.getSignalHandlerName. ITypeInfoRepository.CPP_UNKNOWN
		// serves as the return type until resolveTypes sets a resolved one.
		super(name, displayDesc, null, Utils.getSignalHandlerName(name), name, params, ITypeInfoRepository.CPP_UNKNOWN, null);
		setComponentInfo(cInfo);
		// Signals built from a name alone have no declaration link; only the descriptor
		// constructor sets one.
		location = null;
	}

	CPPSignalInfo(final CPPSignalDescriptor descr, final CPPComponentInfo cInfo, final IDisplayDesc displayDesc) {
		this(descr.getName(), CPPParameterInfo.createParameterInfoList(descr.getParameters()), cInfo, displayDesc);
		returnTypeStr = descr.getReturnType();
		location = descr.getLink();
	}

	@Override
	public IAtomInfo.ILink getDeclaration() {
		return location;
	}

	void resolveTypes(final IndexerSnapshot is, final TypeInfoRepository types, TypeInfoRepository.TypeNameResolver resolver) {
		// A null return type string, as left by the name-only constructor, keeps the CPP_UNKNOWN
		// return type.
		if (returnTypeStr != null) {
			final ITypeInfo ti = CPPTypeUtils.resolveType(returnTypeStr, is, resolver);
			// A null result from the resolver also leaves the previous return type in place. An
			// unknown result is stored and its raw name recorded in the snapshot.
			if (ti != null) {
				setRetTypeInfo(ti);
				if (ti.isUnknown()) {
					is.addUnresolvedCppType(returnTypeStr);
				}
			}
		}
		for (final IParameterInfo pi : parameterInfoList) {
			// Only CPPParameterInfo entries are resolved; parameters of other kinds are left
			// unchanged.
			if (pi instanceof CPPParameterInfo) {
				final CPPParameterInfo pInfo = (CPPParameterInfo)pi;
				pInfo.resolveType(is, types, resolver);
			}
		}
	}
}
