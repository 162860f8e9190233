/*
 * Bridges indexer snapshot changes to the model: when the indexer snapshot the model used goes
 * stale, the model is asked to refresh itself from the indexer.
 */
package com.brarovia.tad.tools.qml.core.internal.model;

import com.brarovia.tad.tools.qml.core.internal.indexer.IndexerSnapshot;

/**
 * Updates the model from its indexer when the snapshot it was built on stops being actual.
 */
final class IndexerSnapshotChangeListener implements IndexerSnapshot.ChangeListener {

    /**
     * The model to refresh; one listener serves one model.
     */
    private final MasterModel masterModel;

    IndexerSnapshotChangeListener(MasterModel masterModel) {
        this.masterModel = masterModel;
    }

    @Override
    public void snapshotIsNotActual(IndexerSnapshot snapshot) {
        // A disposed model may still get a late event; it is ignored instead of refreshed.
        if (!masterModel.isDisposed()) {
            masterModel.updateFromIndexerIfEditorVisible();
        }
    }
}
