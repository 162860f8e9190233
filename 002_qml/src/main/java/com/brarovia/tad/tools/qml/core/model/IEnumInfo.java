package com.brarovia.tad.tools.qml.core.model;

import java.net.URL;
import java.util.List;

/**
 * Provides information about QML Enums.
 *
 */
public interface IEnumInfo extends IAtomInfo {

    /**
     * Returns the name of the enum. This name is only unambiguously defined
     * for enums that are directly declared in a component. Enums that are directly
     * declared in s model directly return the name without any indication of
     * their model.
     * For enums declared in models returns the name prefixed with a local name for the
     * model and a '.'
     * Unambiguity is guaranteed by implicitly added imports in this case.
     */
    public String getQMLName(IModelInfo modelInfo);

    /**
     * Please use <code>getQMLName</code> for feature checking
     *
     * Returns the name of the enum. This name is used in QML as is without
     * any prefixes.
     * There is nothing that guarantees uniqueness of this name in a particular
     * context.
     */
    public String getEnumID();

    /**
     * Returns the declaring component of this enum if it is not
     * part of a model but directly part of a component. Returns null
     * otherwise.
     */
    public IComponentInfo getDeclaringComponent();

    /**
     * Returns a <code>List</code> containing <code>EnumValueInfo</code> objects
     * describing the <i>values</i> of this enumeration. The order is the same
     * as declared in the source.
     */
    public List<? extends IEnumValueInfo> getEnumValueInfoList();

    /**
     * Returns the EnumValueInfo for a given enum value name if this is
     * such an EnumInfo.
     *
     * @param enumValueName
     * @return EnumValueInfo for a given enum value name (QML or CPP) or null
     */
    public IEnumValueInfo getEnumValueFor(String enumValueName);

    /**
     * Returns the EnumValueInfo for a given enum value name if this is
     * such an EnumValueInfo.
     *
     * @param enumValueName
     * @return EnumValueInfo for a given enum value name (QML or CPP) or null
     */
    public IEnumValueInfo getEnumValueForNameOrNull(String enumValueName);

    /**
     * Returns the url of the online docs for this component.
     */
    public URL getOnlineDocumentationLink();

    /**
     * Checks if both infos are the same enum or the same flag
     */
    public boolean isSameEnumOrFlag(IEnumInfo enumInfo);
}
