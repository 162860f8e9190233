/*
 * A literal value atom. getSimpleValueKind tells the caller how to read the object from
 * getSimpleValue, which may be null.
 */
package com.brarovia.tad.tools.qml.core.model;

/**
 * A literal value (number, string, bool, color, ...).
 */
public interface ISimpleValue extends IValue {

    public SimpleValueKind getSimpleValueKind();

    /**
     * The holder object of the literal, as produced for its kind, or null when it cannot be read.
     */
    public Object getSimpleValue();
}
