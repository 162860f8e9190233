/*
 * A palette category as shown to the user, marked dynamic when its entries come from the project.
 */
package com.brarovia.tad.tools.qml.core.model;

/**
 * A category of the palette.
 */
public interface IPaletteCategoryInfo {

    public String getDisplayName();

    /**
     * True for categories filled from the project (custom components, images).
     */
    public boolean isDynamic();
}
