/*
 * Describes one export of a component: its plugin, name, major.minor version and revision.
 */
package com.brarovia.tad.tools.qml.core.model;

public interface IExportInfo {
    public String getPluginName();

    public String getComponentName();

    public int getVersionMajor();

    public int getVersionMinor();

    public int getRevision();
}
