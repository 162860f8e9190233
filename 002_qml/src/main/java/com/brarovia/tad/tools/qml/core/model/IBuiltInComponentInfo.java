/*
 * A marker type that adds no members to the component info contract.
 */
package com.brarovia.tad.tools.qml.core.model;

public interface IBuiltInComponentInfo extends IComponentInfo {
}
