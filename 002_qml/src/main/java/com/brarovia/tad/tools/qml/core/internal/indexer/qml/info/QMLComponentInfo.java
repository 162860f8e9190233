/*
 * Models one component defined in a QML file: the constructor turns parsed property, signal and
 * function descriptors into info objects, and each property also contributes a signal named by its
 * descriptor. resolvePhase1 resolves member types and then merges the component's own members with
 * those of the super component found through this file's imports. It returns false, and can be
 * called again, while a referenced or super custom component is still unresolved. Most getters
 * require phase 1 to have finished; after that the custom* working lists and imports are dropped
 * and immutable merged lists replace them.
 */
package com.brarovia.tad.tools.qml.core.internal.indexer.qml.info;

import com.brarovia.tad.tools.qml.core.ISemanticAnnotation;
import com.brarovia.tad.tools.qml.core.internal.indexer.IndexerSnapshot;
import com.brarovia.tad.tools.qml.core.internal.indexer.base.info.AtomLocation;
import com.brarovia.tad.tools.qml.core.internal.indexer.base.info.ComponentPaletteInfo;
import com.brarovia.tad.tools.qml.core.internal.indexer.base.info.CustomComponentInfo;
import com.brarovia.tad.tools.qml.core.internal.indexer.qml.ImportResolver;
import com.brarovia.tad.tools.qml.core.internal.indexer.qml.descriptor.QMLFunctionDescriptor;
import com.brarovia.tad.tools.qml.core.internal.indexer.qml.descriptor.QMLImportDescriptor;
import com.brarovia.tad.tools.qml.core.internal.indexer.qml.descriptor.QMLPropertyDescriptor;
import com.brarovia.tad.tools.qml.core.internal.indexer.qml.descriptor.QMLSignalDescriptor;
import com.brarovia.tad.tools.qml.core.internal.model.semantic.DisplayDesc;
import com.brarovia.tad.tools.qml.core.internal.model.semantic.DisplayIconDesc;
import com.brarovia.tad.tools.qml.core.internal.model.semantic.analyzer.QMLElementLink;
import com.brarovia.tad.tools.qml.core.internal.model.semantic.validation.SemanticAnnotation;
import com.brarovia.tad.tools.qml.core.model.IAtomInfo;
import com.brarovia.tad.tools.qml.core.model.IAtomLocation;
import com.brarovia.tad.tools.qml.core.model.IBaseComponentInfo;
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
import com.brarovia.tad.tools.qml.core.uia.UIAResolver;
import com.brarovia.tad.tools.qml.core.util.TypeUtil;

import java.net.URI;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.core.resources.IFile;

/**
 * Definition for a custom UI component defined in a QML file.
 * Holds all the information which was retrieved from
 * the QML file parsing, about the current custom type.
 */
public final class QMLComponentInfo extends CustomComponentInfo {

    /**
     * Shared by every instance and handed to the superclass constructor.
     */
    private static final IDisplayIconDesc DISPLAY_ICON_DESC = new DisplayIconDesc("icons/qml-file.png", "icons/component-unknown-42.png", null);

    protected final String componentID;
    protected final String qmlName;
    protected final boolean isSingleton;

    /**
     * Declared members after merging with the super component; null until phase 1 completes.
     */
    protected List<IPropertyInfo> properties;
    protected List<ISignalInfo> signals;
    /**
     * Built from the super component's semantic-model lists; when there is no super component
     * these are the same list objects as properties and signals.
     */
    private List<IPropertyInfo> completeProperties;
    private List<ISignalInfo> completeSignals;
    protected List<IInvokableInfo> functions;
    protected final String superComponentQMLName;
    /**
     * Offset and coordinates of the super type name in the source, used only to place the
     * cyclic-dependency error.
     */
    protected final int superComponentNameOffset;
    protected final int[] superComponentNameCoords;
    protected final IPropertyInfo defaultProperty;
    /**
     * Set to null once the first phase-1 pass gets past member resolution.
     */
    protected List<QMLImportDescriptor> imports;
    private final ImportResolver importResolver;

    /**
     * Own members before merging; set to null on resolution, so the merge helpers that read them
     * can only run before that point.
     */
    protected List<QMLPropertyInfo> customProperties;
    protected List<QMLSignalInfo> customSignals;
    protected List<QMLFunctionInfo> customFunctions;

    /**
     * Null means phase 1 has not yet chosen a super component; an empty list means the component
     * has none.
     */
    protected List<IComponentInfo> superComponentInfoList = null;

    public QMLComponentInfo(final UIAResolver ar,
            final IFile file,
            final String componentID,
            final URI assetURI,
            final String qmlName,
            final String superComponentQMLName,
            final int superComponentNameOffset,
            final int[] superComponentNameCoords,
            final List<QMLImportDescriptor> imports,
            final List<QMLPropertyDescriptor> properties,
            final List<QMLSignalDescriptor> signals,
            final List<QMLFunctionDescriptor> functions,
            final String comment,
            final boolean isSingleton) {
        // The superclass is built first, then the inherited assetLocation, displayDescription and
        // paletteInfo fields are filled in.
        super(ICustomComponentInfo.Type.QML, DISPLAY_ICON_DESC);
        assetLocation = new AtomLocation(IAtomLocation.AssetType.QML_FILE, file, assetURI);
        displayDescription =
                new DisplayDesc(
                        qmlName,
                        "QML component located at: " + file.getFullPath().makeRelative(), //$NON-NLS-1$
                        comment);
                // displayDescription must already be set because it is passed here; the palette ID
                // combines the workspace file with its path relative to the assets container root.
                paletteInfo =
                        new ComponentPaletteInfo(
                                this,
                                qmlName,
                                PaletteItemID.createFromWorkspaceFile(
                                        file, ar.getPathRelativeToAssetsContainerRoot(file.getLocation())),
                                        displayDescription);
        this.componentID = componentID;
        this.qmlName = qmlName;
        this.superComponentQMLName = superComponentQMLName;
        this.superComponentNameOffset = superComponentNameOffset;
        this.superComponentNameCoords = superComponentNameCoords;
        this.imports = imports;
        this.importResolver = new ImportResolver(ar, file, imports);
        this.isSingleton = isSingleton;

        this.customProperties = new ArrayList<QMLPropertyInfo>();
        this.customSignals = new ArrayList<QMLSignalInfo>();
        this.customFunctions = new ArrayList<QMLFunctionInfo>();

        // If several properties are marked default, the last one wins: with defaults a then b, b
        // becomes the default property.
        IPropertyInfo _defProp = null;
        for (QMLPropertyDescriptor pd : properties) {
            QMLPropertyInfo pInfo = new QMLPropertyInfo(pd, this);
            if (pInfo.isDefault()) {
                _defProp = pInfo;
            }
            this.customProperties.add(pInfo);
            // The companion signal gets a null second argument and shares the property's display
            // description.
            this.customSignals.add(new QMLSignalInfo(pd.getSignalName(), null, this, pd.getDisplayDesc()));
        }
        this.defaultProperty = _defProp;

        // Declared signals come after all property signals in customSignals, which matters when
        // IDs collide during merging.
        for (QMLSignalDescriptor sd : signals) {
            this.customSignals.add(new QMLSignalInfo(sd, this, sd.getDisplayDesc()));
        }
        for (QMLFunctionDescriptor fd : functions) {
            this.customFunctions.add(new QMLFunctionInfo(fd, this, fd.getDisplayDesc()));
        }
    }

    @Override
    public String getComponentID() {
        return componentID;
    }

    public ImportResolver getImportResolver() {
        return importResolver;
    }

    @Override
    public List<IComponentInfo> getSuperComponentInfoList() {
        // Requires resolvePhase1 to have succeeded, as do the other getters that call
        // assertIsResolved.
        assertIsResolved();
        return superComponentInfoList;
    }

    @Override
    public boolean isAbstract() {
        return false;
    }

    @Override
    public String getComponentName() {
        return qmlName;
    }

    @Override
    public String getCPPClassName() {
        return null;
    }

    @Override
    public IPropertyInfo getDefaultPropertyInfo() {
        // Without an own default property this reads superComponentInfoList, so it needs phase 1
        // to have chosen a super component.
        if (defaultProperty != null) {
            return defaultProperty;
        }
        // At most one super component is stored, so index 0 is the parent and the lookup recurses
        // up the chain.
        return superComponentInfoList.isEmpty() ? null : superComponentInfoList.get(0).getDefaultPropertyInfo();
    }

    @Override
    public List<? extends IPropertyInfo> getPropertyInfoList() {
        assertIsResolved();
        return properties;
    }

    @Override
    public List<IPropertyInfo> getSemanticModelPropertyInfoList() {
        assertIsResolved();
        return completeProperties;
    }

    @Override
    public List<? extends ISignalInfo> getSignalInfoList() {
        assertIsResolved();
        return signals;
    }

    @Override
    public List<ISignalInfo> getSemanticModelSignalInfoList() {
        assertIsResolved();
        return completeSignals;
    }

    @Override
    public List<ISlotInfo> getSlotInfoList() {
        assertIsResolved();
        // Slots come only from the super component; a component with no super component has none.
        if (superComponentInfoList.isEmpty()) {
            return Collections.emptyList();
        }
        return superComponentInfoList.get(0).getSlotInfoList();
    }

    @Override
    public List<? extends IInvokableInfo> getInvokableInfoList() {
        assertIsResolved();
        return functions;
    }

    @Override
    public List<? extends IInvokableInfo> getInvokableInfoListOrNullFor(final String methodName, final int paramNum) {
        assertIsResolved();
        // Matching by method name and parameter count is done by the shared static helper over the
        // merged function list.
        return CustomComponentInfo.getInvokableInfoListOrNullFor(functions, methodName, paramNum);
    }

    @Override
    public List<IEnumInfo> getEnumInfoList() {
        return Collections.emptyList();
    }

    @Override
    public IPropertyInfo getPropertyInfoOrNullFor(final String propertyID) {
        assertIsResolved();
        return getPropertyInfoOrNull(properties, propertyID);
    }

    @Override
    public ISignalInfo getSignalInfoOrNullFor(final String signalID) {
        assertIsResolved();
        return CustomComponentInfo.getSignalInfoOrNull(signals, signalID);
    }

    @Override
    public boolean isOrIsDerivedFrom(final List<? extends IComponentInfo> baseComponentInfoList) {
        assertIsResolved();
        // True if this component is or derives from any entry; an empty list gives false.
        for (IComponentInfo baseComponentInfo : baseComponentInfoList) {
            if (isOrIsDerivedFrom(baseComponentInfo)) {
                return true;
            }
        }
        return false;
    }

    @Override
    public String getDeprecatedDescription() {
        return null;
    }

    @Override
    public <T> T adapt(Class<T> clazz) {
        // Tries super components in order and returns the first non-null adaptation; this needs
        // superComponentInfoList to be set.
        for (IComponentInfo superComponentInfo: superComponentInfoList) {
            T result = superComponentInfo.adapt(clazz);
            if (result != null) {
                return result;
            }
        }
        return null;
    }

    @Override
    public boolean isResolvedPhase1() {
        return isResolvedPhase1;
    }

    /**
     * Component IDs and the unknown type go to the global model, but QML names go through this
     * file's imports, so the same name can resolve differently in different files.
     */
    private TypeInfoRepository.TypeNameResolver getTypeNameResolver(final IndexerSnapshot is) {
        return new TypeInfoRepository.TypeNameResolver() {
            @Override
            public IComponentInfo getComponentInfoOrNullForComponentID(final String componentID) {
                return is.getGlobalModelInfo().getComponentInfoOrNullForComponentID(componentID);
            }

            @Override
            public IComponentInfo getComponentInfoOrNullForQMLName(final String qmlName) {
                return QMLComponentInfo.this.importResolver.resolveComponentInfo(is.getGlobalModelInfo(), qmlName);
            }

            @Override
            public IComponentInfo getUnknownComponentInfo() {
                return is.getGlobalModelInfo().getUnknownComponentInfo();
            }
        };
    }

    private void resolveMemberTypes(final IndexerSnapshot is) {
        final TypeInfoRepository.TypeNameResolver nameResolver = getTypeNameResolver(is);
        final TypeInfoRepository types = is.getGlobalModelInfo().getTypeInfoRepository();
        for (int i = this.customProperties.size() - 1; i >= 0; i--) {
            QMLPropertyInfo pInfo = this.customProperties.get(i);
            // Each property resolves its type against the global model, with this component passed
            // as its owner.
            pInfo.resolveType(is.getGlobalModelInfo(), nameResolver, this);
        }
        for (int i = this.customSignals.size() - 1; i >= 0; i--) {
            this.customSignals.get(i).resolveTypes(types, nameResolver);
        }
        for (int i = this.customFunctions.size() - 1; i >= 0; i--) {
            this.customFunctions.get(i).resolveTypes(types, nameResolver);
        }
    }

    @Override
    public synchronized boolean resolvePhase1(final IndexerSnapshot is) {
        // The method is synchronized and the flag is checked again inside it, so a call made after
        // a successful pass returns true without doing the work twice.
        if (!isResolvedPhase1) { // check to avoid a race condition
            if (superComponentInfoList == null) {
                final TypeInfoRepository.TypeNameResolver nameResolver = getTypeNameResolver(is);
                // Defers the whole pass while a referenced property's type is a custom component
                // that has not finished phase 1; the caller must retry.
                if (!checkReferencedProperties(nameResolver)) {
                    return false;
                }
                resolveMemberTypes(is);
                IComponentInfo superInfo = null;
                if (this.superComponentQMLName != null) {
                    superInfo = importResolver.resolveComponentInfo(is.getGlobalModelInfo(), this.superComponentQMLName);
                }
                // With no super name, or one the imports cannot resolve, the unknown component
                // becomes the super component and only the component's own members are used.
                if (superInfo == null) {
                    resolveWithSuperClass(is.getGlobalModelInfo().getUnknownComponentInfo(), is);
                } else {
                    // resolveMembers may return early if the super component is not yet resolved;
                    // superComponentInfoList is still recorded, so a retry takes the else branch
                    // and skips type resolution.
                    resolveMembers(superInfo, is);
                    superComponentInfoList = TypeUtil.immutableList(superInfo);
                }
                imports = null; // not needed anymore
            } else {
                // Retry path: member types are already resolved and the super component is known,
                // so only the merge is attempted again.
                resolveMembers(superComponentInfoList.get(0), is);
            }
        }
        return isResolvedPhase1;
    }

    private boolean checkReferencedProperties(final TypeInfoRepository.TypeNameResolver nameResolver) {
        for (int i = this.customProperties.size() - 1; i >= 0; i--) {
            final QMLPropertyInfo pInfo = this.customProperties.get(i);
            if (pInfo.getReferencedProperty() != null) {
                // The property's type name is resolved as a QML name through this file's imports.
                final IComponentInfo cInfo = nameResolver.getComponentInfoOrNullForQMLName(pInfo.getType());
                if (cInfo != null && cInfo instanceof CustomComponentInfo) {
                    if (!((CustomComponentInfo) cInfo).isResolvedPhase1()) {
                        return false;
                    }
                }
            }
        }
        return true;
    }

    /**
     * All resolution happens in phase 1.
     */
    @Override
    public synchronized void resolvePhase2(final IndexerSnapshot is) {
    }

    @Override
    public void resolveWithoutSuperClass(final IndexerSnapshot is) {
        // Any member types still unresolved become variant, and the component is then resolved
        // with no super component, which leaves superComponentInfoList empty.
        for (int i = this.customProperties.size() - 1; i >= 0; i--) {
            final QMLPropertyInfo pInfo = this.customProperties.get(i);
            pInfo.resolveUnresolvedToVariant();
        }
        for (int i = this.customSignals.size() - 1; i >= 0; i--) {
            this.customSignals.get(i).resolveUnresolvedToVariant();
        }
        for (int i = this.customFunctions.size() - 1; i >= 0; i--) {
            this.customFunctions.get(i).resolveUnresolvedToVariant();
        }
        resolveWithSuperClass(null, is);
    }

    private void resolveWithSuperClass(final IComponentInfo superComponentInfo, final IndexerSnapshot is) {
        // The own lists become the declared lists unchanged, and the complete lists are the same
        // objects.
        properties = TypeUtil.immutableList(customProperties, IPropertyInfo.class);
        signals = TypeUtil.immutableList(customSignals, ISignalInfo.class);
        functions = TypeUtil.immutableList(customFunctions, IInvokableInfo.class);
        completeProperties = properties;
        completeSignals = signals;
        if (superComponentInfo == null) {
            superComponentInfoList = Collections.emptyList();
        } else {
            superComponentInfoList = TypeUtil.immutableList(superComponentInfo);
        }
        // Dropping the working lists marks them as consumed; they must not be read after this
        // point.
        customProperties = null;
        customSignals = null;
        customFunctions = null;
        isResolvedPhase1 = true;
    }

    @Override
    public ISemanticAnnotation createCyclicDependencyAnnotation() {
        // Reports an error over the super type name in the source; for super name Base in
        // component Derived the message says Base is or is derived from Derived. This needs a
        // non-null super name and at least two coordinates.
        return new SemanticAnnotation(ISemanticAnnotation.Kind.ERROR,
                superComponentNameCoords[0],
                superComponentNameCoords[1],
                superComponentNameOffset,
                superComponentNameOffset + superComponentQMLName.length(),
                String.format("Cyclic dependency is not allowed; the type '%s' is or is derived from '%s'.",
                        superComponentQMLName, qmlName),
                        null, 0);
    }

    private void resolveMembers(final IComponentInfo superInfo, final IndexerSnapshot is) {
        // Only custom components can be unresolved; other super components are merged immediately.
        if (superInfo instanceof CustomComponentInfo) {
            if (!((CustomComponentInfo) superInfo).isResolvedPhase1()) {
                return;
            }
        }
        // Reads customProperties and customSignals, so it must run before they are nulled below.
        this.properties = resolveProperties(superInfo.getPropertyInfoList());
        this.signals = resolveSignals(superInfo.getSignalInfoList());
        // Functions are combined through TypeUtil rather than merged by ID as properties and
        // signals are.
        this.functions = TypeUtil.immutableList(
                this.customFunctions, superInfo.getInvokableInfoList(), IInvokableInfo.class);
        this.completeProperties = resolveProperties(superInfo.getSemanticModelPropertyInfoList());
        this.completeSignals = resolveSignals(superInfo.getSemanticModelSignalInfoList());
        customProperties = null;
        customSignals = null;
        customFunctions = null;
        isResolvedPhase1 = true;
    }

    /**
     * Keyed by property ID: an own property replaces an inherited one with the same ID unless the
     * inherited one is final. For example, an inherited final width is kept, but an own color
     * replaces an inherited non-final color. Result order follows the HashMap, not declaration
     * order.
     */
    private List<IPropertyInfo> resolveProperties(final List<? extends IPropertyInfo> inheritedPropList) {
        final Map<String, IPropertyInfo> propMap = new HashMap<String, IPropertyInfo>();
        for (IPropertyInfo prop : inheritedPropList) {
            propMap.put(prop.getPropertyID(), prop);
        }
        for (IPropertyInfo prop : this.customProperties) {
            IPropertyInfo inheritedProp = propMap.get(prop.getPropertyID());
            if (inheritedProp != null && inheritedProp.isFinal()) {
                continue;
            }
            propMap.put(prop.getPropertyID(), prop);
        }
        return TypeUtil.immutableList(propMap.values(), IPropertyInfo.class);
    }

    /**
     * Own signals always replace inherited ones with the same ID, since there is no final check;
     * among own duplicates the declared signal, added after the property signals, wins.
     */
    private List<ISignalInfo> resolveSignals(final List<? extends ISignalInfo> inheritedSignalList) {
        final Map<String, ISignalInfo> signalMap = new HashMap<String, ISignalInfo>();
        for (ISignalInfo signal : inheritedSignalList) {
            signalMap.put(signal.getSignalID(), signal);
        }
        for (ISignalInfo signal : this.customSignals) {
            signalMap.put(signal.getSignalID(), signal);
        }
        return TypeUtil.immutableList(signalMap.values(), ISignalInfo.class);
    }

    @Override
    public IAtomInfo.Kind getKind() {
        return IAtomInfo.Kind.COMPONENT_INFO;
    }

    @Override
    public boolean isCustomComponent() {
        return true;
    }

    @Override
    public IAtomInfo.ILink getDeclaration() {
        // The declaration link points to the start of the component's file.
        return new QMLElementLink(assetLocation.getFile(), 0, 0);
    }

    @Override
    public URL getOnlineDocumentationLink() {
        return null;
    }

    @Override
    public List<IExportInfo> getExportInfoList() {
        return Collections.emptyList();
    }

    @Override
    public String toString() {
        return String.format("QMLComponentInfo[componentID=%s]", componentID);
    }

    @Override
    public boolean isSingleton() {
        return isSingleton;
    }

    public QMLSingletonContextPropertyInfo createSingletonContextProperty() {
        // The context property is named by the QML name and carries the component ID, description
        // and file.
        return new QMLSingletonContextPropertyInfo(qmlName, componentID, displayDescription, assetLocation.getFile());
    }

    @Override
    public boolean isOrIsDerivedFrom(final IBaseComponentInfo baseComponentInfo) {
        assertIsResolved();
        // Identity counts as derivation; otherwise the check walks up through the super component
        // chain.
        if (this == baseComponentInfo) {
            return true;
        }
        for (IComponentInfo superComponentInfo : superComponentInfoList) {
            if (superComponentInfo.isOrIsDerivedFrom(baseComponentInfo)) {
                return true;
            }
        }
        return false;
    }
}
