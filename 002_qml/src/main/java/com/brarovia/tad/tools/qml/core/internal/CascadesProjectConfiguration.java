package com.brarovia.tad.tools.qml.core.internal;

import java.util.List;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IResource;

/**
 * The files, folders and settings of a project that its generated qmake configuration is built from.
 */
public interface CascadesProjectConfiguration {

	/**
	 * @return the assets root and its subfolders, empty when the project has no valid assets root
	 */
	List<IResource> getAssetFolders();

	/**
	 * @return the C/C++ source files in the source folders
	 */
	List<IResource> getSourceFiles();

	/**
	 * @return the C/C++ header files in the source folders
	 */
	List<IResource> getHeaderFiles();

	/**
	 * @return the QML files in the source folders
	 */
	List<IResource> getQmlFiles();

	/**
	 * @return names of the project's build configurations that the configuration covers
	 */
	List<String> getValidConfigurationNames();

	/**
	 * @return the languages the project is translated to
	 */
	List<String> getSupportedLanguages();

	/**
	 * @return true if the project uses precompiled headers
	 */
	boolean hasPrecompiledHeaders();

	/**
	 * @return the precompiled header file of the project
	 */
	IFile getPrecompiledHeadersFile();

	/**
	 * @return the project's top-level source folders
	 */
	List<IResource> getSourceFolders();

}
