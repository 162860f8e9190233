/*
 * Stand-in for CDT managed build's org.eclipse.cdt.managedbuilder.core.IConfiguration: a managed
 * build configuration of the project's .cproject, its tools and source entries.
 */
package org.eclipse.cdt.managedbuilder.core;

import org.eclipse.cdt.core.settings.model.ICSourceEntry;

/**
 * Declares only two of the many members of CDT's IConfiguration.
 */
public interface IConfiguration {

	ITool[] getTools();

	/** Project-relative source folders with their exclusions. */
	ICSourceEntry[] getSourceEntries();
}
