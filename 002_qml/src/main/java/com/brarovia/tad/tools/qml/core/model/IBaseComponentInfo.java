package com.brarovia.tad.tools.qml.core.model;

import java.net.URL;
import java.util.List;

/**
 * The list getters return wildcard-typed lists, so nothing can be added through them without a
 * cast. getSlotInfoList is the exception and returns an exact List<ISlotInfo>.
 * getInvokableInfoListOrNullFor returns null rather than an empty list when nothing matches, and
 * it returns a list because several invokables may share one name and argument count.
 * isOrIsDerivedFrom is also true when the argument is this component itself. Its list variant is
 * true when any listed component qualifies. Use getComponentID, not the deprecated
 * getCPPClassName, to identify a component, because C++ class names repeat for QML artifacts
 * without a backing class.
 */
public interface IBaseComponentInfo extends IAtomInfo {

    /**
     * Returns the name of the component. This name is used in QML and
     * in CSS to create unique URIs for the component. This name is only
     * valid for front end information.
     */
    public String getComponentID();

    /**
     * Returns information what icon should be used to display the component
     * in UIs.
     */
    public IDisplayIconDesc getDisplayIconDesc();

    /**
     * Returns the <code>ComponentInfo</code> elements of superclasses of
     * this component.
     *
     * @return a <code>List</code> containing <code>ComponentInfo</code>
     *         objects describing the super classes of this component.
     */
    public List<? extends IComponentInfo> getSuperComponentInfoList();

    /**
     * Returns <b>true</b> if the component is abstract.
     *
     * @return <b>true</b> if the component is abstract.
     */
    public boolean isAbstract();

    /**
     * Returns <b>true</b> if the component is a singleton
     *
     * @return <b>true</b> if the component is a singleton
     */
    public boolean isSingleton();

    /**
     * Please use <code>getComponentID</code> for feature checking
     *
     * Returns the CPP class name of the component optionally corresponding
     * to this component.
     * If QML artifacts that are not backed by actual C++ classes use this
     * function, it will return non unique results
     *
     * @return the CPP class name or null if no class with the given name was found.
     */
    @Deprecated
    public String getCPPClassName();

    /**
     * Returns information about the <i>default property</i> of this component.
     */
    public IPropertyInfo getDefaultPropertyInfo();

    /**
     * Returns a <code>List</code> containing <code>PropertyInfo</code> objects
     * describing the <i>properties</i> of this component.
     * The elements are in the same order as the property infos are in the
     * source for the component info.
     *
     * @return a <code>List</code>.
     * @see PropertyInfo
     */
    public List<? extends IPropertyInfo> getPropertyInfoList();

    /**
     * Returns a <code>List</code> containing <code>SignalInfo</code> objects
     * describing the <i>signals</i> of this component.
     */
    public List<? extends ISignalInfo> getSignalInfoList();

    /**
     * Returns a <code>List</code> containing <code>SlotInfo</code> objects
     * describing the <i>slots</i> of this component.
     */
    @Deprecated
    public List<ISlotInfo> getSlotInfoList();

    /**
     * Returns a <code>List</code> containing <code>InvokableInfo</code> objects
     * describing the <i>invokables</i> of this component.
     * The returned list can be accessed from the base classes as well.
     */
    public List<? extends IInvokableInfo> getInvokableInfoList();

    /**
     * Returns a <code>List</code> containing <code>PropertyInfo</code> objects
     * describing the <i>properties</i> of this component that are relevant to
     * the semantic model.
     */
    public List<? extends IPropertyInfo> getSemanticModelPropertyInfoList();

    /**
     * Returns a <code>List</code> containing <code>SignalInfo</code> objects
     * describing the <i>signals</i> of this component that are relevant to the
     * semantic model.
     */
    public List<? extends ISignalInfo> getSemanticModelSignalInfoList();

    /**
     * Returns information about a property with a given name.
     */
    public IPropertyInfo getPropertyInfoOrNullFor(String name);

    /**
     * Returns information about a signal with a given name.
     */
    public ISignalInfo getSignalInfoOrNullFor(String name);

    /**
     * Returns the invokables with a given name and number of parameters.
     * Returns null if no such invokable can be found.
     */
    public List<? extends IInvokableInfo> getInvokableInfoListOrNullFor(String name, int argumentCount);

    /**
     * Checks if this is <code>baseComponent</code>
     * or derives from it and returns <b>true</b> in this case.
     */
    public boolean isOrIsDerivedFrom(IBaseComponentInfo baseComponent);

    /**
     * Checks if this is one of the <code>baseComponents</code> or derives from it and returns <b>true</b> in this case.
     */
    public boolean isOrIsDerivedFrom(List<? extends IComponentInfo> baseComponents);

    /**
     * Adapt to various sub infos.
     */
    public <T> T adapt(Class<T> type);

    /**
     * Returns the url of the online docs for this component.
     */
    public URL getOnlineDocumentationLink();

    /**
     * Returns associated qt imports to this component info
     */
    public List<? extends IExportInfo> getExportInfoList();
}
