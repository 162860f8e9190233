/*
 * Holds the fixed description of a built-in component type: identity, display data, super types,
 * and the property, signal, slot, invokable, enum and export infos, with hash maps for lookup by
 * property and signal ID. The full constructor also points each member info built for this type
 * back to this instance. The short public constructor makes an abstract type that carries only
 * exports, enums and an optional single super type. Both constructors finish by asking each
 * model-info contributor factory for an adapter, which adapt later looks up by class.
 * isOrIsDerivedFrom walks the super-type lists recursively to answer subtype questions.
 */
package com.brarovia.tad.tools.qml.core.internal.model.semantic;

import com.brarovia.tad.tools.qml.core.internal.QMLLogger;
import com.brarovia.tad.tools.qml.core.internal.indexer.base.info.CustomComponentInfo;
import com.brarovia.tad.tools.qml.core.model.IAtomInfo;
import com.brarovia.tad.tools.qml.core.model.IAtomLocation;
import com.brarovia.tad.tools.qml.core.model.IBaseComponentInfo;
import com.brarovia.tad.tools.qml.core.model.IBuiltInComponentInfo;
import com.brarovia.tad.tools.qml.core.model.IComponentInfo;
import com.brarovia.tad.tools.qml.core.model.IDisplayDesc;
import com.brarovia.tad.tools.qml.core.model.IDisplayIconDesc;
import com.brarovia.tad.tools.qml.core.model.IEnumInfo;
import com.brarovia.tad.tools.qml.core.model.IExportInfo;
import com.brarovia.tad.tools.qml.core.model.IInvokableInfo;
import com.brarovia.tad.tools.qml.core.model.IModelInfoContributor;
import com.brarovia.tad.tools.qml.core.model.IPropertyInfo;
import com.brarovia.tad.tools.qml.core.model.ISignalInfo;
import com.brarovia.tad.tools.qml.core.model.ISlotInfo;
import com.brarovia.tad.tools.qml.core.util.TypeUtil;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class ComponentInfo implements IBuiltInComponentInfo {

    private final String componentID;
    private final DisplayDesc displayDesc;
    private final String deprecated;
    private final DisplayIconDesc displayIconDesc;
    private final List<IComponentInfo> superComponentInfoList;
    private final boolean isAbstract;
    private final String cppClassName;
    private final IPropertyInfo defaultPropertyInfo;
    private final List<IPropertyInfo> propertyInfoList;
    private final Map<String, IPropertyInfo> propertyIDMap;
    private final List<ISignalInfo> signalInfoList;
    private final Map<String, ISignalInfo> signalIDMap;
    private final List<ISlotInfo> slotInfoList;
    private final List<IInvokableInfo> invokableInfoList;
    private final List<IPropertyInfo> modelPropertyInfoList;
    private final List<ISignalInfo> modelSignalInfoList;

    private final List<Object> adapterList;

    private final List<IExportInfo> exportInfoList;
    private final List<IEnumInfo> enumInfoList;

    /**
     * The this-lists hold the infos declared directly on this type, which receive a
     * back-reference; the other lists may also hold inherited entries and are only stored. The two
     * model lists are what Component uses to build its per-instance properties and signals.
     */
    ComponentInfo(final String componentID, final DisplayDesc displayDesc, final String deprecated,
            final DisplayIconDesc displayIconDesc, final List<IComponentInfo> superComponentInfoList,
            final boolean isAbstract, final List<IExportInfo> exportInfoList, final String cppClassName,
            final IPropertyInfo defaultPropertyInfo, final List<IPropertyInfo> propertyInfoList,
            final List<ISignalInfo> signalInfoList, final List<ISlotInfo> slotInfoList,
            final List<? extends IInvokableInfo> invokableInfoList, final List<IPropertyInfo> modelPropertyInfoList,
            final List<ISignalInfo> modelSignalInfoList, final List<PropertyInfo> thisProperties,
            final List<SignalInfo> thisSignals, final List<SlotInfo> thisSlots,
            final List<InvokableInfo> thisInvokables, final List<EnumInfo> thisEnums,
            final List<IModelInfoContributor.IFactory> factoryList) {
        this.componentID = componentID;
        this.displayDesc = displayDesc;
        this.deprecated = deprecated;
        this.displayIconDesc = displayIconDesc;
        this.superComponentInfoList = TypeUtil.immutableList(superComponentInfoList, IComponentInfo.class);
        this.isAbstract = isAbstract;
        this.cppClassName = cppClassName;
        this.defaultPropertyInfo = defaultPropertyInfo;
        this.propertyInfoList = TypeUtil.immutableList(propertyInfoList, IPropertyInfo.class);
        this.signalInfoList = TypeUtil.immutableList(signalInfoList, ISignalInfo.class);
        this.slotInfoList = TypeUtil.immutableList(slotInfoList, ISlotInfo.class);
        this.invokableInfoList = TypeUtil.immutableList(invokableInfoList, IInvokableInfo.class);
        this.exportInfoList = TypeUtil.immutableList(exportInfoList, IExportInfo.class);
        this.modelPropertyInfoList = modelPropertyInfoList;
        this.modelSignalInfoList = modelSignalInfoList;

        // Built from the full property list, so lookup by ID covers every listed property; if two
        // share an ID, the later entry replaces the earlier one.
        this.propertyIDMap = new HashMap<String, IPropertyInfo>();
        for (final IPropertyInfo propertyInfo : propertyInfoList) {
            this.propertyIDMap.put(propertyInfo.getPropertyID(), propertyInfo);
        }

        this.signalIDMap = new HashMap<String, ISignalInfo>();
        for (final ISignalInfo signalInfo : signalInfoList) {
            this.signalIDMap.put(signalInfo.getSignalID(), signalInfo);
        }

        // Passing this out before construction ends lets each declared info point to its owning
        // type; this works because the infos only store the reference here.
        for (final PropertyInfo pInfo : thisProperties) {
            pInfo.setComponentInfo(this);
        }
        for (final SignalInfo sInfo : thisSignals) {
            sInfo.setComponentInfo(this);
        }
        for (final SlotInfo sInfo : thisSlots) {
            sInfo.setComponentInfo(this);
        }
        for (final InvokableInfo iInfo : thisInvokables) {
            iInfo.setComponentInfo(this);
        }
        // A null enum list is allowed here and yields an empty list, so getEnumInfoList never
        // returns null for this constructor.
        if (thisEnums != null) {
            for (final EnumInfo enumInfo : thisEnums) {
                enumInfo.setComponentInfo(this);
            }
            this.enumInfoList = TypeUtil.immutableList(thisEnums, IEnumInfo.class);
        } else {
            this.enumInfoList = Collections.emptyList();
        }

        // Called last so that factories receiving this see every other field already assigned.
        this.adapterList = createAdapterList(factoryList);
    }

    /**
     * Builds an abstract type with no properties, signals, slots, invokables, display data or C++
     * class name, and empty lookup maps. Its super list has one entry, or none when superCompInfo
     * is null.
     */
    public ComponentInfo(final String compId, final IComponentInfo superCompInfo,
            final List<IExportInfo> exportList, final List<EnumInfo> enumList,
            final List<IModelInfoContributor.IFactory> factoryList) {
        componentID = compId;
        displayDesc = null;
        deprecated = "";
        displayIconDesc = null;
        if (superCompInfo == null) {
            superComponentInfoList = Collections.emptyList();
        } else {
            superComponentInfoList = TypeUtil.immutableList(superCompInfo);
        }
        isAbstract = true;
        cppClassName = null;
        defaultPropertyInfo = null;
        propertyInfoList = Collections.emptyList();
        this.signalInfoList = Collections.emptyList();
        this.slotInfoList = Collections.emptyList();
        this.invokableInfoList = Collections.emptyList();
        this.exportInfoList = TypeUtil.immutableList(exportList, IExportInfo.class);
        modelPropertyInfoList = Collections.emptyList();
        modelSignalInfoList = Collections.emptyList();
        propertyIDMap = Collections.emptyMap();
        signalIDMap = Collections.emptyMap();

        for (final EnumInfo enumInfo : enumList) {
            enumInfo.setComponentInfo(this);
        }
        this.enumInfoList = TypeUtil.immutableList(enumList, IEnumInfo.class);

        this.adapterList = createAdapterList(factoryList);
    }

    /**
     * Factories are queried in list order and a null result is skipped, so the list holds at most
     * one adapter per factory.
     */
    private List<Object> createAdapterList(final List<IModelInfoContributor.IFactory> factoryList) {
        final List<Object> adapterList = new ArrayList<Object>();
        for (final IModelInfoContributor.IFactory factory : factoryList) {
            final Object adapter = factory.createAdapterForComponentInfo(this);
            if (adapter != null) {
                adapterList.add(adapter);
            }
        }
        return adapterList;
    }

    @Override
    public String getComponentID() {
        return this.componentID;
    }

    @Override
    public IDisplayDesc getDisplayDesc() {
        return this.displayDesc;
    }

    @Override
    public String getDeprecatedDescription() {
        return this.deprecated;
    }

    @Override
    public IDisplayIconDesc getDisplayIconDesc() {
        return this.displayIconDesc;
    }

    @Override
    public List<IComponentInfo> getSuperComponentInfoList() {
        return this.superComponentInfoList;
    }

    @Override
    public boolean isAbstract() {
        return this.isAbstract;
    }

    @Override
    public boolean isSingleton() {
        return false;
    }

    @Override
    public String getCPPClassName() {
        return this.cppClassName;
    }

    @Override
    public IPropertyInfo getDefaultPropertyInfo() {
        return this.defaultPropertyInfo;
    }

    @Override
    public List<? extends IPropertyInfo> getPropertyInfoList() {
        return this.propertyInfoList;
    }

    @Override
    public List<? extends ISignalInfo> getSignalInfoList() {
        return this.signalInfoList;
    }

    @Override
    public List<ISlotInfo> getSlotInfoList() {
        return this.slotInfoList;
    }

    @Override
    public List<? extends IInvokableInfo> getInvokableInfoList() {
        return this.invokableInfoList;
    }

    @Override
    public List<? extends IInvokableInfo>
            getInvokableInfoListOrNullFor(final String methodName, final int paramNum) {
        // Delegates the match by method name and parameter count to the shared helper, using this
        // type's full invokable list.
        return CustomComponentInfo.getInvokableInfoListOrNullFor(this.invokableInfoList, methodName, paramNum);
    }

    @Override
    public List<IEnumInfo> getEnumInfoList() {
        return this.enumInfoList;
    }

    @Override
    public List<IPropertyInfo> getSemanticModelPropertyInfoList() {
        return this.modelPropertyInfoList;
    }

    @Override
    public List<ISignalInfo> getSemanticModelSignalInfoList() {
        return this.modelSignalInfoList;
    }

    @Override
    public IPropertyInfo getPropertyInfoOrNullFor(final String propertyID) {
        return this.propertyIDMap.get(propertyID);
    }

    @Override
    public ISignalInfo getSignalInfoOrNullFor(final String signalID) {
        return this.signalIDMap.get(signalID);
    }

    /**
     * Depth-first search by identity through the super types: for A with super B and B with super
     * C, A.isOrIsDerivedFrom(C) fails the identity test on A, recurses into B, which recurses into
     * C and returns true.
     */
    @Override
    public boolean isOrIsDerivedFrom(final IBaseComponentInfo baseComponentInfo) {
        if (this == baseComponentInfo) {
            return true;
        }
        for (final IComponentInfo superComponentInfo : this.superComponentInfoList) {
            if (superComponentInfo.isOrIsDerivedFrom(baseComponentInfo)) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean
            isOrIsDerivedFrom(final List<? extends IComponentInfo> baseComponentInfoList) {
        for (final IComponentInfo baseComponentInfo : baseComponentInfoList) {
            if (isOrIsDerivedFrom(baseComponentInfo)) {
                return true;
            }
        }
        return false;
    }

    @Override
    public <T> T adapt(final Class<T> clazz) {
        // Returns the first adapter, in factory order, that is an instance of the requested class,
        // or null when none matches.
        for (final Object adapter : this.adapterList) {
            if (clazz.isInstance(adapter)) {
                return clazz.cast(adapter);
            }
        }
        return null;
    }

    @Override
    public String toString() {
        return componentID;
    }

    @Override
    public IAtomInfo.Kind getKind() {
        return IAtomInfo.Kind.COMPONENT_INFO;
    }

    @Override
    public IAtomLocation getLocation() {
        return IAtomLocation.NO_ASSET;
    }

    @Override
    public boolean isCustomComponent() {
        return false;
    }

    @Override
    public List<IExportInfo> getExportInfoList() {
        return this.exportInfoList;
    }

    @Override
    public IAtomInfo.ILink getDeclaration() {
        return null;
    }

    @Override
    public URL getOnlineDocumentationLink() {
        // The page name comes from the component ID with each colon turned into an underscore and
        // the result lowercased, so an ID such as Ab:Cd gives ab_cd.
        final String urlString = componentID.replace(':', '_').toLowerCase();
        try {
            return new URL(
                    "http://developer.example/cascades/reference/" + urlString + ".html");
        } catch (final MalformedURLException e) {
            // A malformed URL is logged and reported as null rather than thrown.
            QMLLogger.error(e);
            return null;
        }
    }

}
