/*
 * A reference resolved by instance ID. The allowed infos filter the matches in
 * getAllComponentList, while the variant that includes incompatible components also returns those
 * whose info is not allowed.
 */
package com.brarovia.tad.tools.qml.core.model;

import java.util.List;

/**
 * A reference to components by instance id.
 */
public interface IReference {

    public IFlag getReferenceFlag();

    public String getReferenceID();

    public List<IComponentInfo> getAllowedComponentInfoList();

    /**
     * The single allowed component with the id, or null for none or several.
     */
    public IComponent getSingleComponentOnly();

    public List<? extends IComponent> getAllComponentList();

    public List<? extends IComponent> getAllComponentListIncludingIncompatible();
}
