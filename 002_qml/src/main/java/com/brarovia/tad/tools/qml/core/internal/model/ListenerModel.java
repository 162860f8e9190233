/*
 * Keeps each model listener with the flags it subscribed to. After an access, fireChanged picks
 * the listeners whose flags are dirty and groups them by notifier. Each group goes to its notifier
 * in one call. Subscription changes and the selection of listeners synchronize on this object,
 * while the notifiers run without the lock.
 */
package com.brarovia.tad.tools.qml.core.internal.model;

import com.brarovia.tad.tools.qml.core.model.IFlag;
import com.brarovia.tad.tools.qml.core.model.IModelListener;
import com.brarovia.tad.tools.qml.core.model.ModelNotifier;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The listeners of one model and the flags each one subscribed to. A change is handed, through
 * each listener's own notifier, to the listeners whose flags became dirty.
 */
final class ListenerModel {

    /**
     * Insertion order keeps notification order stable: the first listener subscribed fires first
     * within its notifier group.
     */
    private final Map<IModelListener, Set<IFlag>> listenerMap = new LinkedHashMap<IModelListener, Set<IFlag>>();

    /**
     * Replaces the flags of the listener; an empty collection removes it.
     */
    synchronized void setListener(IModelListener listener, Collection<IFlag> flags) {
        if (flags.isEmpty()) {
            listenerMap.remove(listener);
        } else {
            // Copies the flags, so later changes to the caller's collection do not change the
            // subscription.
            listenerMap.put(listener, new HashSet<IFlag>(flags));
        }
    }

    /**
     * Delivers a tracker's dirty flags: an access that dirtied no flag fires nothing.
     */
    void fireChanged(ModelChangeTracker tracker) {
        Set<IFlag> dirtyFlagSet = tracker.getDirtyFlagSet();
        if (dirtyFlagSet.isEmpty()) {
            return;
        }
        // Listeners that share a notifier instance are collected in one group and get one
        // fireEvent call; for example, two editors using one notifier get a single call listing
        // both.
        Map<ModelNotifier, List<IModelListener>> notifierMap = new LinkedHashMap<ModelNotifier, List<IModelListener>>();
        synchronized (this) {
            for (Map.Entry<IModelListener, Set<IFlag>> entry : listenerMap.entrySet()) {
                // A listener subscribed to {text, selection} fires when selection alone is dirty,
                // and is called once even if both flags are dirty.
                if (intersects(entry.getValue(), dirtyFlagSet)) {
                    IModelListener listener = entry.getKey();
                    ModelNotifier notifier = listener.getModelNotifier();
                    List<IModelListener> group = notifierMap.get(notifier);
                    if (group == null) {
                        group = new ArrayList<IModelListener>();
                        notifierMap.put(notifier, group);
                    }
                    group.add(listener);
                }
            }
        }
        // Notifiers run outside the lock: a direct notifier calls the listeners at once, and they
        // may change their subscriptions.
        for (Map.Entry<ModelNotifier, List<IModelListener>> entry : notifierMap.entrySet()) {
            entry.getKey().fireEvent(tracker, entry.getValue());
        }
    }

    /**
     * Walks the subscribed flags, usually the smaller set, and stops at the first match.
     */
    private static boolean intersects(Set<IFlag> subscribed, Set<IFlag> dirty) {
        for (IFlag flag : subscribed) {
            if (dirty.contains(flag)) {
                return true;
            }
        }
        return false;
    }

    /**
     * After clearing, later fireChanged calls find no listeners.
     */
    synchronized void dispose() {
        listenerMap.clear();
    }
}
