/*
 * Groups model change events by their model context and delivers each group to its listeners
 * later, on whatever executor the subclass supplies through asyncExec. fireEvent merges every
 * event for a context into one pending Task in taskMap, guarded by sync, and schedules a
 * TaskRunnable only when it creates that Task. The runnable removes the Task under the same lock
 * and then calls each listener inside a read access on the context. Events that arrive before the
 * Task is taken are folded into it, so several rapid changes reach each listener as one event with
 * the union of their dirty flags.
 */
package com.brarovia.tad.tools.qml.core.model;

import com.brarovia.tad.tools.qml.core.IQMLModelContext;
import com.brarovia.tad.tools.qml.core.internal.QMLLogger;
import com.brarovia.tad.tools.qml.core.internal.model.ModelChangeTracker;

import java.util.Collection;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

/**
 * Model notifier that collects model change events asynchronously for each model before notifying. 
 */
public abstract class AsyncMergeModelNotifier extends ModelNotifier {
    
    /**
     * The queue for fire model events. Maps from model context to its pending task.
     */
    private final Map<IQMLModelContext, Task> taskMap = new LinkedHashMap<IQMLModelContext, Task>(1);
    
    /**
     * The sync object for the <code>taskMap</code> map.
     */
    private final Object sync = new Object();
    
    /**
     * Defines whether the context is entered as a read access in the same thread.
     */
    private final boolean readInSync;
    
    
    /**
     * @param readInSync is used to specify if the listeners should be notified in the same 
     *          IQMLModelContext read access.
     */
    protected AsyncMergeModelNotifier(boolean readInSync) {
        // Picks the context access used in TaskRunnable.run: readInSyncAccess when true,
        // readAccess otherwise.
        this.readInSync = readInSync;
    }
    
    boolean isReadInSync() {
        return readInSync;
    }
    
    @Override
    public final void fireEvent(IModelChangeEvent event, Collection<IModelListener> listeners) {        
        // The check runs before the lock, so a discarded event is neither merged nor scheduled.
        if (discardFireEvent()) {
            return;
        }
        
        synchronized (sync) {
            IQMLModelContext context = event.getContext();
            Task task = taskMap.get(context);
            
            if (task != null) {
                // No new runnable here: the one scheduled when this Task was created will deliver
                // the merged flags and listeners.
                task.addTask(event, listeners);
                
            } else {
                task = new Task(event, listeners);
                taskMap.put(context, task);
                
                // When the executor refuses the runnable, the entry is dropped so the next event
                // creates a fresh Task and tries to schedule again.
                if (!asyncExec(new TaskRunnable(this, context))) {
                    taskMap.remove(context);
                }
            }
        }
    }
    
    /**
     * Returning true drops incoming events and also stops the TaskRunnable loop before it takes
     * further Tasks.
     */
    protected abstract boolean discardFireEvent();
    
    /**
     * Must return true only if the runnable was accepted for later execution; fireEvent keeps the
     * Task in taskMap on that answer alone.
     */
    protected abstract boolean asyncExec(Runnable r);

    /**
     * Merged event for one context, passed directly to listeners as the IModelChangeEvent. Flags
     * and listeners are copied into hash sets, so a listener registered by two events is called
     * once and listener order is not kept.
     */
    private static final class Task implements IModelChangeEvent {
        
        private final IQMLModelContext context;
        private final Set<IFlag> dirtyFlags;     // mutable
        private final Set<IModelListener> listeners;  // mutable
        
        
        public Task(IModelChangeEvent event, Collection<IModelListener> listeners) {
            this.context = event.getContext();
            this.dirtyFlags = new HashSet<IFlag>(event.getDirtyFlagSet());
            this.listeners = new HashSet<IModelListener>(listeners);
        }
        
        /**
         * Called only while holding sync, from fireEvent, and only while the Task is still in
         * taskMap.
         */
        void addTask(IModelChangeEvent event, Collection<IModelListener> listeners) {
            dirtyFlags.addAll(event.getDirtyFlagSet());
            this.listeners.addAll(listeners);
        }
        
        /**
         * @return Set<IModelListener> all the listeners to notify for the given context
         */
        public Set<IModelListener> getListeners() {
            return listeners;
        }

        /* (non-Javadoc)
         * @see com.brarovia.tad.tools.qml.core.model.IModelChangeEvent#getContext()
         */
        @Override
        public IQMLModelContext getContext() {
            return context;
        }

        /* (non-Javadoc)
         * @see com.brarovia.tad.tools.qml.core.model.IModelChangeEvent#getDirtyFlagSet()
         */
        @Override
        public Set<IFlag> getDirtyFlagSet() {
            return dirtyFlags;
        }

        /* (non-Javadoc)
         * @see com.brarovia.tad.tools.qml.core.model.IModelChangeEvent#isDirty(com.brarovia.tad.tools.qml.core.model.IFlag)
         */
        @Override
        public boolean isDirty(IFlag flag) {
            return dirtyFlags.contains(flag);
        }

        /* (non-Javadoc)
         * @see com.brarovia.tad.tools.qml.core.model.IModelChangeEvent#isUpdateChange()
         */
        @Override
        public boolean isUpdateChange() {
            // The update, selection-only and semantic tests all run on the merged flag set, so one
            // semantic change among several selection events makes the whole Task semantic.
            return ModelChangeTracker.isUpdateChange(this);
        }
        
        /* (non-Javadoc)
         * @see com.brarovia.tad.tools.qml.core.model.IModelChangeEvent#isSelectionOnly()
         */
        @Override
        public boolean isSelectionOnly() {
            return ModelChangeTracker.isSelectionOnly(this);
        }

        /* (non-Javadoc)
         * @see com.brarovia.tad.tools.qml.core.model.IModelChangeEvent#isSemanticChange()
         */
        @Override
        public boolean isSemanticChange() {
            return ModelChangeTracker.isSemanticChange(this);
        }
    }

    private final class TaskRunnable implements Runnable {

        private final AsyncMergeModelNotifier notifier;
        private final IQMLModelContext context;

        /**
         * @param notifier for which the updates are received
         * @param context that is changed
         */
        public TaskRunnable(AsyncMergeModelNotifier notifier, IQMLModelContext context) {
            this.notifier = notifier;
            this.context = context;
        }

        /*
         *  (non-Javadoc)
         * @see java.lang.Runnable#run()
         */
        @Override
        public void run() {
            // Loops because an event fired while listeners run finds no entry, creates a new Task
            // and schedules another runnable. Whichever runnable removes that Task first delivers
            // it, and the other finds null and returns.
            while (!notifier.discardFireEvent()) {
                final Task task;
                synchronized (sync) {
                    // Removing under the lock hands the Task to this runnable; after this,
                    // fireEvent can no longer merge into it, so the listener set read below stays
                    // fixed.
                    task = taskMap.remove(context);
                    if (task == null) {
                        return;
                    }
                }
                
                final Runnable run = new Runnable() {
                    @Override
                    public void run() {
                        for (IModelListener listener : task.getListeners()) {
                            try {
                                listener.modelChanged(task);
                            } catch (Exception e) {
                                // Each listener is guarded on its own, so one failing listener is
                                // logged and the rest are still notified.
                                QMLLogger.warning(e);
                            }
                        }
                    }
                };
                
                if (notifier.isReadInSync()) {
                    task.getContext().readInSyncAccess(run);
                } else {
                    task.getContext().readAccess(run);
                }
                
            }
        }
    }
}
