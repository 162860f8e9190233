package com.brarovia.tad.tools.qml.core;

import org.eclipse.jface.text.source.ISourceViewer;

/**
 * An open QML editor: the live model of the file it edits and the viewer showing its text.
 */
public interface IQMLEditor {

    /**
     * The model of the edited file, or null when the input is not a workspace file.
     */
    public IQMLModelContext getContext();

    /**
     * The viewer of the text, or null before the editor's controls are created.
     */
    public ISourceViewer getTextViewer();
}
