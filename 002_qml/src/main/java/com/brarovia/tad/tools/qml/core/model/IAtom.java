package com.brarovia.tad.tools.qml.core.model;

/**
 * A node of the semantic model: the model itself, a component, a property, a signal or a value.
 */
public interface IAtom {

    /**
     * Gets the model this atom belongs to.
     */
    public IModel getModel();

    /**
     * Gets the atom owning this one, or null for the model and for disconnected atoms.
     */
    public IAtom getOwner();

    /**
     * Returns true while this atom is part of the model tree.
     */
    public boolean isConnectedToModel();

    /**
     * Returns the flag marked dirty when this atom changes directly.
     */
    public IFlag getDirectFlag();

    /**
     * Walks this atom and its children; returns true when the visitor aborted the walk.
     */
    public boolean accept(IModelVisitor visitor);

    /**
     * Dispatches to the select method for the kind of this atom.
     */
    public <T> T accept(IAtomSelector<T> selector);
}
