/*
 * Holds one palette category's display name and dynamic flag, both fixed at construction. Because
 * equals and hashCode are not overridden, two categories with the same name are still different
 * map keys.
 */
package com.brarovia.tad.tools.qml.core.internal.model.semantic;

import com.brarovia.tad.tools.qml.core.model.IPaletteCategoryInfo;

/**
 * A palette category. Categories are compared by identity (they key the palette maps).
 */
public class PaletteCategoryInfo implements IPaletteCategoryInfo {

    private final String displayName;
    private final boolean isDynamic;

    public PaletteCategoryInfo(String displayName, boolean isDynamic) {
        this.displayName = displayName;
        this.isDynamic = isDynamic;
    }

    @Override
    public String getDisplayName() {
        return displayName;
    }

    @Override
    public boolean isDynamic() {
        return isDynamic;
    }

    @Override
    public String toString() {
        // The text shows only the display name, so two distinct categories can print identically.
        return "[PaletteCategory:" + displayName + "]";
    }
}
