/*
 * Describes one located problem by severity, message, position, element and problem id, together
 * with the two callbacks of a validation: validators report what they find through a collector.
 * Offsets are half-open, so start 4 and stop 9 cover 5 characters.
 */
package com.brarovia.tad.tools.qml.core;

/**
 * A problem found by validating a model (or by the indexer), located in the model's text.
 */
public interface ISemanticAnnotation {

    public enum Kind {
        ERROR, WARNING, INFO
    }

    public Kind getKind();

    public String getMessage();

    /** 1-based line of the start index */
    public int getLine();

    /** 1-based column of the start index */
    public int getColumn();

    /** 0-based offset of the first char */
    public int getStartIndex();

    /** exclusive end offset */
    public int getStopIndex();

    /** text of the element the problem is about, or null */
    public String getElement();

    /** one of the IQMLProblem ids */
    public int getProblemId();

    /**
     * Receives the annotations of a validation.
     */
    public interface Collector {
        /**
         * Called once for each annotation the validation produces.
         */
        public void add(ISemanticAnnotation annotation);
    }

    /**
     * Contributed through the extension point com.brarovia.tad.tools.qml.core.model.validator; runs
     * on every model validation.
     */
    public interface Validator {
        public void validate(IQMLModelContext context, Collector collector);
    }
}
