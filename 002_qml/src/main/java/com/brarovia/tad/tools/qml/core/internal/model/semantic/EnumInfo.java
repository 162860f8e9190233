package com.brarovia.tad.tools.qml.core.internal.model.semantic;

import com.brarovia.tad.tools.qml.core.internal.QMLLogger;
import com.brarovia.tad.tools.qml.core.model.IAtomInfo;
import com.brarovia.tad.tools.qml.core.model.IAtomLocation;
import com.brarovia.tad.tools.qml.core.model.IComponentInfo;
import com.brarovia.tad.tools.qml.core.model.IDisplayDesc;
import com.brarovia.tad.tools.qml.core.model.IEnumInfo;
import com.brarovia.tad.tools.qml.core.model.IModelInfo;
import com.brarovia.tad.tools.qml.core.util.TypeUtil;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.List;

/**
 * Enum type atom. The declaring component starts null and is set once, after construction, through
 * setComponentInfo.
 */
public final class EnumInfo implements IEnumInfo {
    private final String enumID;

    /**
     * Display desk for the atom.
     */
    private final DisplayDesc displayDesc;
    /**
     * The deprecated description.
     */
    private final String deprecated;
    /**
     * The immutable list of IEnumValueInfo objects representing possibile values for this enum type.
     */
    private final List<EnumValueInfo> enumValueInfoList;

    /**
     * The IComponentInfo that declares us
     */
    private IComponentInfo declaringComponent;

    EnumInfo(
            final String enumID_,
            final DisplayDesc displayDesc_,
            final String deprecated_,
            final List<EnumValueInfo> enumValueInfoList_) {

        this.enumID  = enumID_;
        this.displayDesc = displayDesc_;
        this.deprecated = deprecated_;
        this.enumValueInfoList = TypeUtil.immutableList(enumValueInfoList_, EnumValueInfo.class);
    }

    @Override
    public IComponentInfo getDeclaringComponent() {
        return declaringComponent;
    }

    @Override
    public String getEnumID() {
        return enumID;
    }

    @Override
    public String getQMLName(final IModelInfo mInfo) {
        // Depends on declaringComponent. Before setComponentInfo runs, this passes null to the
        // model info.
        return mInfo.getFirstQMLNameForComponentInfo(declaringComponent);
    }

    @Override
    public final Kind getKind() {
        return IAtomInfo.Kind.ENUM_INFO;
    }

    /**
     * Gets the display description for the atom.
     * @return IDisplayDesc - The display description.
     */
    @Override
    public IDisplayDesc getDisplayDesc() {
        return displayDesc;
    }

    /**
     * Gets the deprecated description for the atom.
     * @return String - The deprecated description.
     */
    @Override
    public String getDeprecatedDescription() {
        return deprecated;
    }

    /**
     * Gets the possible NamedValue values.
     * @return Returns the possible values for this enum type.
     */
    @Override
    public List<EnumValueInfo> getEnumValueInfoList() {
        return enumValueInfoList;
    }

    /**
     * Gets the enum descriptor that describes a possible value for a named value type.
     * @param enumValueID_ The enum value to search for.
     * @return Returns the descriptor that goes with passed string name or {@code null} if not found.
     */
    @Override
    public EnumValueInfo getEnumValueForNameOrNull(final String enumValueID_) {
        // Linear scan in list order. If two values share an ID, the first one wins.
        for(EnumValueInfo evi : this.enumValueInfoList) {
            if (TypeUtil.equals(evi.getEnumValue(), enumValueID_)) return evi;
        }
        return null;
    }

    @Override
    public EnumValueInfo getEnumValueFor(final String enumValueID_) {
        EnumValueInfo evi = getEnumValueForNameOrNull(enumValueID_);
        if (evi != null) return evi;

        // Unlike getEnumValueForNameOrNull, an unknown ID is an error here. The message carries
        // both the value ID and the enum ID.
        throw new IllegalStateException(
                "Cannot find IEnumValueInfo for: "
                        + enumValueID_
                        + " in enumID: "
                        + this.enumID);
    }

    /**
     * Gets the declaration link of the atom.
     * @return always {@code null}.
     */
    @Override
    public ILink getDeclaration() {
        return null;
    }

    /**
     * Gets the location information for the atom.
     * @return IAtomLocation - Always {@link IAtomLocation#NOT_IMPLEMENTED}.
     */
    @Override
    public IAtomLocation getLocation() {
        return IAtomLocation.NOT_IMPLEMENTED;
    }

    /**
     * Gets the online documentation link for the atom.
     * @return URL - The HTTP location of the documentation, or {@code null} if it cannot be built.
     */
    @Override
    public URL getOnlineDocumentationLink() {
        // Builds the page name from the ID. For example, "a:B__Type" becomes "a_b__type", and
        // dropping the suffix gives "a_b". Lowercasing first lets "__Type" match the suffix too.
        final String classInfoNS = enumID.replace(':', '_').toLowerCase();

        /*remove "__type" from end */
        final String typeSuffix = "__type";
        String linkPart = classInfoNS; // default to fullname
        if( linkPart.endsWith(typeSuffix)){
            linkPart = linkPart.substring(0, linkPart.length() - typeSuffix.length());
        }

        try {
            return new URL("http://docs.example/cascades/reference/" + linkPart + ".html" );
        } catch (MalformedURLException e) {
            // The error is logged and swallowed, and the caller gets null.
            QMLLogger.error(e);
        }
        return null;
    }

    void setComponentInfo(final ComponentInfo componentInfo_) {
        // The declaring component can be set only once. A second call throws, even when it passes
        // the same component.
        if (this.declaringComponent == null) {
            this.declaringComponent = componentInfo_;
        } else {
            throw QMLLogger.error(
                    "Declaring component already set for enum "
                            + this.toString());
        }
    }

    @Override
    public boolean isSameEnumOrFlag(final IEnumInfo enumInfo) {
        // EnumInfo does not override equals, so this is an identity check. Two instances with the
        // same ID are not the same enum.
        return this.equals(enumInfo);
    }
 }
