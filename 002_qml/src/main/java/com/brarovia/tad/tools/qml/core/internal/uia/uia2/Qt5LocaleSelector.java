/*
 * Static selector for a locale folder, compared with its "+" prefix. Its priority 1 lies between
 * the general selector (0) and the platform selector (2).
 */
package com.brarovia.tad.tools.qml.core.internal.uia.uia2;

import com.brarovia.tad.tools.qml.core.internal.uia.Kind;
import com.brarovia.tad.tools.qml.core.internal.uia.ValueSelector;

/**
 * A "+language_COUNTRY" folder, e.g. "+en_GB"; the value keeps the leading "+".
 */
public class Qt5LocaleSelector extends ValueSelector {

    Qt5LocaleSelector(String value) {
        super(Kind.STATIC, value);
    }

    @Override
    public int getPriority() {
        return 1;
    }
}
