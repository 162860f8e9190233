/*
 * Tracks the open QML editors so that callers can collect the displays of editors that are
 * currently hidden. Editors add themselves when their controls are created and remove themselves
 * on dispose.
 */
package com.brarovia.tad.tools.qml.core.internal.editor;

import com.brarovia.tad.tools.qml.core.IVisualEditorDisplay;

import java.util.ArrayList;
import java.util.List;

/**
 * Knows the open QML editors. Used on the display thread only.
 */
public final class QMLEditorManager {

    /**
     * A list, not a set: an editor added twice is listed twice.
     */
    private final List<QMLEditor> editorList = new ArrayList<QMLEditor>();

    void add(QMLEditor editor) {
        editorList.add(editor);
    }

    void remove(QMLEditor editor) {
        editorList.remove(editor);
    }

    /**
     * The displays of the open QML editors that are not visible now.
     */
    public Iterable<IVisualEditorDisplay> getHiddenDisplays() {
        // Visibility is read from each editor now; an editor that never received a visible event
        // counts as hidden.
        final List<IVisualEditorDisplay> result = new ArrayList<IVisualEditorDisplay>();
        for (QMLEditor editor : editorList) {
            if (!editor.isVisible()) {
                result.addAll(editor.getDisplayList());
            }
        }
        return result;
    }
}
