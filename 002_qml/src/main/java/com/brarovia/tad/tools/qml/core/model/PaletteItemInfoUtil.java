/*
 * Picks one root component info from a palette item, preferring the first one that the model
 * reports as visible in QML scope.
 */
package com.brarovia.tad.tools.qml.core.model;

import java.util.List;

public class PaletteItemInfoUtil
{

    public static IComponentInfo getFirstVisibleOrFirst(IModelInfo modelInfo, IPaletteItemInfo paletteItem)
    {
        IComponentInfo forVisibleList = getFirstVisibleOnly(modelInfo, paletteItem);
        // Falls back to the first entry whatever its visibility, so the result is null only when
        // the list is empty.
        return forVisibleList != null ? forVisibleList : getFirst(paletteItem);
    }

    public static IComponentInfo getFirst(IPaletteItemInfo paletteItem)
    {
        List<IComponentInfo> componentInfos = paletteItem.getRootComponentInfoList();
        return componentInfos.isEmpty() ? null : componentInfos.get(0);
    }

    public static IComponentInfo getFirstVisibleOnly(IModelInfo modelInfo, IPaletteItemInfo paletteItem)
    {
        for (IComponentInfo info : paletteItem.getRootComponentInfoList())
            if (modelInfo.isVisibleComponentInfo(info, Scope.QML))
                return info;
        return null;
    }
}
