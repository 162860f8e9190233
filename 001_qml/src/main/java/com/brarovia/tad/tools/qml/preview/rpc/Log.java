/*
 * Hands out one java.util.logging Logger, named after this class and created on first request.
 */
package com.brarovia.tad.tools.qml.preview.rpc;

import java.util.logging.Logger;

public class Log {

	private static Logger logger;


	public static Logger getLogger() {
		if (logger == null)
			logger =  Logger.getLogger(Log.class.getName());
		return logger;
	}
}
