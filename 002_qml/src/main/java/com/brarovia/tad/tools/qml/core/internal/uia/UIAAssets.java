/*
 * Adapts Eclipse workspace resources to the IAsset abstraction. ProjectAsset wraps any IResource
 * and forwards name, paths, location, existence and project to it. ProjectAssetFolder adds
 * navigation by wrapping an IContainer: it lists the container's direct children as new wrappers,
 * using ProjectAssetFolder for folders and ProjectAsset for files. Equality and hashing follow the
 * wrapped resource, so two wrappers of one resource are equal when they are of the same wrapper
 * class. Wrappers are created on demand and hold no state beyond the resource.
 */
package com.brarovia.tad.tools.qml.core.internal.uia;

import com.brarovia.tad.tools.qml.core.internal.QMLLogger;
import com.brarovia.tad.tools.qml.core.uia.IAsset;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;

public class UIAAssets {

    // asset backed by a workspace resource
    public static class ProjectAsset implements IAsset {

        /**
         * Every accessor delegates to this resource, so a null resource makes them throw
         * NullPointerException.
         */
        private IResource resource;

        public ProjectAsset(IResource resource) {
            this.resource = resource;
        }

        @Override
        public String getName() {
            return resource.getName();
        }

        @Override
        public boolean isFile() {
            // Only the FILE type counts; folders, projects and the workspace root all report
            // false.
            if (resource.getType() == IResource.FILE) {
                return true;
            }
            return false;
        }

        @Override
        public IPath getFullPath() {
            return resource.getFullPath();
        }

        @Override
        public IPath getLocation() {
            return resource.getLocation();
        }

        @Override
        public boolean exists() {
            return resource.exists();
        }

        @Override
        public IProject getProject() {
            return resource.getProject();
        }

        @Override
        public Object getResource() {
            return resource;
        }

        @Override
        public boolean equals(Object obj) {
            // The exact runtime class must match, so a ProjectAsset never equals a
            // ProjectAssetFolder that wraps the same container.
            if (obj == null || !obj.getClass().equals(getClass())) {
                return false;
            }
            if (getResource() != null) {
                return getResource().equals(((ProjectAsset) obj).getResource());
            }
            return false;
        }

        @Override
        public int hashCode() {
            // Consistent with equals: equal wrappers hold the same resource and therefore share
            // its hash.
            return getResource().hashCode();
        }

        @Override
        public IAssetFolder getParent() {
            // A new wrapper is built on each call, with the parent container treated as a folder.
            return new ProjectAssetFolder(resource.getParent());
        }

        @Override
        public String toString() {
            return getName();
        }
    }

    /**
     * Folder view of an asset that can list its children and reach sub-folders by relative path.
     */
    public static interface IAssetFolder extends IAsset {
        public IAsset[] members(boolean canonical) throws CoreException;

        public IAssetFolder getFolder(IPath path);
    }

    public static final class ProjectAssetFolder extends ProjectAsset implements IAssetFolder {

        /**
         * This is the same object as the superclass resource, kept with its container type so
         * members and getFolder can use it.
         */
        private final IContainer folder;

        public ProjectAssetFolder(IContainer folder) {
            super(folder);
            this.folder = folder;
        }

        @Override
        public IAssetFolder getFolder(IPath path) {
            // Eclipse returns a handle whether or not the folder exists, so callers must check
            // exists() themselves.
            return new ProjectAssetFolder(folder.getFolder(path));
        }

        @Override
        public IAsset[] members(boolean includePhantoms) {
            List<IAsset> ir = new ArrayList<IAsset>();
            try {
                IResource[] resources = folder.members(false);
                for (int i = 0; i < resources.length; i++) {
                    // Only folders and files are wrapped; any other resource type is left out.
                    if (resources[i].getType() == IResource.FOLDER) {
                        ir.add(new ProjectAssetFolder((IFolder) resources[i]));
                    } else if (resources[i].getType() == IResource.FILE) {
                        ir.add(new ProjectAsset(resources[i]));
                    }
                }
            } catch (CoreException e) {
                // Only the members call can throw, so on failure the error is logged and an empty
                // array is returned instead of an exception.
                QMLLogger.error(e);
            }
            return ir.toArray(new IAsset[ir.size()]);
        }

        @Override
        public IPath getLocation() {
            return folder.getLocation();
        }

        @Override
        public String getName() {
            return folder.getName();
        }

        @Override
        public IPath getFullPath() {
            return folder.getFullPath();
        }

        @Override
        public String toString() {
            return getName();
        }

        @Override
        public IAssetFolder getParent() {
            // A fresh folder wrapper is returned; for a project, the parent is the workspace root.
            return new ProjectAssetFolder(folder.getParent());
        }
    }

}
