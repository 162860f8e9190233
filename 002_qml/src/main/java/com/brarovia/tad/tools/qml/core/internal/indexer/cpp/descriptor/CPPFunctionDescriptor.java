/*
 * Concrete descriptor for a plain C++ function, adding nothing to the shared invokable fields,
 * equality or display text.
 */
package com.brarovia.tad.tools.qml.core.internal.indexer.cpp.descriptor;

import java.util.List;

import org.eclipse.core.resources.IFile;

public final class CPPFunctionDescriptor extends AbstractInvokableDescriptor {
	public CPPFunctionDescriptor(IFile file, int offset, int length, String modifier, String returnType, String name,
			List<CPPParameterDescriptor> parameters) {
		super(file, offset, length, modifier, returnType, name, parameters);
	}
}
