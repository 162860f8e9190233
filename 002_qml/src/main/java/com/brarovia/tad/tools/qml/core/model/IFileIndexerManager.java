package com.brarovia.tad.tools.qml.core.model;

import java.util.Collection;

import org.eclipse.core.resources.IProject;

/**
 * getProjectIndexer may return null, so check its result. The static indexer is never destroyed,
 * so indexerIsGoingoToBeDestroyed can only concern project indexers.
 */
public interface IFileIndexerManager {
    public interface ChangeListener {
        public void indexerCreated(IFileIndexer indexer);

        public void indexerIsGoingoToBeDestroyed(IFileIndexer indexer);
    }

    /** Adds a listeners that is notified when indexers are created or destroyed */
    public void addChangeListener(ChangeListener changeListener);

    /** Removes a previously added listener */
    public boolean removeChangeListener(ChangeListener changeListener);

    /** Returns all available indexers */
    public Collection<IFileIndexer> getFileIndexers();

    /**
     * Returns an indexer for a project
     *
     * @return null if the project is closed or not a QML project
     */
    public IFileIndexer getProjectIndexer(IProject project);

    /**
     * Returns an indexer that covers static QML data only. This indexer is never destroyed.
     *
     * @return the static indexer which is never null
     */
    public IFileIndexer getStaticIndexer();

    /** Marks the c-index as outdated and restarts indexing afterwards. */
    public void scheduleCIndexUpdate();
}
