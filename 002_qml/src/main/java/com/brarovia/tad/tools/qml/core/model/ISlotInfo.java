package com.brarovia.tad.tools.qml.core.model;

/**
 * A slot of a component.
 */
public interface ISlotInfo extends IInvokableInfo {
}
