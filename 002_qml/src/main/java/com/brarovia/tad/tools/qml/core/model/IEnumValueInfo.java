package com.brarovia.tad.tools.qml.core.model;

/**
 * Provides information about values of QML Enums.
 *
 */
public interface IEnumValueInfo extends IAtomInfo {

    /**
     * Returns the enum info to which this value belongs.
     */
    public IEnumInfo getEnumInfo();

    /**
     * Returns the value of this enum.
     */
    public String getEnumValue();
}
