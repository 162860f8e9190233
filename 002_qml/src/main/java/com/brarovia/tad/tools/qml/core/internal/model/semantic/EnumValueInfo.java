/*
 * Describes one named member of an enum type: its name, display text and deprecation note. The
 * name, description and deprecation note are final, while the owning enum is attached once after
 * construction through setEnumInfo. The constructor and setter are package-private, so only this
 * package builds and links these objects.
 */
package com.brarovia.tad.tools.qml.core.internal.model.semantic;

import com.brarovia.tad.tools.qml.core.internal.QMLLogger;
import com.brarovia.tad.tools.qml.core.model.IAtomInfo;
import com.brarovia.tad.tools.qml.core.model.IAtomLocation;
import com.brarovia.tad.tools.qml.core.model.IDisplayDesc;
import com.brarovia.tad.tools.qml.core.model.IEnumInfo;
import com.brarovia.tad.tools.qml.core.model.IEnumValueInfo;

public final class EnumValueInfo implements IEnumValueInfo {
    private IEnumInfo enumInfo;
    private final String enumValue;

    /**
     * Display desk for the atom.
     */
    private final DisplayDesc displayDesc;
    /**
     * The deprecated description.
     */
    private final String deprecated;

    EnumValueInfo(
            final String enumValue_,
            final DisplayDesc displayDesc_,
            final String deprecated_) {

        this.enumValue = enumValue_;
        this.displayDesc = displayDesc_;
        this.deprecated = deprecated_;
    }

    void setEnumInfo(final IEnumInfo enumInfo_) {
        // The owner can be set only once; a second call throws the error that QMLLogger.error
        // returns. A null first argument leaves the field unset, so a later call still succeeds.
        if (null != this.enumInfo) {
            throw QMLLogger.error( "Cannot set EnumInfo to resolved EnumValueInfo: "
                    + this.enumInfo
                    + "."
                    + this.enumValue);
        }
        this.enumInfo = enumInfo_;
    }

    @Override
    public IEnumInfo getEnumInfo() {
        return enumInfo;
    }

    @Override
    public String getEnumValue() {
        return enumValue;
    }

    @Override
    public IDisplayDesc getDisplayDesc() {
        return displayDesc;
    }

    @Override
    public String getDeprecatedDescription() {
        return deprecated;
    }

    @Override
    public Kind getKind() {
        return IAtomInfo.Kind.ENUM_VALUE_INFO;
    }

    /**
     * No declaration link or source location is kept for enum members, so these two methods return
     * fixed values.
     */
    @Override
    public ILink getDeclaration() {
        return null;
    }

    @Override
    public IAtomLocation getLocation() {
        return IAtomLocation.NOT_IMPLEMENTED;
    }
 }
