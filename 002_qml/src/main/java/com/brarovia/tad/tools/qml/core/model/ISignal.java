/*
 * Signal atom whose getOwner is narrowed to return its component.
 */
package com.brarovia.tad.tools.qml.core.model;

/**
 * A signal of a component; connected while the component declares a handler for it.
 */
public interface ISignal extends IAtom {

    public ISignalInfo getSignalInfo();

    @Override
    public IComponent getOwner();
}
