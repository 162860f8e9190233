package com.brarovia.tad.tools.qml.core.uia;

import com.brarovia.tad.tools.qml.core.internal.uia.UIAAssets;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.IPath;

/**
 * Basic representation of a QML asset as supported by the UI Assets framework
 */
public interface IAsset {

	/**
	 * @return the name
	 */
	String getName();

	/**
	 * @return true if file type
	 */
	boolean isFile();

	/**
	 * @return the relative path from the assets root
	 */
	IPath getFullPath();


	/**
	 * @return the local filesystem location
	 */
	IPath getLocation();


	/**
	 * Whether the asset is actually present; an IAsset can name a path with nothing behind it, as
	 * MissingUIAResourceException reports for missing ones.
	 */
	boolean exists();

	/**
	 * @return the underlying Eclipse resource
	 */
	Object getResource();

	/**
	 * @return Eclipse IProject associated with this IAsset
	 */
	IProject getProject();

	/**
	 * @return The parent folder OR null for top level ones
	 */
	UIAAssets.IAssetFolder getParent();
}
