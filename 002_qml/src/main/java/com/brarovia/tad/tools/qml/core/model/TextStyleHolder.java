package com.brarovia.tad.tools.qml.core.model;

import com.brarovia.tad.tools.qml.core.internal.QMLLogger;
import com.brarovia.tad.tools.qml.core.util.TypeUtil;

/**
 * Text style presentation that holds the information about text styles. The purpose is to convert stored information
 * about resolved or not resolved style references into js code. Just 'style' property name could be ambiguous,
 * it could relate to system style e.g. 'TextStyle.BigText' or point an id of some other object e.g. <code>titleBar</code>,
 * etc.
 *
 */
public final class TextStyleHolder {

    public static final String PROP_STYLE = "style";

    public enum Kind {
        SYSTEM_TEXT_STYLE, INDIRECT_REFERENCE;
    }

    public enum SystemTextStyleKind {
        BigText, BodyText, TitleText, SubtitleText, SmallText;
    }

    private final Kind kind;
    /**
     * Not null if kind is SYSTEM_TEXT_STYLE
     */
    private final SystemTextStyleKind systemKind;
    /**
     * Not null if kind is INDIRECT_REFERENCE
     */
    private final String indirectReferenceString;

    /**
     * Kind is always SYSTEM_TEXT_STYLE here, and the reference string is left null.
     */
    public TextStyleHolder(SystemTextStyleKind systemKind) {
        this.kind = Kind.SYSTEM_TEXT_STYLE;
        this.systemKind = systemKind;
        this.indirectReferenceString = null;
    }

    /**
     *
     * @param indirectReferenceString
     *            id of object. Could be dot separated path.
     */
    public TextStyleHolder(String indirectReferenceString) {
        // Kind is always INDIRECT_REFERENCE here, and systemKind is left null.
        this.kind = Kind.INDIRECT_REFERENCE;
        this.systemKind = null;
        this.indirectReferenceString = indirectReferenceString;
    }

    public Kind getKind() {
        return kind;
    }

    public SystemTextStyleKind getSystemKind() {
        return systemKind;
    }

    public String getIndirectReferenceString() {
        return indirectReferenceString;
    }

    @Override
    public int hashCode() {
        int result = kind != null ? kind.hashCode() : 0;
        // Only the field that belongs to the kind is hashed, matching equals, which compares only
        // that field. The constructors never leave kind null, so the default branch only fires for
        // a Kind value added without updating this switch.
        switch (kind) {
        case SYSTEM_TEXT_STYLE:
            result = 31 * result + (systemKind != null ? systemKind.hashCode() : 0);
            break;
        case INDIRECT_REFERENCE:
            result = 31 * result + (indirectReferenceString != null ? indirectReferenceString.hashCode() : 0);
            break;
        default:
            throw QMLLogger.error("Unknown TextStyleHolder.Kind: " + kind);
        }
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof TextStyleHolder)) {
            return false;
        }
        TextStyleHolder that = (TextStyleHolder) obj;
        if (kind != that.getKind()) {
            return false;
        }
        switch (kind) {
        case SYSTEM_TEXT_STYLE:
            if (systemKind != that.getSystemKind()) {
                return false;
            }
            break;
        case INDIRECT_REFERENCE:
            if (!TypeUtil.equals(indirectReferenceString, that.getIndirectReferenceString())) {
                return false;
            }
            break;
        default:
            throw QMLLogger.error("Unknown TextStyleHolder.Kind: " + kind);
        }
        return true;
    }

    @Override
    public String toString() {
        switch (kind) {
        case SYSTEM_TEXT_STYLE:
            // For example, BigText gives "TextStyle.BigText".
            return "TextStyle." + systemKind;
        case INDIRECT_REFERENCE:
            // Reads the style property of the referenced object: "titleBar" gives
            // "titleBar.style", and a dotted path "a.b" gives "a.b.style".
            return indirectReferenceString + "." + PROP_STYLE;
        default:
            throw QMLLogger.error("Unknown TextStyleHolder.Kind: " + kind);
        }
    }

}
