/*
 * Static folder selector that matches one device-kind segment exactly and is created only inside
 * its package. Its priority 4 lies between pixel density (2) and orientation (5).
 */
package com.brarovia.tad.tools.qml.core.internal.uia.uia1;

import com.brarovia.tad.tools.qml.core.internal.uia.Kind;
import com.brarovia.tad.tools.qml.core.internal.uia.ValueSelector;

/**
 * Folder segment naming a device kind, e.g. "phone".
 */
public class DeviceKindSelector extends ValueSelector {

    DeviceKindSelector(String value) {
        super(Kind.STATIC, value);
    }

    @Override
    public int getPriority() {
        return 4;
    }
}
