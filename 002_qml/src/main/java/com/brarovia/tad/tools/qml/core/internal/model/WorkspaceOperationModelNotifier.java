/*
 * Passes notification runnables from the AsyncMergeModelNotifier base to a single Eclipse
 * WorkspaceJob through a queue guarded by its own lock. asyncExec appends to the queue and
 * schedules the job only when the queue was empty, and the job removes and runs entries in
 * insertion order until it sees the queue empty. The class has one shared instance, DEFAULT.
 */
package com.brarovia.tad.tools.qml.core.internal.model;

import com.brarovia.tad.tools.qml.core.internal.QMLLogger;
import com.brarovia.tad.tools.qml.core.model.AsyncMergeModelNotifier;
import com.brarovia.tad.tools.qml.core.model.ModelNotifier;

import java.util.LinkedList;

import org.eclipse.core.resources.WorkspaceJob;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;

// runs queued notifications one after another in a workspace job
public class WorkspaceOperationModelNotifier extends AsyncMergeModelNotifier {

    public static final ModelNotifier DEFAULT = new WorkspaceOperationModelNotifier();

    private final Object woSync = new Object();

    private final LinkedList<Runnable> runnableList = new LinkedList<>();

    /**
     * Each runnable is taken under the lock but run outside it, so asyncExec can queue more while
     * it runs; an exception is logged as a warning and the loop moves on to the next entry.
     */
    private final WorkspaceJob job = new WorkspaceJob(getClass().getName()) {
        @Override
        public IStatus runInWorkspace(IProgressMonitor monitor) throws CoreException {
            while (true) {
                Runnable runnable;
                synchronized (woSync) {
                    // Checking for empty and returning happen under the same lock as asyncExec, so
                    // a runnable added afterwards finds the queue empty and schedules the job
                    // again.
                    if (runnableList.isEmpty()) {
                        return Status.OK_STATUS;
                    }
                    runnable = runnableList.removeFirst();
                }
                try {
                    runnable.run();
                } catch (Exception e) {
                    QMLLogger.warning(e);
                }
            }
        }
    };

    private WorkspaceOperationModelNotifier() {
        super(false);
    }

    @Override
    protected boolean discardFireEvent() {
        return false;
    }

    @Override
    protected boolean asyncExec(Runnable runnable) {
        synchronized (woSync) {
            // A non-empty queue means the job is already scheduled or running and will drain the
            // new entry, so it is scheduled only once per empty-to-non-empty change.
            if (runnableList.isEmpty()) {
                job.schedule();
            }
            runnableList.add(runnable);
        }
        return true;
    }
}
