package com.brarovia.tad.tools.qml.core.model;

/**
 * Interface for objects describing parameters of invokables.
 */
public interface IParameterInfo extends IAtomInfo {

    /**
     * Returns the name of the parameter.
     *
     * @return the name of the parameter.
     */
    public String getParameterName();

    /**
     * Returns the type info describing the type of the parameter
     * The method never returns null but the type name will be empty if this is the case.
     */
    public ITypeInfo getTypeInfo();
}
