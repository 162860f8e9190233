/*
 * Single-method callback, so a monitor can be written as a lambda taking the change delta.
 */
package com.brarovia.tad.tools.qml.sim;

import org.eclipse.core.resources.IResourceDelta;

/**
 * Receives the workspace's POST_CHANGE deltas once registered with
 * {@link Activator#addResourceMonitor(ResourceMonitor)}.
 */
public interface ResourceMonitor {

	void resourceChanged(IResourceDelta delta);
}
