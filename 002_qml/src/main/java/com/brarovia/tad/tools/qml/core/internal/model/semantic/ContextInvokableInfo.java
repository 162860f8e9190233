/*
 * Copies the identity, display data, parameters, varargs flag and return type of an existing
 * invokable info into a new info that reports itself as a context invokable.
 */
package com.brarovia.tad.tools.qml.core.internal.model.semantic;

import com.brarovia.tad.tools.qml.core.internal.model.AbstractInvokableInfo;
import com.brarovia.tad.tools.qml.core.model.IAtomInfo;
import com.brarovia.tad.tools.qml.core.model.IInvokableInfo;

public class ContextInvokableInfo extends AbstractInvokableInfo {
    /**
     * All values are read from the given info once, at construction.
     */
    ContextInvokableInfo(final IInvokableInfo invkInfo) {
        super(invkInfo.getID(), invkInfo.getQMLName(), invkInfo.getDisplayDesc(), invkInfo
                .getDeprecatedDescription(), invkInfo.getParameterInfoList(), invkInfo.hasVarArgs(), invkInfo
                .getReturnTypeInfo());
    }

    @Override
    public IAtomInfo.Kind getKind() {
        return IAtomInfo.Kind.CONTEXT_INVOKABLE_INFO;
    }

}
