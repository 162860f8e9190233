package com.brarovia.tad.tools.qml.core.model;

/**
 * An atom that can hold a component: the model (root component) or a component value.
 */
public interface IComponentOwner extends IAtom {
}
