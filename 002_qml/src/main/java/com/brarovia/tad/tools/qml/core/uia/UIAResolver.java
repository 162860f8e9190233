package com.brarovia.tad.tools.qml.core.uia;

import java.net.URI;
import java.net.URISyntaxException;
import java.util.List;

import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IStatus;

/**
 * Service that provides a level of indirection between Assets references in various user facing constructs (e.g. QML)
 * and the resulting part of the filesystem where the referenced resource actually resides.
 *
 * @noextend This interface is not intended to be extended by clients.
 *
 */
public interface UIAResolver {

	/**
	 * Get the file system location of an IFile.
	 * @param file UI file to get location for
	 * @return URI of provided UI file.
	 */
	URI getURIfromFile(IFile file);

	/**
	 * Get the file system location of an IAsset.
	 * @param asset UI file to get location for
	 * @return URI of provided UI asset.
	 */
	URI getURIfromAsset(IAsset asset);

	/**
	 * Get the editor path given a context file and an asset
	 * @param contextFile file to calculate relative path from
	 * @param asset asset to calculate relative path to
	 * @return String containing editor path from relative path
	 */
	String getEditorPathFromURI(IFile contextFile, IAsset asset);

	/**
	 * Get all assets matching a URI in the context of a given file
	 * @param contextFile file the URI is resolved against
	 * @param uri URI to find assets for
	 * @return matching IAssets
	 */
	List<IAsset> getAssetsForContextFile(IFile contextFile, URI uri);

	/**
	 * Get a qualified resource given a URI and a context file.
	 * @param contextFile file to calculate relative path from
	 * @param uri URI to find resource from
	 * @return IAsset at provided URI
	 * @throws URISyntaxException
	 */
	IAsset getAsset(IFile contextFile, URI uri) throws URISyntaxException;

	/**
	 * Get qualified resource for a provided URI and Selector.
	 *
	 * @param uri
	 * @param filterSelectors Selectors to check for matches
	 * @return IAsset at provided URI with provided Selector
	 */
	IAsset getAsset(URI uri, Selector... filterSelectors);


	/**
	 * Get all assets for a given folder URI, optionally recursive and with a given set of selectors.
	 * @param uri Folder containing assets
	 * @param optBool Whether Assets should be returned recursively
	 * @param assetSelectors Selectors to filter assets on
	 * @return IAssets containing matches for assetSelectors
	 * @throws MissingUIAResourceException
	 */
	List<IAsset> getAssetsForFolderURI(URI uri, boolean optBool, List<Selector> assetSelectors) throws MissingUIAResourceException ;

	/**
	 * Get all possible assets for a given URI.
	 * @param uri
	 * @return List of IAssets that match the given URI
	 */
	List<IAsset> getAssetsForURI(URI uri);


	/**
	 * @return All possible schemes for resolving URIs
	 */
	List<SchemeType> getAvailableSchemes();

	/**
	 * Check if a scheme is recognized.
	 *
	 * @param scheme scheme to check
	 * @return True if provided scheme is a valid scheme
	 */
	boolean isRecognizableScheme(String scheme);

	/**
	 * @return the preferred scheme.
	 */
	String getDefaultScheme();

	/**
	 * Resolve a URI in the context of a file.
	 *
	 * @param contextFile the file the URI is resolved against
	 * @param uri the URI to resolve
	 * @return the new URI.
	 * @throws URISyntaxException
	 */
	URI resolveURI(IFile contextFile, URI uri) throws URISyntaxException;

	/**
	 * Check if provided path is valid, that is the path must be to a UI resource.
	 *
	 * @param path to check in it's entireity
	 * @return OK status if path is valid, another status if there is an issue
	 */
	IStatus isValidReference(IPath path);

	/**
	 * @param relPath the path relative to the selected default assets container
	 * @return the list of selectors present in the path
	 */
	List<Selector> findSelectors(IPath relPath);

	/**
	 * Return list of selectors, can handle both static and dynamic selectors
	 * @param str selector strings
	 * @return the list of selectors
	 */
	List<Selector> findSelectors(String... str);

	/**
	 * @return the default container of assets folders.
	 */
	IContainer getAssetsContainerRoot();

	/**
	 * @return the project relative path of the given path
	 */
	IPath getPathRelativeToProject(IPath absPath);

	/**
	 * @return the path relative to the default assets container
	 */
	IPath getPathRelativeToAssetsContainerRoot(IPath absPath);

	/**
	 * @return Indication of validity of selected assets root.
	 */
	boolean isAssetsContainerRootValid();

	/**
	 * Describes one URI scheme listed by getAvailableSchemes: getScheme gives the literal used in
	 * URIs, while getText and getTooltipText are display text.
	 */
	public interface SchemeType {

		/**
		 * @return the scheme literal
		 */
		String getScheme();

		/**
		 * @return the scheme display text
		 */
		String getText();

		/**
		 * @return the scheme tooltip text
		 */
		String getTooltipText();

	}
}
