/*
 * Combines two palette items into one. The ID, display description, icon and string form all come
 * from the first item. The root component list is the first item's roots followed by the second's.
 * The merged item creates no body and has no asset location of its own.
 */
package com.brarovia.tad.tools.qml.core.internal.model.semantic;

import com.brarovia.tad.tools.qml.core.model.IAtom;
import com.brarovia.tad.tools.qml.core.model.IAtomLocation;
import com.brarovia.tad.tools.qml.core.model.IComponentInfo;
import com.brarovia.tad.tools.qml.core.model.IDisplayDesc;
import com.brarovia.tad.tools.qml.core.model.IDisplayIconDesc;
import com.brarovia.tad.tools.qml.core.model.IPaletteItemInfo;
import com.brarovia.tad.tools.qml.core.model.PaletteItemID;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class MergedPaletteItemInfo implements IPaletteItemInfo {
    private final IPaletteItemInfo fst;
    private final List<IComponentInfo> rootComponentInfoList;

    public MergedPaletteItemInfo(final IPaletteItemInfo fst, final IPaletteItemInfo snd) {
        this.fst = fst;

        // The roots are copied once here, so changes made later to either item's lists do not show
        // up. The capacity of 2 is only a starting size; the list grows as needed.
        final List<IComponentInfo> tmpList = new ArrayList<IComponentInfo>(2);
        tmpList.addAll(fst.getRootComponentInfoList());
        tmpList.addAll(snd.getRootComponentInfoList());
        this.rootComponentInfoList = Collections.unmodifiableList(tmpList);
    }

    @Override
    public PaletteItemID getPaletteItemID() {
        return fst.getPaletteItemID();
    }

    @Override
    public IDisplayDesc getDisplayDesc() {
        return fst.getDisplayDesc();
    }

    @Override
    public IDisplayIconDesc getDisplayIconDesc() {
        return fst.getDisplayIconDesc();
    }

    @Override
    public List<IComponentInfo> getRootComponentInfoList() {
        return rootComponentInfoList;
    }

    /**
     * Intentionally empty: neither wrapped item's createBody is called, so building a body from
     * the merged item has no effect.
     */
    @Override
    public void createBody(final IAtom object) {
        // nop
    }

    @Override
    public IAtomLocation getLocation() {
        // Does not delegate to either wrapped item; the merged item always reports the NO_ASSET
        // placeholder location.
        return IAtomLocation.NO_ASSET;
    }

    @Override
    public String toString() {
        return fst.toString();
    }
}
