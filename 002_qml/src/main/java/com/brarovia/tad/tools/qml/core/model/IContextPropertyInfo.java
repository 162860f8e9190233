package com.brarovia.tad.tools.qml.core.model;

/**
 * Represents properties that are either provided globally
 * in QML context (like parent) or used by some special
 * behavior of components (like e.g. item views).
 *
 * Unless specially noted, all methods of this interface never return null.
 */
public interface IContextPropertyInfo extends IPropertyInfo {
    /**
     * Applies to a single context property, unlike IBaseComponentInfo.isSingleton, which applies
     * to a component.
     */
    public boolean isSingleton();
}
