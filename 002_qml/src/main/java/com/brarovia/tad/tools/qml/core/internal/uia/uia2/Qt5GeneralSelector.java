/*
 * Static fallback selector for a "+name" folder, compared with the "+" included. Its priority 0 is
 * the lowest value among the Qt5 selectors.
 */
package com.brarovia.tad.tools.qml.core.internal.uia.uia2;

import com.brarovia.tad.tools.qml.core.internal.uia.Kind;
import com.brarovia.tad.tools.qml.core.internal.uia.ValueSelector;

/**
 * Any other "+name" folder; the value keeps the leading "+".
 */
public class Qt5GeneralSelector extends ValueSelector {

    Qt5GeneralSelector(String value) {
        super(Kind.STATIC, value);
    }

    @Override
    public int getPriority() {
        return 0;
    }
}
