/*
 * Contract between a QML editor and the display it hosts: tool bar filling, status listeners,
 * visibility and focus calls, and two-stage cleanup in which disposeResources releases what is
 * held while hidden and dispose ends the display. NULL is a do-nothing implementation whose
 * validity check fails, so callers never need a null test.
 */
package com.brarovia.tad.tools.qml.core;

import org.eclipse.jface.action.ToolBarManager;

/**
 * A display a QML editor shows beside its text, created by an {@link IVisualEditorFactory}. It is
 * told when the editor is shown and hidden, and disposed with the editor.
 */
public interface IVisualEditorDisplay {

    /**
     * Told about changes of the display's status.
     */
    public interface StatusListener {
    }

    /**
     * The display of an editor that gets none: it is not valid, so the editor does not show it.
     */
    public static final IVisualEditorDisplay NULL = new IVisualEditorDisplay() {

        // Every NULL method is empty, so calls on it, tool bar filling and listener registration
        // included, have no effect.
        @Override
        public void populateActionToolbar(ToolBarManager tbMan) {
        }

        @Override
        public void populateStateToolbar(ToolBarManager tbMan) {
        }

        @Override
        public void dispose() {
        }

        @Override
        public void disposeResources() {
        }

        @Override
        public void addListener(StatusListener listener) {
        }

        @Override
        public void removeListener(StatusListener listener) {
        }

        @Override
        public void editorVisibilityChanged(boolean visible) {
        }

        @Override
        public void setFocus() {
        }

        @Override
        public boolean isValid() {
            return false;
        }

        @Override
        public boolean isAvailable() {
            // Unlike a real display, NULL is never available either.
            return false;
        }
    };

    /**
     * Fills the tool bar above the display.
     */
    public void populateActionToolbar(ToolBarManager tbMan);

    /**
     * Fills the tool bar below the display.
     */
    public void populateStateToolbar(ToolBarManager tbMan);

    public void dispose();

    /**
     * Frees what the display holds while it is hidden; the display itself stays.
     */
    public void disposeResources();

    public void addListener(StatusListener listener);

    public void removeListener(StatusListener listener);

    /**
     * Receives true when the editor is shown and false when it is hidden.
     */
    public void editorVisibilityChanged(boolean visible);

    public void setFocus();

    /**
     * False for a display that shows nothing ({@link #NULL}).
     */
    public boolean isValid();

    public boolean isAvailable();
}
