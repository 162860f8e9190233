/*
 * Holds the text snapshot the model is built on and marks the text flag dirty whenever the text
 * changes. update takes a new snapshot under update access, and applyEdits sends AST edits to the
 * controller under write access. Both adopt the snapshot the controller returns, so the model text
 * stays equal to the document text.
 */
package com.brarovia.tad.tools.qml.core.internal.model;

import com.brarovia.tad.tools.qml.core.internal.editor.TextSnapshot;
import com.brarovia.tad.tools.qml.core.model.IFlag;
import com.brarovia.tad.tools.qml.core.util.TypeUtil;
import com.brarovia.tad.tools.qml.parser.DocumentEdit;

import java.util.List;

/**
 * The text the model is built on: the last text snapshot taken from the controller, kept in step
 * with the edits the AST makes during a write.
 */
final class TextModel {

    /**
     * One flag instance per text model; its name joins the model's name with ":text" for logs and
     * dumps.
     */
    private final IFlag textFlag = new IFlag() {
        @Override
        public String toString() {
            return TextModel.this.masterModel.toString() + ":text";
        }
    };

    private final MasterModel masterModel;

    /**
     * Null until the first update.
     */
    private TextSnapshot textSnapshot;

    TextModel(MasterModel masterModel) {
        this.masterModel = masterModel;
    }

    IFlag getTextFlag() {
        return textFlag;
    }

    String getText() {
        masterModel.assertReadAccessAndLog(textFlag);
        // Before the first update, the text is empty instead of null.
        return textSnapshot != null ? textSnapshot.getText() : "";
    }

    /**
     * Reads without a read-access assertion and falls back to offset 0 before the first update.
     */
    int getTextCaretOffset() {
        return textSnapshot != null ? textSnapshot.getTextCaretOffset() : 0;
    }

    TextSnapshot getTextSnapshot() {
        return textSnapshot;
    }

    /**
     * Takes the new snapshot. Returns true when its text differs from the current one (or force is
     * set); a caret move alone is no text change.
     */
    boolean update(TextSnapshot newTextSnapshot, boolean force) {
        masterModel.assertUpdateAccess();
        // The first update always counts as a change; after that, only a different text does, so
        // the same text with a moved caret returns false.
        final boolean textChanged = force || textSnapshot == null
                || !TypeUtil.equals(textSnapshot.getText(), newTextSnapshot.getText());
        // Stored even when the text is equal, so the caret offset is always the newest one.
        textSnapshot = newTextSnapshot;
        if (textChanged) {
            masterModel.addDirty(textFlag);
        }
        return textChanged;
    }

    boolean equalsCurrentTextSnapshot(TextSnapshot newTextSnapshot) {
        return TypeUtil.equals(textSnapshot, newTextSnapshot);
    }

    /**
     * Applies edits the AST made to the text: the controller applies them to the document, and the
     * edited document text becomes the model's text.
     */
    void applyEdits(List<DocumentEdit> edits) {
        masterModel.assertWriteAccess();
        // With null or no edits, the snapshot is kept and the flag stays clean.
        if (edits == null || edits.isEmpty()) {
            return;
        }
        // The controller edits the document and returns its new snapshot.
        textSnapshot = masterModel.controller.applyEdits(edits);
        masterModel.addDirty(textFlag);
    }
}
