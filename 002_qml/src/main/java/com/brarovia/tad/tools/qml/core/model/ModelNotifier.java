package com.brarovia.tad.tools.qml.core.model;

import com.brarovia.tad.tools.qml.core.internal.model.DirectModelNotifier;
import com.brarovia.tad.tools.qml.core.internal.model.WorkspaceOperationModelNotifier;

import java.util.Collection;

/**
 *
 * This class is responsible for sending the events that were in the queue down to the listeners.
 *
 * This is the base class notifiers need to inherit to get access to queues and listeners container
 * so they can manage how events are async/direct sent down to the listeners.
 */
public abstract class ModelNotifier
{
    /**
     * Fires the given event
     *
     * @param event the event to send
     * @param listeners the listeners that should be notified - the caller is responsible for providing listeners
     *            that are actually registered with the owner.
     */
    public abstract void fireEvent( IModelChangeEvent event, Collection<IModelListener> listeners );

    /**
     * Create a notifier that sends all components and enums events directly to the listeners without changing the events order
     *
     * @return notifier for the given notification type
     */
    public static ModelNotifier createDirect()
    {
        // Despite the name, every call returns the same shared notifier, not a new one.
        return DirectModelNotifier.DEFAULT;
    }

    /**
     * Create a notifier that collects all components and enums events that happen within the operation
     * and sends the changes only at the end of they operation.
     *
     * @return notifier for the given notification type
     */
    public static ModelNotifier createWorkspaceOperation()
    {
        // Also a shared instance, so any state it collects during an operation is common to all
        // callers.
        return WorkspaceOperationModelNotifier.DEFAULT;
    }

}
