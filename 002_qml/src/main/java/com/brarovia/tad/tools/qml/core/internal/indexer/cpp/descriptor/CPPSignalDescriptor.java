/*
 * Marks a signal as its own kind of invokable. It adds no state or behaviour and passes the
 * location, modifier, return type, name and parameters straight to the superclass.
 */
package com.brarovia.tad.tools.qml.core.internal.indexer.cpp.descriptor;

import java.util.List;

import org.eclipse.core.resources.IFile;

/**
 * A function entry representing a signal.
 * 
 */
public final class CPPSignalDescriptor extends AbstractInvokableDescriptor
{
    public CPPSignalDescriptor(IFile file, int offset, int length, String modifier, String returnType, String name, List<CPPParameterDescriptor> parameters)
    {
        super(file, offset, length, modifier, returnType, name, parameters);
    }
}
