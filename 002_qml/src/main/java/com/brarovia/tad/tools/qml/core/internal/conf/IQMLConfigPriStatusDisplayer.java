package com.brarovia.tad.tools.qml.core.internal.conf;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;

/**
 * Decides whether an existing config file may be overwritten.
 */
public interface IQMLConfigPriStatusDisplayer {

	/**
	 * Asks whether to overwrite the existing config file or not.
	 * @param configFile config file of the project
	 * @param project current project
	 * @return true if the file should be overwritten, false otherwise
	 */
	public boolean shouldOverWriteConfig(IFile configFile, IProject project);

}
