/*
 * Resolves QML asset references inside one Eclipse project, mapping between workspace files,
 * selector-free URIs and the concrete files that match a set of selectors. URIs without a scheme
 * first get the project scheme through setDefaultScheme. Matching, listing and stripping are
 * delegated to SelectorUtil together with the held project. The project is the only state, is
 * fixed at construction, and also serves as the assets container root and the base for relative
 * locations.
 */
package com.brarovia.tad.tools.qml.core.internal.uia.uia2;

import com.brarovia.tad.tools.qml.core.internal.QMLLogger;
import com.brarovia.tad.tools.qml.core.internal.uia.UIAAssets;
import com.brarovia.tad.tools.qml.core.uia.IAsset;
import com.brarovia.tad.tools.qml.core.uia.MissingUIAResourceException;
import com.brarovia.tad.tools.qml.core.uia.Selector;
import com.brarovia.tad.tools.qml.core.uia.UIAResolver;

import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;

import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Status;

public class UIAdaptability2 implements UIAResolver {

	private final IProject project;

	/**
	 * Gives a scheme-less URI the project scheme with an empty authority and keeps only its path,
	 * so any query or fragment is dropped; a URI that already has a scheme, or one the constructor
	 * rejects, is returned unchanged.
	 */
	private URI setDefaultScheme(URI asset) {
		if(asset.getScheme() == null) {
			try {
				asset = new URI(SelectorUtil.PROJECT_SCHEME.getScheme(), "", asset.getPath(), null);
			} catch(URISyntaxException e) {}
		}
		return asset;
	}

	public UIAdaptability2(final IProject project) {
		if(project == null) {
			throw new IllegalArgumentException("Project cannot be null.");
		}

		this.project = project;
	}

	/**
	 * Returns relative file path to asset
	 * 
	 * @param context
	 *            represents context file
	 * @param asset
	 *            represents asset that should be displayed as context related
	 *            file path
	 * @return relative file path
	 */
	@Override
	public String getEditorPathFromURI(IFile context, IAsset asset) {
		// context is in separate folder then asset
		IPath strippedContex = SelectorUtil.stripSelectors(context.getFullPath()).removeLastSegments(1);
		// strip selectors to fit QML root path
		IPath strippedAssets = SelectorUtil.stripSelectors(asset.getFullPath());

		// Both paths lose their selector segments and the context also loses its file name, so
		// with no selectors present, context /p/qml/main.qml and asset /p/qml/img/a.png yield
		// "img/a.png".
		return strippedAssets.makeRelativeTo(strippedContex).toString();
	}
	
	@Override
	public URI getURIfromFile(final IFile filename) {
		return getURIfromAsset(new UIAAssets.ProjectAsset(filename));
	}

	@Override
	public URI getURIfromAsset(final IAsset filename) {
		try {
			return SelectorUtil.stripSelectors(filename, this.project);
		} catch(URISyntaxException e) {
			// A syntax error from stripping surfaces as an unchecked IllegalStateException, so
			// callers of this method and of getURIfromFile handle no checked exception.
			throw new IllegalStateException(e);// This shouldn't happen.
		}
	}

	@Override 
	public List<IAsset> getAssetsForContextFile(final IFile contextFile, URI asset) {
		asset = setDefaultScheme(asset);
		return SelectorUtil.findPossibleFilesForContextFile(contextFile, asset);
	}

	@Override
	public IAsset getAsset(URI asset, final Selector... selectors) {
		asset = setDefaultScheme(asset);
		return SelectorUtil.findBestMatch(this.project, asset, selectors);
	}

	@Override
	public IAsset getAsset(final IFile context, URI asset) throws URISyntaxException {
		asset = setDefaultScheme(asset);
		// Selectors are derived from the context file's filesystem location, the same way
		// findSelectors(IPath) does, and then choose the best match for the resolved URI.
		final List<Selector> selectors = findSelectors(context.getLocation());

		asset = resolveURI(context, asset);
		// resolveURI yields null only when ".." climbs above the root, and this lookup then
		// returns null instead of throwing.
		if(asset == null) {
			return null;
		}
		return getAsset(asset, selectors.toArray(new Selector[selectors.size()]));
	}

	@Override
	public List<Selector> findSelectors(final IPath path) {
		// The argument is a filesystem location; making it relative to the project's location
		// gives the project-relative path that getFile expects.
		final IPath relPath = path.makeRelativeTo(this.project.getLocation());
		return SelectorUtil.findSelectors(this.project.getFile(relPath));
	}
	
	@Override
	public List<IAsset> getAssetsForFolderURI(final URI importPath, final boolean includeFolder, final List<Selector> selectors) throws MissingUIAResourceException {
		return SelectorUtil.listMatchingFiles(this.project, importPath, includeFolder, selectors.toArray(new Selector[selectors.size()]));
	}
	
	@Override
	public List<IAsset> getAssetsForURI(final URI path) {
		return SelectorUtil.findAllPossibleFiles(this.project, path);
	}

	@Override
	public List<SchemeType> getAvailableSchemes() {
		return Collections.singletonList(SelectorUtil.PROJECT_SCHEME);
	}

	@Override
	public boolean isRecognizableScheme(final String scheme) {
		// No scheme is reported as recognizable, whatever the argument, while getAvailableSchemes
		// and getDefaultScheme still offer the project scheme.
		return false;
	}

	@Override
	public String getDefaultScheme() {
		return SelectorUtil.PROJECT_SCHEME.getScheme();
	}

	@Override
	public IStatus isValidReference(final IPath reference) {
		final IPath stripped = SelectorUtil.stripSelectors(reference);
		// Stripping removes selector segments, so an unchanged segment count means the reference
		// names none; a three-segment path that strips to two yields the error status.
		if(stripped.segmentCount() == reference.segmentCount()) {
			return Status.OK_STATUS;
		}

		return QMLLogger.createStatus(IStatus.ERROR, "Reference's path contains segments representing asset selectors.");
	}

	@Override
	public URI resolveURI(final IFile context, URI asset) throws URISyntaxException {
		// The project scheme is applied before delegating, and the overload below returns any URI
		// that has a scheme unchanged.
		asset = setDefaultScheme(asset);
		return resolveURI(new UIAAssets.ProjectAsset(context), asset);
	}

	URI resolveURI(final IAsset context, final URI asset) throws URISyntaxException {
		if(asset == null) {
			throw new IllegalArgumentException("Asset parameter cannot be null");
		}
		if(context == null) {
			throw new IllegalArgumentException("Context parameter cannot be null");
		}
		if(asset.isAbsolute()) {
			return asset;
		}

		// strip qml selectors
		final URI uri = SelectorUtil.stripSelectors(context, this.project);
		IPath contextPath = new Path(uri.getPath());
		final IPath assetPath = new Path(asset.getPath());

		// remove context file name
		contextPath = contextPath.removeLastSegments(1);

		// Segments are applied one at a time: ".." drops the last context segment, "." is ignored
		// and anything else is appended, so context /qml/a/main.qml with asset ../img/x.png walks
		// /qml/a, /qml, /qml/img, /qml/img/x.png.
		for(final String segment : assetPath.segments()) {
			if("..".equals(segment)) {
				// A path above the root cannot be expressed, so the caller receives null rather
				// than a clamped path.
				if(contextPath.isRoot()) {
					return null;
				}
				contextPath = contextPath.removeLastSegments(1);
			} else if(".".equals(segment)) {
				continue;
			} else {
				contextPath = contextPath.append(segment);
			}
		}

		final String path = contextPath.makeAbsolute().toString();
		// The result always carries the project scheme, an empty authority and an absolute path.
		return new URI(SelectorUtil.PROJECT_SCHEME.getScheme(), "", path, null);
	}

	@Override
	public List<Selector> findSelectors(final String... candidates) {
		// The HashSet drops repeated selectors, so the returned list has no duplicates and its
		// order is unspecified; candidates not recognized as static selectors are skipped.
		final Collection<Selector> result = new HashSet<Selector>();

		for(final String candidate : candidates) {
			final Selector selector = UIA2Recognizers.recognizeStaticSelectors(candidate);
			if(selector != null) {
				result.add(selector);
			}
		}

		return new ArrayList<Selector>(result);
	}

	/**
	 * 
	 * @param location
	 * @return Path relative to UIA containers root.
	 */
	@Override
	public IPath getPathRelativeToAssetsContainerRoot(final IPath location) {
		final IPath folder = this.project.getLocation();
		// The result is relative to the project's filesystem location, which
		// getPathRelativeToProject also returns because the project is the assets container root.
		final IPath result = location.makeRelativeTo(folder);

		return result;
	}

	/**
	 * 
	 * @param location
	 * @return Path relative to UIA containers root.
	 */
	@Override
	public IPath getPathRelativeToProject(final IPath location) {
		return this.getPathRelativeToAssetsContainerRoot(location);
	}

	@Override
	public IContainer getAssetsContainerRoot() {
		return this.project;
	}

	@Override
	public boolean isAssetsContainerRootValid() {
		// The root is the non-null project given at construction, so it is reported valid without
		// any check.
		return true;
	}

}
