/*
 * Looks up components by instance ID. The declared map lists every component for each ID, so
 * duplicate IDs show up, and the resolver flag is the one tied to these answers.
 */
package com.brarovia.tad.tools.qml.core.model;

import java.util.List;
import java.util.Map;

/**
 * Resolves instance ids of the model to components.
 */
public interface IIDResolver {

    public IFlag getResolverFlag();

    public Map<String, List<? extends IComponent>> getDeclaredInstanceIDMap();

    public IComponent getReferencedComponentForInstanceID(String referenceID);

    public List<String> getReferenceIDListForExactlyOneComponentDerivedFrom(List<IComponentInfo> baseComponentInfoList);
}
