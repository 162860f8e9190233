/*
 * Models an anonymously declared component whose members are its own declared properties, signals
 * and invokables layered over a super component. Most queries with no local data delegate to
 * superComponent: display icon, default property, slots, location, declaration, exports, adapt and
 * the derivation checks. That field must therefore be set before those queries run. A subclass
 * fills the declared lists and superComponent, then calls complete(), which merges in the parent's
 * members and sets isCompleted. Name lookups ask the super component first and fall back to the
 * locally declared members.
 */
package com.brarovia.tad.tools.qml.core.internal.indexer.qml.info;

import com.brarovia.tad.tools.qml.core.internal.indexer.base.info.CustomComponentInfo;
import com.brarovia.tad.tools.qml.core.model.IAtomInfo;
import com.brarovia.tad.tools.qml.core.model.IAtomLocation;
import com.brarovia.tad.tools.qml.core.model.IBaseComponentInfo;
import com.brarovia.tad.tools.qml.core.model.IComponentInfo;
import com.brarovia.tad.tools.qml.core.model.IDisplayDesc;
import com.brarovia.tad.tools.qml.core.model.IDisplayIconDesc;
import com.brarovia.tad.tools.qml.core.model.IExportInfo;
import com.brarovia.tad.tools.qml.core.model.IInvokableInfo;
import com.brarovia.tad.tools.qml.core.model.IPropertyInfo;
import com.brarovia.tad.tools.qml.core.model.ISignalInfo;
import com.brarovia.tad.tools.qml.core.model.ISlotInfo;
import com.brarovia.tad.tools.qml.core.util.TypeUtil;

import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Implementation of anonymous component information node. This information
 * node is used as a root for an anonymously declared component objects.
 */
public abstract class AbstractAnonymousComponentInfo implements IBaseComponentInfo {
	protected final String compID;
	protected IBaseComponentInfo superComponent;
	/**
	 * Holds only the locally declared properties, or null, until complete() replaces it with a
	 * list built from those and the parent's property list.
	 */
	protected List<IPropertyInfo> properties = null;
	/**
	 * Stays null until complete(), so getSemanticModelPropertyInfoList returns null before then;
	 * completeSignals behaves the same way.
	 */
	protected List<? extends IPropertyInfo> completeProperties = null;
	protected List<? extends ISignalInfo> completeSignals = null;
	/**
	 * Passed together with properties to the shared lookup in getPropertyInfoOrNullFor; it remains
	 * 0 unless a subclass assigns it.
	 */
	protected int customPropNum = 0;
	protected List<ISignalInfo> signals = null;
	/**
	 * Passed with signals to the shared signal lookup; no code in this class assigns it, so it
	 * stays 0 unless a subclass does.
	 */
	protected int customSignalNum = 0;
	protected List<IInvokableInfo> invokables = null;
	protected boolean isCompleted = false;
	protected IDisplayDesc displayDesc;

	/**
	 * Constructor.
	 */
	public AbstractAnonymousComponentInfo(String componentID) {
		compID = componentID;
	}

	@Override
	public IAtomInfo.Kind getKind() {
		return IAtomInfo.Kind.ANONYMOUS_COMP_INFO;
	}

    @Override
    public String getComponentID() {
        return compID;
    }

	@Override
	public IDisplayDesc getDisplayDesc() {
		// A locally set description wins; otherwise the parent's is used, which throws if
		// superComponent is still null.
		if (displayDesc != null) {
			return displayDesc;
		}
		return superComponent.getDisplayDesc();
	}

	@Override
	public String getDeprecatedDescription() {
		return null;
	}

	@Override
	public IDisplayIconDesc getDisplayIconDesc() {
		return superComponent.getDisplayIconDesc();
	}

	@Override
	public List<? extends IComponentInfo> getSuperComponentInfoList() {
		// A concrete parent is returned as the only super. An anonymous parent is asked for its
		// own list instead, so the call walks up a chain of anonymous bases until it reaches a
		// concrete one.
		if (superComponent instanceof IComponentInfo) {
			return Collections.singletonList((IComponentInfo)superComponent);
		} else {
			return superComponent.getSuperComponentInfoList();
		}
	}

	@Override
	public boolean isAbstract() {
		return false;
	}

	@Override
	public boolean isSingleton() {
		return false;
	}

	@Override
	public String getCPPClassName() {
		return null;
	}

	@Override
	public IPropertyInfo getDefaultPropertyInfo() {
		return superComponent.getDefaultPropertyInfo();
	}

	@Override
	public List<? extends IPropertyInfo> getPropertyInfoList() {
		return properties;
	}

	@Override
	public List<? extends IPropertyInfo> getSemanticModelPropertyInfoList() {
		return completeProperties;
	}

	@Override
	public List<? extends ISignalInfo> getSignalInfoList() {
		return signals;
	}

	@Override
	public List<? extends ISignalInfo> getSemanticModelSignalInfoList() {
		return completeSignals;
	}

	@Override
	public List<ISlotInfo> getSlotInfoList() {
		return superComponent.getSlotInfoList();
	}

	@Override
	public List<? extends IInvokableInfo> getInvokableInfoList() {
		return invokables;
	}

	@Override
	public List<? extends IInvokableInfo> getInvokableInfoListOrNullFor(String methodName, int paramNum) {
		return CustomComponentInfo.getInvokableInfoListOrNullFor(invokables, methodName, paramNum);
	}

	@Override
	public IPropertyInfo getPropertyInfoOrNullFor(String propertyID) {
		IPropertyInfo pInfo;
		// The super component is consulted first, so an inherited property with the same ID is
		// returned instead of a locally declared one.
		if ((pInfo = superComponent.getPropertyInfoOrNullFor(propertyID)) == null) {
			pInfo = CustomComponentInfo.getPropertyInfoOrNull(properties, propertyID, customPropNum);
		}
		return pInfo;
	}

	@Override
	public ISignalInfo getSignalInfoOrNullFor(String signalID) {
		ISignalInfo sInfo;
		if ((sInfo = superComponent.getSignalInfoOrNullFor(signalID)) == null) {
			sInfo = CustomComponentInfo.getSignalInfoOrNull(signals, signalID, customSignalNum);
		}
		return sInfo;
	}

	@Override
	public boolean isOrIsDerivedFrom(IBaseComponentInfo baseComponentInfo) {
		return superComponent.isOrIsDerivedFrom(baseComponentInfo);
	}

	@Override
	public boolean isOrIsDerivedFrom(List<? extends IComponentInfo> baseComponentInfoList) {
		return superComponent.isOrIsDerivedFrom(baseComponentInfoList);
	}

	@Override
    public <T> T adapt(Class<T> clazz) {
        return superComponent.adapt(clazz);
    }

	/**
	 * Completes this component info by copying all parents type members, properties,
	 * slots, etc.
	 */
	public void complete() {
		// Keeps the declared-only lists because properties and signals are overwritten below,
		// while the semantic-model lists must be built from the declared members plus the parent's
		// semantic lists.
		List<IPropertyInfo> declaredProperties = properties;
		List<? extends ISignalInfo> declaredSignals = signals;

		// A null list means nothing was declared locally, so only the parent's properties are
		// taken.
		if (properties == null) {
			properties = TypeUtil.immutableList(
					((List<? extends IPropertyInfo>) superComponent.getPropertyInfoList()),
					IPropertyInfo.class);
		} else {
			properties = TypeUtil.immutableList(
					properties, 
					((List<? extends IPropertyInfo>) superComponent.getPropertyInfoList()),
					IPropertyInfo.class);
		}
		if (signals == null) {
			signals = TypeUtil.immutableList(
					((List<? extends ISignalInfo>) superComponent.getSignalInfoList()),
					ISignalInfo.class);
		} else {
			signals = TypeUtil.immutableList(
					signals, 
					((List<? extends ISignalInfo>) superComponent.getSignalInfoList()), 
					ISignalInfo.class);
		}
		// Unlike properties and signals, invokables is kept as an ArrayList and the parent's
		// invokables are appended to the declared ones.
		if (invokables == null) {
			invokables = new ArrayList<IInvokableInfo>(superComponent.getInvokableInfoList());
		} else {
			invokables.addAll(superComponent.getInvokableInfoList());
		}

        // With no declared properties, the parent's semantic-model list object itself is stored
        // rather than a new combined list.
        this.completeProperties = declaredProperties == null ? superComponent.getSemanticModelPropertyInfoList() :
        	TypeUtil.immutableList(declaredProperties, ((List<? extends IPropertyInfo>) superComponent.getSemanticModelPropertyInfoList()),
				IPropertyInfo.class);

        this.completeSignals = declaredSignals == null ? superComponent.getSemanticModelSignalInfoList() :
        	TypeUtil.immutableList(declaredSignals, ((List<? extends ISignalInfo>) superComponent.getSemanticModelSignalInfoList()), 
				ISignalInfo.class);

		this.isCompleted = true;
	}

    @Override
    public IAtomLocation getLocation() {
        return superComponent.getLocation();
    }

    @Override
    public IAtomInfo.ILink getDeclaration() {
    	return superComponent.getDeclaration();
    }

	@Override
    public URL getOnlineDocumentationLink() {
		// This is the only delegating method here that checks for a missing super component; it
		// returns null before resolution instead of throwing.
		if (superComponent != null) {
			return superComponent.getOnlineDocumentationLink();
		}
		return null;
    }

	@Override
	public List<? extends IExportInfo> getExportInfoList() {
		return superComponent.getExportInfoList();
	}
}
