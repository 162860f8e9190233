package com.brarovia.tad.tools.qml.core.model;

/**
 * A QML import with version 1.0 gives getVersionMajor 1 and getVersionMinor 0.
 * isFromStaticModelInfo separates static infos from custom ones.
 */
public interface ILibraryInfo {

    /**
     * Returns <code>true</code> if this information is part of the static model
     * information. <code>false</code> if it is known to originate from a
     * custom infos.
     */
    public boolean isFromStaticModelInfo();

    /**
     * Returns the plugin name given over import in QML.
     *
     * @return the plugin name
     */
    public String getPluginName();

    /**
     * Returns the major version given for the import in QML
     *
     * @return the major version
     */
    public int getVersionMajor();

    /**
     * Returns the minor version given for the import in QML
     *
     * @return the minor version
     */
    public int getVersionMinor();
}
