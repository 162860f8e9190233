package com.brarovia.tad.tools.qml.core.model;

/**
 * An atom that can hold values: a property or an array value.
 */
public interface IValueOwner extends IAtom {
}
