/*
 * A static selector that matches one exact string and ranks it by which of six bucket patterns
 * that string fits, giving priorities 6 through 11, or -1 when none fit.
 */
package com.brarovia.tad.tools.qml.core.internal.uia.uia1;

import com.brarovia.tad.tools.qml.core.internal.uia.AbstractSelector;
import com.brarovia.tad.tools.qml.core.internal.uia.Kind;

public class LayoutBucketSelector extends AbstractSelector {

    private final String value;

    /**
     * The value must be non-null, because isApplicable and getPriority call methods on it.
     */
    LayoutBucketSelector(String value) {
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
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || !(o instanceof LayoutBucketSelector)) return false;

        LayoutBucketSelector that = (LayoutBucketSelector) o;

        if (value != null ? !value.equals(that.value) : that.value != null) return false;

        return true;
    }

    @Override
    public int hashCode() {
        return (value != null ? value.hashCode() : 0);
    }

    @Override
    public int getPriority() {
        // Each regex must match the whole string, and no string fits two of them. For example,
        // "minw600du" fails the first two checks and returns 8, while "minw0du" returns -1 because
        // numbers cannot start with zero.
        if (value.matches("minw[1-9][0-9]*h[1-9][0-9]*du")) {
            return 6;
        }
        if (value.matches("minh[1-9][0-9]*du")) {
            return 7;
        }
        if (value.matches("minw[1-9][0-9]*du")) {
            return 8;
        }
        if (value.matches("mindw[1-9][0-9]*h[1-9][0-9]*du")) {
            return 9;
        }
        if (value.matches("mindh[1-9][0-9]*du")) {
            return 10;
        }
        if (value.matches("mindw[1-9][0-9]*du")) {
            return 11;
        }
        // Any value outside the six patterns, including an empty string, lands here.
        return -1;
    }
}
