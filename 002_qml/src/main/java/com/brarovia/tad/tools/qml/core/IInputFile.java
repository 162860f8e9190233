package com.brarovia.tad.tools.qml.core;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.IPath;

/**
 * Represent reference to input file which can be resource in eclipse or
 * non-existing resource which we consider as input file
 */
public interface IInputFile {
	
	IProject getProject();
	
	/**
	 * True if file represent existing resource on file system
	 */
	boolean exists();
	
	/**
	 * Whether the file is an Eclipse resource, the case in which getWorkspaceFile returns it;
	 * separate from exists().
	 */
	boolean isResource();
	
	IPath getAbsolutePath();
	
	/**
	 * If file is represented by eclipse resource it returns this resource
	 */
	IFile getWorkspaceFile();
	
	/**
	 * For tracking of editor
	 */
	Object getEditorInput();
}
