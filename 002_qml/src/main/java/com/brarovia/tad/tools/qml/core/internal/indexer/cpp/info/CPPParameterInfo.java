package com.brarovia.tad.tools.qml.core.internal.indexer.cpp.info;

import com.brarovia.tad.tools.qml.core.internal.indexer.IndexerSnapshot;
import com.brarovia.tad.tools.qml.core.internal.indexer.cpp.CPPTypeUtils;
import com.brarovia.tad.tools.qml.core.internal.indexer.cpp.descriptor.CPPParameterDescriptor;
import com.brarovia.tad.tools.qml.core.internal.model.semantic.ParameterInfo;
import com.brarovia.tad.tools.qml.core.model.IParameterInfo;
import com.brarovia.tad.tools.qml.core.model.ITypeInfoRepository;
import com.brarovia.tad.tools.qml.core.model.TypeInfoRepository;

import java.util.ArrayList;
import java.util.List;

/**
 * The Class CPPParameterInfo.
 */
public class CPPParameterInfo extends ParameterInfo
{
    /**
     * Instantiates a new CPP parameter info.
     *
     * @param parameterName
     *                the parameter name
     * @param typeName
     *                the type name
     */
    public CPPParameterInfo(String parameterName, String typeName)
    {
        super(parameterName, typeName);
        // Starting at CPP_UNKNOWN lets the first resolveType call do the lookup.
        typeInfo = ITypeInfoRepository.CPP_UNKNOWN;
    }

    /**
     * Resolve type.
     *
     * @param is
     *                the is
     * @param types
     *                the types
     * @param resolver
     *                the resolver
     */
    public void resolveType(IndexerSnapshot is, TypeInfoRepository types, TypeInfoRepository.TypeNameResolver resolver)
    {
        //
        // Resolve type name string to a type info
        //
        if (typeInfo == null || typeInfo == ITypeInfoRepository.CPP_UNKNOWN)
        {
            if (typeName != null)
            {
                typeInfo = CPPTypeUtils.resolveType(typeName, is, resolver);
                // Every unresolved name is recorded in the snapshot.
                if (typeInfo.isUnknown())
                {
                    is.addUnresolvedCppType(typeName);
                }
                // Clearing the name makes resolution one-shot. If the type is still CPP_UNKNOWN, a
                // later call takes the else branch, so the name is not recorded twice.
                typeName = null;
            }
            else
            {
                typeInfo = ITypeInfoRepository.CPP_UNKNOWN;
            }
        }
    }

    /**
     * Creates the parameter info list.
     *
     * @param parameters
     *                the parameters
     * @return the list
     */
    public static List<IParameterInfo> createParameterInfoList(List<CPPParameterDescriptor> parameters)
    {
        // parameters must be non-null; an empty list yields an empty, mutable list, and descriptor
        // order is kept.
        final List<IParameterInfo> parameterList = new ArrayList<>();
        for (final CPPParameterDescriptor param : parameters)
        {
            parameterList.add(new CPPParameterInfo(param.getName(), param.getType()));
        }
        return parameterList;

    }
}
