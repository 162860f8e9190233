/*
 * Static selector for a platform folder, compared with its "+" prefix. Its priority 2 is the
 * highest value among the Qt5 selectors.
 */
package com.brarovia.tad.tools.qml.core.internal.uia.uia2;

import com.brarovia.tad.tools.qml.core.internal.uia.Kind;
import com.brarovia.tad.tools.qml.core.internal.uia.ValueSelector;

/**
 * A "+platform" folder, e.g. "+android"; the value keeps the leading "+".
 */
public class Qt5PlatformSelector extends ValueSelector {

    Qt5PlatformSelector(String value) {
        super(Kind.STATIC, value);
    }

    @Override
    public int getPriority() {
        return 2;
    }
}
