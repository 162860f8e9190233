package com.brarovia.tad.tools.qml.internal;

import com.brarovia.tad.tools.qml.core.internal.indexer.FileIndexerManager;

import org.eclipse.core.runtime.ILog;
import org.eclipse.core.runtime.Platform;
import org.osgi.framework.BundleActivator;
import org.osgi.framework.BundleContext;

public class QMLPlugin implements BundleActivator {

    /**
     * Volatile so that values assigned in start and stop are seen by other threads without
     * locking.
     */
    private static volatile BundleContext CONTEXT;

    private static volatile ILog LOG;

    /**
     * Returns this plugin's bundle context.
     * 
     * @return This plugin's bundle context.
     */
    public static BundleContext getContext() {
        // Null before start and after stop.
        return CONTEXT;
    }

    /**
     * Returns the log for this plugin.
     * 
     * @return The log for this plugin.
     */
    public static ILog getLog() {
        return LOG;
    }

    /* (non-Javadoc)
     * @see org.osgi.framework.BundleActivator#start(org.osgi.framework.BundleContext)
     */
    @Override
    public void start(BundleContext context) throws Exception {
        CONTEXT = context;
        LOG = Platform.getLog(context.getBundle());
        FileIndexerManager.INSTANCE.start();
    }

    /* (non-Javadoc)
     * @see org.osgi.framework.BundleActivator#stop(org.osgi.framework.BundleContext)
     */
    @Override
    public void stop(BundleContext context) throws Exception {
        FileIndexerManager.INSTANCE.stop();
        // Cleared so that a stopped bundle's context and log are not used afterwards.
        LOG = null;
        CONTEXT = null;
    }
}
