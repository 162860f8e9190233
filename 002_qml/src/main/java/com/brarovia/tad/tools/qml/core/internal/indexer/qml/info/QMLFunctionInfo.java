/*
 * Represents one function parsed from a QML component as an invokable: the descriptor's name
 * serves as both ID and name, parameters are built from the parameter names, and the return type
 * starts as QML_UNKNOWN. The owning component's member resolution later calls resolveTypes to fill
 * in parameter types.
 */
package com.brarovia.tad.tools.qml.core.internal.indexer.qml.info;

import com.brarovia.tad.tools.qml.core.internal.indexer.qml.descriptor.QMLFunctionDescriptor;
import com.brarovia.tad.tools.qml.core.internal.model.AbstractInvokableInfo;
import com.brarovia.tad.tools.qml.core.internal.model.ICustomInvokableInfo;
import com.brarovia.tad.tools.qml.core.model.IBaseComponentInfo;
import com.brarovia.tad.tools.qml.core.model.IDisplayDesc;
import com.brarovia.tad.tools.qml.core.model.ITypeInfo;
import com.brarovia.tad.tools.qml.core.model.ITypeInfoRepository;
import com.brarovia.tad.tools.qml.core.model.TypeInfoRepository;

public final class QMLFunctionInfo extends AbstractInvokableInfo implements ICustomInvokableInfo {

    public QMLFunctionInfo(final QMLFunctionDescriptor descr, final IBaseComponentInfo compInfo, final IDisplayDesc displayDesc) {
        super(descr.getName(), descr.getName(),
                displayDesc, null, createTypedQMLParameterList(descr.getParameterNames()), false, ITypeInfoRepository.QML_UNKNOWN);
        setComponentInfo(compInfo);
        this.location = descr.getLink();
    }

    public void resolveTypes(final TypeInfoRepository types, final TypeInfoRepository.TypeNameResolver resolver) {
        // Only parameter types are resolved, in the QML domain; the return type is changed only
        // through setReturnTypeInfo.
        resolveParameterTypes(types, resolver, ITypeInfo.Domain.QML);
    }

    @Override
    public void setReturnTypeInfo(ITypeInfo ti) {
        super.setRetTypeInfo(ti);
    }
}
