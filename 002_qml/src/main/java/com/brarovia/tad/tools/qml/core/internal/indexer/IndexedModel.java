package com.brarovia.tad.tools.qml.core.internal.indexer;

import com.brarovia.tad.tools.qml.core.IQMLModelContext;
import com.brarovia.tad.tools.qml.core.internal.indexer.qml.IndexedQMLComponent;
import com.brarovia.tad.tools.qml.core.internal.indexer.qml.descriptor.QMLFileDescriptor;
import com.brarovia.tad.tools.qml.core.uia.UIAResolver;

import org.eclipse.core.resources.IFile;

/**
 * Indexed QML model built from a QML model context.
 */
final class IndexedModel extends IndexedFile {

    /**
     * QML file descriptor
     */
    private QMLFileDescriptor qmlDescr = null;

    /**
     * Create an instance of the IndexedModel class
     * @param uiaResolver UIA resolver
     * @param file QML model file
     * @param qmlModel Structured AST
     * @param us Update status
     */
    IndexedModel(UIAResolver uiaResolver, IFile file, IQMLModelContext qmlModel, UpdateStatus us) {
        super(file);
        // The status is marked changed but not as needing an update, and this is done before the
        // descriptor is built from the model's compilation unit and text.
        us.setIsChanged();
        qmlDescr = new QMLFileDescriptor(uiaResolver, file, qmlModel.getCompilationUnit(), qmlModel.getText(), us);
    }

    /**
     * Create an instance of the IndexedModel class
     * @param dptr Path to disk file
     * @param qmlModel Structured AST
     * @param fileComp Indexed component whose descriptor is copied
     * @param us Update status
     */
    IndexedModel(IFile dptr, IQMLModelContext qmlModel, IndexedQMLComponent fileComp, UpdateStatus us) {
        super(dptr);
        // The component's descriptor is copied first, then updated with the model's AST and text.
        // This constructor does not call setIsChanged itself.
        qmlDescr = new QMLFileDescriptor(fileComp.getQMLDescriptor());
        qmlDescr.update(qmlModel.getCompilationUnit(), qmlModel.getText(), us);
    }

    /* (non-Javadoc)
     * @see com.brarovia.tad.tools.qml.core.internal.indexer.IndexedFile#getType() */
    @Override
    public Type getType() {
        return Type.MODEL;
    }

    /* (non-Javadoc)
     * @see com.brarovia.tad.tools.qml.core.internal.indexer.IndexedFile#accept(com.brarovia.tad.tools.qml.core.internal.indexer.FileVisitor) */
    @Override
    public boolean accept(FileVisitor visitor) {
        // Nothing lies beneath a model, so SKIP acts like CONTINUE. Only ABORT returns true.
        switch (visitor.visit(this)) {
            case SKIP:
                return false;
            case ABORT:
                return true;
            case CONTINUE:
                return false;
            default:
                return false;
        }
    }

    /**
     * @return The QML file descriptor
     */
    synchronized QMLFileDescriptor getQMLDescriptor() {
        return qmlDescr;
    }

    /* (non-Javadoc)
     * @see com.brarovia.tad.tools.qml.core.internal.indexer.IndexedFile#reload(com.brarovia.tad.tools.qml.core.internal.indexer.IndexedFile.UpdateStatus,
     * com.brarovia.tad.tools.qml.core.uia.UIAResolver) */
    @Override
    public synchronized void reload(UpdateStatus updateStatus, UIAResolver uiaResolver) {
        // nothing to reload
    }

    /* (non-Javadoc)
     * @see com.brarovia.tad.tools.qml.core.internal.indexer.IndexedFile#delete(com.brarovia.tad.tools.qml.core.internal.indexer.IndexedFile.UpdateStatus) */
    @Override
    public synchronized void delete(UpdateStatus updateStatus) {
        // qmlDescr is nulled on the first delete, so a repeated delete does nothing. Deleting an
        // empty descriptor clears it without flagging an update.
        if (qmlDescr != null) {
            if (!qmlDescr.isEmpty()) {
                updateStatus.setUpdateIsNeeded();
            }
            qmlDescr = null;
        }
    }

    /* (non-Javadoc)
     * @see com.brarovia.tad.tools.qml.core.internal.indexer.IndexedFile#dump() */
    @Override
    public String dump() {
        // After delete, only the bare file is printed.
        if (qmlDescr == null) {
            return super.dump();
        }
        StringBuilder sb = new StringBuilder();
        sb.append(file.toString()).append('\n');
        qmlDescr.dump(sb, new StringBuilder("\t"));
        return sb.toString();
    }

    /**
     * Update the associated file as well as resource descriptors.
     * @param to the updated file name
     * @param updateStatus Update status
     * @param uiaResolver UIA resolver
     */
    void updateLocation(IFile to, UpdateStatus updateStatus, UIAResolver uiaResolver) {
        // When the location is the same file, or both are null, this returns early and leaves the
        // descriptor untouched.
        if (file == to || (file != null && file.equals(to))) {
            return;
        }
        file = to;
        // Only the descriptor update is synchronized, so it cannot interleave with delete clearing
        // qmlDescr.
        synchronized (this) {
            if (qmlDescr != null) {
                qmlDescr.updateLocation(file, updateStatus, uiaResolver);
            }
        }
    }
}
