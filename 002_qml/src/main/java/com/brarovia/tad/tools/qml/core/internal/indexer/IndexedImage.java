package com.brarovia.tad.tools.qml.core.internal.indexer;

import org.eclipse.core.resources.IFile;

/**
 * Holder for the image
 */
final class IndexedImage extends IndexedFile {

    /**
     * Create an instance of IndexedImage class
     * @param source Indexed image handler
     */
    IndexedImage(IFile source) {
        super(source);
    }

    /* (non-Javadoc)
     * @see com.brarovia.tad.tools.qml.core.internal.indexer.IndexedFile#getType() */
    @Override
    public Type getType() {
        return Type.IMAGE;
    }

    /* (non-Javadoc)
     * @see com.brarovia.tad.tools.qml.core.internal.indexer.IndexedFile#accept(com.brarovia.tad.tools.qml.core.internal.indexer.FileVisitor) */
    @Override
    public boolean accept(FileVisitor visitor) {
        // An image has nothing beneath it, so SKIP acts like CONTINUE. Only ABORT makes accept
        // return true.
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
        // Deleting an image always flags an update for dependents, unless the status is blocked.
        updateStatus.setUpdateIsNeeded();
    }

    /**
     * Add to a StringBuilder a textual representation of this instance
     * @param sb Source builder using while dumping
     * @param prefix Prefix used while constructing dump content
     */
    public void dump(StringBuilder sb, StringBuilder prefix) {
        // Writes one line: the prefix, then an img element naming the file, then a newline.
        sb.append(prefix).append("<img name=\"").append(file.toString()).append("\"/>\n");
    }

}
