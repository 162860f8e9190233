/*
 * Stand-in for CDT managed build's org.eclipse.cdt.managedbuilder.core.ITool: a tool of a build
 * configuration with the options stored for it in the project's .cproject.
 */
package org.eclipse.cdt.managedbuilder.core;

/**
 * Only getOptions of CDT's ITool is declared.
 */
public interface ITool {

	IOption[] getOptions();
}
