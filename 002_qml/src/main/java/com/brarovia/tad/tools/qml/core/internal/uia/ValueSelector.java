/*
 * Selector whose value is fixed at construction and matches a candidate only by exact,
 * case-sensitive string equality.
 */
package com.brarovia.tad.tools.qml.core.internal.uia;

/**
 * A selector that applies to exactly its own value: a folder or file-name segment as written.
 */
public abstract class ValueSelector extends AbstractSelector {

    private final String value;

    protected ValueSelector(Kind kind, String value) {
        super(kind);
        this.value = value;
    }

    @Override
    public boolean isApplicable(String candidate) {
        // Throws NullPointerException when built with a null value; a null candidate simply gives
        // false.
        return value.equals(candidate);
    }

    @Override
    public String getValue() {
        return value;
    }
}
