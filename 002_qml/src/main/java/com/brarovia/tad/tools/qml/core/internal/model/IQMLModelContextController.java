/*
 * Gives a MasterModel what it needs from the document side. Snapshots are taken here:
 * getLastTextSnapshot keeps returning the same one until updateLastToActualTextSnapshot takes
 * another, and applyEdits returns the snapshot after the edit. Writes can run inside
 * executeOperation as one undoable change, and recoverTextTo restores a saved snapshot when a
 * write fails. assertDisplayThread lets the model check the thread before acting, and
 * createIndexer may return null when the file belongs to no indexer.
 */
package com.brarovia.tad.tools.qml.core.internal.model;

import com.brarovia.tad.tools.qml.core.IInputFile;
import com.brarovia.tad.tools.qml.core.internal.editor.TextSnapshot;
import com.brarovia.tad.tools.qml.core.model.IFileIndexer;
import com.brarovia.tad.tools.qml.parser.DocumentEdit;

import java.util.List;
import java.util.concurrent.Callable;

import org.eclipse.core.commands.ExecutionException;

/**
 * What the document side supplies to a MasterModel: the text, the way edits reach the document,
 * undoable operations, the display thread and the indexer of the file.
 */
public interface IQMLModelContextController {

    /**
     * The input file the model is built for.
     */
    public IInputFile getInputFile();

    /**
     * The text snapshot last taken from the document (kept until updateLastToActualTextSnapshot).
     */
    public TextSnapshot getLastTextSnapshot();

    /**
     * Takes a new snapshot of the document and returns it.
     */
    public TextSnapshot updateLastToActualTextSnapshot();

    /**
     * Applies the edits to the document and returns the snapshot of the edited text.
     */
    public TextSnapshot applyEdits(List<DocumentEdit> edits);

    /**
     * Runs the operation as one undoable change of the document named undoDisplayName.
     */
    public <V> V executeOperation(String undoDisplayName, Callable<V> operation) throws ExecutionException;

    /**
     * Puts the document back to the given text (after a failed write).
     */
    public void recoverTextTo(TextSnapshot textSnapshot);

    /**
     * Throws unless called on the display thread.
     */
    public void assertDisplayThread();

    /**
     * Reports whether the editor is currently visible.
     */
    public boolean isEditorVisible();

    /**
     * The indexer the model's file belongs to, or null.
     */
    public IFileIndexer createIndexer();

    /**
     * The line delimiter to use for new lines in this document.
     */
    public String getDefaultLineDelimiter();
}
