package com.brarovia.tad.tools.qml.core.model;

import java.util.Collection;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;

/**
 * A snapshot from getSnapshot can become outdated at any time. Code that must act on current
 * content should check isActual or use waitForActualSnapshot, which may block on another job.
 */
public interface IFileIndexer {
    public interface IndexerListener {
        /**
         * Called each time an indexing run completes, as addIndexerListener says.
         * removeIndexerListener returns false for a listener that was never added.
         */
        public void contentChanged(IIndexerSnapshot snapshot, Collection<IResource> changedDependencies, boolean dependencyCascade);
    }

    /** @return the project for this indexer */
    public IProject getProject();

    /**
     * Returns the most actual indexer snapshot, the best actual snapshot is available. In the worst case, the returned
     * snapshot may be from another thread and may be outdated. The returned snapshot may be {@link IIndexerSnapshot#isActual() outdated} in any case.
     *
     * @return the most actual available snapshot
     * @see #waitForActualSnapshot()
     */
    public IIndexerSnapshot getSnapshot();

    /**
     * Returns the actual snapshot that is guaranteed to be not outdated. This regularly involves waiting for calculation
     * of the snapshot in another job or potentially another thread. This method is potentially slow and should be used
     * with care. If not needed, the faster {@link #getSnapshot()} should be used.
     *
     * @return the actual snapshot that is guaranteed not outdated
     * @see #getSnapshot()
     */
    public IIndexerSnapshot waitForActualSnapshot();

    /**
     * Adds an lister to this indexer that is notified whenever a new indexing process is completed.
     *
     * @param indexerListener the listener to be added
     */
    public void addIndexerListener(IndexerListener indexerListener);

    /**
     * Removes a previously added listener from this indexer.
     *
     * @param indexerListener the listener to be removed
     * @return true, if the listener existed before in this indexer, false otherwise
     */
    public boolean removeIndexerListener(IndexerListener indexerListener);

    /**
     * this method must get called when aliases were changed or added and a rebuild of the model info including the
     * indexer is necessary.
     */
    public void preferenceChanged();

    /** forces a full reparsing/resolving */
    public void forceReload();
}
