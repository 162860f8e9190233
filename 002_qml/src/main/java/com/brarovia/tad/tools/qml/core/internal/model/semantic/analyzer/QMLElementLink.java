/*
 * Holds an immutable link to a declaration: an Eclipse file and a character offset and length
 * within it. It implements IAtomInfo.ILink.
 */
package com.brarovia.tad.tools.qml.core.internal.model.semantic.analyzer;

import com.brarovia.tad.tools.qml.core.model.IAtomInfo;

import org.eclipse.core.resources.IFile;

/**
 * The place of a declaration: a file (may be null when unknown) and a char range in it.
 */
public class QMLElementLink implements IAtomInfo.ILink {

    private final IFile file;
    private final int offset;
    private final int length;

    /**
     * The offset and length are stored as given; no range check is made against the file.
     */
    public QMLElementLink(IFile file, int offset, int length) {
        this.file = file;
        this.offset = offset;
        this.length = length;
    }

    @Override
    public IFile getFile() {
        return file;
    }

    @Override
    public int getOffset() {
        return offset;
    }

    @Override
    public int getLength() {
        return length;
    }

    @Override
    public String toString() {
        // A null file prints as "null" in this text.
        return "[QMLElementLink:" + file + "@" + offset + "+" + length + "]";
    }
}
