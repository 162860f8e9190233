/*
 * Pairs the enum's info with the info of the chosen value.
 */
package com.brarovia.tad.tools.qml.core.model;

/**
 * A value naming one value of an enum.
 */
public interface IEnumValue extends IValue {

    public IEnumInfo getEnumInfo();

    public IEnumValueInfo getEnumValue();
}
