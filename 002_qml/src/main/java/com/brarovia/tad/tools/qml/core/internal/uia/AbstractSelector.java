/*
 * Shared base for resource selectors. It holds the Kind and builds the system ID from the kind's
 * character followed by the value. It also defines equality, hash and string forms from the
 * concrete class and from getValue, which subclasses supply.
 */
package com.brarovia.tad.tools.qml.core.internal.uia;

import com.brarovia.tad.tools.qml.core.uia.Selector;

/**
 * Base of all selectors. Two selectors are equal when they are of the same class and have the
 * same value; the string form is stable, as CommonUtil keys selector sets by it.
 */
public abstract class AbstractSelector implements Selector {

    private final Kind kind;

    protected AbstractSelector(Kind kind) {
        this.kind = kind;
    }

    public Kind getKind() {
        return kind;
    }

    public String getDisplayValue() {
        // No dynamic prefix by default: the value is displayable as it is.
        return null;
    }

    /**
     * The kind's character comes directly before the value with no separator. A null value is
     * appended as the text "null".
     */
    public String getSystemID() {
        return kind.getSystemIdChar() + getValue();
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // Requires the exact same class. A DeviceKindSelector and a PixelDensitySelector with the
        // same value therefore stay unequal.
        if (o == null || getClass() != o.getClass()) return false;
        String value = getValue();
        return value != null ? value.equals(((Selector) o).getValue()) : ((Selector) o).getValue() == null;
    }

    @Override
    public int hashCode() {
        String value = getValue();
        // Mixes in the class name so the hash agrees with equals: equal selectors share both class
        // and value.
        return getClass().getName().hashCode() * 31 + (value != null ? value.hashCode() : 0);
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + "(" + getValue() + ")";
    }
}
