/*
 * Static entry point for the QML tools: it hands out the shared file indexer manager and
 * preference manager singletons, and no instance of it can be created.
 */
package com.brarovia.tad.tools.qml;

import com.brarovia.tad.tools.qml.core.QMLPreferenceManager;
import com.brarovia.tad.tools.qml.core.internal.indexer.FileIndexerManager;
import com.brarovia.tad.tools.qml.core.model.IFileIndexerManager;

public final class QMLAPI {
	
	private QMLAPI() {
	}
	
	public static IFileIndexerManager getFileIndexerManager() {
		return FileIndexerManager.INSTANCE;
	}

	public static QMLPreferenceManager getQMLPreferenceManager() {
		return QMLPreferenceManager.getInstance();
	}
}
