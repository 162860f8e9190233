/*
 * Catch-all dynamic selector that accepts every value; its priority of -1 makes Weight.addSelector
 * skip it, so it never adds to a weight.
 */
package com.brarovia.tad.tools.qml.core.internal.uia;

public class AnyDynamicSelector extends AbstractSelector {

    private static final String ANY_VALUE = "ANY_DYNAMIC";

    public AnyDynamicSelector() {
        super(Kind.DYNAMIC);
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
