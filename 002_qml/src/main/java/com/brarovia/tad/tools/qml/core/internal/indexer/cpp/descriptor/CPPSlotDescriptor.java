/*
 * Describes a slot found in a file, with its modifier, return type, name and parameter list. The
 * constructor passes these to the superclass and also assigns them to the inherited fields, which
 * the overridden getters return directly. Two slots are equal when the superclass considers them
 * equal and their modifier, return type, name and parameters match.
 */
package com.brarovia.tad.tools.qml.core.internal.indexer.cpp.descriptor;

import com.brarovia.tad.tools.qml.core.internal.indexer.cpp.Util;

import java.util.List;

import org.eclipse.core.resources.IFile;

/**
 * A function entry representing a slot.
 * 
 */
public final class CPPSlotDescriptor extends AbstractInvokableDescriptor
{
    public CPPSlotDescriptor(IFile file, int offset, int length, String modifier, String returnType, String name, List<CPPParameterDescriptor> parameters)
    {
        super(file, offset, length, modifier, returnType, name, parameters);

        this.modifier = modifier;
        this.returnType = returnType;
        // The caller's list is stored as given, so getParameters returns that same list.
        this.parameters = parameters;
    }

    @Override
    public String getModifier()
    {
        return modifier;
    }

    @Override
    public String getReturnType()
    {
        return returnType;
    }

    @Override
    public List<CPPParameterDescriptor> getParameters()
    {
        return parameters;
    }

    @Override
    public boolean equals(Object obj)
    {
        if (obj instanceof CPPSlotDescriptor && super.equals(obj))
        {
            CPPSlotDescriptor sd = (CPPSlotDescriptor) obj;
            // The name is compared here as well as in the superclass check, so slots with
            // different names are always unequal.
            if (Util.areEqual(modifier, sd.modifier) && Util.areEqual(returnType, sd.returnType) && Util.areEqual(name, sd.name) && Util.areEqual(parameters, sd.parameters))
            {
                return true;
            }
        }
        return false;
    }

    @Override
    public String toString()
    {
        return new StringBuilder().append("CPPSlotDescriptor: ").append(modifier).append(" ").append(returnType).append(" ").append(name).append("(").append(parameters).append(")").toString();
    }
}
