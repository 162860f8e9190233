/*
 * Contract for reference-counted access to a file's shared document and model; clients connect
 * before asking and disconnect once done.
 */
package com.brarovia.tad.tools.qml.core;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.jface.text.IDocument;

/**
 * Opens workspace QML files: one shared document and one live model per connected file. Each
 * connect must be paired with a disconnect; the last disconnect disposes the model.
 */
public interface IQMLDocumentProvider {

    /**
     * Connecting an already connected file only raises its count; each disconnect lowers it again.
     */
    public void connect(IFile file) throws CoreException;

    public void disconnect(IFile file);

    /**
     * The document of a connected file, or null when the file is not connected.
     */
    public IDocument getDocument(IFile file);

    /**
     * The model of a connected file (created on first request), or null when the file is not
     * connected.
     */
    public IQMLModelContext getQMLModelContext(IFile file);
}
