/*
 * Bundle activator that publishes itself through getDefault only between a completed super.start
 * and the start of stop.
 */
package com.brarovia.tad.tools.qml.core.internal;

import com.brarovia.tad.tools.qml.internal.QMLPlugin;

import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.PlatformUI;
import org.osgi.framework.BundleContext;

/**
 * The activator of the QML core bundle (its Bundle-Activator): {@link QMLPlugin} keeps the bundle
 * context and log, this adds the shared instance and the workbench for the UI side.
 */
public class QMLCorePlugin extends QMLPlugin {

    private static volatile QMLCorePlugin plugin;

    /**
     * The started activator, or null before start and after stop.
     */
    public static QMLCorePlugin getDefault() {
        return plugin;
    }

    public IWorkbench getWorkbench() {
        return PlatformUI.getWorkbench();
    }

    @Override
    public void start(BundleContext context) throws Exception {
        super.start(context);
        // Set after super.start, so getDefault never returns an instance whose base start has not
        // finished.
        plugin = this;
    }

    @Override
    public void stop(BundleContext context) throws Exception {
        // Cleared before super.stop, so callers see null rather than a stopping instance.
        plugin = null;
        super.stop(context);
    }
}
