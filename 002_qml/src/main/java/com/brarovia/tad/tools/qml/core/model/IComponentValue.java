/*
 * A value that owns exactly one component. It is therefore both a value under a property or array
 * and a component owner.
 */
package com.brarovia.tad.tools.qml.core.model;

/**
 * A value holding one component.
 */
public interface IComponentValue extends IValue, IComponentOwner {

    public IComponent getComponent();

    /**
     * The component info the owner allows for this value.
     */
    public IComponentInfo getAllowedComponentInfo();

    @Override
    public IValueOwner getOwner();
}
