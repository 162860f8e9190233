/*
 * Project nature that marks a project as a QML project. Adding the nature also adds the Qt nature.
 * When the platform configures it, the QML builder is installed and a background job creates the
 * project's file indexer. isQMLProject also detects projects that lack the nature but have an
 * application descriptor and a .pro file containing a marker word. For such projects it schedules
 * a job that adds the nature and starts indexing.
 */
package com.brarovia.tad.tools.qml.core;

import com.brarovia.tad.tools.qml.QMLAPI;
import com.brarovia.tad.tools.qml.core.internal.QMLLogger;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

import org.eclipse.cdt.qt.core.QtNature;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IProjectDescription;
import org.eclipse.core.resources.IProjectNature;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;

public final class QMLNature implements IProjectNature {

	/**
	 * Assigned by the platform through setProject before configure or deconfigure run.
	 */
	private IProject project;

	@Override
	public void configure() throws CoreException {

		// The builder is installed synchronously. Indexing runs later in a job, so configure
		// returns without waiting for it.
		QMLFileBuilder.addBuilderToProject(project);
		
		final Job job = new Job("QML file indexing") {
			protected IStatus run(IProgressMonitor monitor) {
				QMLAPI.getFileIndexerManager().getProjectIndexer(project);
				return Status.OK_STATUS;
			}
		};
		
		job.schedule();
	}

	@Override
	public void deconfigure() throws CoreException {
		QMLFileBuilder.removeBuilderFromProject(project);
	}

	/**
	 * @return the project
	 */
	public IProject getProject() {
		return project;
	}

	/**
	 * @param project
	 *            the project to set
	 */
	public void setProject(IProject project) {
		this.project = project;
	}

	public static void addNature(IProject project, IProgressMonitor progress) throws CoreException {
		if (project.isOpen()) {
			if (progress == null) {
				progress = new NullProgressMonitor();
			}

			// The Qt nature is added first and on every call, even when the QML nature is already
			// present.
			QtNature.addNature(project, progress);

			if (project.hasNature("com.brarovia.tad.tools.qml.core.qmlNature")) {
				return;
			}
			final IProjectDescription desc = project.getDescription();
			final String[] oldIds = desc.getNatureIds();
			final String[] newIds = new String[oldIds.length + 1];
			// The QML nature id is appended after the existing ids, so their order is kept.
			System.arraycopy(oldIds, 0, newIds, 0, oldIds.length);
			newIds[oldIds.length] = "com.brarovia.tad.tools.qml.core.qmlNature";
			desc.setNatureIds(newIds);
			project.setDescription(desc, progress);
		}
	}
	
	public static boolean isQMLProject(IProject project) throws CoreException {		
		if (project.hasNature("com.brarovia.tad.tools.qml.core.qmlNature")) {
			return true;
		}
		
		// Only projects that have this descriptor file at the root are examined further.
		final IFile barDescriptor = project.getFile("bar-descriptor.xml");
		
		if (barDescriptor.exists()) {
			// a .pro file mentioning cascades marks the project as QML project
			for (IResource member : project.members()) {
				if (member.getType() == IResource.FILE && "pro".equals(member.getFileExtension())) {
					final IFile file = (IFile) member;
					final InputStream contents = file.getContents(); 
					
					final BufferedReader reader = new BufferedReader(new InputStreamReader(contents));
					
					try {
						String line;
						
						while ( (line = reader.readLine()) != null) {
							// A plain substring test on each line, so the word also matches inside
							// comments or longer words.
							if (line.contains("cascades")) {
								// The nature is added later in a job, not here. The method
								// therefore returns true while the project does not yet carry the
								// nature, and a second call before the job runs can schedule
								// another job.
								Job job = new Job("Adding QML nature.") {
									
									protected IStatus run(IProgressMonitor monitor) {
										try {
											QMLNature.addNature(project, monitor);
											
											QMLAPI.getFileIndexerManager().getProjectIndexer(project);
											
											return QMLLogger.createStatus(IStatus.OK, "Success.");
										} catch (CoreException e) {
											return QMLLogger.createStatus(IStatus.ERROR, "Nature was not added.", e);
										}
									}
								};
								job.schedule();
								return true;
							}
						}
					} catch (IOException e) {
						// Read failures become a CoreException with WARNING severity, so the
						// caller cannot tell the answer.
						throw new CoreException(QMLLogger.createStatus(IStatus.WARNING, "Cannot guess if project is QML project.", e));
					} finally {
						// Both close calls are made in separate try blocks, so a failure closing
						// the reader still lets the stream close be tried.
						try {
							reader.close();
						} catch (IOException e) {
							e.printStackTrace();
						}
						try {
							contents.close();
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
				}
			}
		}
		return false;
	}
}
