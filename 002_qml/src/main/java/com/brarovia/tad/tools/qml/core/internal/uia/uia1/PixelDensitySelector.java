package com.brarovia.tad.tools.qml.core.internal.uia.uia1;

import com.brarovia.tad.tools.qml.core.internal.uia.AbstractSelector;
import com.brarovia.tad.tools.qml.core.internal.uia.Kind;

/**
 * Folder segment naming a pixel density, e.g. "356ppi".
 */
public class PixelDensitySelector extends AbstractSelector {

    private final String value;

    PixelDensitySelector(String value) {
        super(Kind.STATIC);
        this.value = value;
    }

    @Override
    public boolean isApplicable(String candidate) {
        return value.equals(candidate);
    }

    @Override
    public String getValue() {
        return value;
    }

    @Override
    public int getPriority() {
        return 2;
    }
}
