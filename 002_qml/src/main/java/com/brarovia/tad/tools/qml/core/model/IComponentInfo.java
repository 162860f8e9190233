package com.brarovia.tad.tools.qml.core.model;

import java.util.List;

/**
 * Provides more information about a QML data type.
 * Unless specially noted, all methods of this interface never return null.
 */
public interface IComponentInfo extends IBaseComponentInfo {

    /**
     * Returns <b>true</b> if the component is a custom component.
     *
     * @return <b>true</b> if the component is a custom component.
     */
    public boolean isCustomComponent();

    /**
     * Returns a <code>List</code> containing <code>EnumInfo</code> objects
     * describing the <i>enumerations</i> of this component.
     * Returns an empty List if
     * no enums are declared, never returns null.
     *
     * @return a <code>List</code> with <code>EnumInfo</code> objects.
     */
    public List<? extends IEnumInfo> getEnumInfoList();
}
