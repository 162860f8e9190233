/*
 * A value atom: getKind names its concrete kind, one per value interface, and its owner is a
 * property or an array value.
 */
package com.brarovia.tad.tools.qml.core.model;

/**
 * A value of a property or an element of an array value.
 */
public interface IValue extends IAtom {

    public enum Kind {
        ARRAY, BLOCK, COMPONENT, ENUM, REFERENCE, SIMPLE
    }

    public Kind getKind();

    @Override
    public IValueOwner getOwner();
}
