package com.brarovia.tad.tools.qml.core.model;

import java.util.List;

/**
 * Interface for objects describing QML signals.
 */
public interface ISignalInfo extends IInvokableInfo {

    /**
     * Returns the signal ID used for this signal in global model infos
     */
    public String getSignalID();

    /**
     * Returns the name of the signal as it appears as member name of the signal.
     */
    @Override
    @Deprecated
    public String getQMLName();

    /**
     * Return the name of the signal handler as it appears in QML.
     */
    public String getQMLOnFunctionName();

    /**
     * Return the function name of the signal as it appears in QML.
     */
    public String getQMLFunctionName();

    /**
     * Returns a <code>List</code> containing <code>ParameterInfo</code>
     * objects describing the parameters of this signal.
     * The list is empty, if there are no parameters and never null.
     */
    @Override
    public List<? extends IParameterInfo> getParameterInfoList();

    /**
     * Returns the used property info in case this is a semantic model signal.
     */
    @Deprecated
    public IPropertyInfo getGroupedPropertyInfo();

    /**
     * Returns the BaseComponentInfo which declares this signal.
     */
    @Override
    public IBaseComponentInfo getDeclaringComponent();
}
