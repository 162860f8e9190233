/*
 * Three read-only texts for one model-info item: a display name plus a short and a long
 * description.
 */
package com.brarovia.tad.tools.qml.core.model;

/**
 * Names and descriptions of a model-info item as shown to the user.
 */
public interface IDisplayDesc {

    public String getDisplayName();

    public String getShortDesc();

    public String getLongDesc();
}
