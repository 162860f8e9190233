package com.brarovia.tad.tools.qml.core.internal.indexer;

import com.brarovia.tad.tools.qml.core.internal.indexer.cpp.IndexedCPPComponent;
import com.brarovia.tad.tools.qml.core.internal.indexer.js.IndexedJSComponent;
import com.brarovia.tad.tools.qml.core.internal.indexer.qml.IndexedQMLComponent;

/**
 * Defines a visitor pattern for visiting various subclasses of {@link IndexedFile}.
 */
public interface FileVisitor {

    /**
     * Visitor result state
     */
    public enum State {
        /** Continue the visitor */
        CONTINUE,
        /** Skip the current visitor subtree*/
        SKIP,
        /** Stop visitation completely */
        ABORT
    };

    /**
     * Visit {@link IndexedQMLComponent}.
     * @param comp Indexed component. Never <code>null</code>
     * @return state of the visitor {@link State}
     */
    public State visit(IndexedQMLComponent comp);

    /**
     * Visit {@link IndexedCPPComponent}.
     * @param comp Indexed component. Never <code>null</code>
     * @return state of the visitor {@link State}
     */
    public State visit(IndexedCPPComponent comp);

    /**
     * Visit {@link IndexedJSComponent}.
     * @param comp Indexed component. Never <code>null</code>
     * @return state of the visitor {@link State}
     */
    public State visit(IndexedJSComponent comp);

    /**
     * Visit {@link IndexedImage}.
     * @param image Indexed image. Never <code>null</code>
     * @return state of the visitor {@link State}
     */
    public State visit(IndexedImage image);

    /**
     * Visit {@link IndexedModel}.
     * @param model Indexed model. Never <code>null</code>
     * @return state of the visitor {@link State}
     */
    public State visit(IndexedModel model);

    /**
     * Visit {@link IndexedOtherFile}.
     * @param file Indexed file. Never <code>null</code>
     * @return state of the visitor {@link State}
     */
    public State visit(IndexedOtherFile file);

    /**
     * Adapter for {@link FileVisitor}
     */
    public static class Adapter implements FileVisitor {
        /**
         * Visit any {@link IndexedFile}. Default method is CONTINUE.
         * @param element Indexed file. Never <code>null</code>
         * @return state of the visitor {@link State}
         */
        public State visit(IndexedFile element) {
            // Default for every typed overload in this adapter. Override this one method to treat
            // all file kinds alike, or override a single typed overload to handle one kind.
            return State.CONTINUE;
        }

        /* (non-Javadoc)
         * @see com.brarovia.tad.tools.qml.core.internal.indexer.FileVisitor#visit(com.brarovia.tad.tools.qml.core.internal.indexer.qml.IndexedQMLComponent) */
        @Override
        public State visit(IndexedQMLComponent comp) {
            // The cast makes the compiler pick the visit(IndexedFile) overload. Without it the
            // call would bind to this same method and recurse endlessly.
            return visit((IndexedFile) comp);

        }

        /* (non-Javadoc)
         * @see com.brarovia.tad.tools.qml.core.internal.indexer.FileVisitor#visit(com.brarovia.tad.tools.qml.core.internal.indexer.cpp.IndexedCPPComponent) */
        @Override
        public State visit(IndexedCPPComponent comp) {
            // Same cast as above. A subclass that overrides visit(IndexedFile) changes the result
            // for every kind it does not override separately.
            return visit((IndexedFile) comp);
        }

        /* (non-Javadoc)
         * @see com.brarovia.tad.tools.qml.core.internal.indexer.FileVisitor#visit(com.brarovia.tad.tools.qml.core.internal.indexer.js.IndexedJSComponent) */
        @Override
        public State visit(IndexedJSComponent comp) {
            return visit((IndexedFile) comp);
        }

        /* (non-Javadoc)
         * @see com.brarovia.tad.tools.qml.core.internal.indexer.FileVisitor#visit(com.brarovia.tad.tools.qml.core.internal.indexer.IndexedImage) */
        @Override
        public State visit(IndexedImage image) {
            return visit((IndexedFile) image);
        }

        /* (non-Javadoc)
         * @see com.brarovia.tad.tools.qml.core.internal.indexer.FileVisitor#visit(com.brarovia.tad.tools.qml.core.internal.indexer.IndexedModel) */
        @Override
        public State visit(IndexedModel model) {
            return visit((IndexedFile) model);
        }

        /* (non-Javadoc)
         * @see com.brarovia.tad.tools.qml.core.internal.indexer.FileVisitor#visit(com.brarovia.tad.tools.qml.core.internal.indexer.IndexedOtherFile) */
        @Override
        public State visit(IndexedOtherFile file) {
            return visit((IndexedFile) file);
        }

    }
}
