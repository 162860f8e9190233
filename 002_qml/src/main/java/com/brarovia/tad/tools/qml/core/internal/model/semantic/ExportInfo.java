/*
 * Immutable record of one export of a component from a plugin: plugin name, component name, major
 * and minor version, and revision. toString gives a short readable form, dump writes every field
 * in a fixed layout, and isEquivalent compares exports while ignoring the revision. safeEquals
 * supplies the null-tolerant string comparison isEquivalent needs.
 */
package com.brarovia.tad.tools.qml.core.internal.model.semantic;

import com.brarovia.tad.tools.qml.core.internal.qtindexer.StreamDumper;
import com.brarovia.tad.tools.qml.core.internal.qtindexer.model.QtAtomInfo;
import com.brarovia.tad.tools.qml.core.model.IExportInfo;

/**
 * This is the internal implementation for IExportInfo. It is an immutable representation
 * of an export, including its revision.
 */
public final class ExportInfo implements IExportInfo, QtAtomInfo {

    private final String pluginName;
    private final String componentName;
    private final int versionMajor;
    private final int versionMinor;
    private final int revision;

    public ExportInfo(
            final String pluginName_,
            final String componentName_,
            final int versionMajor_,
            final int versionMinor_,
            final int revision_) {

        this.pluginName = pluginName_;
        this.componentName = componentName_;
        this.versionMajor = versionMajor_;
        this.versionMinor = versionMinor_;
        this.revision = revision_;
    }

    public ExportInfo(
            final String pluginName_,
            final String componentName_,
            final int versionMajor_,
            final int vesionMinor_ ) {

        // Exports built without a revision get revision 0.
        this(pluginName_, componentName_, versionMajor_, vesionMinor_, 0);
    }

    /*
     * The name of the plugin library.
     */
    @Override
    public String getPluginName() {
        return pluginName;
    }

    /*
     * The name of the component.
     */
    @Override
    public String getComponentName() {
        return componentName;
    }

    /*
     * Major version number for the component.
     */
    @Override
    public int getVersionMajor() {
        return versionMajor;
    }

    @Override
    public int getVersionMinor() {
        return versionMinor;
    }

    /*
     * A human readable string of the export.
     */
    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder();
        // The plugin prefix and slash appear only when the name is neither null nor empty.
        if (pluginName != null && !pluginName.isEmpty()) {
            sb.append(pluginName);
            sb.append("/");
        }
        sb.append(componentName);
        sb.append(" ");
        sb.append(versionMajor);
        // A minor version of -1 is left out: plugin null, component "Button", major 2, minor -1
        // gives "Button 2"; with minor 1 it gives "Button 2.1".
        if (versionMinor != -1) {
            sb.append(".");
            sb.append(versionMinor);
        }
        return sb.toString();
    }

    @Override
    public int getRevision() {
        return revision;
    }

    @Override
    public boolean isEquivalent(final QtAtomInfo obj) {
        // Any IExportInfo implementation can match, not only ExportInfo; anything else, including
        // null, gives false. Two exports that differ only in revision count as equivalent.
        if( obj instanceof IExportInfo ){
            final IExportInfo eInfo = (IExportInfo) obj;
            return safeEquals(this.pluginName, eInfo.getPluginName())
                    && safeEquals(this.componentName, eInfo.getComponentName())
                    && this.versionMajor == eInfo.getVersionMajor()
                    && this.versionMinor == eInfo.getVersionMinor();
        }
        return false;
    }

    public void dump(final StreamDumper dumper) {
        dumper.indent().print("Export { ");
        // Unlike toString, dump skips the plugin only when it is null, so an empty name prints as
        // plugin: "", and a minor of -1 is printed as is.
        if (this.pluginName != null) {
            dumper.print("plugin: \"").print(this.pluginName).print("\" ");
        }
        dumper.print("component: \"").print(this.componentName).print("\"");
        dumper.print(" major: ").print(this.versionMajor).print(" minor: ").print(this.versionMinor);
        // Each export ends with a carriage return and line feed.
        dumper.print(" revision: ").print(this.revision).print("}\r\n");
    }

    protected static boolean safeEquals(
            final Object obj1,
            final Object obj2) {

        // Two nulls count as equal; one null and one non-null do not; otherwise equals on the
        // first object decides.
        if (null == obj1) {
            return null == obj2 ? true : false;
        }

        return null == obj2 ? false : obj1.equals(obj2);
    }
}
