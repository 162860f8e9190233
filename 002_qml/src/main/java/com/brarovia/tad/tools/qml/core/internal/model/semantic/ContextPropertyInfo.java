/*
 * Describes a context property from its QML name, display data, deprecation text and type, with
 * fixed settings supplied to the shared base.
 */
package com.brarovia.tad.tools.qml.core.internal.model.semantic;

import com.brarovia.tad.tools.qml.core.internal.model.AbstractPropertyInfo;
import com.brarovia.tad.tools.qml.core.model.IAtomInfo;
import com.brarovia.tad.tools.qml.core.model.IContextPropertyInfo;
import com.brarovia.tad.tools.qml.core.model.IDisplayDesc;
import com.brarovia.tad.tools.qml.core.model.IPropertyInfo;
import com.brarovia.tad.tools.qml.core.model.ITypeInfo;

public final class ContextPropertyInfo extends AbstractPropertyInfo implements IContextPropertyInfo {

    public ContextPropertyInfo(final String qmlName, final IDisplayDesc displayDesc,
            final String deprecated, final ITypeInfo typeInfo) {
        // The QML name is passed as both the first and the fourth argument, and every context
        // property is created as INIT_ONLY with the same fixed flags.
        super(qmlName, displayDesc, deprecated, qmlName, typeInfo, true, IPropertyInfo.Writable.INIT_ONLY, true, null);
    }

    @Override
    public final IAtomInfo.Kind getKind() {
        return IAtomInfo.Kind.CONTEXT_PROPERTY_INFO;
    }

    /**
     * Always false, whatever arguments the constructor received.
     */
    @Override
    public boolean isSingleton() {
        return false;
    }

}
