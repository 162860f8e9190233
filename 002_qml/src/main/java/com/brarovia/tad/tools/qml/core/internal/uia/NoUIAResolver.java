/*
 * Resolves assets directly from file-system paths within one project and supports no selectors:
 * each URI maps to exactly one SystemAsset, and selector lookups return empty lists. The project
 * given to the constructor is the only state; it is both the assets container root and the base
 * for relative paths. resolveURI turns a reference into an absolute file URI, and getAsset
 * resolves through it and then takes the first entry of getAssetsForURI. getURIfromFile wraps a
 * workspace file in a ProjectAsset and converts its location the same way as any asset. Only the
 * file scheme is offered.
 */
package com.brarovia.tad.tools.qml.core.internal.uia;

import com.brarovia.tad.tools.qml.core.internal.uia.uia1.SystemAsset;
import com.brarovia.tad.tools.qml.core.internal.uia.uia1.SystemAssetFolder;
import com.brarovia.tad.tools.qml.core.uia.IAsset;
import com.brarovia.tad.tools.qml.core.uia.MissingUIAResourceException;
import com.brarovia.tad.tools.qml.core.uia.Selector;
import com.brarovia.tad.tools.qml.core.uia.UIAResolver;

import java.io.File;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Status;

public class NoUIAResolver implements UIAResolver {

    private final IProject project;

    /**
     * Constructs this resolver.
     * @param project The project.
     * Cannot be null.
     */
    public NoUIAResolver(IProject project) {
        this.project = project;
    }

    @Override
    public String getEditorPathFromURI(IFile context, IAsset asset) {
        // The context is ignored; the result is the string form of the asset's file URI, or null
        // when the asset is null.
        URI uri = getURIfromAsset(asset);
        if (uri != null)
            return uri.toString();
        else
            return null;
    }

    @Override
    public URI getURIfromFile(IFile filename) {
        if (filename == null)
            return null;
        // Wrapping lets workspace files share the location-to-URI conversion used for assets.
        UIAAssets.ProjectAsset pa = new UIAAssets.ProjectAsset(filename);
        return getURIfromAsset(pa);
    }

    @Override
    public URI getURIfromAsset(IAsset filename) {
        if (filename != null) {
            // Converts the absolute file-system location with File.toURI, so a location
            // /p/img/a.png becomes file:/p/img/a.png.
            return filename.getLocation().toFile().toURI();
        } else
            return null;
    }

    @Override
    public IPath getPathRelativeToAssetsContainerRoot(IPath location) {
        // The project is the assets container root here, so this method and
        // getPathRelativeToProject both give paths relative to the project location.
        return location.makeRelativeTo(project.getLocation());
    }

    @Override
    public IPath getPathRelativeToProject(IPath location) {
        return location.makeRelativeTo(project.getLocation());
    }

    @Override
    public List<IAsset> getAssetsForContextFile(IFile contextFile, URI asset) {
        // The context file is ignored; the result depends only on the asset URI.
        return getAssetsForURI(asset);
    }

    @Override
    public IAsset getAsset(URI asset, Selector... selectors) {
        // Selectors are ignored; the first asset is returned, which is the only one
        // getAssetsForURI of this class produces.
        List<IAsset> files = getAssetsForURI(asset);
        if (!files.isEmpty())
            return files.get(0);
        return null;
    }

    @Override
    public IAsset getAsset(IFile context, URI asset) throws URISyntaxException {
        // Resolves the reference against the context first, then looks it up with no selectors.
        return getAsset(resolveURI(context, asset));
    }

    @Override
    public List<Selector> findSelectors(IPath path) {
        // This resolver knows no selectors, so both findSelectors overloads return an empty list.
        return Collections.emptyList();
    }

    @Override
    public List<IAsset> getAssetsForFolderURI(URI importPath, boolean includeFolder,
            List<Selector> selectors) throws MissingUIAResourceException {

        // Only the URI's path component is used, so any scheme or authority is dropped; a missing
        // folder raises MissingUIAResourceException.
        UIAAssets.IAssetFolder folder = new SystemAssetFolder(new File(importPath.getPath()), project);
        if (!folder.exists())
            throw new MissingUIAResourceException(folder);

        // The set removes duplicate members; because it is a HashSet, the returned list has no
        // stable order.
        Set<IAsset> fileNames = new HashSet<IAsset>();
        IAsset[] members = null;

        try {
            // Only direct members are read; a read failure is rethrown as an unchecked
            // IllegalStateException that keeps the cause.
            members = folder.members(false);
        } catch (CoreException e) {
            throw new IllegalStateException("Cannot read members of " + folder.toString(), e);
        }

        // Null entries are skipped, files are always kept, and folders are kept only when
        // includeFolder is true.
        for (IAsset resource : members) {
            if (resource == null)
                continue;
            // no recursive lookup, so no need to check folder location
            if (resource.isFile())
                fileNames.add(resource);
            else if (includeFolder)
                fileNames.add(resource);
        }

        return new ArrayList<IAsset>(fileNames);
    }

    @Override
    public List<IAsset> getAssetsForURI(URI path) {
        // The SystemAsset is built whether or not the file exists; no existence check happens
        // here.
        return Collections.<IAsset> singletonList(new SystemAsset(new Path(path.getPath()).toFile(), project));
    }

    @Override
    public List<SchemeType> getAvailableSchemes() {
        return Collections.<SchemeType> singletonList(FILE_SCHEME);
    }

    @Override
    public boolean isRecognizableScheme(String scheme) {
        // FILE_SCHEME is the only available scheme, so this returns true only for "file"; the
        // match is case-sensitive, and null gives false.
        for (SchemeType schemeType : getAvailableSchemes())
            if (schemeType.getScheme().equals(scheme))
                return true;
        return false;
    }

    @Override
    public String getDefaultScheme() {
        return FILE_SCHEME.getScheme();
    }

    /**
     * Checks whether reference from one file to other file is valid.
     * @param reference The reference.
     * @return The reference validation status.
     */
    @Override
    public IStatus isValidReference(IPath reference) {
        // No checks are made, so every reference is reported valid.
        return Status.OK_STATUS;
    }

    @Override
    public URI resolveURI(IFile context, URI asset) throws URISyntaxException {
        // Both arguments are required; the context is wrapped in a ProjectAsset so the
        // package-private overload can read its location.
        if (asset == null)
            throw new IllegalArgumentException("Asset parameter cannot be null.");
        if (context == null)
            throw new IllegalArgumentException("Context parameter cannot be null.");

        return resolveURI(new UIAAssets.ProjectAsset(context), asset);
    }

    /**
     * Example: with a context at /p/qml/main.qml and a relative asset path img/a.png, the last
     * segment is removed to give /p/qml, and the result is the file URI of /p/qml/img/a.png.
     */
    URI resolveURI(IAsset context, URI asset) throws URISyntaxException {
        // A relative path is resolved against the folder of the context; otherwise only the
        // asset's path is kept, under the file scheme.
        if (!asset.getPath().startsWith("/"))
            return context.getLocation().removeLastSegments(1).append(asset.getPath()).toFile().toURI();
        return new URI(FILE_SCHEME.getScheme(), "", asset.getPath(), null);
    }

    @Override
    public List<Selector> findSelectors(String... candidates) {
        return Collections.emptyList();
    }

    @Override
    public IContainer getAssetsContainerRoot() {
        // The project itself is the container root, which is why isAssetsContainerRootValid always
        // returns true.
        return project;
    }

    @Override
    public boolean isAssetsContainerRootValid() {
        return true;
    }

    /**
     * This is the one scheme offered; getAvailableSchemes, isRecognizableScheme and
     * getDefaultScheme all read it.
     */
    static final SchemeType FILE_SCHEME = new SchemeType() {
        @Override
        public String getScheme() {return "file"; }

        @Override
        public String getText() { return "&Project Assets  "; }

        @Override
        public String getTooltipText() { return "Project image assets"; }
    };

    private static final String FILE_URI_SCHEME = "file";
}
