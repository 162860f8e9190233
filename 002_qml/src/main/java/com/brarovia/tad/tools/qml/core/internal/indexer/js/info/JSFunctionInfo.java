/*
 * Adapts a JavaScript function descriptor into an invokable entry of a JavaScript component. Its
 * name, parameter list and declaration link come from the descriptor. Every type involved remains
 * the unknown JavaScript type, both before and after resolveTypes.
 */
package com.brarovia.tad.tools.qml.core.internal.indexer.js.info;

import com.brarovia.tad.tools.qml.core.internal.indexer.IndexerSnapshot;
import com.brarovia.tad.tools.qml.core.internal.indexer.js.descriptor.JSFunctionDescriptor;
import com.brarovia.tad.tools.qml.core.internal.model.AbstractInvokableInfo;
import com.brarovia.tad.tools.qml.core.model.IBaseComponentInfo;
import com.brarovia.tad.tools.qml.core.model.IComponentInfo;
import com.brarovia.tad.tools.qml.core.model.IDisplayDesc;
import com.brarovia.tad.tools.qml.core.model.IParameterInfo;
import com.brarovia.tad.tools.qml.core.model.ITypeInfoRepository;
import com.brarovia.tad.tools.qml.core.model.TypeInfoRepository;

/**
 * The IInvokableInfo created from JS functions
 */
class JSFunctionInfo extends AbstractInvokableInfo {

    JSFunctionInfo(JSFunctionDescriptor descr, IComponentInfo compInfo, IDisplayDesc displayDesc,
            IBaseComponentInfo baseComp) {
        // The descriptor name is passed for both name arguments, and the return type starts as
        // JS_UNKNOWN.
        super(descr.getName(), descr.getName(), displayDesc, null,
                JSParameterInfo.createParameterInfoList(descr.getParameterNames()), false,
                ITypeInfoRepository.JS_UNKNOWN);
        setComponentInfo(compInfo);
        // The link points to the function's offset and length in its file, so navigation lands on
        // the function itself.
        this.location = descr.getLink();
        this.baseComp = baseComp;
    }

    void resolveTypes(IndexerSnapshot is, TypeInfoRepository types,
            TypeInfoRepository.TypeNameResolver resolver) {
        // Resets the return type to JS_UNKNOWN and resolves each JSParameterInfo parameter;
        // parameters of any other kind are left as they are.
        setRetTypeInfo(ITypeInfoRepository.JS_UNKNOWN);
        for (IParameterInfo pInfo : this.parameterInfoList) {
            if (pInfo instanceof JSParameterInfo) {
                ((JSParameterInfo) pInfo).resolveType(is, types, resolver);
            }
        }
    }
}
