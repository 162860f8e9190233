/*
 * Static selector for a pixel-density folder segment, created only inside its package. Its
 * priority 2 lies between resolution bucket (1) and device kind (4).
 */
package com.brarovia.tad.tools.qml.core.internal.uia.uia1;

import com.brarovia.tad.tools.qml.core.internal.uia.Kind;
import com.brarovia.tad.tools.qml.core.internal.uia.ValueSelector;

/**
 * Folder segment naming a pixel density, e.g. "356ppi".
 */
public class PixelDensitySelector extends ValueSelector {

    PixelDensitySelector(String value) {
        super(Kind.STATIC, value);
    }

    @Override
    public int getPriority() {
        return 2;
    }
}
