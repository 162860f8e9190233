/*
 * Static selector for an exact resolution segment, created only inside its package. Its priority 0
 * is the lowest value among the uia1 selectors.
 */
package com.brarovia.tad.tools.qml.core.internal.uia.uia1;

import com.brarovia.tad.tools.qml.core.internal.uia.Kind;
import com.brarovia.tad.tools.qml.core.internal.uia.ValueSelector;

/**
 * Folder segment naming an exact device resolution, e.g. "720x1280".
 */
public class DeviceResolutionSelector extends ValueSelector {

    DeviceResolutionSelector(String value) {
        super(Kind.STATIC, value);
    }

    @Override
    public int getPriority() {
        return 0;
    }
}
