/*
 * Resolves asset references for one project: it adds a default asset scheme to bare URIs, turns
 * relative references into absolute asset URIs against a context file, and hands matching, listing
 * and selector stripping to SelectorUtil. Selectors are taken from path segments that
 * UIA1Recognizers recognizes, and the context file's own selectors guide which variant of an asset
 * is chosen. Two schemes exist: the project's asset scheme, and a system scheme offered only when
 * the project's QNX target has a usr/share/assets entry.
 */
package com.brarovia.tad.tools.qml.core.internal.uia.uia1;

import com.qnx.tools.ide.core.QNXIdePlugin;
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
import java.util.HashSet;
import java.util.List;

import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Status;

@SuppressWarnings("deprecation")
public class UIAdaptability1 implements UIAResolver {
	private final IProject project;
	
	private URI setDefaultScheme(URI asset){
		URI uri = asset;
		if (uri != null && uri.getScheme() == null){
			try {
				uri = new URI("asset", "", uri.getPath(), null);
			} catch (URISyntaxException e) {
			}
		}
		return uri;
	}

	public UIAdaptability1(IProject project) {
		if (project == null)
			throw new IllegalArgumentException("Project cannot be null.");
		this.project = project;
	}

	public String getEditorPathFromURI(IFile context, IAsset uriPath) {
		URI uri = getURIfromAsset(uriPath);

		String path = null;
		if (uri != null)
			path = uri.toString();

		return path;
	}

	public URI getURIfromFile(IFile filename) {
		return getURIfromAsset(new UIAAssets.ProjectAsset(filename));
	}
	public URI getURIfromAsset(IAsset filename) {
		// A URISyntaxException from selector stripping is rethrown unchecked, so callers of
		// getURIfromFile and getEditorPathFromURI see an IllegalStateException.
		try {
			return SelectorUtil.stripSelectors(project, filename);
		} catch (URISyntaxException e) {
			throw new IllegalStateException(e);
		}
	}

	public List<IAsset> getAssetsForContextFile(IFile contextFile, URI asset) {
		asset = setDefaultScheme(asset);
		return SelectorUtil.findPossibleFilesForContextFile(project, new UIAAssets.ProjectAsset(contextFile), asset);
	}

	public IAsset getAsset(URI asset, Selector... selectors) {
		asset = setDefaultScheme(asset);
		return SelectorUtil.findBestMatch(project, asset, selectors);
	}
	
	public IAsset getAsset(IFile context, URI asset) throws URISyntaxException {
		asset = setDefaultScheme(asset);
		// Selectors are read from the context file's location before the URI is resolved, so the
		// best match is chosen using the selectors of the file that makes the reference.
		List<Selector> selectors = findSelectors(context.getLocation());
		asset = resolveURI(context, asset);
		// Null when a relative reference climbs above the asset root or the context cannot be
		// stripped to a URI.
		if (asset == null)
			return null;
		return getAsset(asset, selectors.toArray(new Selector[selectors.size()]));
	}
	
	public List<Selector> findSelectors(IPath path) {
		return SelectorUtil.findSelectors(project, path);
	}
	
	public void dispose(){}

	
	public List<IAsset> getAssetsForFolderURI(URI importPath, boolean includeFolder, List<Selector> selectors) throws MissingUIAResourceException {
		return SelectorUtil.listMatchingFiles(project, importPath, includeFolder, selectors.toArray(new Selector[selectors.size()]));
	}
	
	public List<IAsset> getAssetsForURI(URI path) {
		return SelectorUtil.findAllPossibleFiles(project, path);
	}
	
	public List<SchemeType> getAvailableSchemes(){
		List<SchemeType> list = new ArrayList<SchemeType>();
		list.add(SelectorUtil.ASSET_SCHEME);
		IPath t = QNXIdePlugin.getQnxTargetPath(project);
		// The system scheme is offered only when the target path is set and usr/share/assets
		// exists under it; this file-system check reruns on every call, including each
		// isRecognizableScheme call.
		if (t != null && !t.isEmpty() &&
				t.append("/usr/share/assets").toFile().exists()){
			list.add(SelectorUtil.SYSTEM_SCHEME);
		}
		return list;
	}
	
	public boolean isRecognizableScheme(String scheme){
		for ( SchemeType schType : getAvailableSchemes() ){
			if (schType.getScheme().equals(scheme)) return true;
		}
		return false;
	}
	public String getDefaultScheme(){
		return SelectorUtil.ASSET_SCHEME.getScheme();
	}
	
	public IStatus isValidReference(IPath reference) {
		IPath path = SelectorUtil.stripSelectors(reference);
		// Stripping removes selector segments, so an unchanged segment count means no segment of
		// the reference was taken as a selector.
		if (path.segmentCount() == reference.segmentCount())
			return Status.OK_STATUS;
		return QMLLogger.createStatus(IStatus.ERROR, "Reference's path contains segments representing asset selectors.");
	}

	public URI resolveURI(IFile context, URI uri) throws URISyntaxException {
		uri = setDefaultScheme(uri);
		return resolveURI(new UIAAssets.ProjectAsset(context), uri);
	}
	
	URI resolveURI(IAsset context, URI uri) throws URISyntaxException {
		if (uri == null)
			throw new IllegalArgumentException("Asset parameter cannot be null");
		if (context == null)
			throw new IllegalArgumentException("Context parameter cannot be null");
		
		// A URI with a scheme is returned as given, without being checked against the context.
		if (uri.isAbsolute())
			return uri;
		
		URI uriStrip = SelectorUtil.stripSelectors(project, context);
		if (uriStrip == null)
			return null;
		
		IPath contextPath = new Path(uriStrip.getPath());
		IPath assetPath = new Path(uri.getPath());
		contextPath = contextPath.removeLastSegments(1); // skip file name
		
		for (String segment : assetPath.segments()) {
			// A .. at the root returns null instead of escaping the asset root.
			if ("..".equals(segment)) {
				// check if is not root
				if (contextPath.isRoot())
					return null;
				contextPath = contextPath.removeLastSegments(1);
			} else if (".".equals(segment)) {
				continue;
			} else {
				contextPath = contextPath.append(segment);
			}
		}
		
		return new URI("asset", "", contextPath.makeAbsolute().toString(), null);
	}

	public List<Selector> findSelectors(String... candidates) {
		// The HashSet drops selectors found in several candidates, so the returned list has no
		// duplicates and no defined order; candidates that are not fully recognized add nothing.
		Collection<Selector> result = new HashSet<Selector>();
		for (String candidate : candidates) {
			Collection<? extends Selector> selectors = UIA1Recognizers.recognizeStaticSelectors(candidate);
			if (selectors != null && !selectors.isEmpty()) {
				result.addAll(selectors);
			}
		}
		
		return new ArrayList<Selector>(result);
	}

	public IPath getPathRelativeToProject(IPath location) {
		SchemeType scheme = SelectorUtil.getScheme(location, project);
		// Only locations under a non-system scheme map into the project; system-scheme and
		// unrecognized locations give null.
		if (scheme != null && scheme != SelectorUtil.SYSTEM_SCHEME) {
			return location.makeRelativeTo(project.getLocation());
		}
		
		return null;
	}
	
	public IPath getPathRelativeToAssetsContainerRoot(IPath location){
		UIAAssets.IAssetFolder assetsFolder = null;
		SchemeType scheme = SelectorUtil.getScheme(location, project);
		if (scheme == SelectorUtil.ASSET_SCHEME){
			assetsFolder = 
			SelectorUtil.getAssetsFolder(SelectorUtil.ASSET_SCHEME, project);
		}
		else if (scheme == SelectorUtil.SYSTEM_SCHEME){
			assetsFolder = 
					SelectorUtil.getAssetsFolder(SelectorUtil.SYSTEM_SCHEME, project);
		}
		else return null;
		
		return location.makeRelativeTo(assetsFolder.getLocation());
	}
	
	public IContainer getAssetsContainerRoot() {
		return (IContainer) SelectorUtil.getAssetsFolder(SelectorUtil.ASSET_SCHEME, project).getResource();
	}
	
	public boolean isAssetsContainerRootValid(){
		boolean isValid = true;
		// Identity comparison: the root counts as invalid when the asset folder resolves to the
		// project itself.
		if (getAssetsContainerRoot() == project)
			isValid = false;
		
		return isValid;
	}
}
