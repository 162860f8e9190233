package com.brarovia.tad.tools.qml.core.model;

import com.brarovia.tad.tools.qml.core.internal.QMLLogger;
import com.brarovia.tad.tools.qml.core.util.TypeUtil;

/**
 * A size value: either a string literal ("wxh") or Qt.size(w, h).
 */
public final class SizeHolder {

    private final Kind kind;
    private final String sizeString;
    private final double floatSizeW;
    private final double floatSizeH;

    public SizeHolder(String sizeString) {
        this.kind = Kind.SIZE_STRING;
        this.sizeString = sizeString;
        this.floatSizeW = this.floatSizeH = 0;
    }

    public SizeHolder(double floatSizeW, double floatSizeH) {
        this.kind = Kind.FLOAT_SIZE_ARRAY;
        this.sizeString = null;
        this.floatSizeW = floatSizeW;
        this.floatSizeH = floatSizeH;
    }

    public Kind getKind() {
        return kind;
    }

    public String getSizeString() {
        return sizeString;
    }

    public double getFloatSizeW() {
        return floatSizeW;
    }

    public double getFloatSizeH() {
        return floatSizeH;
    }

    @Override
    public int hashCode() {
        switch (kind) {
        case SIZE_STRING:
            return 31 * kind.hashCode() + (sizeString != null ? sizeString.hashCode() : 0);
        case FLOAT_SIZE_ARRAY:
            return (31 * kind.hashCode() + Double.hashCode(floatSizeW)) * 31 + Double.hashCode(floatSizeH);
        default:
            throw QMLLogger.error("Unknown SizeHolder.Kind: " + kind);
        }
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof SizeHolder)) {
            return false;
        }
        SizeHolder that = (SizeHolder) obj;
        if (this.kind != that.kind) {
            return false;
        }
        switch (kind) {
        case SIZE_STRING:
            return TypeUtil.equals(this.sizeString, that.sizeString);
        case FLOAT_SIZE_ARRAY:
            return Double.compare(that.floatSizeW, this.floatSizeW) == 0
                && Double.compare(that.floatSizeH, this.floatSizeH) == 0;
        default:
            throw QMLLogger.error("Unknown SizeHolder.Kind: " + kind);
        }
    }

    @Override
    public String toString() {
        switch (kind) {
        case SIZE_STRING:
            return "\"" + sizeString + "\"";
        case FLOAT_SIZE_ARRAY:
            return "Qt.size(" + floatSizeW + "," + floatSizeH + ")";
        default:
            throw QMLLogger.error("Unknown SizeHolder.Kind: " + kind);
        }
    }

    public enum Kind {
        SIZE_STRING,
        FLOAT_SIZE_ARRAY,
    }
}
