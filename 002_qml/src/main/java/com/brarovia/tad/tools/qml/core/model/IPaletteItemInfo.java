/*
 * Describes one palette entry: its ID, display text and icon, its root component infos, a
 * location, and a way to build its body into a model.
 */
package com.brarovia.tad.tools.qml.core.model;

import java.util.List;

public interface IPaletteItemInfo {

    public PaletteItemID getPaletteItemID();

    public IDisplayDesc getDisplayDesc();

    public IDisplayIconDesc getDisplayIconDesc();

    public List<IComponentInfo> getRootComponentInfoList();

    public void createBody(IAtom model);

    public IAtomLocation getLocation();
}
