package com.brarovia.tad.tools.qml.core.model;

import com.brarovia.tad.tools.qml.core.IQMLModelContext;

import java.util.Collection;
import java.util.List;

/**
 * Selection state consists of a source ID, a caret offset and a component list. If null is passed
 * as the source ID, getSelectionSourceID can no longer tell that case from an empty selection.
 * getExactSingleSelectedComponent is null for zero selected components and for several. The flags
 * nest: getHierarchyFlag covers getDirectFlag plus all subcomponents, recursively. Listening to
 * the hierarchy flag therefore catches changes anywhere in the tree, while the direct flag reports
 * only model-level events. setRootCustomComponent throws for a name that is not a custom
 * component. IProperty.setCustomComponentValue instead returns null when components are
 * unsupported.
 */
public interface IModel extends IAtom, IComponentOwner {

    /**
     * Gets the QMLModelContext that manages the QMLModelInfo for this QMLModel.
     */
    public IQMLModelContext getContext();

    /**
     * Gets the QMLModelInfo for this QMLModel.
     */
    public IModelInfo getModelInfo();

    public IIDResolver getIDResolver();

    /**
     * Returns the semantic any flag managing dependencies to the flag for any
     * property in this model.
     * Semantic dependencies: all dependencies that add special information about the
     * component apart from pure structural information (e.g. text range of property and
     * values of properties).
     * This modifieds flag gets modified for all properties in this model.
     */
    public IFlag getSemanticAnyFlag();

    /**
     * Returns the selection flag managing dependencies to the selected
     * property in this model.
     * If there is more than one property with a given selection,
     * this modified flag gets modified for all selected properties.
     */
    public IFlag getSelectionFlag();

    /**
     * Returns a modified flag for events that affect the model directly.
     * This is mainly register of models to components.
     */
    public IFlag getDirectFlag();

    /**
     * Returns a modified flag for events that affect the model.
     * Those events are the direct events of the model (getDirectFlag)
     * and those of all subcomponents (recursively)
     */
    public IFlag getHierarchyFlag();

    /**
     * Returns the root-level component in this model.
     */
    public IComponent getRootComponent();

    /**
     * Get the source ID of the current selection. If null is passed
     * to setSelectedComponent as source ID, the difference between
     * null source ID and selected component list being empty get's
     * lost.
     *
     * @return source ID
     */
    public String getSelectionSourceID();

    /**
     * Returns a single component if the selection is exactly just
     * one component. Returns null otherwise.
     *
     * @return a single selected component if only one is selected.
     */
    public IComponent getExactSingleSelectedComponent();

    /**
     * Returns the current caret offset of the model.
     *
     * @return the caret offset
     */
    public int getCaretOffset();

    /**
     * @return list of selected components
     */

    public List<IComponent> getSelectedComponentList();

    /**
     * Sets the selected components of the model.
     */

    public void setSelectedComponents(String sourceID, IComponent... selectedComponents);

    /**
     * Sets the selected components of the model as well as the caret offset.
     */
    public void setSelectedComponents(String sourceID, int caretOffset, IComponent... selectedComponents);

    /**
     * Sets the selected components of the model.
     */
    public void setSelectedComponents(String sourceID, Collection<IComponent> selectedComponents);

    /**
     * Sets the selected components of the model as well as the caret offset.
     */
    public void setSelectedComponents(String sourceID, int caretOffset, Collection<IComponent> selectedComponents);

    /**
     * Removes the root component of this model.
     */
    public void removeRootComponent();

    /**
     * Sets a new root component for the given component info.
     */
    public IComponent setRootComponent(IComponentInfo componentInfo);

    /**
     * Sets a new root component of the given custom component.
     * Throws an exception if the component is not a custom component.
     */
    public IComponent setRootCustomComponent(String customComponentName);
}
