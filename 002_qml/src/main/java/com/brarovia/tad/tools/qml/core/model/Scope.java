package com.brarovia.tad.tools.qml.core.model;

/**
 * Scope for internal and external model object. In general, there is not strict enforcement about what kinds of types
 * can be scoped to a certain scope. However, the following are true:
 * <ul>
 *     <li>QML types should never be scoped under JAVASCRIPT</li>
 *     <li>JavaScript types should never be scoped under QML</li>
 * </ul>
 * <p>
 * Any blending of these types should be done on a case by case basis during resolution.
 */
public enum Scope {
    /**
     * QML language elements are grouped under this Scope
     */
    QML,

    /**
     * Javascript language elements are grouped under this Scope
     */
    JAVASCRIPT,
}
