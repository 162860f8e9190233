/*
 * Gives each workspace QML file one shared text file buffer, one model and one undo context,
 * counted by connects and released on the last disconnect. The model is created lazily and reads
 * the document through its FileInfo acting as controller. Outside typing reaches the model through
 * a document listener that refreshes the text snapshot and schedules a background update job. The
 * model's own writes go through applyEdits inside an undoable operation and are hidden from that
 * listener. The provider's lock guards the map; each FileInfo's lock guards the creation and
 * disposal of its model.
 */
package com.brarovia.tad.tools.qml.core.internal.editor;

import com.brarovia.tad.tools.qml.QMLAPI;
import com.brarovia.tad.tools.qml.core.IInputFile;
import com.brarovia.tad.tools.qml.core.IQMLDocumentProvider;
import com.brarovia.tad.tools.qml.core.IQMLModelContext;
import com.brarovia.tad.tools.qml.core.internal.QMLLogger;
import com.brarovia.tad.tools.qml.core.internal.model.IQMLModelContextController;
import com.brarovia.tad.tools.qml.core.internal.model.MasterModel;
import com.brarovia.tad.tools.qml.core.model.IFileIndexer;
import com.brarovia.tad.tools.qml.core.model.IFileIndexerManager;
import com.brarovia.tad.tools.qml.core.model.IIndexerSnapshot;
import com.brarovia.tad.tools.qml.parser.DocumentEdit;
import com.brarovia.tad.tools.qml.parser.TextRange;

import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.commands.operations.AbstractOperation;
import org.eclipse.core.commands.operations.IUndoContext;
import org.eclipse.core.commands.operations.ObjectUndoContext;
import org.eclipse.core.commands.operations.OperationHistoryFactory;
import org.eclipse.core.filebuffers.FileBuffers;
import org.eclipse.core.filebuffers.ITextFileBufferManager;
import org.eclipse.core.filebuffers.LocationKind;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.DocumentEvent;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.IDocumentListener;
import org.eclipse.jface.text.TextUtilities;
import org.eclipse.swt.widgets.Display;

/**
 * Shares one text file buffer and one MasterModel per connected workspace file. The model reads
 * the document through a controller; the model's writes edit the document inside one undoable
 * operation of the operation history, under the file's undo context.
 */
public final class QMLDocumentProvider implements IQMLDocumentProvider {

    /**
     * Guarded by the provider's lock; one entry per file with at least one outstanding connect.
     */
    private final Map<IFile, FileInfo> fileInfoMap = new HashMap<IFile, FileInfo>();

    /**
     * The buffer manager is connected only on a file's first connect; if that throws, nothing is
     * stored and the count is unchanged. Two connects leave count 2.
     */
    @Override
    public synchronized void connect(IFile file) throws CoreException {
        FileInfo info = fileInfoMap.get(file);
        if (info == null) {
            final ITextFileBufferManager manager = FileBuffers.getTextFileBufferManager();
            manager.connect(file.getFullPath(), LocationKind.IFILE, null);
            final IDocument document = manager.getTextFileBuffer(file.getFullPath(), LocationKind.IFILE).getDocument();
            info = new FileInfo(file, document);
            fileInfoMap.put(file, info);
        }
        info.count++;
    }

    @Override
    public synchronized void disconnect(IFile file) {
        final FileInfo info = fileInfoMap.get(file);
        // An unknown file is ignored. With count 2 the first disconnect drops it to 1 and returns;
        // only the one that reaches 0 releases anything.
        if (info == null || --info.count > 0) {
            return;
        }
        fileInfoMap.remove(file);
        // FileInfo is disposed while its buffer is still connected, and a failing buffer
        // disconnect is only logged because the entry is already gone.
        info.dispose();
        try {
            FileBuffers.getTextFileBufferManager().disconnect(file.getFullPath(), LocationKind.IFILE, null);
        } catch (CoreException e) {
            QMLLogger.warning(e);
        }
    }

    @Override
    public synchronized IDocument getDocument(IFile file) {
        final FileInfo info = fileInfoMap.get(file);
        return (info != null) ? info.document : null;
    }

    @Override
    public IQMLModelContext getQMLModelContext(IFile file) {
        // Only the lookup holds the provider lock; the model is created under the FileInfo's own
        // lock, so a slow model creation does not block other files.
        final FileInfo info;
        synchronized (this) {
            info = fileInfoMap.get(file);
        }
        return (info != null) ? info.getModel() : null;
    }

    /**
     * The undo context the operations of a connected file's model are recorded under, or null.
     */
    public synchronized IUndoContext getUndoContext(IFile file) {
        final FileInfo info = fileInfoMap.get(file);
        return (info != null) ? info.undoContext : null;
    }

    /**
     * One connected file: its document, its model (created on first request) and the controller
     * between them.
     */
    private static final class FileInfo implements IQMLModelContextController, IDocumentListener, IFileIndexer.IndexerListener {

        private final IFile file;
        private final IDocument document;
        private final IUndoContext undoContext;
        private final IInputFile inputFile;
        private final Job updateJob;
        private int count;
        /**
         * Stays null until getModel first runs and goes back to null in dispose.
         */
        private MasterModel model;
        private IFileIndexer indexer;
        /**
         * Volatile so a replaced snapshot is seen by any thread reading it through the controller.
         */
        private volatile TextSnapshot lastTextSnapshot;
        /** true while the model's own edits are applied to the document */
        private boolean isApplyingEdits;

        FileInfo(IFile file, IDocument document) {
            this.file = file;
            this.document = document;
            // History operations of this file are tagged with this context, and dispose flushes
            // them by it.
            this.undoContext = new ObjectUndoContext(document, file.getName());
            this.inputFile = new WorkspaceInputFile(file);
            // Starts from the text at connect time, before any model exists.
            this.lastTextSnapshot = new TextSnapshot(document.get(), TextRange.EMPTY);
            // The job reads the model field each time it runs and does nothing when there is no
            // model or it was disposed.
            this.updateJob = Job.create("Updating QML model of " + file.getName(), (IProgressMonitor monitor) -> { //$NON-NLS-1$
                final MasterModel m = model;
                if (m != null && !m.isDisposed()) {
                    m.updateFromController();
                }
            });
            // A system job, so the platform does not show it to the user as a running task.
            this.updateJob.setSystem(true);
            // Listening starts at once, so the snapshot keeps up with edits even before a model is
            // requested.
            document.addDocumentListener(this);
        }

        /**
         * The model is created with this FileInfo as its controller; its indexer is then chosen,
         * and this registers for its content changes.
         */
        synchronized MasterModel getModel() {
            if (model == null) {
                model = new MasterModel(this);
                indexer = createIndexer();
                indexer.addIndexerListener(this);
            }
            return model;
        }

        synchronized void dispose() {
            // The listener goes first so no new update is scheduled, then a waiting update is
            // cancelled and a running one waited for; an interrupt during the wait is kept on the
            // thread.
            document.removeDocumentListener(this);
            updateJob.cancel();
            try {
                updateJob.join(); // a running update must not see the model disposed under it
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
            if (model != null) {
                indexer.removeIndexerListener(this);
                model.dispose();
                model = null;
            }
            // Flushes this file's undo and redo entries and the context itself, so undo can no
            // longer replay old text into the document.
            OperationHistoryFactory.getOperationHistory().dispose(undoContext, true, true, true);
        }

        // ---- IDocumentListener: text changed by anyone but the model ----

        @Override
        public void documentAboutToBeChanged(DocumentEvent event) {
        }

        @Override
        public void documentChanged(DocumentEvent event) {
            // The model's own edits already produced a snapshot in applyEdits or recoverTextTo, so
            // they must not schedule an update of the model from its own text.
            if (isApplyingEdits) {
                return;
            }
            // Refreshed even when no model exists yet.
            updateLastToActualTextSnapshot();
            final MasterModel m = model;
            // The model decides whether an update is needed; the one job is reused, so a burst of
            // changes does not create a job per change.
            if (m != null && m.shouldScheduleUpdate()) {
                updateJob.schedule();
            }
        }

        /**
         * A model built on a snapshot that never was actual (an indexer's first, minimal one)
         * hears of no replacement through that snapshot, so it is updated here.
         */
        @Override
        public void contentChanged(IIndexerSnapshot snapshot, Collection<IResource> changedDependencies,
                boolean dependencyCascade) {
            final MasterModel m = model;
            if (m != null && !m.isDisposed()
                    && m.readAccess(() -> m.getSnapshot() == null || !m.getSnapshot().isActual())) {
                m.updateFromIndexerIfEditorVisible();
            }
        }

        // ---- IQMLModelContextController ----

        @Override
        public IInputFile getInputFile() {
            return inputFile;
        }

        @Override
        public TextSnapshot getLastTextSnapshot() {
            return lastTextSnapshot;
        }

        @Override
        public TextSnapshot updateLastToActualTextSnapshot() {
            // The new snapshot keeps the old caret offset, clamped to the new length: caret 120
            // with the document shortened to 80 chars gives an empty range at 80.
            lastTextSnapshot = new TextSnapshot(document.get(), TextRange.forOffsetLength(
                    Math.min(lastTextSnapshot.getTextCaretOffset(), document.getLength()), 0));
            return lastTextSnapshot;
        }

        /**
         * The edits do not overlap and refer to the text before the list, so they are applied
         * from the last offset to the first.
         */
        @Override
        public TextSnapshot applyEdits(List<DocumentEdit> edits) {
            final DocumentEdit[] sorted = edits.toArray(new DocumentEdit[edits.size()]);
            // Example: replacing 2 chars at 10 with 3 and another edit at 40; doing 40 first
            // leaves 10 valid, while doing 10 first would move the second edit's real position to
            // 41.
            Arrays.sort(sorted, (a, b) -> Integer.compare(b.getOffset(), a.getOffset()));
            // Set around the replaces so documentChanged ignores them, and reset in finally even
            // when a replace fails; a bad offset is logged and thrown unchecked.
            isApplyingEdits = true;
            try {
                for (DocumentEdit edit : sorted) {
                    document.replace(edit.getOffset(), edit.getLength(), edit.getText());
                }
            } catch (BadLocationException e) {
                throw QMLLogger.error(e);
            } finally {
                isApplyingEdits = false;
            }
            return updateLastToActualTextSnapshot();
        }

        @Override
        public <V> V executeOperation(String undoDisplayName, Callable<V> operation) throws ExecutionException {
            // The operation carries this file's undo context and runs within the history's
            // execute; its result is then read from the field where it was stored.
            final ModelOperation<V> modelOperation = new ModelOperation<V>(undoDisplayName, operation);
            modelOperation.addContext(undoContext);
            OperationHistoryFactory.getOperationHistory().execute(modelOperation, null, null);
            return modelOperation.result;
        }

        @Override
        public void recoverTextTo(TextSnapshot textSnapshot) {
            // The text is set without scheduling an update, and the given snapshot, caret
            // included, becomes the last one instead of a snapshot rebuilt from the document.
            isApplyingEdits = true;
            try {
                document.set(textSnapshot.getText());
            } finally {
                isApplyingEdits = false;
            }
            lastTextSnapshot = textSnapshot;
        }

        @Override
        public void assertDisplayThread() {
            // Display.getCurrent is null on any thread without a display, so the check fails
            // everywhere but the display thread and names the thread it ran on.
            if (Display.getCurrent() == null) {
                throw QMLLogger.error("Model writes must run on the display thread: " + Thread.currentThread()); //$NON-NLS-1$
            }
        }

        /**
         * A connected model is in use, so it follows its indexer.
         */
        @Override
        public boolean isEditorVisible() {
            return true;
        }

        @Override
        public IFileIndexer createIndexer() {
            // A project without its own indexer falls back to the manager's static indexer.
            final IFileIndexerManager manager = QMLAPI.getFileIndexerManager();
            final IFileIndexer indexer = manager.getProjectIndexer(file.getProject());
            return (indexer != null) ? indexer : manager.getStaticIndexer();
        }

        @Override
        public String getDefaultLineDelimiter() {
            // Uses the delimiter the document already has, so lines the model writes match the
            // file.
            return TextUtilities.getDefaultLineDelimiter(document);
        }

        /**
         * Runs the model's change; undo and redo put back the whole text from before and after
         * it, and the model follows as for any other text change.
         */
        private final class ModelOperation<V> extends AbstractOperation {

            private final Callable<V> operation;
            private V result;
            /**
             * Whole-text copies from just before and just after the change; undo and redo swap
             * them in.
             */
            private String textBefore;
            private String textAfter;

            ModelOperation(String label, Callable<V> operation) {
                super(label);
                this.operation = operation;
            }

            @Override
            public IStatus execute(IProgressMonitor monitor, IAdaptable info) throws ExecutionException {
                // textBefore is taken before the callable runs; if the callable throws, the
                // exception becomes an ExecutionException with the operation's label and textAfter
                // stays unset.
                textBefore = document.get();
                try {
                    result = operation.call();
                } catch (Exception e) {
                    throw new ExecutionException(getLabel(), e);
                }
                textAfter = document.get();
                return Status.OK_STATUS;
            }

            @Override
            public IStatus undo(IProgressMonitor monitor, IAdaptable info) {
                // Set without isApplyingEdits, so documentChanged treats the restore as an outside
                // change.
                document.set(textBefore);
                return Status.OK_STATUS;
            }

            @Override
            public IStatus redo(IProgressMonitor monitor, IAdaptable info) {
                document.set(textAfter);
                return Status.OK_STATUS;
            }
        }
    }

    /**
     * The input of a model opened on a workspace file.
     */
    private static final class WorkspaceInputFile implements IInputFile {

        /**
         * Input backed by a workspace file: always a resource, with no editor input.
         */
        private final IFile file;

        WorkspaceInputFile(IFile file) {
            this.file = file;
        }

        @Override
        public IProject getProject() {
            return file.getProject();
        }

        @Override
        public boolean exists() {
            return file.exists();
        }

        @Override
        public boolean isResource() {
            return true;
        }

        @Override
        public IPath getAbsolutePath() {
            return file.getLocation();
        }

        @Override
        public IFile getWorkspaceFile() {
            return file;
        }

        @Override
        public Object getEditorInput() {
            return null;
        }

        @Override
        public String toString() {
            return file.getFullPath().toString();
        }
    }
}
