package com.brarovia.tad.tools.qml.core.model;

import java.util.List;

/**
 * Interface modeling method and method like declarations (signals and slots).
 */
public interface IInvokableInfo extends IAtomInfo {
    /**
     * Returns the QML name of this Invokable.
     *
     * @return the QML name of this Invokable.
     */
    public String getQMLName();

    /**
     * Please use <code>getQMLName</code> for feature checking
     *
     * Returns the CPP ID of this Invokable.
     *
     * @return the CPP ID of this Invokable.
     */
    @Deprecated
    public String getID();

    /**
     * Returns information about the return type of this invokable.
     * The method never returns null but the type name will be empty if this is the case.
     */
    public ITypeInfo getReturnTypeInfo();

    /**
     * Returns a <code>List</code> containing <code>ParameterInfo</code>
     * objects describing the parameters of this invokable.
     * The list is empty, if there are no parameters and never null.
     */
    public List<? extends IParameterInfo> getParameterInfoList();

    /**
     * Return true if the invokable supports the usage of a variable amount of parameters
     */
    public boolean hasVarArgs();

    /**
     * Returns the component which declares this method.
     */
    public IBaseComponentInfo getDeclaringComponent();

    /**
     * Returns the base component which the QML relation is declared with respect to.
     * May be a different base component in the case of singletons.
     */
    public IBaseComponentInfo getBaseComponent();
}
