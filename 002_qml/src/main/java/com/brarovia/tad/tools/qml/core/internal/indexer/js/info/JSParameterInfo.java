/*
 * Describes a JavaScript function parameter whose type is always the unknown JavaScript type,
 * because the code records no declared parameter types.
 */
package com.brarovia.tad.tools.qml.core.internal.indexer.js.info;

import com.brarovia.tad.tools.qml.core.internal.indexer.IndexerSnapshot;
import com.brarovia.tad.tools.qml.core.internal.model.semantic.ParameterInfo;
import com.brarovia.tad.tools.qml.core.model.IParameterInfo;
import com.brarovia.tad.tools.qml.core.model.ITypeInfoRepository;
import com.brarovia.tad.tools.qml.core.model.TypeInfoRepository;

import java.util.ArrayList;
import java.util.List;

/**
 * The IParameterInfo created from JavaScript code. The type of the parameters
 * is always unknown.
 */
public class JSParameterInfo extends ParameterInfo {

    public JSParameterInfo(String parameterName) {
        // The type name "unknown" and JS_UNKNOWN are set together, so the parameter already has a
        // type before resolveType is called.
        super(parameterName, "unknown");
        this.typeInfo = ITypeInfoRepository.JS_UNKNOWN;
    }

    public void resolveType(IndexerSnapshot is, TypeInfoRepository types,
            TypeInfoRepository.TypeNameResolver resolver) {
        this.typeInfo = ITypeInfoRepository.JS_UNKNOWN;
    }

    /**
     * Builds one parameter per name and keeps the input order; an empty name list gives an empty
     * ArrayList.
     */
    public static List<IParameterInfo> createParameterInfoList(List<String> parameters) {
        List<IParameterInfo> parameterList = new ArrayList<IParameterInfo>();
        for (String param : parameters) {
            parameterList.add(new JSParameterInfo(param));
        }
        return parameterList;
    }
}
