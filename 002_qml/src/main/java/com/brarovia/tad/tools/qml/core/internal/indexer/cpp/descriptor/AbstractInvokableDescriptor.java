/*
 * Shared base for callable C++ members, holding a modifier, a return type and a parameter list on
 * top of the name and position. The constructor fixes a display description that says where the
 * member was defined. Equality covers all of these fields.
 */
package com.brarovia.tad.tools.qml.core.internal.indexer.cpp.descriptor;

import com.brarovia.tad.tools.qml.core.internal.indexer.cpp.Util;
import com.brarovia.tad.tools.qml.core.internal.model.semantic.DisplayDesc;

import java.util.List;

import org.eclipse.core.resources.IFile;

//$codepro.audit.disable additionalPublicClasses
public abstract class AbstractInvokableDescriptor extends CPPDescriptor {

	protected String modifier;

	protected String returnType;

	/**
	 * Holds the caller's list reference exactly as passed in.
	 */
	protected List<CPPParameterDescriptor> parameters;

	public AbstractInvokableDescriptor(IFile file, int offset, int length, String modifier, String returnType, String name,
			List<CPPParameterDescriptor> parameters) {
		super(file, offset, length, name);
		this.modifier = modifier;
		this.returnType = returnType;
		this.parameters = parameters;
		// Built in the constructor, so `file` must be non-null at this point; the middle text
		// reads like "Defined in src/widget.h".
		displayDesc = new DisplayDesc("", generateDefinedDescription(), ""); //$NON-NLS-1$
	}

	public String getModifier() {
		return modifier;
	}

	public String getReturnType() {
		return returnType;
	}

	public List<CPPParameterDescriptor> getParameters() {
		return parameters;
	}

	@Override
	public boolean equals(Object obj) {
		// The base check already covers name, offset and length; the parameter lists then match
		// only if they are element-wise equal in the same order.
		if (obj instanceof AbstractInvokableDescriptor && super.equals(obj)) {
			AbstractInvokableDescriptor fd = (AbstractInvokableDescriptor) obj;
			if (Util.areEqual(modifier, fd.modifier) && Util.areEqual(returnType, fd.returnType)
					&& Util.areEqual(name, fd.name) && Util.areEqual(parameters, fd.parameters)) {
				return true;
			}
		}
		return false;
	}

	@Override
	public String toString() {
		// Gives text such as "CPPFunctionDescriptor: public int count([])", where null fields
		// print as "null".
		return getClass().getSimpleName() + ": " + modifier + " " + returnType + " " + name + "(" + parameters + ")";
	}
}
