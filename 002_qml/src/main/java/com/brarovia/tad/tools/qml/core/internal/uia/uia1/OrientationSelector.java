/*
 * The only dynamic kind among these selectors; it matches an orientation suffix exactly. Its
 * priority 5 is the highest value among the uia1 selectors.
 */
package com.brarovia.tad.tools.qml.core.internal.uia.uia1;

import com.brarovia.tad.tools.qml.core.internal.uia.Kind;
import com.brarovia.tad.tools.qml.core.internal.uia.ValueSelector;

/**
 * File-name suffix naming an orientation, e.g. "landscape" in "bg-landscape.png".
 */
public class OrientationSelector extends ValueSelector {

    OrientationSelector(String value) {
        super(Kind.DYNAMIC, value);
    }

    @Override
    public int getPriority() {
        return 5;
    }
}
