package com.brarovia.tad.tools.qml.core.internal.model.semantic;

import com.brarovia.tad.tools.qml.core.model.IDisplayIconDesc;

/**
 * Immutable. The fallback is another IDisplayIconDesc, so descriptions can chain, and the chain
 * ends where getFallback returns null.
 */
public final class DisplayIconDesc implements IDisplayIconDesc {
    private final String smallImage;
    private final String largeImage;
    private final IDisplayIconDesc fallback;

    /**
     * Creates display icon description.
     * @param smallImage_ path to small image
     * @param largeImage_ path to large image
     * @param fallback_ fallback icon description, might be <code>null</code>
     */
    public DisplayIconDesc(
            final String smallImage_,
            final String largeImage_,
            final IDisplayIconDesc fallback_) {

        // No argument is checked, so either image path may be null.
        this.smallImage = smallImage_;
        this.largeImage = largeImage_;
        this.fallback = fallback_;
    }

    /**
     * Path to the small image.
     * @return path to the small image
     */
    @Override
    public String getSmallImage() {
        return smallImage;
    }

    /**
     * Path to the large image.
     * @return path to the large image
     */
    @Override
    public String getLargeImage() {
        return largeImage;
    }

    /**
     * Fallback icon description.
     * @return the fallback icon description, might be <code>null</code>
     */
    @Override
    public IDisplayIconDesc getFallback() {
        return fallback;
    }
}
