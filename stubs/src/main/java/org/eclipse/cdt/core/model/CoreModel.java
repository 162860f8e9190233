/*
 * Stand-in for CDT's org.eclipse.cdt.core.model.CoreModel, whose model needs a running CDT (it
 * replaces the class of the CDT core jar). C projects, C/C++ translation units and project
 * descriptions come from the workspace and the project's .cproject; an AST comes from the real CDT
 * parser (see TranslationUnit). Only the members the plug-ins call.
 */
package org.eclipse.cdt.core.model;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.cdt.core.settings.model.ICConfigurationDescription;
import org.eclipse.cdt.core.settings.model.ICProjectDescription;
import org.eclipse.cdt.core.settings.model.ICSourceEntry;
import org.eclipse.cdt.internal.core.model.SourceEntry;
import org.eclipse.cdt.internal.standin.CProjectSettings;
import org.eclipse.cdt.internal.standin.Handles;
import org.eclipse.cdt.internal.standin.TranslationUnit;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.IPath;

public class CoreModel {

	private static final CoreModel DEFAULT = new CoreModel();

	private CoreModel() {
	}

	public static CoreModel getDefault() {
		return DEFAULT;
	}

	/** A C project handle for any project, as CDT gives one. */
	public ICProject create(IProject project) {
		// Only getProject, equals, hashCode and toString are served on this handle. Any other
		// ICProject call throws UnsupportedOperationException, whereas CDT's ICProject implements
		// the whole interface.
		return project == null ? null : Handles.as(ICProject.class, new CProject(project));
	}

	/** A translation unit for a C/C++ file, else null. */
	public ICElement create(IFile file) {
		return file != null && TranslationUnit.isTranslationUnit(file)
				? Handles.as(ITranslationUnit.class, new TranslationUnit(file)) : null;
	}

	public ICModel getCModel() {
		// Only getCProject is served on this ICModel. Other calls, such as getCProjects, throw
		// UnsupportedOperationException, unlike CDT's model.
		return Handles.as(ICModel.class, new CModel());
	}

	/** The configurations of the project's .cproject; null for a project without one. */
	public ICProjectDescription getProjectDescription(IProject project) {
		// The .cproject is parsed again on each call. The description serves only
		// getConfigurations, so getActiveConfiguration and its other members throw
		// UnsupportedOperationException, unlike CDT's description.
		CProjectSettings settings = CProjectSettings.read(project);
		return settings == null ? null : Handles.as(ICProjectDescription.class, new ProjectDescription(settings));
	}

	/**
	 * The source entries of the active configuration, with workspace paths ("/project/src"). CDT
	 * also gives include, macro and output entries here; the plug-ins read only source entries.
	 */
	public static IPathEntry[] getRawPathEntries(ICProject cproject) throws CModelException {
		IProject project = cproject.getProject();
		CProjectSettings settings = CProjectSettings.read(project);
		List<IPathEntry> result = new ArrayList<IPathEntry>();
		if (settings != null && settings.getActiveConfiguration() != null) {
			for (ICSourceEntry entry : settings.getActiveConfiguration().getSourceEntries()) {
				IPath path = project.getFullPath().append(entry.getFullPath());
				result.add(new SourceEntry(path, entry.getExclusionPatterns()));
			}
		}
		return result.toArray(new IPathEntry[result.size()]);
	}

	private static final class CProject {
		private final IProject project;

		CProject(IProject project) {
			this.project = project;
		}

		public IProject getProject() {
			return project;
		}

		@Override
		public boolean equals(Object obj) {
			return obj instanceof CProject && ((CProject) obj).project.equals(project);
		}

		@Override
		public int hashCode() {
			return project.hashCode();
		}

		@Override
		public String toString() {
			return project.getName();
		}
	}

	private static final class CModel {
		public ICProject getCProject(String name) {
			return getDefault().create(ResourcesPlugin.getWorkspace().getRoot().getProject(name));
		}
	}

	private static final class ProjectDescription {
		private final CProjectSettings settings;

		ProjectDescription(CProjectSettings settings) {
			this.settings = settings;
		}

		public ICConfigurationDescription[] getConfigurations() {
			List<ICConfigurationDescription> result = new ArrayList<ICConfigurationDescription>();
			for (CProjectSettings.Configuration c : settings.getConfigurations()) {
				result.add(Handles.as(ICConfigurationDescription.class, c));
			}
			return result.toArray(new ICConfigurationDescription[result.size()]);
		}
	}
}
