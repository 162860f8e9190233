/*
 * Receives change events for the flags it was registered with. Its notifier decides how each event
 * is delivered.
 */
package com.brarovia.tad.tools.qml.core.model;

/**
 * Listener of model changes, registered with IQMLModelContext.setListener for a set of flags.
 */
public interface IModelListener {

    public void modelChanged(IModelChangeEvent event);

    /**
     * The notifier that delivers events to this listener (direct, workspace operation, async ...).
     */
    public ModelNotifier getModelNotifier();
}
