/*
 * Describes a C++ function callable from QML as an invokable member of a component, and through
 * subclasses also slots. The constructor stores the return type and the parameter types as plain
 * strings. resolveTypes, called from the component's phase 2, converts these strings into type
 * infos and records in the snapshot any names that stay unknown.
 */
package com.brarovia.tad.tools.qml.core.internal.indexer.cpp.info;

import com.brarovia.tad.tools.qml.core.internal.indexer.IndexerSnapshot;
import com.brarovia.tad.tools.qml.core.internal.indexer.cpp.CPPTypeUtils;
import com.brarovia.tad.tools.qml.core.internal.indexer.cpp.descriptor.AbstractInvokableDescriptor;
import com.brarovia.tad.tools.qml.core.internal.model.AbstractInvokableInfo;
import com.brarovia.tad.tools.qml.core.model.IComponentInfo;
import com.brarovia.tad.tools.qml.core.model.IDisplayDesc;
import com.brarovia.tad.tools.qml.core.model.IParameterInfo;
import com.brarovia.tad.tools.qml.core.model.ITypeInfo;
import com.brarovia.tad.tools.qml.core.model.ITypeInfoRepository;
import com.brarovia.tad.tools.qml.core.model.TypeInfoRepository;

/**
 * The Class CPPInvokableInfo.
 */
class CPPInvokableInfo extends AbstractInvokableInfo
{
    /**
     * Instantiates a new CPP invokable info.
     *
     * @param descr
     *                the descr
     * @param compInfo
     *                the comp info
     * @param displayDesc
     *                the display desc
     */
    CPPInvokableInfo(AbstractInvokableDescriptor descr, IComponentInfo compInfo, IDisplayDesc displayDesc)
    {
        // Parameters are wrapped as CPPParameterInfo objects that start with the unknown C++ type,
        // and the return type string waits in returnTypeStr until resolveTypes runs.
        super(descr.getName(), descr.getName(), displayDesc, null, CPPParameterInfo.createParameterInfoList(descr.getParameters()), false, ITypeInfoRepository.CPP_UNKNOWN);
        this.returnTypeStr = descr.getReturnType();
        setComponentInfo(compInfo);
        this.location = descr.getLink();
    }

    /**
     * Resolve types.
     *
     * @param is
     *                the is
     * @param types
     *                the types
     * @param resolver
     *                the resolver
     */
    void resolveTypes(IndexerSnapshot is, TypeInfoRepository types, TypeInfoRepository.TypeNameResolver resolver)
    {
        //
        // Get return type
        //
        if (returnTypeStr != null)
        {
            // A null result leaves the previous return type in place. An unknown result is still
            // stored, and its name is also reported as unresolved.
            final ITypeInfo ti = CPPTypeUtils.resolveType(returnTypeStr, is, resolver);
            if (ti != null)
            {
                setRetTypeInfo(ti);
                if (ti.isUnknown())
                {
                    is.addUnresolvedCppType(returnTypeStr);
                }
            }
        }

        //
        // Get parameter types
        //
        for (final IParameterInfo pInfo : parameterInfoList)
        {
            // Only CPPParameterInfo entries are resolved. Each one clears its type name after the
            // first lookup, so repeated calls never look a name up twice, and a missing name
            // leaves the parameter unknown.
            if (pInfo instanceof CPPParameterInfo)
            {
                ((CPPParameterInfo) pInfo).resolveType(is, types, resolver);
            }
        }
    }

    /** The return type str. */
    protected String returnTypeStr;
}
