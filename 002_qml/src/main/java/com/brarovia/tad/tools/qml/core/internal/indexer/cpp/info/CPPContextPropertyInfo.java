/*
 * Represents a property exposed to QML from C++ as a context property rather than as a member of a
 * component, so it has no declaring component. It keeps the raw C++ type string and the namespaces
 * in scope. resolveType turns that string into a type info once, trying namespace-qualified names
 * when the plain name is unknown.
 */
package com.brarovia.tad.tools.qml.core.internal.indexer.cpp.info;

import com.brarovia.tad.tools.qml.core.internal.QMLLogger;
import com.brarovia.tad.tools.qml.core.internal.indexer.IndexerSnapshot;
import com.brarovia.tad.tools.qml.core.internal.indexer.base.info.ICustomContextPropertyInfo;
import com.brarovia.tad.tools.qml.core.internal.indexer.cpp.descriptor.CPPContextPropertyDescriptor;
import com.brarovia.tad.tools.qml.core.model.IAtomInfo;
import com.brarovia.tad.tools.qml.core.model.IBaseComponentInfo;
import com.brarovia.tad.tools.qml.core.model.ITypeInfo;
import com.brarovia.tad.tools.qml.core.model.ITypeInfoRepository;
import com.brarovia.tad.tools.qml.core.model.TypeInfoRepository;

import java.util.List;

/**
 * The Class CPPContextPropertyInfo.
 */
public final class CPPContextPropertyInfo extends CPPPropertyInfo implements ICustomContextPropertyInfo
{
    /** The using namespaces. */
    private final List<String> usingNamespaces;

    /**
     * Constructor for a CPPContextPropertyInfo.
     *
     * @param propDescr
     *                the prop descr
     * @param type
     *                the type
     * @param usingNamespaces
     *                the using namespaces
     */
    public CPPContextPropertyInfo(CPPContextPropertyDescriptor propDescr, String type, List<String> usingNamespaces)
    {
        // The component is null because a context property belongs to none, and the type string is
        // taken from the type argument.
        super(propDescr, null);
        this.strType = type;
        this.usingNamespaces = usingNamespaces;
    }

    @Override
    public IAtomInfo.Kind getKind()
    {
        return IAtomInfo.Kind.CONTEXT_PROPERTY_INFO;
    }

    @Override
    public synchronized void resolveType(IndexerSnapshot is, TypeInfoRepository.TypeNameResolver resolver)
    {
        // Resolves only while the type is still unresolved, meaning null or the C++ unknown
        // placeholder. A second call on a resolved property throws the error built by QMLLogger.
        if (this.typeInfo == null || this.typeInfo == ITypeInfoRepository.CPP_UNKNOWN)
        {
            this.typeInfo = is.getGlobalModelInfo().getTypeInfoRepository().getType(ITypeInfo.Domain.CPP, strType, resolver);
            if (this.typeInfo.isUnknown())
            {
                // Example: strType "Model" with namespaces "app" and "ui" tries "Model", then
                // "app::Model", then "ui::Model", and stops at the first known type. If all of
                // them fail, typeInfo holds the last unknown result; an empty namespace list keeps
                // the plain lookup's result.
                for (final String namespace : usingNamespaces)
                {
                    final String type = namespace + "::" + strType;
                    this.typeInfo = is.getGlobalModelInfo().getTypeInfoRepository().getType(ITypeInfo.Domain.CPP, type, resolver);
                    if (!this.typeInfo.isUnknown())
                    {
                        break;
                    }
                }
            }
        }
        else
        {
            throw QMLLogger.error("Type is already resolved");
        }
    }

    @Override
    public IBaseComponentInfo getDeclaringComponent()
    {
        return null;
    }

    @Override
    public boolean isSingleton()
    {
        return false;
    }
}
