/*
 * Stand-in for CDT's index manager (org.eclipse.cdt.core.index.IIndexManager, reached through
 * CCorePlugin.getIndexManager()): one ProjectIndex per C project.
 */
package org.eclipse.cdt.internal.standin;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.cdt.core.index.IIndex;
import org.eclipse.cdt.core.model.ICProject;

public final class IndexManager {

	private final Map<String, IIndex> indexes = new HashMap<String, IIndex>();

	public synchronized IIndex getIndex(ICProject project) {
		return indexes.computeIfAbsent(project.getProject().getName(),
				name -> Handles.as(IIndex.class, new ProjectIndex(project.getProject())));
	}
}
