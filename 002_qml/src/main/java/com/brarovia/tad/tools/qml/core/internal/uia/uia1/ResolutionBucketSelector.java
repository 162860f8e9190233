package com.brarovia.tad.tools.qml.core.internal.uia.uia1;

import com.brarovia.tad.tools.qml.core.internal.uia.AbstractSelector;
import com.brarovia.tad.tools.qml.core.internal.uia.Kind;

/**
 * Folder segment naming a resolution bucket in pixels per design unit, e.g. "12ppd".
 */
public class ResolutionBucketSelector extends AbstractSelector {

    private final String value;

    ResolutionBucketSelector(String value) {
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
        return 1;
    }
}
