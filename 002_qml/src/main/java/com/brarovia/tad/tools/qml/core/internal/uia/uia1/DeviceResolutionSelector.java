package com.brarovia.tad.tools.qml.core.internal.uia.uia1;

import com.brarovia.tad.tools.qml.core.internal.uia.AbstractSelector;
import com.brarovia.tad.tools.qml.core.internal.uia.Kind;

/**
 * Folder segment naming an exact device resolution, e.g. "720x1280".
 */
public class DeviceResolutionSelector extends AbstractSelector {

    private final String value;

    DeviceResolutionSelector(String value) {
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
        return 0;
    }
}
