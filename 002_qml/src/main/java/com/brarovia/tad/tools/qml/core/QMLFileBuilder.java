/*
 * Incremental project builder that updates a project's QML configuration on each build through
 * QMLConfigUpdater. A full build passes a null delta, and an incremental build passes the resource
 * delta. Static helpers check for the builder's id in a project's build spec and add it there.
 */
package com.brarovia.tad.tools.qml.core;

import com.brarovia.tad.tools.qml.core.internal.QMLConfigUpdater;
import com.brarovia.tad.tools.qml.core.internal.QMLLogger;

import java.util.Map;

import org.eclipse.core.resources.ICommand;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IProjectDescription;
import org.eclipse.core.resources.IResourceDelta;
import org.eclipse.core.resources.IncrementalProjectBuilder;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;

public final class QMLFileBuilder extends IncrementalProjectBuilder {

	@Override
	protected IProject[] build(int kind, Map<String, String> args, IProgressMonitor monitor) throws CoreException {

		// If the platform supplies no delta for a non-full build, the whole configuration is
		// recomputed as in a full build.
		if (kind == FULL_BUILD) {
			fullBuild(monitor);
		} else {
			IResourceDelta delta = getDelta(getProject());
			if (delta == null) {
				fullBuild(monitor);
			} else {
				incrementalBuild(delta, monitor);
			}
		}

		// Returning null means the builder asks for no deltas of other projects on the next run.
		return null;
	}

	/**
	 * Scans the build spec for this builder's id. If the project description cannot be read, the
	 * error is logged and the method reports false.
	 */
	public static boolean isBuildedProject(IProject project) {
		try {

			IProjectDescription descr = project.getDescription();
			ICommand[] cmds = descr.getBuildSpec();

			for (ICommand cmd : cmds) {
				if ("com.brarovia.tad.tools.qml.core.qmlFileBuilder".equals(cmd.getBuilderName())) {
					return true;
				}
			}

			return false;
		} catch (CoreException e) {
			QMLLogger.warning(e);
		}

		return false;
	}

	public static void addBuilderToProject(IProject project) {
		// Closed projects are left unchanged, because their description cannot be edited.
		if (project.isOpen()) {
			try {

				IProjectDescription descr = project.getDescription();
				ICommand[] cmds = descr.getBuildSpec();

				for (ICommand cmd : cmds) {
					// The builder id is never added twice; an existing entry ends the method
					// without any change.
					if ("com.brarovia.tad.tools.qml.core.qmlFileBuilder".equals(cmd.getBuilderName())) {
						return; // nothing to do!
					}
				}

				ICommand newCmd = descr.newCommand();
				newCmd.setBuilderName("com.brarovia.tad.tools.qml.core.qmlFileBuilder");

				ICommand[] newCmds = new ICommand[cmds.length + 1];
				// The old commands are shifted up by one so the new command sits at index 0. This
				// makes it the first builder in the spec's run order.
				System.arraycopy(cmds, 0, newCmds, 1, cmds.length);
				newCmds[0] = newCmd;

				descr.setBuildSpec(newCmds);
				project.setDescription(descr, null);

			} catch (CoreException e) {
				QMLLogger.warning(e);
			}
		}
	}

	public static void removeBuilderFromProject(IProject project) {
		QMLLogger.warning("removeBuilder not implemented");
	}

	private void incrementalBuild(final IResourceDelta delta, IProgressMonitor monitor) {
		updateConfigPri(delta.getResource().getProject(), delta);
	}

	private void fullBuild(IProgressMonitor monitor) {
		updateConfigPri(getProject(), null);
	}

	/**
	 * Shared by both build paths: a null delta stands for the full-build case. Errors from the
	 * updater are logged and never passed on to the build.
	 */
	public static void updateConfigPri(final IProject project, IResourceDelta delta){
		QMLConfigUpdater configUpdater = new QMLConfigUpdater(project, false, false);
		try {
			configUpdater.onResourceChanged(delta);
		} catch (CoreException e) {
			QMLLogger.warning(e);
		}
	}
}
