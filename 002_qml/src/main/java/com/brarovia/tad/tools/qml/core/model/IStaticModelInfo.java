package com.brarovia.tad.tools.qml.core.model;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.cdt.qt.core.index.IQtVersion;

/**
 * Interface for objects describing QML data as used
 * in building QML UI elements.
 * This type contains static QML model data only.
 */
public interface IStaticModelInfo extends IGlobalModelInfo {

    /**
     * Returns a Map with key - enum ID values EnumInfo instances.
     */
    public Map<String, IEnumInfo> getEnumInfoMap();

    /**
     * Returns a List of IAttachedPropertyInfo instances.
     */
    public List<? extends IAttachedPropertyInfo> getAttachedPropertyInfoList();

    /**
     * Returns the IAttachedPropertyInfo for a given QML type if it is
     * attached to other types. Returns null if the type is not
     * attached to other types.
     */
    public IAttachedPropertyInfo getAttachedPropertyInfoFor(String qmlName);

    /**
     * Returns the palette categories with their palette items.
     */
    public LinkedHashMap<IPaletteCategoryInfo, List<IPaletteItemInfo>> getPaletteLinkedMap();

    /**
     * Returns the IComponentInfo for a base class all unknown components
     * derives from.
     */
    public IComponentInfo getUnknownComponentInfo();

    /**
     * Returns the IComponentInfo for a base class all components defined
     * in QML derive from
     */
    public IComponentInfo getRootBaseComponentInfo();

    /**
     * Returns an type info repository that contains all type info for
     * this static info.
     */
    public IStaticTypeInfoRepository getTypeInfoRepository();

    /**
     * Returns a list of ContextObject
     */
    public List<? extends IContextObject> getContextObjectList();

    /**
     * @return the version of qt that owns this module.
     */
    public IQtVersion getQtVersion();

    /**
     * Returns whether this element info has been extracted from a minimal library
     */
    public boolean isMinimal();
}
