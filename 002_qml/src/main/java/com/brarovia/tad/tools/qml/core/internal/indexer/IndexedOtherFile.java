/*
 * Holds an indexed project file that IndexedFile.create matched to no image, QML, C++ or
 * JavaScript check, keeping only its file handle; visitors reach it through
 * visit(IndexedOtherFile).
 */
package com.brarovia.tad.tools.qml.core.internal.indexer;

import org.eclipse.core.resources.IFile;

/**
 * Unknown file
 */
final class IndexedOtherFile extends IndexedFile {
    /**
     * Create an instance of the IndexedOtherFile class
     * @param source Indexed file handler
     */
    IndexedOtherFile(IFile source) {
        super(source);
    }

    /* (non-Javadoc)
     * @see com.brarovia.tad.tools.qml.core.internal.indexer.IndexedFile#getType() */
    @Override
    public Type getType() {
        return Type.OTHER;
    }

    /* (non-Javadoc)
     * @see com.brarovia.tad.tools.qml.core.internal.indexer.IndexedFile#accept(com.brarovia.tad.tools.qml.core.internal.indexer.FileVisitor) */
    @Override
    public boolean accept(FileVisitor visitor) {
        // Only ABORT returns true, telling the caller the visitor aborted; SKIP and CONTINUE both
        // return false.
        switch (visitor.visit(this)) {
            case SKIP:
                return false;
            case ABORT:
                return true;
            case CONTINUE:
                return false;
            default:
                return false;
        }
    }

    /* (non-Javadoc)
     * @see com.brarovia.tad.tools.qml.core.internal.indexer.IndexedFile#delete(com.brarovia.tad.tools.qml.core.internal.indexer.IndexedFile.UpdateStatus) */
    @Override
    public synchronized void delete(UpdateStatus updateStatus) {
        // Always flags an update, unlike IndexedModel, which flags only a non-empty descriptor;
        // setUpdateIsNeeded does nothing while the status is blocked.
        updateStatus.setUpdateIsNeeded();
    }
}
