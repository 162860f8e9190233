package com.brarovia.tad.tools.qml.core.model;

import com.brarovia.tad.tools.qml.core.util.TypeUtil;

import java.util.Collections;
import java.util.List;

/**
 * This enum defines a set of ids that represent simple value kinds that are primary data
 * types that exist in the QML language.
 */
public enum SimpleValueKind {

    /**
     * null
     */
    NULL(null),

    /**
     * QML BOOL
     */
    BOOL("bool"),

    /**
     * QML REAL
     */
    REAL("real"),

    /**
     * QML INT
     */
    INT("int"),

    /**
     * QML STRING
     */
    STRING("string"),

    /**
     * QML URL
     */
    URL("url"),
    // Supported Core QML types.
    // Unsupported values: color - QColor

    /**
     * QML DATE
     */
    DATE("date"),

    /**
     * QML QDATETIME
     */
    QDATETIME("QDateTime"),

    /**
     * QML QTIME
     */
    QTIME("QTime"),

    /**
     * QML QBYTEARRAY
     */
    QBYTEARRAY("QByteArray"),

    /**
     * QML rect
     */
    RECT("rect"),

    /**
     * QML size
     */
    SIZE("size"),


    // Supported Cascades Primitive Types.

    /**
     * Primitive type image_paint
     */
    IMAGE_PAINT("bb::cascades::ImagePaint"),

    /**
     * Primitive type color.
     */
    COLOR("bb::cascades::Color"),

    /**
     * PAINT
     */
    PAINT("bb::cascades::Paint", IMAGE_PAINT, COLOR),

    /**
     * EASING_CURVE
     */
    EASING_CURVE("bb::cascades::EasingCurve"),

    /**
     * TEXT_STYLE
     */
    TEXT_STYLE("bb::cascades::TextStyle"),

    /**
     * VARIANT
     */
    VARIANT("variant");

    private final String qmlTypeName;
    private final List<SimpleValueKind> subKinds;

    /**
     * The cast makes the null the varargs array itself rather than a single null element, so the
     * kind ends up with no sub kinds.
     */
    SimpleValueKind(final String qmlTypeName) {
        this(qmlTypeName, (SimpleValueKind[]) null);
    }

    /**
     * Sub kinds must be constants declared earlier in the enum, as PAINT does with IMAGE_PAINT and
     * COLOR.
     */
    SimpleValueKind(final String qmlTypeName, final SimpleValueKind... subKinds) {
        this.qmlTypeName = qmlTypeName;
        // Both a null and an empty array give an empty list, so getSubKindList never returns null.
        if ((subKinds != null) && (subKinds.length > 0)) {
            this.subKinds = TypeUtil.immutableList(subKinds);
        } else {
            this.subKinds = Collections.emptyList();
        }
    }

    /**
     * @return the qml type name that this value kind represents
     */
    public String getQMLTypeName() {
        // NULL returns null here.
        return this.qmlTypeName;
    }

    /**
     * Method for checking if the svk parameter can be bound to the caller.
     * Returns true if the two types are equal or if the caller is one of the sub kinds of svk.
     *
     * @param svk the value kind to check, may be null
     * @return true if svk can be bound to the caller, false otherwise
     */
    public boolean isAllowed(SimpleValueKind svk) {
        if (svk == null) {
            return false;
        }

        List<SimpleValueKind> subVK = svk.getSubKindList();
        // The check is one-directional: COLOR.isAllowed(PAINT) is true because COLOR is a sub kind
        // of PAINT, while PAINT.isAllowed(COLOR) is false.
        return subVK.contains(this) || this.equals(svk);
    }

    public List<SimpleValueKind> getSubKindList() {
        return this.subKinds;
    }
}
