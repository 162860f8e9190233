/*
 * Stand-in for CDT's org.eclipse.cdt.core.CCorePlugin (it replaces the cut-down class of the CDT
 * core jar): the jar's logging members, which its parser calls, as the jar has them (to slf4j), and
 * getIndexManager(), which the jar lacks, serving the stand-in index of a project.
 */
package org.eclipse.cdt.core;

import org.eclipse.cdt.core.index.IIndexManager;
import org.eclipse.cdt.core.model.CModelException;
import org.eclipse.cdt.internal.standin.Handles;
import org.eclipse.cdt.internal.standin.IndexManager;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.osgi.framework.Version;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CCorePlugin {

	public static final String PLUGIN_ID = "org.eclipse.cdt.core";

	private static final Logger logger = LoggerFactory.getLogger(CCorePlugin.class);
	private static final IIndexManager INDEX_MANAGER = Handles.as(IIndexManager.class, new IndexManager());

	public static IIndexManager getIndexManager() {
		return INDEX_MANAGER;
	}

	public static Version getCDTFeatureVersion() {
		return null;
	}

	public static IStatus createStatus(String msg) {
		return createStatus(msg, null);
	}

	public static IStatus createStatus(String msg, Throwable e) {
		return new Status(IStatus.ERROR, PLUGIN_ID, msg, e);
	}

	public static void log(String e) {
		log(createStatus(e));
	}

	public static void log(int severity, String msg) {
		log(new Status(severity, PLUGIN_ID, msg));
	}

	public static void logStackTrace(int severity, String msg) {
		log(new Status(severity, PLUGIN_ID, msg, new Exception()));
	}

	public static void log(String message, Throwable e) {
		Throwable nested = e instanceof CModelException ? ((CModelException) e).getException() : null;
		log(createStatus(message, nested != null ? nested : e));
	}

	public static void log(Throwable e) {
		if (e instanceof CoreException) {
			IStatus status = ((CoreException) e).getStatus();
			if (status.getException() != null) {
				log(status);
			} else {
				log(createStatus("Error", e));
			}
		} else {
			log(e.getMessage() == null ? "Error" : "Error: " + e.getMessage(), e);
		}
	}

	public static void log(IStatus status) {
		// Every status, of any severity, goes only to slf4j at debug level in this stub, unlike
		// CDT, whose log(IStatus) writes to the plug-in's Eclipse log.
		logger.debug(status.getMessage(), status.getException());
	}
}
