/*
 * Tracks one JavaScript component file in the index and owns the JSFileDescriptor parsed from it.
 * The descriptor is created on the first reload, updated in place on later reloads, dropped on
 * delete and relocated on move. getJSDescriptor fails until a reload has created it. Every method
 * that reads or changes the descriptor, except dump, is synchronized on the instance.
 */
package com.brarovia.tad.tools.qml.core.internal.indexer.js;

import com.brarovia.tad.tools.qml.core.internal.QMLLogger;
import com.brarovia.tad.tools.qml.core.internal.indexer.FileIndexerUtil;
import com.brarovia.tad.tools.qml.core.internal.indexer.FileVisitor;
import com.brarovia.tad.tools.qml.core.internal.indexer.IndexedFile;
import com.brarovia.tad.tools.qml.core.internal.indexer.js.descriptor.JSFileDescriptor;
import com.brarovia.tad.tools.qml.core.uia.UIAResolver;

import java.io.IOException;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.wst.jsdt.core.IJavaScriptElement;
import org.eclipse.wst.jsdt.core.JavaScriptCore;

public final class IndexedJSComponent extends IndexedFile {
    private JSFileDescriptor jsDescr = null;
    /**
     * Constructor of extension for JavaScript component file.
     * 
     * @param file
     *            JavaScript component file
     */
    public IndexedJSComponent(final IFile file) {
        super(file);
    }
    @Override
    public Type getType() {
        return Type.COMPONENT;
    }
 
    @Override
    public boolean accept(final FileVisitor visitor) {
        // Returns true only when the visitor answers ABORT; SKIP and every other answer return
        // false.
        switch (visitor.visit(this)) {
            case SKIP:
                return false;
            case ABORT:
                return true;
            default:
                return false;
        }
    }
    /**
     * @return The JavaScript descriptor.
     */
    public synchronized JSFileDescriptor getJSDescriptor() {
        if (jsDescr == null) {
            // Fails with the error built by QMLLogger.error rather than returning null, so callers
            // must reload first.
            throw QMLLogger.error("JS descriptor is not resolved yet."); //$NON-NLS-1$
        }
        return jsDescr;
    }
    @Override
    public synchronized void reload(final UpdateStatus status, final UIAResolver resolver) throws IOException, CoreException {
        // Loading happens outside the try block, so IOException and CoreException from reading the
        // file reach the caller. Failures while building the JavaScript element or the descriptor
        // are only logged as warnings.
        final String content = load(file).toString();
        try {
            final IJavaScriptElement parent = JavaScriptCore.create(this.file);
            // The first successful reload creates the descriptor; later reloads reuse it and pass
            // the new content to update.
            if (this.jsDescr == null) {
                jsDescr = new JSFileDescriptor(resolver, file, parent, content, status);
            } else {
                jsDescr.update(parent, content, status);
            }
        } catch (Exception ex) {
            QMLLogger.warning(ex);
        }
    }

    @Override
    public synchronized void delete(final UpdateStatus status) {
        if (this.jsDescr != null) {
            // An update is flagged only when the dropped descriptor had content. Deleting before
            // any reload changes nothing.
            if (!this.jsDescr.isEmpty()) {
                status.setUpdateIsNeeded();
            }
            this.jsDescr = null;
        }
    }

    @Override
    public synchronized boolean move(final IFile moveTo, final UpdateStatus status, UIAResolver resolver) {
        // A move is accepted only when the target is still a JavaScript component file. Otherwise
        // the method returns false and leaves the file and descriptor as they were.
        if (FileIndexerUtil.isJsComponentFile(moveTo)) {
            super.move(moveTo, status, resolver);
            if (this.jsDescr != null) {
                this.jsDescr.updateLocation(moveTo, status, resolver);
            }
            return true;
        }
        return false;
    }
    @Override
    public String dump() {
        // Before any reload there is no descriptor, so the base class dump is used.
        if (this.jsDescr == null) {
            return super.dump();
        }
        final StringBuilder sb = new StringBuilder();
        sb.append(this.file.toString());
        sb.append('\n');
        // The descriptor's entries are written below the file name, indented by one tab.
        this.jsDescr.dump(sb, new StringBuilder("\t")); //$NON-NLS-1$
        return sb.toString();
    }
}
