package com.brarovia.tad.tools.qml.core.internal.uia.uia2;

import com.brarovia.tad.tools.qml.core.internal.uia.AbstractSelector;
import com.brarovia.tad.tools.qml.core.internal.uia.Kind;

/**
 * Any other "+name" folder; the value keeps the leading "+".
 */
public class Qt5GeneralSelector extends AbstractSelector {

    private final String value;

    Qt5GeneralSelector(String value) {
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
