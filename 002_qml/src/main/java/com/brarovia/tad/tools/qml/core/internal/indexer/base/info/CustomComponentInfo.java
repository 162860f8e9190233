/*
 * Shared base for custom component infos that are resolved against an indexer snapshot. Subclasses
 * set the protected location, palette and description fields, and set isResolvedPhase1 once their
 * first phase succeeds. Inheritance queries call assertIsResolved first, so they throw until that
 * flag is set. Static helpers look up properties, signals and invokables by ID or QML name,
 * scanning either the whole list or only its first entries.
 */
package com.brarovia.tad.tools.qml.core.internal.indexer.base.info;

import com.brarovia.tad.tools.qml.core.ISemanticAnnotation;
import com.brarovia.tad.tools.qml.core.internal.QMLLogger;
import com.brarovia.tad.tools.qml.core.model.IAtomLocation;
import com.brarovia.tad.tools.qml.core.model.IBaseComponentInfo;
import com.brarovia.tad.tools.qml.core.model.IComponentInfo;
import com.brarovia.tad.tools.qml.core.model.ICustomComponentInfo;
import com.brarovia.tad.tools.qml.core.model.IDisplayDesc;
import com.brarovia.tad.tools.qml.core.model.IDisplayIconDesc;
import com.brarovia.tad.tools.qml.core.model.IInvokableInfo;
import com.brarovia.tad.tools.qml.core.model.IPaletteItemInfo;
import com.brarovia.tad.tools.qml.core.model.IPropertyInfo;
import com.brarovia.tad.tools.qml.core.model.ISignalInfo;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * A base class for the resolvable custom component infos.
 */
public abstract class CustomComponentInfo implements ICustomComponentInfo, IResolvableComponent {

	/**
	 * Assigned by subclasses and null until they do; getLocation and the palette infos built on
	 * this component read it unchanged.
	 */
	protected IAtomLocation assetLocation;

	protected IPaletteItemInfo paletteInfo;

	protected IDisplayDesc displayDescription;

	/**
	 * True once the first resolution phase has succeeded.
	 */
	protected boolean isResolvedPhase1 = false;

	private final Type type;

	private final IDisplayIconDesc displayIconDesc;

	protected CustomComponentInfo(Type type, IDisplayIconDesc displayIconDesc) {
		this.type = type;
		this.displayIconDesc = displayIconDesc;
	}

	@Override
	public ISemanticAnnotation createCyclicDependencyAnnotation()
	{
		// Returns null, so no cyclic-dependency annotation is produced unless a subclass overrides
		// this.
		return null;
	}

	@Override
	public IAtomLocation getLocation() {
		return assetLocation;
	}

	@Override
	public IDisplayDesc getDisplayDesc() {
		return displayDescription;
	}

	@Override
	public IDisplayIconDesc getDisplayIconDesc() {
		return this.displayIconDesc;
	}

	/**
	 * Visits the tree of super components checking if the "soughtForParent" is present there.
	 */
	@Override
	public boolean isOrIsDerivedFrom(IBaseComponentInfo soughtForParent) {
		assertIsResolved();
		if (this == soughtForParent)
			return true;
		// Each super component answers through its own isOrIsDerivedFrom, so the search is
		// depth-first and stops at the first hit; for example, if C extends B and B extends A,
		// C.isOrIsDerivedFrom(A) returns true by way of B.
		for (IComponentInfo superClass : getSuperComponentInfoList())
			if (superClass.isOrIsDerivedFrom(soughtForParent))
				return true;
		return false;
	}

	public IPaletteItemInfo getPaletteInfo() {
		return paletteInfo;
	}

	@Override
	public Type getCustomComponentType() {
		return type;
	}

	/**
	 * Simple helper to make sure that we are not reading incomplete type info that would come from an unresolved component.
	 */
	protected final void assertIsResolved() {
		// Throwing here, instead of returning, means callers such as isOrIsDerivedFrom never read
		// a super component list that is not yet filled in.
		if (!isResolvedPhase1)
			throw QMLLogger.error("The component info for " + getComponentID() + " has not been resolved yet."); //$NON-NLS-1$ //$NON-NLS-2$
	}

	/**
	 * The overloads without a count scan the whole list. The counted variants check only the first
	 * numProps entries, and that count must not exceed the list size.
	 */
	public static IPropertyInfo getPropertyInfoOrNull(List<? extends IPropertyInfo> props, String propertyName) {
		return getPropertyInfoOrNull(props, propertyName, props.size());
	}

	public static IPropertyInfo getPropertyInfoOrNull(List<? extends IPropertyInfo> props, String propertyName, int numProps) {
		for (int i = 0; i < numProps; ++i) {
			IPropertyInfo pInfo = props.get(i);
			// IDs are compared with exact, case-sensitive equals, and the first match is returned,
			// so later duplicates are never seen; null means no entry matched.
			if (pInfo.getPropertyID().equals(propertyName))
				return pInfo;
		}
		return null;
	}

	public static ISignalInfo getSignalInfoOrNull(List<? extends ISignalInfo> signals, String signalName) {
		return getSignalInfoOrNull(signals, signalName, signals.size());
	}

	public static ISignalInfo getSignalInfoOrNull(List<? extends ISignalInfo> signals, String signalName, int numSignals) {
		for (int i = 0; i < numSignals; ++i) {
			ISignalInfo sInfo = signals.get(i);
			if (sInfo.getSignalID().equals(signalName))
				return sInfo;
		}
		return null;
	}

	public static List<IInvokableInfo> getInvokableInfoListOrNullFor(List<? extends IInvokableInfo> invokables, String postfixedInvokableName, int paramCount) {
		return getInvokableInfoListOrNullFor(invokables, postfixedInvokableName, paramCount, invokables.size());
	}

	public static List<IInvokableInfo> getInvokableInfoListOrNullFor(List<? extends IInvokableInfo> invokables, String postfixedInvokableName,
			int paramCount, int numInvokables) {
		// The list is created only on the first match, so the method returns null rather than an
		// empty list when nothing matches; for example, two invokables named foo with paramCount
		// -1 return a list holding both.
		List<IInvokableInfo> matching = null;
		for (int i = 0; i < numInvokables; ++i) {
			IInvokableInfo iInfo = invokables.get(i);
			// A paramCount of -1 matches any number of parameters.
			if (iInfo.getQMLName().equals(postfixedInvokableName) && (paramCount == -1 || iInfo.getParameterInfoList().size() == paramCount)) {
				if (matching == null)
					matching = new ArrayList<IInvokableInfo>(1);
				matching.add(iInfo);
			}
		}
		return matching;
	}

}
