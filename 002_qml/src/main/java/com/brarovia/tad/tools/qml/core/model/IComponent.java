/*
 * Public view of one component instance: its info, the properties and signals it can have (looked
 * up by ID or by info), its instance ID, custom name and text range. Properties and signals can
 * each be looked up either by string ID or by their info object.
 */
package com.brarovia.tad.tools.qml.core.model;

import com.brarovia.tad.tools.qml.parser.TextRange;

import java.util.List;

/**
 * One component instance of the semantic model.
 */
public interface IComponent extends IAtom {

    public IComponentInfo getComponentInfo();

    public List<? extends IProperty> getPropertyList();

    public IProperty getPropertyFor(String propertyID);

    public IProperty getPropertyFor(IPropertyInfo propertyInfo);

    public List<? extends ISignal> getSignalList();

    public ISignal getSignalFor(String signalID);

    public ISignal getSignalFor(ISignalInfo signalInfo);

    /**
     * Flag marked dirty when this component or anything below it changes.
     */
    public IFlag getHierarchyFlag();

    /**
     * Narrowed so callers get a component owner directly: the model for the root component, or a
     * component value otherwise.
     */
    @Override
    public IComponentOwner getOwner();

    public String getInstanceID();

    public void setInstanceID(String instanceID);

    public boolean isCustomComponent();

    public String getCustomName();

    public TextRange getTextRange();

    /**
     * Removes this component from its owner, editing the text.
     */
    public void removeFromParent();
}
