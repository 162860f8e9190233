package com.brarovia.tad.tools.qml.core.model;

import java.util.List;
import java.util.Set;

/**
 * Interface modeling the raw data used to derive a IModelInfo.
 * This data is build from CPP modules etc.
 */
public interface IGlobalModelInfo {
    /**
     * Returns a Set with ILibraryInfo instances.
     */

    public Set<ILibraryInfo> getLibraryInfoSet();

    /**
     * Returns a List of IComponentInfo instances.
     */
    public List<? extends IComponentInfo> getComponentInfoList();

    /**
     * Returns a List of IEnumInfo instances.
     */
    public List<? extends IEnumInfo> getEnumInfoList();

    /**
     * @param the
     *            enumID for which infos are needed
     * @return enum info if exist otherwise null
     */
    public IEnumInfo getEnumInfoOrNullForEnumID(String enumID);

    /**
     * @param ComponentID
     *            for which infos are needed
     * @return Component info if exist otherwise null
     */
    public IComponentInfo getComponentInfoOrNullForComponentID(String componentID);

    /**
     * Returns the IComponentInfo for the base class all Qt components
     * derive from.
     */
    public IComponentInfo getQObjectComponentInfo();

    /**
     * Returns the base component for the aliased anonymous type.
     *
     * @param ComponentID
     *            for which infos are needed
     */
    public IBaseComponentInfo getAliasedAnonymousComponentInfoOrNullForComponentID(String componentID);
}
