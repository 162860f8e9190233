/*
 * Immutable value that pairs a string with its kind, either a plain literal or a qsTr-localized
 * one; toString renders it as the QML/JS source text to emit. Both fields are checked for null at
 * construction, so equality and hashing compare kind and value directly.
 */
package com.brarovia.tad.tools.qml.core.model;

import com.brarovia.tad.tools.qml.core.internal.QMLLogger;
import com.brarovia.tad.tools.qml.core.util.TypeUtil;

/**
 * String presentation that holds the information about string constants resource IDs in 'qsTr(...)' or just string
 * literal. This helps to create string constants in the target QML/JS code.
 */
public final class StringHolder {

    public static final String METHOD_QSTR = "qsTr";

    public enum Kind {
        STRING, LOCALIZED_STRING;
    }

    private final Kind kind;
    private final String valueString;

    /**
     * A plain literal is the default kind.
     */
    public StringHolder(String valueString) {
        this(Kind.STRING, valueString);
    }

    public StringHolder(Kind kind, String valueString) {
        if (kind == null) {
            throw QMLLogger.error("Incorrect StringHolder kind: " + kind);
        }
        if (valueString == null) {
            throw QMLLogger.error("Incorrect StringHolder value: " + valueString);
        }
        this.kind = kind;
        this.valueString = valueString;
    }

    public Kind getKind() {
        return kind;
    }

    public String getValueString() {
        return valueString;
    }

    @Override
    public int hashCode() {
        int result = kind != null ? kind.hashCode() : 0;
        result = 31 * result + (valueString != null ? valueString.hashCode() : 0);
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof StringHolder)) {
            return false;
        }
        StringHolder that = (StringHolder) obj;
        if (kind != that.getKind() || !TypeUtil.equals(valueString, that.getValueString())) {
            return false;
        }
        return true;
    }

    @Override
    public String toString() {
        // A plain value is returned as is, and a localized value X becomes qsTr(X); no quotes are
        // added here, so any quotes must already be part of valueString.
        switch (kind) {
        case STRING:
            return valueString;
        case LOCALIZED_STRING:
            return METHOD_QSTR + "(" + valueString + ")";
        default:
            throw QMLLogger.error("Unknown StringHolder.Kind: " + kind);
        }
    }

}
