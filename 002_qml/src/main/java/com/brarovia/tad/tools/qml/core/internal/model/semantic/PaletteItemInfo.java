/*
 * Presents one concrete component info as a palette entry. Display text and icon are fetched from
 * the component info on every call. The root list holds only that component. The entry has no
 * asset location, and creating its body does nothing, so all content comes from the wrapped
 * component info. Construction rejects abstract component infos by throwing the error that
 * QMLLogger builds.
 */
package com.brarovia.tad.tools.qml.core.internal.model.semantic;

import com.brarovia.tad.tools.qml.core.internal.QMLLogger;
import com.brarovia.tad.tools.qml.core.model.IAtom;
import com.brarovia.tad.tools.qml.core.model.IAtomLocation;
import com.brarovia.tad.tools.qml.core.model.IComponentInfo;
import com.brarovia.tad.tools.qml.core.model.IDisplayDesc;
import com.brarovia.tad.tools.qml.core.model.IDisplayIconDesc;
import com.brarovia.tad.tools.qml.core.model.IPaletteItemInfo;
import com.brarovia.tad.tools.qml.core.model.PaletteItemID;

import java.util.Collections;
import java.util.List;

public class PaletteItemInfo implements IPaletteItemInfo {

	private final PaletteItemID paletteItemID;
	private final IComponentInfo componentInfo;

	//================================================================================
	// Constructors
	//================================================================================

	public PaletteItemInfo (PaletteItemID paletteItemID, IComponentInfo componentInfo)
	{
		this.paletteItemID = paletteItemID;
		this.componentInfo = componentInfo;
		// The fields are assigned before this check, but the thrown error means no instance
		// reaches the caller.
		if ( componentInfo.isAbstract() ) {
			throw QMLLogger.error("Cannot create PaletteItemInfo for abstract ComponentInfo: " + componentInfo);
		}
	}

	//================================================================================
	// IPaletteItemInfo
	//================================================================================

	public PaletteItemID getPaletteItemID()
	{
		return paletteItemID;
	}

	public IDisplayDesc getDisplayDesc()
	{
		return componentInfo.getDisplayDesc();
	}

	public IDisplayIconDesc getDisplayIconDesc()
	{
		return componentInfo.getDisplayIconDesc();
	}

	public List<IComponentInfo> getRootComponentInfoList()
	{
		// Returns an immutable one-element list, so callers that try to add or remove entries get
		// an UnsupportedOperationException.
		return Collections.singletonList(componentInfo);
	}

	public IAtomLocation getLocation()
	{
		return IAtomLocation.NO_ASSET;
	}

	public void createBody(IAtom object)
	{
		// nothing
	}

	@Override
	public String toString()
	{
		return componentInfo.toString();
	}
}
