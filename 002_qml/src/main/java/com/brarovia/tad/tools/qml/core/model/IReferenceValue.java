/*
 * A value that names an instance ID, giving access to its resolved reference and to the component
 * infos it may point to.
 */
package com.brarovia.tad.tools.qml.core.model;

import java.util.List;

/**
 * A value referring to another component by its instance id.
 */
public interface IReferenceValue extends IValue {

    public List<IComponentInfo> getAllowedComponentInfoList();

    public IReference getReference();
}
