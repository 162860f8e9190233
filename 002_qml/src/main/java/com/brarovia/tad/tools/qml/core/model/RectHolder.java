/*
 * Immutable holder for a rect literal in one of two forms, tagged by Kind: the raw string text, or
 * four doubles from a Qt.rect call. Only the active form's fields carry meaning; the other form's
 * fields hold null or zero. equals, hashCode and toString all switch on the kind, so holders
 * describing the same rectangle in different forms are unequal. A new Kind value needs a case in
 * each switch, or those methods throw.
 */
package com.brarovia.tad.tools.qml.core.model;

import com.brarovia.tad.tools.qml.core.internal.QMLLogger;
import com.brarovia.tad.tools.qml.core.util.TypeUtil;

/**
 * A rect value: either a string literal ("x,y wxh") or Qt.rect(x, y, w, h).
 */
public final class RectHolder {

    /**
     * Decides which fields are live; set once by each constructor.
     */
    private final Kind kind;
    private final String rectString;
    private final double floatRectX;
    private final double floatRectY;
    private final double floatRectW;
    private final double floatRectH;

    /**
     * String form: the text is stored as given, without parsing or checking, and may be null. The
     * four doubles are zeroed and unused.
     */
    public RectHolder(String rectString) {
        this.kind = Kind.RECT_STRING;
        this.rectString = rectString;
        this.floatRectX = this.floatRectY = this.floatRectW = this.floatRectH = 0;
    }

    /**
     * Numeric form: rectString stays null. The values are stored as given, including negative, NaN
     * or infinite ones.
     */
    public RectHolder(double floatRectX, double floatRectY, double floatRectW, double floatRectH) {
        this.kind = Kind.FLOAT_RECT_ARRAY;
        this.rectString = null;
        this.floatRectX = floatRectX;
        this.floatRectY = floatRectY;
        this.floatRectW = floatRectW;
        this.floatRectH = floatRectH;
    }

    public Kind getKind() {
        return kind;
    }

    public String getRectString() {
        return rectString;
    }

    public double getFloatRectX() {
        return floatRectX;
    }

    public double getFloatRectY() {
        return floatRectY;
    }

    public double getFloatRectW() {
        return floatRectW;
    }

    public double getFloatRectH() {
        return floatRectH;
    }

    @Override
    public int hashCode() {
        switch (kind) {
        case RECT_STRING:
            // Hashes only the fields that equals compares for this kind, so equal holders hash
            // alike; a null string adds 0.
            return 31 * kind.hashCode() + (rectString != null ? rectString.hashCode() : 0);
        case FLOAT_RECT_ARRAY: {
            // An enum's hashCode is identity-based, so these hash values change between JVM runs
            // and must not be persisted.
            int result = kind.hashCode();
            // Double.hashCode and Double.compare share the same bit-level view. In both, 0.0 and
            // -0.0 differ and NaN matches NaN.
            result = 31 * result + Double.hashCode(floatRectX);
            result = 31 * result + Double.hashCode(floatRectY);
            result = 31 * result + Double.hashCode(floatRectW);
            result = 31 * result + Double.hashCode(floatRectH);
            return result;
        }
        // Unreachable with the two current kinds; it catches a new Kind value that has no case
        // here.
        default:
            throw QMLLogger.error("Unknown RectHolder.Kind: " + kind);
        }
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        // instanceof would admit subclasses, but the class is final, so only RectHolders get past
        // this check.
        if (!(obj instanceof RectHolder)) {
            return false;
        }
        RectHolder that = (RectHolder) obj;
        // Different forms are never equal, for example the string "0,0 10x10" and
        // Qt.rect(0,0,10,10).
        if (this.kind != that.kind) {
            return false;
        }
        switch (kind) {
        case RECT_STRING:
            return TypeUtil.equals(this.rectString, that.rectString);
        case FLOAT_RECT_ARRAY:
            // Uses Double.compare rather than ==, so a NaN component still equals itself and
            // equals stays reflexive.
            return Double.compare(that.floatRectX, this.floatRectX) == 0
                && Double.compare(that.floatRectY, this.floatRectY) == 0
                && Double.compare(that.floatRectW, this.floatRectW) == 0
                && Double.compare(that.floatRectH, this.floatRectH) == 0;
        default:
            throw QMLLogger.error("Unknown RectHolder.Kind: " + kind);
        }
    }

    @Override
    public String toString() {
        switch (kind) {
        case RECT_STRING:
            // Wraps the text in quotes without escaping anything; a null string prints as "null"
            // inside the quotes.
            return "\"" + rectString + "\"";
        case FLOAT_RECT_ARRAY:
            // The doubles print through Java's default double formatting, so whole numbers keep
            // ".0", for example Qt.rect(0.0,0.0,10.0,20.0).
            return "Qt.rect(" + floatRectX + "," + floatRectY + "," + floatRectW + "," + floatRectH + ")";
        default:
            throw QMLLogger.error("Unknown RectHolder.Kind: " + kind);
        }
    }

    public enum Kind {
        RECT_STRING,
        FLOAT_RECT_ARRAY,
    }
}
