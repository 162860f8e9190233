/*
 * Catch-all static selector that accepts every value; its priority of -1 makes Weight.addSelector
 * skip it, so it never adds to a weight.
 */
package com.brarovia.tad.tools.qml.core.internal.uia;

public class AnyStaticSelector  extends AbstractSelector {

    private static final String ANY_VALUE = "ANY_STATIC";

    public AnyStaticSelector() {
        super(Kind.STATIC);
    }

    @Override
    public boolean isApplicable(String value) {
        return true;
    }

    @Override
    public String getValue() {
        return ANY_VALUE;
    }

    @Override
    public int getPriority() {
        return -1;
    }

}
