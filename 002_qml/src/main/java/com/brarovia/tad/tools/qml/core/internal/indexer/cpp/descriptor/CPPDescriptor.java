/*
 * Base for all C++ descriptors, holding a required name and the file, offset and length of the
 * source range. Subclasses set `displayDesc` and extend equality with their own fields.
 */
package com.brarovia.tad.tools.qml.core.internal.indexer.cpp.descriptor;

import com.brarovia.tad.tools.qml.core.internal.indexer.cpp.Util;
import com.brarovia.tad.tools.qml.core.internal.model.semantic.analyzer.QMLElementLink;
import com.brarovia.tad.tools.qml.core.model.IAtomInfo;
import com.brarovia.tad.tools.qml.core.model.IDisplayDesc;

import org.eclipse.core.resources.IFile;

abstract class CPPDescriptor {

	protected final int offset;
	protected final int length;
	protected final IFile file;
	protected final String name;
	protected IDisplayDesc displayDesc;

	public CPPDescriptor(IFile file, int offset, int length, String name) {
		if (name == null) {
			// A null name is rejected at construction, so `getName` never returns null.
			throw new IllegalArgumentException("Name can not be null!"); //$NON-NLS-1$
		}
		this.file = file;
		this.offset = offset;
		this.name = name;
		this.length = length;
	}

	final public String getName() {
		return name;
	}

	public int getOffset() {
		return offset;
	}

	public int getLength() {
		return length;
	}

	public IFile getFile() {
		return file;
	}

	public IAtomInfo.ILink getLink() {
		// Builds a new link object on each call from the stored file position.
		return new QMLElementLink(file, offset, length);
	}

	public IDisplayDesc getDisplayDesc() {
		return displayDesc;
	}

	/**
	 * The file and display description are ignored, so descriptors with the same name and range in
	 * different files compare equal.
	 */
	@Override
	public boolean equals(Object obj) {
		//@formatter:off
		if (obj instanceof CPPDescriptor 
				&& Util.areEqual(name, ((CPPDescriptor) obj).name) 
				&& offset == ((CPPDescriptor) obj).offset
				&& length == ((CPPDescriptor) obj).length) {
			return true;
		}
		//@formatter:on
		return false;
	}

	protected String generateDefinedDescription() {
		// Gives, for example, "Defined in src/main.cpp", a path relative to the project root.
		return "Defined in " + file.getProjectRelativePath().toString(); //$NON-NLS-1$
	}

	@Override
	public String toString() {
		return "CPPDescriptor [name=" + name + "]";
	}

}
