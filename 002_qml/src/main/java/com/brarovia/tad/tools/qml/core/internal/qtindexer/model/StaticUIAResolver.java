/*
 * Resolves QML asset references against the plain file system for the static model, where no
 * workspace project is involved. StaticAsset and StaticAssetFolder wrap an IPath and answer
 * existence, file and listing queries through java.io.File. resolveURI turns a relative reference
 * into an absolute staticuia URI by walking its segments from the context file's folder. The
 * selector, scheme and project-related methods return empty lists, null, false or their input
 * unchanged.
 */
package com.brarovia.tad.tools.qml.core.internal.qtindexer.model;

import com.brarovia.tad.tools.qml.core.internal.uia.UIAAssets;
import com.brarovia.tad.tools.qml.core.uia.IAsset;
import com.brarovia.tad.tools.qml.core.uia.MissingUIAResourceException;
import com.brarovia.tad.tools.qml.core.uia.Selector;
import com.brarovia.tad.tools.qml.core.uia.UIAResolver;

import java.io.File;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Status;

class StaticUIAResolver implements UIAResolver {
    /**
     * A simple asset implementation for use when resolving assets with a single root path (as opposed to workspace
     * project specific locations). Only the most fundamental of querying methods are implemented.
     *
     */
    private static class StaticAsset implements IAsset {

        /**
         * The only state of an asset; its name, locations, equality and hash all derive from this
         * path.
         */
        IPath path;

        StaticAsset(IPath path) {
            this.path = path;
        }

        @Override
        public String getName() {
            return this.path.lastSegment();
        }

        @Override
        public boolean isFile() {
            // Queries the disk on every call, so the answer reflects the file system at that
            // moment.
            return this.path.toFile().isFile();
        }

        @Override
        public IPath getFullPath() {
            return this.path;
        }

        @Override
        public IPath getLocation() {
            // The full path and the location are the same file system path here.
            return this.path;
        }

        @Override
        public boolean exists() {
            return this.path.toFile().exists();
        }

        @Override
        public IProject getProject() {
            // A file system asset belongs to no workspace project.
            return null;
        }

        @Override
        public Object getResource() {
            return this.path;
        }

        @Override
        public boolean equals(Object obj) {
            // An asset equals only an object of exactly the same class with an equal path, so a
            // StaticAsset never equals a StaticAssetFolder with the same path.
            return (obj != null) && obj.getClass().equals(this.getClass()) && (this.getResource() != null)
                    ? this.getResource().equals(((StaticAsset)obj).getResource()) : false;
        }

        @Override
        public int hashCode() {
            return this.getResource().hashCode();
        }

        @Override
        public UIAAssets.IAssetFolder getParent() {
            // Drops the last segment and returns a new folder object on each call.
            return new StaticAssetFolder(this.path.removeLastSegments(1));
        }
    }

    /**
     * A simple folder implementation for use when resolving assets with a single root path.
     *
     */
    private static class StaticAssetFolder extends StaticAsset implements UIAAssets.IAssetFolder {

        StaticAssetFolder(IPath path) {
            super(path);
        }

        @Override
        public UIAAssets.IAssetFolder getFolder(IPath path) {
            // Always returns null; sub-folder lookup by path is not supported here.
            return null;
        }

        @Override
        public IAsset[] members(boolean includePhantoms) throws CoreException {
            // Lists direct children only. Directories become folders and regular files become
            // assets, and any other entries are skipped.
            File[] members = this.path.toFile().listFiles();
            List<IAsset> assets = new ArrayList<IAsset>();

            for (int i=0; i < members.length; i++) {
                if (members[i].isDirectory()) {
                    assets.add(new StaticAssetFolder(new Path(members[i].getPath())));
                } else if (members[i].isFile()) {
                    assets.add(new StaticAsset(new Path(members[i].getPath())));
                }
            }
            return assets.toArray(new IAsset[members.length]);
        }
    }


    /**
     * {@inheritDoc}
     */
    @Override
    public URI getURIfromFile(IFile filename) {
        // A null file gives a null URI instead of an exception.
        return (filename == null) ? null : filename.getLocationURI();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public URI getURIfromAsset(IAsset filename) {
        IPath fileLocation = filename.getLocation();
        // The location is converted to a file: URI through java.io.File.
        return fileLocation.toFile().toURI();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String getEditorPathFromURI(IFile context, IAsset asset) {
        // The context file is ignored; the editor path is the asset's full path as a string.
        return asset.getFullPath().toString();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public List<IAsset> getAssetsForContextFile(IFile contextFile, URI asset) {
        // The context file is ignored, and the lookup is delegated to getAssetsForURI.
        return getAssetsForURI(asset);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public IAsset getAsset(URI asset, Selector... selectors) {
        // Returns the first asset or null. Because getAssetsForURI returns an empty list here,
        // this result is null, and the selectors are ignored.
        List<IAsset> files = getAssetsForURI(asset);
        return !files.isEmpty() ? files.get(0) : null;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public IAsset getAsset(IFile context, URI asset) throws URISyntaxException {
        // The reference is first resolved relative to the context file; a URISyntaxException from
        // resolveURI propagates to the caller.
        return getAsset(resolveURI(context, asset));
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public List<Selector> findSelectors(IPath path) {
        // Not implemented
        return Collections.emptyList();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public List<IAsset> getAssetsForFolderURI(URI importPath, boolean includeFolder, List<Selector> selectors) throws MissingUIAResourceException {
        // Uses only the path part of the URI and ignores includeFolder and selectors. Each direct
        // child is wrapped as a plain StaticAsset, subfolders included, and the result is an empty
        // list when the path is not a directory.
        File folder = new Path(importPath.getPath()).toFile();
        ArrayList<IAsset> assets = new ArrayList<>();

        if (folder.isDirectory()) {
            File[] files = folder.listFiles();
            for (File file : files) {
                assets.add(new StaticAsset(new Path(file.getPath())));
            }
            return assets;
        }
        return Collections.emptyList();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public List<IAsset> getAssetsForURI(URI path) {
        // Not implemented
        return Collections.emptyList();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public List<UIAResolver.SchemeType> getAvailableSchemes() {
        // Not implemented
        return Collections.emptyList();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean isRecognizableScheme(String scheme) {
        // Not implemented
        return false;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String getDefaultScheme() {
        // Not implemented
        return null;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public IStatus isValidReference(IPath reference) {
        // Every reference is reported as valid.
        return Status.OK_STATUS;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public URI resolveURI(IFile context, URI asset) throws URISyntaxException {
        // Both arguments are required; the context file's location becomes the base for the
        // relative walk.
        if (asset == null) {
            throw new IllegalArgumentException("Asset parameter cannot be null.");
        }
        if (context == null) {
            throw new IllegalArgumentException("Context parameter cannot be null.");
        }

        return resolveURI(new StaticAsset(context.getLocation()), asset);
    }

    /**
     * Absolute URIs pass through unchanged. Otherwise the walk starts at the folder that holds the
     * context, applies each segment of the asset path, and builds a staticuia URI with an empty
     * host. For example, context /a/b/c.qml with asset ../d/e.png gives /a/b, then /a, then
     * /a/d/e.png.
     */
    URI resolveURI(IAsset context, URI asset) throws URISyntaxException {
        if (asset.isAbsolute())
            return asset;

        IPath contextPath = context.getLocation();
        IPath assetPath = new Path(asset.getPath());
        // Removes the context file's name, so relative segments apply to its folder.
        contextPath = contextPath.removeLastSegments(1);

        for (String segment : assetPath.segments()) {
            if ("..".equals(segment)) {
                // Move up to parent folder of context file
                if (contextPath.isRoot()) {
                    // Client attempted to move up above root folder. We discard this, since we can't do anything with it.
                    return null;
                }
                contextPath = contextPath.removeLastSegments(1);
            } else if (".".equals(segment)) {
                // No-op (current folder)
            } else {
                // Any ordinary segment descends one level, including the final file name.
                contextPath = contextPath.append(segment);
            }
        }

        // makeAbsolute guarantees a leading slash on the path that goes into the URI.
        String path = contextPath.makeAbsolute().toString();
        return new URI("staticuia", "", path, null);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public List<Selector> findSelectors(String... candidates) {
        // Not implemented
        return Collections.emptyList();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public IPath getPathRelativeToAssetsContainerRoot(IPath location) {
        // No asset container root applies, so the location is returned unchanged.
        return location;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public IPath getPathRelativeToProject(IPath location) {
        // There is no project, so the location is returned unchanged.
        return location;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public IContainer getAssetsContainerRoot() {
        // There is no workspace container for static assets.
        return null;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean isAssetsContainerRootValid() {
        // Always false, which matches the null container root above.
        return false;
    }
}
