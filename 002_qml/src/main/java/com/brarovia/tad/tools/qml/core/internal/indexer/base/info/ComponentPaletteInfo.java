/*
 * Turns a CustomComponentInfo into a palette entry. The palette ID, QML name and display
 * description are fixed when the entry is built. The location and icon are read from the wrapped
 * component on every call, so they follow whatever that component currently holds. createBody uses
 * that location to put the component's asset URI into a property atom as a URL value.
 */
package com.brarovia.tad.tools.qml.core.internal.indexer.base.info;

import com.brarovia.tad.tools.qml.core.model.IAtom;
import com.brarovia.tad.tools.qml.core.model.IAtomLocation;
import com.brarovia.tad.tools.qml.core.model.IComponentInfo;
import com.brarovia.tad.tools.qml.core.model.IDisplayDesc;
import com.brarovia.tad.tools.qml.core.model.IDisplayIconDesc;
import com.brarovia.tad.tools.qml.core.model.IPaletteItemInfo;
import com.brarovia.tad.tools.qml.core.model.IProperty;
import com.brarovia.tad.tools.qml.core.model.PaletteItemID;
import com.brarovia.tad.tools.qml.core.model.SimpleValueKind;

import java.util.Collections;
import java.util.List;

public final class ComponentPaletteInfo implements IPaletteItemInfo {

    private final CustomComponentInfo component;
    private final PaletteItemID paletteItemID;
    private final String qmlName;
    private final IDisplayDesc displayDescription;

    public ComponentPaletteInfo(CustomComponentInfo component, String qmlName, PaletteItemID paletteItemID,
            IDisplayDesc displayDescription) {
        super();
        this.component = component;
        this.paletteItemID = paletteItemID;
        this.qmlName = qmlName;
        this.displayDescription = displayDescription;
    }

    @Override
    public List<IComponentInfo> getRootComponentInfoList() {
        // The entry's only root is the wrapped component, and the list returned cannot be
        // modified.
        return Collections.<IComponentInfo> singletonList(component);
    }

    @Override
    public void createBody(IAtom object) {
        // Only IProperty atoms are filled in; any other atom, or null, leaves the model unchanged.
        IProperty property = null;
        if (object instanceof IProperty)
            property = (IProperty) object;

        // The wrapped component must already have its asset location set, because the URI is read
        // through getLocation.
        if (property != null)
            property.setSimpleValue(SimpleValueKind.URL, getLocation().getAssetURI().toString());
    }

    @Override
    public IAtomLocation getLocation() {
        return component.getLocation();
    }

    @Override
    public PaletteItemID getPaletteItemID() {
        return paletteItemID;
    }

    @Override
    public IDisplayDesc getDisplayDesc() {
        return displayDescription;
    }

    @Override
    public IDisplayIconDesc getDisplayIconDesc() {
        return component.getDisplayIconDesc();
    }

}
