package com.brarovia.tad.tools.qml.core.internal.indexer;

import com.brarovia.tad.tools.qml.core.internal.indexer.cpp.IndexedCPPComponent;
import com.brarovia.tad.tools.qml.core.internal.indexer.js.IndexedJSComponent;
import com.brarovia.tad.tools.qml.core.internal.indexer.qml.IndexedQMLComponent;
import com.brarovia.tad.tools.qml.core.uia.UIAResolver;
import com.brarovia.tad.tools.qml.parser.QMLParserUtil;

import java.io.IOException;
import java.io.InputStream;
import java.util.Collections;
import java.util.Set;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.runtime.CoreException;

/**
 * QML project indexed file
 */
public abstract class IndexedFile {
    /**
     * File type
     */
    public enum Type {

        COMPONENT,
        IMAGE,
        MODEL,
        OTHER
    };

    /**
     * Indexed file update status
     */
    public static final class UpdateStatus {
        /** Flagged true if file changed and needs to be reloaded. */
        private boolean updateIsNeeded = false;
        /** If this flag is true then the resource is changed but does not need reload. */
        private boolean isChanged = false;
        /** Global flag indicating whether the update status could be changed. */
        private boolean isBlocked = false;

        /**
         * Creates an instance of the such class
         * @param indexer Project file indexer
         * @param updateIsNeeded <code>True</code> if update is needed
         */
        public UpdateStatus(FileIndexer indexer, boolean updateIsNeeded) {
            // A new status starts unblocked, so passing true always sets both isChanged and
            // updateIsNeeded.
            if (updateIsNeeded) {
                setUpdateIsNeeded();
            }
        }

        /**
         * Create an instance of UpdateStatus class
         * @param indexer Project file indexer
         */
        UpdateStatus(FileIndexer indexer) {
            this(indexer, false);
        }

        /**
         * Block the reporting about changes
         */
        public void block() {
            // While blocked, both setters are ignored. Flags already set stay set, since nothing
            // in this class clears them.
            isBlocked = true;
        }

        /**
         * Unblock the reporting
         */
        public void unblock() {
            isBlocked = false;
        }

        /**
         * @return Whether the referenced resource requires an update
         */
        public boolean isUpdateNeeded() {
            return updateIsNeeded;
        }

        /**
         * @return Whether the resource has changed
         */
        public boolean isChanged() {
            return isChanged;
        }

        /**
         * Sets global flag indicating that update for all dependencies is needed
         */
        public void setUpdateIsNeeded() {
            // Needing an update implies a change, so both flags are set together. isChanged can be
            // true without updateIsNeeded, but not the reverse.
            if (!isBlocked) {
                isChanged = true;
                updateIsNeeded = true;
            }
        }

        /**
         * Set the flag indicating that this file has changed
         */
        public void setIsChanged() {
            if (!isBlocked) {
                isChanged = true;
            }
        }

    }

    /** File */
    protected IFile file;

    /** set of files depending on current file */
    protected Set<IFile> dependencySet = Collections.<IFile> emptySet();

    /**
     * Create an instance of the class
     * @param file This indexed file handler
     */
    public IndexedFile(IFile file) {
        this.file = file;
    }

    /**
     * @return file
     */
    public final IFile getFile() {
        return file;
    }

    /**
     * @return File type
     */
    abstract public Type getType();

    /**
     * Accept for file
     * @param visitor Visitor to use
     * @return True if the visitor aborted, false otherwise
     */
    abstract public boolean accept(FileVisitor visitor);

    /**
     * Reload this file.
     * @param updateStatus File update status
     * @param uiaResolver UIA resolver
     * @exception IOException on failure to load file
     */
    public void reload(UpdateStatus updateStatus, UIAResolver uiaResolver) throws IOException, CoreException {
        // by default do nothing
    }

    /**
     * Delete this indexed file.
     * @param updateStatus Update status of this file
     */
    abstract public void delete(UpdateStatus updateStatus);

    /**
     * Move associated file. Note: this is synchronized so update status is set before other threads access the same file.
     * @param to Move to path
     * @param updateStatus Update status of this file
     * @param uiaResolver UIA resolver
     * @return Whether move was performed... Always true.
     */
    public synchronized boolean move(IFile to, UpdateStatus updateStatus, UIAResolver uiaResolver) {
        // Both steps run under this object's lock, so another synchronized method never sees the
        // new file before the status is flagged. If the status is blocked, only the path changes.
        file = to;
        updateStatus.setUpdateIsNeeded();
        return true;
    }

    /**
     * @return Generate a textual dump of this file
     */
    public String dump() {
        return file.toString();
    }

    /**
     * @return set of files depending on current file
     */
    public Set<IFile> getDependencySet() {
        return dependencySet;
    }

    /* (non-Javadoc)
     * @see java.lang.Object#toString() */
    @Override
    public String toString() {
        return String.format("%s[file=%s]", this.getClass().getName(), file);
    }

    /**
     * @param file file to read
     * @return file contents ready to parse
     * @throws IOException
     */
    protected static StringBuilder load(IFile file) throws IOException {
        // fis stays null if getContents throws, so the finally block closes only a stream that was
        // actually opened.
        InputStream fis = null;
        try {
            // NOTE: IFile.getContents() can throw a CoreException
            fis = file.getContents();
            return QMLParserUtil.loadAsString(fis);
        }
        catch (CoreException ce) {
            // A CoreException is rethrown as IndexedFileMissingException, which is an IOException.
            // Callers can then handle it alongside other read failures.
            throw new IndexedFileMissingException(ce.getMessage());
        }
        finally {
            if (fis != null) {
                fis.close();
            }
        }
    }

    /**
     * Create a proper implementation of IndexedFile according to given file
     * @param file Indexed file handler
     * @param uiaResolver UIA resolver
     * @return an instance of one of the IndexedFile subclasses
     */
    static IndexedFile create(IFile file, UIAResolver uiaResolver) {
        // Order matters: images are tested before QML components. C++ components are recognized
        // even when not an asset, and any other non-asset file becomes IndexedOtherFile.
        // IndexedModel is never produced here.
        boolean isAsset = FileIndexerUtil.isAsset(file, uiaResolver);
        if (isAsset && FileIndexerUtil.isImageFile(file)) {
            return new IndexedImage(file);
        }
        else if (isAsset && FileIndexerUtil.isQMLComponentFile(file)) {
            return new IndexedQMLComponent(file);
        }
        else if (FileIndexerUtil.isCppComponentFile(file)) {
            return new IndexedCPPComponent(file);
        }
        else if (isAsset && FileIndexerUtil.isJsComponentFile(file)) {
            return new IndexedJSComponent(file);
        }
        else {
            return new IndexedOtherFile(file);
        }
    }

}
