/*
 * Static selector for a resolution-bucket folder segment, matched by exact string. Its priority 1
 * lies just above exact device resolution (0) and below pixel density (2).
 */
package com.brarovia.tad.tools.qml.core.internal.uia.uia1;

import com.brarovia.tad.tools.qml.core.internal.uia.Kind;
import com.brarovia.tad.tools.qml.core.internal.uia.ValueSelector;

/**
 * Folder segment naming a resolution bucket in pixels per design unit, e.g. "12ppd".
 */
public class ResolutionBucketSelector extends ValueSelector {

    ResolutionBucketSelector(String value) {
        super(Kind.STATIC, value);
    }

    @Override
    public int getPriority() {
        return 1;
    }
}
