/*
 * Models a QML component registered from a C++ class, built from parsed descriptors and completed
 * in two resolution passes. The constructor wraps each property, signal, function and slot
 * descriptor into info objects kept in the defined lists, and turns each registration into an
 * export entry. resolvePhase1, or resolveWithoutSuperClass, fixes the single super component and
 * combines its members with the own ones into the public lists. Phase 1 can postpone itself until
 * a custom super component has finished its own phase 1. resolvePhase2 then turns the own members'
 * type name strings into type infos and sets the defined lists to null, so the merging in phase 1
 * has to be done before it.
 */
package com.brarovia.tad.tools.qml.core.internal.indexer.cpp.info;

import com.brarovia.tad.tools.qml.core.internal.indexer.IndexerSnapshot;
import com.brarovia.tad.tools.qml.core.internal.indexer.base.info.AtomLocation;
import com.brarovia.tad.tools.qml.core.internal.indexer.base.info.ComponentPaletteInfo;
import com.brarovia.tad.tools.qml.core.internal.indexer.base.info.CustomComponentInfo;
import com.brarovia.tad.tools.qml.core.internal.indexer.cpp.CPPTypeNameResolver;
import com.brarovia.tad.tools.qml.core.internal.indexer.cpp.CPPTypeUtils;
import com.brarovia.tad.tools.qml.core.internal.indexer.cpp.descriptor.CPPFunctionDescriptor;
import com.brarovia.tad.tools.qml.core.internal.indexer.cpp.descriptor.CPPPropertyDescriptor;
import com.brarovia.tad.tools.qml.core.internal.indexer.cpp.descriptor.CPPRegisteredTypeDescriptor;
import com.brarovia.tad.tools.qml.core.internal.indexer.cpp.descriptor.CPPSignalDescriptor;
import com.brarovia.tad.tools.qml.core.internal.indexer.cpp.descriptor.CPPSlotDescriptor;
import com.brarovia.tad.tools.qml.core.internal.model.semantic.DisplayDesc;
import com.brarovia.tad.tools.qml.core.internal.model.semantic.DisplayIconDesc;
import com.brarovia.tad.tools.qml.core.internal.model.semantic.ExportInfo;
import com.brarovia.tad.tools.qml.core.internal.model.semantic.analyzer.QMLElementLink;
import com.brarovia.tad.tools.qml.core.model.IAtomInfo;
import com.brarovia.tad.tools.qml.core.model.IAtomLocation;
import com.brarovia.tad.tools.qml.core.model.IComponentInfo;
import com.brarovia.tad.tools.qml.core.model.ICustomComponentInfo;
import com.brarovia.tad.tools.qml.core.model.IDisplayIconDesc;
import com.brarovia.tad.tools.qml.core.model.IEnumInfo;
import com.brarovia.tad.tools.qml.core.model.IExportInfo;
import com.brarovia.tad.tools.qml.core.model.IInvokableInfo;
import com.brarovia.tad.tools.qml.core.model.IPropertyInfo;
import com.brarovia.tad.tools.qml.core.model.ISignalInfo;
import com.brarovia.tad.tools.qml.core.model.ISlotInfo;
import com.brarovia.tad.tools.qml.core.model.PaletteItemID;
import com.brarovia.tad.tools.qml.core.model.TypeInfoRepository;
import com.brarovia.tad.tools.qml.core.util.TypeUtil;

import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.eclipse.core.resources.IFile;

/**
 * The Class CPPComponentInfo.
 */
public final class CPPComponentInfo extends CustomComponentInfo
{
    /** The Constant DISPLAY_ICON_DESC. */
    private static final IDisplayIconDesc DISPLAY_ICON_DESC = new DisplayIconDesc("icons/component-cpp-16.png", "icons/component-cpp-42.png", null);

    /** The offset. */
    protected int offset;

    /** The length. */
    protected int length;

    /** The component id. */
    protected final String componentID;

    /** The qml name. */
    protected final String qmlName;

    /** The cpp class name. */
    protected final String cppClassName;

    /** The cpp namespace. */
    protected final String cppNamespace;

    /** The properties. */
    protected List<IPropertyInfo> properties;

    /** The signals. */
    protected List<ISignalInfo> signals;

    /** The functions. */
    protected List<IInvokableInfo> functions;

    /** The complete properties. */
    private List<IPropertyInfo> completeProperties;

    /** The complete signals. */
    private List<ISignalInfo> completeSignals;

    /** The super component class name. */
    protected final String superComponentClassName;

    /** The default property. */
    protected final IPropertyInfo defaultProperty;

    /** The defined properties. */
    protected List<CPPPropertyInfo> definedProperties;

    /** The defined signals. */
    protected List<CPPSignalInfo> definedSignals;

    /** The defined functions. */
    protected List<CPPInvokableInfo> definedFunctions;

    /** The super component info list. */
    protected List<IComponentInfo> superComponentInfoList;

    /** The export info. */
    protected List<IExportInfo> exportInfo;

    /** The has revisions. */
    protected boolean hasRevisions;

    /** The is creatable. */
    protected final boolean isCreatable;

    /**
     * CPP Component Info constructor.
     *
     * @param file
     *                the file
     * @param offset
     *                - file offset (inclusive start) of declaring element
     * @param length
     *                - length of declaring element
     * @param qmlName
     *                the qml name
     * @param componentID
     *                the component id
     * @param cppNamespace
     *                the cpp namespace
     * @param cppClassName
     *                the cpp class name
     * @param superComponentClassName
     *                the super component class name
     * @param exportInfo
     *                the export info
     * @param properties
     *                the properties
     * @param signals
     *                the signals
     * @param functions
     *                the functions
     * @param slots
     *                the slots
     * @param isCreatable
     *                the is creatable
     */
    public CPPComponentInfo(IFile file, int offset, int length, String qmlName, String componentID, String cppNamespace, String cppClassName, String superComponentClassName, List<CPPRegisteredTypeDescriptor> exportInfo,
            List<CPPPropertyDescriptor> properties, List<CPPSignalDescriptor> signals, List<CPPFunctionDescriptor> functions, List<CPPSlotDescriptor> slots, boolean isCreatable)
    {
        // Own members are kept only in the defined lists here; the public lists (properties,
        // signals, functions and the complete ones) stay null until phase 1 or
        // resolveWithoutSuperClass fills them. The properties, signals, functions and slots
        // arguments are iterated without null checks, so callers must pass empty lists when there
        // are none, while a null exportInfo just leaves the export list empty.
        super(ICustomComponentInfo.Type.CPP, DISPLAY_ICON_DESC);
        this.offset = offset;
        this.length = length;
        this.qmlName = qmlName;
        // The location has no asset but still keeps the declaring file, which getDeclaration
        // combines with offset and length to build its link.
        this.assetLocation = new AtomLocation(IAtomLocation.AssetType.NO_ASSET, file, null);
        // The palette title is the QML name, while the description text names the component ID,
        // e.g. qmlName "Gauge" and componentID "ns::Gauge" give "C++ component defined by class
        // ns::Gauge".
        this.displayDescription = new DisplayDesc(qmlName, String.format("C++ component defined by class %s", componentID), "");
        this.componentID = componentID;
        // The palette item ID is derived from the component ID, not from the QML name.
        this.paletteInfo = new ComponentPaletteInfo(this, qmlName, PaletteItemID.createFromCustomComponentID(componentID), this.displayDescription);
        this.cppClassName = cppClassName;
        this.cppNamespace = cppNamespace;
        this.superComponentClassName = superComponentClassName;
        this.exportInfo = new ArrayList<>();
        this.isCreatable = isCreatable;

        if (exportInfo != null)
        {
            for (final CPPRegisteredTypeDescriptor rt : exportInfo)
            {
                // Each registration becomes one export entry with URI, QML name and major and
                // minor version, so a class registered under two URIs yields two entries.
                this.exportInfo.add(new ExportInfo(rt.getURI(), rt.getQMLName(), rt.getVersionMajor(), rt.getVersionMinor()));
            }
        }

        this.definedProperties = new ArrayList<>();
        this.definedSignals = new ArrayList<>();
        this.definedFunctions = new ArrayList<>();

        //
        // Store properties
        //
        IPropertyInfo _defProp = null;
        // If several descriptors are flagged as default, the last one wins because _defProp is
        // overwritten on each hit; with none, defaultProperty stays null and
        // getDefaultPropertyInfo falls back to the super component.
        for (final CPPPropertyDescriptor pd : properties)
        {
            final CPPPropertyInfo pInfo = new CPPPropertyInfo(pd, this);
            if (pInfo.isDefault())
            {
                _defProp = pInfo;
            }
            this.definedProperties.add(pInfo);
        }
        this.defaultProperty = _defProp;

        //
        // Store signals
        //
        for (final CPPSignalDescriptor sd : signals)
        {
            this.definedSignals.add(new CPPSignalInfo(sd, this, sd.getDisplayDesc()));
        }

        //
        // Store functions
        //
        for (final CPPFunctionDescriptor fd : functions)
        {
            this.definedFunctions.add(new CPPInvokableInfo(fd, this, fd.getDisplayDesc()));
        }

        //
        // Store slots
        //
        for (final CPPSlotDescriptor fd : slots)
        {
            // Slots go into the same definedFunctions list as invokable functions, so CPPSlotInfo
            // has to be a CPPInvokableInfo. They therefore show up through getInvokableInfoList,
            // while getSlotInfoList returns only the super component's slots.
            definedFunctions.add(new CPPSlotInfo(fd, this, fd.getDisplayDesc()));
        }
    }

    /**
     * Sets the super component list.
     *
     * @param superComponentInfoList
     *                the new super component list
     */
    public void setSuperComponentList(List<IComponentInfo> superComponentInfoList)
    {
        // A preset list makes resolvePhase1 skip the class-name lookup and take the first entry as
        // the super component. resolvePhase1 also stores its own lookup result here, which is what
        // lets a postponed phase 1 retry with the same super.
        this.superComponentInfoList = superComponentInfoList;
    }

    @Override
    public String getComponentID()
    {
        return componentID;
    }

    @Override
    public List<IComponentInfo> getSuperComponentInfoList()
    {
        assertIsResolved();
        return superComponentInfoList;
    }

    @Override
    public boolean isAbstract()
    {
        // Components not marked creatable are reported as abstract.
        return !isCreatable;
    }

    @Override
    public String getComponentName()
    {
        // Returns the component ID, not the QML name; the QML name only reaches the display
        // description and the palette info.
        return componentID;
    }

    @Override
    public String getCPPClassName()
    {
        return cppClassName;
    }

    public String getCppNamespace()
    {
        return cppNamespace;
    }

    @Override
    public IPropertyInfo getDefaultPropertyInfo()
    {
        // The default property walks up the super chain: the own default property first, otherwise
        // the first super component's answer, which may itself come from further up. An empty
        // super list gives null. Unlike most getters this does not assert resolution, so the super
        // list must already be set.
        if (defaultProperty != null)
        {
            return defaultProperty;
        }
        return (superComponentInfoList.isEmpty() ? null : superComponentInfoList.get(0).getDefaultPropertyInfo());
    }

    @Override
    public List<? extends IPropertyInfo> getPropertyInfoList()
    {
        assertIsResolved();
        return properties;
    }

    @Override
    public List<IPropertyInfo> getSemanticModelPropertyInfoList()
    {
        assertIsResolved();
        return completeProperties;
    }

    @Override
    public List<? extends ISignalInfo> getSignalInfoList()
    {
        assertIsResolved();
        return signals;
    }

    @Override
    public List<ISignalInfo> getSemanticModelSignalInfoList()
    {
        assertIsResolved();
        return completeSignals;
    }

    @Override
    public List<ISlotInfo> getSlotInfoList()
    {
        assertIsResolved();
        // The slot list is taken wholesale from the first super component, or is empty when there
        // is none.
        return superComponentInfoList.isEmpty() ? Collections.<ISlotInfo> emptyList() : superComponentInfoList.get(0).getSlotInfoList();
    }

    @Override
    public List<? extends IInvokableInfo> getInvokableInfoList()
    {
        assertIsResolved();
        return functions;
    }

    @Override
    public List<? extends IInvokableInfo> getInvokableInfoListOrNullFor(String methodName, int paramNum)
    {
        // The name and parameter-count search runs over the merged functions list, which holds own
        // functions and slots as well as the super's.
        return getInvokableInfoListOrNullFor(functions, methodName, paramNum);
    }

    @Override
    public IPropertyInfo getPropertyInfoOrNullFor(String propertyID)
    {
        assertIsResolved();
        return getPropertyInfoOrNull(properties, propertyID);
    }

    @Override
    public ISignalInfo getSignalInfoOrNullFor(String signalID)
    {
        assertIsResolved();
        return getSignalInfoOrNull(signals, signalID);
    }

    @Override
    public boolean isOrIsDerivedFrom(List<? extends IComponentInfo> baseComponentInfoList)
    {
        assertIsResolved();
        // Returns true on the first base this component is or derives from; an empty base list
        // gives false.
        for (final IComponentInfo baseComponentInfo : baseComponentInfoList)
        {
            // Check if this component is derived from base
            if (isOrIsDerivedFrom(baseComponentInfo))
            {
                return true;
            }
        }

        return false;
    }

    @Override
    public String getDeprecatedDescription()
    {
        return null;
    }

    @Override
    public <T> T adapt(Class<T> clazz)
    {
        // Adapting is delegated entirely to the super components in list order, and the first
        // non-null result is returned. This component never adapts itself, and with no super
        // components the result is null.
        for (final IComponentInfo superComponentInfo : superComponentInfoList)
        {
            final T result = superComponentInfo.adapt(clazz);
            if (result != null)
            {
                return result;
            }
        }
        return null;
    }

    @Override
    public boolean isResolvedPhase1()
    {
        return isResolvedPhase1;
    }

    @Override
    public synchronized boolean resolvePhase1(IndexerSnapshot is)
    {
        // Synchronized and guarded by the flag, so repeated or concurrent calls do nothing once
        // merging has happened.
        if (!isResolvedPhase1)
        {
            // A non-null list means either setSuperComponentList was called, or an earlier call
            // already looked up the super but had to postpone merging; only the first entry is
            // used.
            if (superComponentInfoList != null)
            {
                collectMembersFromSuperComponent(superComponentInfoList.get(0));
            }
            else
            {
                IComponentInfo superInfo = null;

                if (superComponentClassName != null)
                {
                    superInfo = CPPTypeUtils.resolveComponentInfo(superComponentClassName, is);
                }

                // A missing class name or a failed lookup falls back to the "#qml::Unknown"
                // component. The original name, which may be null, is recorded as an unresolved
                // C++ type in the snapshot, and the component still gets the fallback's members.
                if (superInfo == null)
                {
                    superInfo = CPPTypeUtils.resolveComponentInfo("#qml::Unknown", is);
                    is.addUnresolvedCppType(superComponentClassName);
                }

                collectMembersFromSuperComponent(superInfo);
                // The list is stored even when collectMembersFromSuperComponent postponed, so the
                // next call takes the first branch without resolving the name again.
                superComponentInfoList = TypeUtil.immutableList(new IComponentInfo[] { superInfo });
            }
        }
        // False means merging was postponed because the super is a custom component not yet
        // through phase 1; a later call retries.
        return isResolvedPhase1;
    }

    @Override
    public synchronized void resolvePhase2(IndexerSnapshot is)
    {
        // Only this component's own members are resolved here; inherited members in the merged
        // lists are left to their declaring components. Properties get only the name resolver,
        // while signals and functions also get the type repository.
        final TypeInfoRepository types = is.getGlobalModelInfo().getTypeInfoRepository();
        final CPPTypeNameResolver nameResolver = new CPPTypeNameResolver(is, this);
        //
        // Resolve type names to type infos for properties
        //
        for (int i = definedProperties.size() - 1; i >= 0; i--)
        {
            final CPPPropertyInfo pInfo = definedProperties.get(i);
            pInfo.resolveType(is, nameResolver);
        }

        //
        // Resolve type names to type infos for signals
        //
        for (int i = definedSignals.size() - 1; i >= 0; i--)
        {
            final CPPSignalInfo sInfo = definedSignals.get(i);
            sInfo.resolveTypes(is, types, nameResolver);
        }

        //
        // Resolve type names to type infos for functions
        //
        for (int i = definedFunctions.size() - 1; i >= 0; i--)
        {
            final CPPInvokableInfo iInfo = definedFunctions.get(i);
            iInfo.resolveTypes(is, types, nameResolver);
        }

        //
        // Clear memory
        //
        definedProperties = null;
        definedSignals = null;
        definedFunctions = null;
    }

    /**
     * Resolves this component with its own members only, without a super component.
     */
    private void resolveWithoutSuperClass()
    {
        // Uses own members only: the complete lists are the same objects as the plain lists. The
        // empty super list makes getDefaultPropertyInfo return null and getSlotInfoList return an
        // empty list without touching a super.
        this.properties = TypeUtil.immutableList(this.definedProperties, IPropertyInfo.class);
        this.signals = TypeUtil.immutableList(this.definedSignals, ISignalInfo.class);
        this.functions = TypeUtil.immutableList(this.definedFunctions, IInvokableInfo.class);
        this.completeProperties = this.properties;
        this.completeSignals = this.signals;
        this.superComponentInfoList = Collections.emptyList();
        this.isResolvedPhase1 = true;
    }

    @Override
    public void resolveWithoutSuperClass(IndexerSnapshot is)
    {
        // The snapshot is not needed, because no lookup happens without a super component.
        resolveWithoutSuperClass();
    }

    /**
     * Collect signals, properties, functions from super component
     *
     * @param superInfo
     *                the super info
     */
    private void collectMembersFromSuperComponent(IComponentInfo superInfo)
    {
        if (superInfo instanceof CustomComponentInfo)
        {
            // A custom super that has not finished phase 1 may not have its member lists yet.
            // Returning here leaves isResolvedPhase1 false, so resolvePhase1 reports false and
            // retries on a later call.
            if (!((CustomComponentInfo) superInfo).isResolvedPhase1())
            {
                //
                // Super class of custom component is not fully resolved. Postpone processing during that super class
                // resolution.
                //
                return;
            }
        }

        // The plain lists combine own members with the super's plain lists, while the two complete
        // lists below draw on the super's semantic-model lists instead. Functions have no complete
        // variant.
        this.properties = TypeUtil.immutableList(this.definedProperties, superInfo.getPropertyInfoList(), IPropertyInfo.class);
        this.signals = TypeUtil.immutableList(this.definedSignals, superInfo.getSignalInfoList(), ISignalInfo.class);
        this.functions = TypeUtil.immutableList(this.definedFunctions, superInfo.getInvokableInfoList(), IInvokableInfo.class);
        this.completeProperties = TypeUtil.immutableList(this.definedProperties, superInfo.getSemanticModelPropertyInfoList(), IPropertyInfo.class);
        this.completeSignals = TypeUtil.immutableList(this.definedSignals, superInfo.getSemanticModelSignalInfoList(), ISignalInfo.class);
        this.isResolvedPhase1 = true;
    }

    @Override
    public IAtomInfo.Kind getKind()
    {
        return IAtomInfo.Kind.COMPONENT_INFO;
    }

    @Override
    public boolean isCustomComponent()
    {
        return true;
    }

    @Override
    public IAtomInfo.ILink getDeclaration()
    {
        // Each call creates a new link to the declaring element range that was given to the
        // constructor.
        return new QMLElementLink(assetLocation.getFile(), offset, length);
    }

    @Override
    public URL getOnlineDocumentationLink()
    {
        return null;
    }

    @Override
    public List<IExportInfo> getExportInfoList()
    {
        return exportInfo;
    }

    @Override
    public List<IEnumInfo> getEnumInfoList()
    {
        return Collections.emptyList();
    }

    @Override
    public String toString()
    {
        return String.format("CPPComponentInfo[componentID=%s]", componentID);
    }

    @Override
    public boolean isSingleton()
    {
        return false;
    }
}
