/*
 * Stand-in for CDT managed build's org.eclipse.cdt.managedbuilder.core.IOption: an option of a
 * tool as stored in the project's .cproject. The value type constants are CDT's values.
 */
package org.eclipse.cdt.managedbuilder.core;

/**
 * Declares only three of CDT's value type constants and four of its methods.
 */
public interface IOption {

	int INCLUDE_PATH = 4;
	int LIBRARIES = 6;
	int LIBRARY_PATHS = 9;

	/** Throws when the option has no value type CDT knows. */
	int getValueType() throws BuildException;

	/** These throw when the option is of another value type. */
	String[] getIncludePaths() throws BuildException;

	String[] getLibraries() throws BuildException;

	String[] getLibraryPaths() throws BuildException;
}
