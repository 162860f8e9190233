/*
 * Stand-in for CDT's Qt project nature (org.eclipse.cdt.qt.core.QtNature), registered in
 * stubs/plugin.xml: addNature appends the nature to an open project that lacks it.
 */
package org.eclipse.cdt.qt.core;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IProjectDescription;
import org.eclipse.core.resources.IProjectNature;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;

public class QtNature implements IProjectNature {

    public static final String ID = "org.eclipse.cdt.qt.core.qtNature";

    private IProject project;

    public static void addNature(IProject project, IProgressMonitor monitor) throws CoreException {
        if (!project.isOpen() || project.hasNature(ID)) {
            return;
        }
        IProjectDescription description = project.getDescription();
        String[] oldIds = description.getNatureIds();
        String[] newIds = new String[oldIds.length + 1];
        System.arraycopy(oldIds, 0, newIds, 0, oldIds.length);
        newIds[oldIds.length] = ID;
        description.setNatureIds(newIds);
        project.setDescription(description, monitor);
    }

    @Override
    public void configure() throws CoreException {
    }

    @Override
    public void deconfigure() throws CoreException {
    }

    @Override
    public IProject getProject() {
        return project;
    }

    @Override
    public void setProject(IProject project) {
        this.project = project;
    }
}
