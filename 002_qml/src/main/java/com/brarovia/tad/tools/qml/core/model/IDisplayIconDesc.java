package com.brarovia.tad.tools.qml.core.model;

/**
 * A description for metadata for images
 *
 */
public interface IDisplayIconDesc {

    /**
     * Returns the URL of a small image suitable to display in UIs.
     */
    public String getSmallImage();

    /**
     * Returns the URL of a large image suitable to display in UIs.
     */
    public String getLargeImage();

    /**
     * Returns a fall back display icon to use when this icon cannot be resolved.
     *
     * @return a fall back icon description or null
     */
    public IDisplayIconDesc getFallback();
}
