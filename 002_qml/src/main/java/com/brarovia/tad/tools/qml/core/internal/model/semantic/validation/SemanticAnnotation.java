/*
 * Holds one immutable semantic annotation and serves as the marker layer's IQMLProblem. Kind
 * decides severity, severity decides priority, and the line and index fields are exposed again
 * under the marker-side names. equals and hashCode cover all eight fields, so collections of
 * annotations can be compared or deduplicated by value.
 */
package com.brarovia.tad.tools.qml.core.internal.model.semantic.validation;

import com.brarovia.tad.tools.qml.core.ISemanticAnnotation;
import com.brarovia.tad.tools.qml.core.internal.editor.marker.IQMLProblem;
import com.brarovia.tad.tools.qml.core.util.TypeUtil;

import org.eclipse.core.resources.IMarker;

/**
 * Value object for one annotation. It is also the IQMLProblem of the marker layer: the problem ids
 * passed by the validators are the IQMLProblem ids, and the kind maps to the marker severity.
 * Annotations with equal fields are equal, so a validation that finds the same problems again
 * leaves the annotation list unchanged.
 */
public final class SemanticAnnotation implements ISemanticAnnotation, IQMLProblem {

    /**
     * Must not be null, because hashCode calls kind.hashCode() directly.
     */
    private final Kind kind;
    private final int line;
    private final int column;
    private final int startIndex;
    private final int stopIndex;
    private final String message;
    private final String element;
    /**
     * Also serves as the IQMLProblem id, so validators and markers share one numbering.
     */
    private final int problemId;

    public SemanticAnnotation(Kind kind, int line, int column, int startIndex, int stopIndex, String message,
            String element, int problemId) {
        this.kind = kind;
        this.line = line;
        this.column = column;
        this.startIndex = startIndex;
        this.stopIndex = stopIndex;
        this.message = message;
        this.element = element;
        this.problemId = problemId;
    }

    @Override
    public Kind getKind() {
        return kind;
    }

    @Override
    public String getMessage() {
        return message;
    }

    @Override
    public int getLine() {
        return line;
    }

    @Override
    public int getColumn() {
        return column;
    }

    @Override
    public int getStartIndex() {
        return startIndex;
    }

    @Override
    public int getStopIndex() {
        return stopIndex;
    }

    @Override
    public String getElement() {
        return element;
    }

    @Override
    public int getProblemId() {
        return problemId;
    }

    // ---- IQMLProblem ----

    @Override
    public int getSeverity() {
        // Any kind other than ERROR or WARNING becomes an info marker.
        switch (kind) {
        case ERROR:
            return IMarker.SEVERITY_ERROR;
        case WARNING:
            return IMarker.SEVERITY_WARNING;
        default:
            return IMarker.SEVERITY_INFO;
        }
    }

    @Override
    public int getPriority() {
        // IMarker severities run 0 (info) .. 2 (error); priority must be above zero.
        return getSeverity() + 1;
    }

    @Override
    public int getLineNumber() {
        return line;
    }

    @Override
    public int getStartPos() {
        return startIndex;
    }

    @Override
    public int getEndPos() {
        return stopIndex;
    }

    @Override
    public String getLocation() {
        return "line " + line;
    }

    @Override
    public boolean isError() {
        return kind == Kind.ERROR;
    }

    @Override
    public boolean isWarning() {
        return kind == Kind.WARNING;
    }

    @Override
    public int hashCode() {
        // Uses the same fields as equals, so equal annotations hash the same; a null message or
        // element counts as 0.
        int result = kind.hashCode();
        result = 31 * result + line;
        result = 31 * result + column;
        result = 31 * result + startIndex;
        result = 31 * result + stopIndex;
        result = 31 * result + (message != null ? message.hashCode() : 0);
        result = 31 * result + (element != null ? element.hashCode() : 0);
        return 31 * result + problemId;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        // The instanceof check also returns false for null.
        if (!(obj instanceof SemanticAnnotation)) {
            return false;
        }
        SemanticAnnotation that = (SemanticAnnotation) obj;
        // The int and enum fields are compared first, and the strings with the null-tolerant
        // TypeUtil.equals last.
        return kind == that.kind && line == that.line && column == that.column && startIndex == that.startIndex
                && stopIndex == that.stopIndex && problemId == that.problemId && TypeUtil.equals(message, that.message)
                && TypeUtil.equals(element, that.element);
    }

    @Override
    public String toString() {
        return kind + ":" + line + ":" + column + "[" + startIndex + ".." + stopIndex + "] " + message;
    }
}
