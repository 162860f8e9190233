/*
 * Resolves a reference through an IDResolver entry and filters the result by a list of allowed
 * component infos. The ID and flag come straight from the entry. Each call takes the entry's
 * component list again. getAllComponentList drops components whose info neither is nor derives
 * from an allowed info. getSingleComponentOnly builds on that filtered list.
 */
package com.brarovia.tad.tools.qml.core.internal.model.semantic;

import com.brarovia.tad.tools.qml.core.internal.util.Dumper;
import com.brarovia.tad.tools.qml.core.model.IComponentInfo;
import com.brarovia.tad.tools.qml.core.model.IFlag;
import com.brarovia.tad.tools.qml.core.model.IReference;
import com.brarovia.tad.tools.qml.core.util.TypeUtil;

import java.util.Iterator;
import java.util.List;

public class Reference implements IReference, Dumper.DumpableComparable {

	private final List<IComponentInfo> allowedComponentInfoList;
	private final IDResolver.IDEntry entry;

	
	Reference(List<IComponentInfo> allowedComponentInfoList, IDResolver.IDEntry entry)
	{
		this.allowedComponentInfoList = allowedComponentInfoList;
		this.entry = entry;
	}
	
	//================================================================================
	// IReference
	//================================================================================
	
	public IFlag getReferenceFlag()
	{
		return entry.getReferenceFlag();
	}

	public String getReferenceID()
	{
		return entry.getReferenceID();
	}

	public List<IComponentInfo> getAllowedComponentInfoList()
    {
		return allowedComponentInfoList;
    }

	public Component getSingleComponentOnly()
	{
		List<Component> allComponentList = getAllComponentList();
		// Returns null both for zero matches and for several. For example, two compatible
		// components for one ID give null.
		return (allComponentList.size() == 1) ? allComponentList.get(0) : null;
	}

	public List<Component> getAllComponentList()
	{
		List<Component> list = getAllComponentListIncludingIncompatible();
		// Removal goes through the iterator, so the loop stays valid while it filters the list
		// returned by the entry.
		for (Iterator<Component> iterator = list.iterator(); iterator.hasNext();) {
			Component component = iterator.next();
			if (! isAllowedComponent(component)) {
				iterator.remove();
			}
		}
		return list;
	}

	private boolean isAllowedComponent(Component component)
	{
		IComponentInfo toCheck = component.getComponentInfo();
		// An empty allowed list rejects every component, so getAllComponentList then returns an
		// empty list.
		for (IComponentInfo info : allowedComponentInfoList) {
			if (toCheck.isOrIsDerivedFrom(info)) {
				return true;
			}
		}
		return false;
	}

	public List<Component> getAllComponentListIncludingIncompatible()
	{
		return entry.getComponentListCopy();
	}

	//================================================================================
	// DumpableComparable
	//================================================================================

	public String dumpComparable(Dumper dumper)
	{
		// Produces "REFE:" followed by the reference ID and the dumper's identity text for this
		// object.
		return "REFE:" + entry.getReferenceID() + dumper.identity(this);
	}

	public void dump(Dumper dumper)
	{
		dumper.printLine(dumpComparable(dumper));
	}

	@Override
	public String toString()
	{
		StringBuilder b = new StringBuilder();
		b.append("[Reference");
		b.append(":@");
		b.append(TypeUtil.identityHexHashCode(this));
		b.append("#");
		b.append(entry.toString());
		b.append("]");
		return b.toString();
	}

}
