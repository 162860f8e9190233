package com.brarovia.tad.tools.qml.core.internal.uia.uia1;

import com.brarovia.tad.tools.qml.core.internal.uia.AbstractSelector;
import com.brarovia.tad.tools.qml.core.internal.uia.Kind;

/**
 * File-name suffix naming an orientation, e.g. "landscape" in "bg-landscape.png".
 */
public class OrientationSelector extends AbstractSelector {

    private final String value;

    OrientationSelector(String value) {
        super(Kind.DYNAMIC);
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
        return 5;
    }
}
