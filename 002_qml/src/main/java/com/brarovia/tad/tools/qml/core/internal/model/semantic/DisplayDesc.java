package com.brarovia.tad.tools.qml.core.internal.model.semantic;

import com.brarovia.tad.tools.qml.core.model.IDisplayDesc;

/**
 * Just a stupid user data structure.
 */
public final class DisplayDesc implements IDisplayDesc {
    private final String displayName;
    private final String shortDesc;
    private final String longDesc;

    public DisplayDesc(final String displayName_, final String shortDesc_, final String longDesc_) {
        this.displayName = displayName_;
        this.shortDesc = shortDesc_;
        this.longDesc = longDesc_;
    }

    /**
     * Leaves both the short and the long description null.
     */
    public DisplayDesc(final String displayName_) {
        this(displayName_, null, null);
    }

    /**
     * Gets the display name for the atom.
     * @return String - The display name.
     */
    @Override
    public String getDisplayName() {
        return displayName;
    }

    /**
     * Gets the short description for the atom.
     * @return String - The short description.
     */
    @Override
    public String getShortDesc() {
        return shortDesc;
    }

    /**
     * Gets the long description for the atom.
     * @return String - The long description.
     */
    @Override
    public String getLongDesc() {
        return longDesc;
    }

    /**
     * Keeps the descriptions of displayDesc and replaces only the name. displayDesc must not be
     * null.
     */
    public static IDisplayDesc deriveWithDisplayName(
            final String newDisplayName,
            final IDisplayDesc displayDesc) {

        return new DisplayDesc(newDisplayName,
                displayDesc.getShortDesc(),
                displayDesc.getLongDesc()
        );
    }
}
