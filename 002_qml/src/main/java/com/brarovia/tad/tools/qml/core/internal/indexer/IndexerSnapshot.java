/*
 * Builds a point-in-time semantic model of a project's indexed files. The full constructor visits
 * the files through FileIndexer and collects QML components, C++ and JS descriptors, images and
 * other files. It then resolves custom components in C++, JS, QML order and assembles a
 * GlobalModelInfo from the results. A snapshot starts actual and is invalidated once by
 * setIsNotActual, which hands back a Runnable that notifies the listeners registered up to that
 * moment. Static helpers pick a Qt version, letting a project property override the detected one.
 */
package com.brarovia.tad.tools.qml.core.internal.indexer;

import com.brarovia.tad.tools.qml.core.ISemanticAnnotation;
import com.brarovia.tad.tools.qml.core.internal.QMLCoreOptions;
import com.brarovia.tad.tools.qml.core.internal.QMLLogger;
import com.brarovia.tad.tools.qml.core.internal.indexer.base.info.CustomComponentInfo;
import com.brarovia.tad.tools.qml.core.internal.indexer.base.info.ICustomContextPropertyInfo;
import com.brarovia.tad.tools.qml.core.internal.indexer.base.info.IResolvableComponent;
import com.brarovia.tad.tools.qml.core.internal.indexer.base.info.ImagePaletteInfo;
import com.brarovia.tad.tools.qml.core.internal.indexer.cpp.CPPComponentResolver;
import com.brarovia.tad.tools.qml.core.internal.indexer.cpp.CPPTypeNameResolver;
import com.brarovia.tad.tools.qml.core.internal.indexer.cpp.CPPTypeUtils;
import com.brarovia.tad.tools.qml.core.internal.indexer.cpp.IndexedCPPComponent;
import com.brarovia.tad.tools.qml.core.internal.indexer.cpp.descriptor.CPPFileDescriptor;
import com.brarovia.tad.tools.qml.core.internal.indexer.js.IndexedJSComponent;
import com.brarovia.tad.tools.qml.core.internal.indexer.js.JSComponentResolver;
import com.brarovia.tad.tools.qml.core.internal.indexer.qml.IndexedQMLComponent;
import com.brarovia.tad.tools.qml.core.internal.indexer.qml.descriptor.QMLAliasedAnonymousComponentDescriptor;
import com.brarovia.tad.tools.qml.core.internal.indexer.qml.descriptor.QMLFileDescriptor;
import com.brarovia.tad.tools.qml.core.internal.indexer.qml.descriptor.QMLImportAsDescriptor;
import com.brarovia.tad.tools.qml.core.internal.indexer.qml.info.QMLAliasedAnonymousComponentInfo;
import com.brarovia.tad.tools.qml.core.internal.indexer.qml.info.QMLComponentInfo;
import com.brarovia.tad.tools.qml.core.internal.model.semantic.GlobalModelInfo;
import com.brarovia.tad.tools.qml.core.internal.model.semantic.LibraryInfo;
import com.brarovia.tad.tools.qml.core.internal.qtindexer.model.QtModelBuilder;
import com.brarovia.tad.tools.qml.core.model.IComponentInfo;
import com.brarovia.tad.tools.qml.core.model.IContextPropertyInfo;
import com.brarovia.tad.tools.qml.core.model.ICustomComponentInfo;
import com.brarovia.tad.tools.qml.core.model.IExportInfo;
import com.brarovia.tad.tools.qml.core.model.IIndexerSnapshot;
import com.brarovia.tad.tools.qml.core.model.ILibraryInfo;
import com.brarovia.tad.tools.qml.core.model.IPaletteItemInfo;
import com.brarovia.tad.tools.qml.core.model.IStaticModelInfo;
import com.brarovia.tad.tools.qml.core.model.IStaticTypeInfoRepository;
import com.brarovia.tad.tools.qml.core.uia.UIAResolver;
import com.brarovia.tad.tools.qml.core.util.TypeUtil;

import java.net.URI;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.eclipse.cdt.core.index.IIndex;
import org.eclipse.cdt.qt.core.index.IQtVersion;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;

/**
 * Holds per-file lookup tables filled during construction alongside the assembled model; after
 * construction only the unresolved C++ type set, the listener list and the actual flag change.
 */
public final class IndexerSnapshot implements IIndexerSnapshot {

    /**
     * Receives the invalidated snapshot itself, so one listener can observe several snapshots and
     * tell them apart.
     */
    public interface ChangeListener {
        void snapshotIsNotActual(IndexerSnapshot snapshot);
    }

    /**
     *
     * ListenerNotifier is a class used to notify snapshot listeners that current snapshot is not actual
     *
     */
    private final class ListenerNotifier implements Runnable {
        /**
         * Array copied from the listener list inside setIsNotActual, so adding or removing
         * listeners afterwards does not change who is notified.
         */
        private final ChangeListener[] listeners;

        public ListenerNotifier(ChangeListener[] listeners) {
            this.listeners = listeners;
        }

        /**
         * Calls each listener in registration order on whichever thread runs this Runnable;
         * setIsNotActual only creates it and never runs it.
         */
        @Override
        public void run() {
            FileIndexer.log("Notifing snapshot listeners...");
            for (final ChangeListener listener : listeners) {
                listener.snapshotIsNotActual(IndexerSnapshot.this);
            }
            FileIndexer.log("Snapshot listeners notified.");
        }
    }

    private final FileIndexer             indexer;
    private final IStaticModelInfo   staticModelInfo;
    private final GlobalModelInfo         modelInfo;
    /**
     * Holds only images that received a palette item ID; images without one are left out of
     * getImageFiles.
     */
    private final Map<IFile, IPaletteItemInfo>  imageMap;
    /**
     * Has no entry for a QML file whose descriptor produced no component info, even though its
     * import-as list is still stored.
     */
    private final Map<IFile, IComponentInfo>    qmlFileMap;
    private final Map<IFile, List<QMLImportAsDescriptor>> qmlFileImportAsMap;
    private final Set<IFile>                otherFileSet;
    /**
     * In the shown code, filled only with cyclic-dependency annotations for QML components.
     */
    private final Map<IFile, List<ISemanticAnnotation>> annotations;
    /**
     * Guarded by its own monitor rather than the snapshot's, because addUnresolvedCppType and
     * getUnresolvedCppTypes lock on the set.
     */
    private final Set<String>               unresolvedCppTypes;
    private final List<ChangeListener> listeners = new ArrayList<ChangeListener>();
    private final UIAResolver uiaResolver;

    private final IProject project;

    private final long cIndexTimestamp;
    private final long serialIndex;
    /**
     * True for a full snapshot until setIsNotActual flips it; the empty snapshot starts false, so
     * it never produces a notifier.
     */
    private boolean isActual;


    // empty, not actual snapshot based on the minimal static model
    IndexerSnapshot(FileIndexer indexer, UIAResolver uiaResolver) {
        this.indexer =  indexer;
        project = indexer.getProject();
        this.uiaResolver = uiaResolver;
        staticModelInfo = QtModelBuilder.getMinimalModelInfo();
        modelInfo = new GlobalModelInfo(staticModelInfo);
        imageMap = Collections.emptyMap();
        qmlFileMap = Collections.emptyMap();
        qmlFileImportAsMap = Collections.emptyMap();
        otherFileSet = Collections.emptySet();
        annotations = Collections.emptyMap();
        unresolvedCppTypes = Collections.emptySet();
        cIndexTimestamp = 0l;
        serialIndex = 0;
        isActual = false;
    }

    // snapshot model of currently indexed files to build model info
    IndexerSnapshot(
            FileIndexer indexer,
            IStaticModelInfo staticModelInfo,
            IProject project,
            UIAResolver uiaResolver,
            boolean staticIndexer,
            long cIndexTimestamp,
            long serialIndex
    ) {
        // Start time in nanoseconds; it is turned into milliseconds only when indexer logging is
        // enabled.
        long time = System.nanoTime();
        this.indexer =  indexer;
        this.staticModelInfo = staticModelInfo;
        this.cIndexTimestamp = cIndexTimestamp;
        this.serialIndex = serialIndex;
        this.project = project;
        this.uiaResolver = uiaResolver;
        isActual = true;

        annotations = new HashMap<IFile, List<ISemanticAnnotation>>();
        qmlFileMap = new HashMap<IFile, IComponentInfo>();
        qmlFileImportAsMap = new HashMap<IFile, List<QMLImportAsDescriptor>>();
        imageMap = new HashMap<IFile, IPaletteItemInfo>();
        unresolvedCppTypes = new HashSet<String>();
        otherFileSet = new HashSet<IFile>();

        // These locals gather results while files are visited and are handed to GlobalModelInfo
        // afterwards; only the maps and sets above outlive the constructor.
        final List<CustomComponentInfo> customComponents = new ArrayList<CustomComponentInfo>();
        final List<IPaletteItemInfo> paletteComponents = new ArrayList<IPaletteItemInfo>();
        final List<IPaletteItemInfo> imageItems = new ArrayList<IPaletteItemInfo>();
        final CPPComponentResolver cppComponentResolver = new CPPComponentResolver();
        final JSComponentResolver jsComponentResolver = new JSComponentResolver(staticModelInfo);
        final List<ICustomContextPropertyInfo> customContexProperties = new ArrayList<ICustomContextPropertyInfo>();
        // Keyed by component ID, so a later aliased component with the same ID replaces the
        // earlier one.
        final Map<String, QMLAliasedAnonymousComponentInfo> innerComponentsMap = new HashMap<String, QMLAliasedAnonymousComponentInfo>();

        // visit indexed files
        if (!staticIndexer) {
            indexer.visitFiles(new FileVisitor.Adapter() {
                // The import-as list is recorded before the null check, so it is kept even when no
                // component info is created; a component with a null file is still added to
                // customComponents but not to qmlFileMap.
                private void processQMLDescriptor(QMLFileDescriptor desc, IFile file) {
                    qmlFileImportAsMap.put(file, desc.getImportAsList());
                    QMLComponentInfo cInfo = desc.createComponentInfo(uiaResolver);

                    if (cInfo != null) {
                        if (file != null) {
                            qmlFileMap.put(file, cInfo);
                        }
                        // Only descriptors marked as components go on the palette, and only if
                        // their palette info carries an ID.
                        if (desc.isComponent()) {
                            IPaletteItemInfo paletteInfo = cInfo.getPaletteInfo();
                            com.brarovia.tad.tools.qml.core.model.PaletteItemID paletteID = paletteInfo.getPaletteItemID();
                            if (paletteID != null) {
                                paletteComponents.add(paletteInfo);
                            }
                        }
                        if (cInfo.isSingleton()) {
                            customContexProperties.add(cInfo.createSingletonContextProperty());
                        }
                        //Aliased anonymous components
                        for (QMLAliasedAnonymousComponentDescriptor ic: desc.getAliasedAnonymousComponents()) {
                            final QMLAliasedAnonymousComponentInfo aliasInfo = ic.createComponentInfo(cInfo.getImportResolver());
                            innerComponentsMap.put(aliasInfo.getComponentID(), aliasInfo);
                        }
                        customComponents.add(cInfo);
                    }
                }

                // Processes the descriptor unconditionally, while the IndexedQMLComponent visit
                // below skips files already present in qmlFileMap.
                @Override
                public State visit(IndexedModel model) {
                    IFile file = model.getFile();
                    QMLFileDescriptor desc = model.getQMLDescriptor();
                    processQMLDescriptor(desc, file);
                    return State.CONTINUE;
                }

                @Override
                public State visit(IndexedQMLComponent comp) {
                    IFile file = comp.getFile();
                    // Prevents a file whose component info was already stored by an earlier visit
                    // from being processed a second time.
                    if(!qmlFileMap.containsKey(file)) {
                        QMLFileDescriptor desc = comp.getQMLDescriptor();
                        processQMLDescriptor(desc, file);
                    }
                    return State.CONTINUE;
                }

                @Override
                public State visit(IndexedCPPComponent comp) {
                    CPPFileDescriptor descriptor = comp.getDescriptor();
                    // A missing descriptor leaves the C++ component out of this snapshot and asks
                    // the indexer for a C index update, so a later snapshot can include it.
                    if (descriptor != null) {
                        cppComponentResolver.addDescriptor(descriptor);
                    } else {
                        indexer.scheduleCIndexerUpdate();
                    }
                    return State.CONTINUE;
                }

                @Override
                public State visit(IndexedJSComponent comp) {
                    jsComponentResolver.addDescriptor(comp.getJSDescriptor(), uiaResolver);
                    return State.CONTINUE;
                }

                @Override
                public State visit(IndexedImage img) {
                    // Every image is modelled with the static ImageView component info, which is
                    // null if the static model lacks that component.
                    IComponentInfo info = staticModelInfo.getComponentInfoOrNullForComponentID("bb::cascades::ImageView");//$NON-NLS-1$
                    IFile file = img.getFile();
                    URI assetURI = uiaResolver.getURIfromFile(file);
                    ImagePaletteInfo imgInfo = new ImagePaletteInfo(
                            file,
                            info,
                            assetURI,
                            uiaResolver.getPathRelativeToAssetsContainerRoot(file.getLocation()));
                    // Images without a palette item ID are dropped from both the palette list and
                    // imageMap.
                    if (imgInfo.getPaletteItemID() != null) {
                        imageItems.add(imgInfo);
                        imageMap.put(file, imgInfo);
                    }
                    return State.CONTINUE;
                }

                @Override
                public State visit(IndexedOtherFile otherFile) {
                    IFile file = otherFile.getFile();
                    otherFileSet.add(file);
                    return State.CONTINUE;
                }
            });
        }
            // Computed before C++ components are appended, so the JS resolver sees only the QML
            // custom components together with the full import-as map.
            Map<IFile, List<ICustomContextPropertyInfo>> fileContextPropMap = jsComponentResolver.getContextProperties(qmlFileImportAsMap, customComponents);

            List<CustomComponentInfo> customCppComponents = cppComponentResolver.resolve();
            customComponents.addAll(customCppComponents);
            customContexProperties.addAll(cppComponentResolver.getContextProperties());
            for (IPaletteItemInfo paletteInfo : cppComponentResolver.getPaletteItems()) {
                paletteComponents.add(paletteInfo);
            }

            // Both lists use the same comparator, so component and image palette entries are
            // ordered consistently.
            Collections.sort(paletteComponents, ImagePaletteInfo.COMPARATOR);
            Collections.sort(imageItems, ImagePaletteInfo.COMPARATOR);

            IStaticTypeInfoRepository staticTypeRepository = staticModelInfo.getTypeInfoRepository();
            Set<ILibraryInfo> customLibraryInfoSet = new HashSet<ILibraryInfo>();

            // One LibraryInfo per export; the set relies on LibraryInfo equality, so a library
            // exported by several components appears once.
            for (IComponentInfo componentInfo : customComponents) {
                for (IExportInfo exportInfo : componentInfo.getExportInfoList()) {
                    LibraryInfo libraryInfo = new LibraryInfo(false, exportInfo);
                    if (!customLibraryInfoSet.contains(libraryInfo)) {
                        customLibraryInfoSet.add(libraryInfo);
                    }
                }
            }

            // modelInfo is assigned before the resolve passes, which receive this snapshot, so
            // getGlobalModelInfo already returns it while they run.
            modelInfo = new GlobalModelInfo(staticModelInfo,
                    staticTypeRepository,
                    customComponents,
                    innerComponentsMap,
                    paletteComponents,
                    imageItems,
                    indexer.getWhitelistedSymbols(),
                    customLibraryInfoSet,
                    customContexProperties,
                    makeImmutableContextPropertyMap(fileContextPropMap)
            );
            // Both top-level custom components and aliased inner components take part in
            // resolution.
            List<IResolvableComponent> components = new ArrayList<IResolvableComponent>();
            components.addAll(customComponents);
            components.addAll(innerComponentsMap.values());
            // Each call finishes phase 2 for its type before the next type starts, so QML
            // components resolve after every C++ and JS component is complete.
            resolve(components, ICustomComponentInfo.Type.CPP);
            resolve(components, ICustomComponentInfo.Type.JS);
            resolve(components, ICustomComponentInfo.Type.QML);
            // Context property types are resolved only after all components, and modelInfo.resolve
            // runs last.
            resolveContextProperties(customContexProperties, fileContextPropMap);
            modelInfo.resolve();
            if (QMLCoreOptions.OPTION_INDEXER_LOG_ENABLED) {
                time = (System.nanoTime() - time) / 1000000;
                QMLLogger.note("Snapshot instance created in " + time + "[ms]"); //$NON-NLS-1$ //$NON-NLS-2$
            }
        }

    /**
     * Rewraps each value list through TypeUtil.immutableList as List<IContextPropertyInfo> in a
     * new HashMap sized to the input; an empty input gives an empty map.
     */
    private static Map<IFile, List<IContextPropertyInfo>> makeImmutableContextPropertyMap(Map<IFile, List<ICustomContextPropertyInfo>> m) {
        final Map<IFile, List<IContextPropertyInfo>> result = new HashMap<>(m.size());
        for (Map.Entry<IFile, List<ICustomContextPropertyInfo>> e : m.entrySet()) {
            result.put(e.getKey(), TypeUtil.immutableList(e.getValue(), IContextPropertyInfo.class));
        }

        return result;
    }
    
    /**
     * Repeats phase 1 over components of the given type until no unresolved ones remain or a pass
     * leaves the same count as the pass before. For example, counts 3, 1, 1 mean the last pass
     * made no progress, so the remaining component is treated as part of a cycle.
     */
    private void resolve(List<IResolvableComponent> customComponents, ICustomComponentInfo.Type type) {
        // Starting at -1 ensures the first pass, whose count is at least zero, never matches and
        // is never taken for a stall.
        int prevUnresolved = -1;
        do {
            int unresolved = 0;
            for (IResolvableComponent cInfo : customComponents) {
                if (cInfo.getCustomComponentType() == type && !cInfo.isResolvedPhase1()) {
                    if (!cInfo.resolvePhase1(this)) {
                        unresolved++;
                    }
                }
            }
            if (prevUnresolved == unresolved) {
                resolveCyclicDependencies(customComponents, type);
                break;
            } else {
                prevUnresolved = unresolved;
                // Zero unresolved after a pass ends the loop without cycle handling.
                if (prevUnresolved <= 0) break;
            }
        } while (true);

        // Phase 2 runs for every component of the type, including those finished through
        // resolveWithoutSuperClass.
        for (IResolvableComponent cInfo : customComponents) {
            if (cInfo.getCustomComponentType() == type) {
                cInfo.resolvePhase2(this);
            }
        }
    }

    /**
     * Forces every still-unresolved component of the type to resolve without its superclass. Only
     * QML components also get an annotation on their file; for other types the cycle is just
     * logged as an error.
     */
    private void resolveCyclicDependencies(List<IResolvableComponent> customComponents, ICustomComponentInfo.Type type) {
       for (IResolvableComponent cInfo : customComponents) {
            if (cInfo.getCustomComponentType() == type && !cInfo.isResolvedPhase1()) {
                if (cInfo.getCustomComponentType() != ICustomComponentInfo.Type.QML) {
                    QMLLogger.error("Cyclic dependency between non QML custom components.");
                }
                cInfo.resolveWithoutSuperClass(this);
                if (cInfo.getCustomComponentType() == ICustomComponentInfo.Type.QML) {
                    final ISemanticAnnotation sa = cInfo.createCyclicDependencyAnnotation();
                    if (sa != null) {
                        addAnnotation(cInfo.getLocation().getFile(), cInfo.createCyclicDependencyAnnotation());
                    }
                }
            }
        }
    }

    private void resolveContextProperties(List<ICustomContextPropertyInfo> globalContexProperties,
            Map<IFile, List<ICustomContextPropertyInfo>> componentContextPropMap) {
        // One resolver, created with a null second argument, is shared by all global and per-file
        // context properties.
        CPPTypeNameResolver resolver = new CPPTypeNameResolver(this, null);
        for (ICustomContextPropertyInfo property : globalContexProperties) {
            property.resolveType(this, resolver);
        }
        // Per-file properties are resolved after the global ones, using the same snapshot and
        // resolver.
        for (List<ICustomContextPropertyInfo> list : componentContextPropMap.values()) {
            for (ICustomContextPropertyInfo property : list) {
                final ICustomContextPropertyInfo contextPropInfo = property;
                contextPropInfo.resolveType(this, resolver);
            }
        }
    }

    /**
     * Stores the name in the form produced by CPPTypeUtils.createTypeNameForCIndex; the set drops
     * duplicates of that form.
     */
    public void addUnresolvedCppType(String type) {
        synchronized (unresolvedCppTypes) {
            unresolvedCppTypes.add(CPPTypeUtils.createTypeNameForCIndex(type));
        }
    }

    public Set<String> getUnresolvedCppTypes() {
        synchronized (unresolvedCppTypes) {
            // Returns a copy taken under the lock, so callers can iterate it while other threads
            // keep adding.
            return new HashSet<String>(unresolvedCppTypes);
        }
    }

    /**
     * Creates a list with capacity one on the first annotation for a file, then appends to it.
     */
    private void addAnnotation(IFile file, ISemanticAnnotation ann) {
        List<ISemanticAnnotation> annList = annotations.get(file);
        if (annList == null) {
            annList = new ArrayList<ISemanticAnnotation>(1);
            annList.add(ann);
            annotations.put(file, annList);
        } else {
            annList.add(ann);
        }
    }

    @Override
    public FileIndexer getFileIndexer() {
        return indexer;
    }

    @Override
    public IProject getProject() {
        return project;
    }

    /**
     * Compares by identity, so an equal but distinct static model instance does not count as the
     * same.
     */
    boolean isUsingStaticModelInfo(IStaticModelInfo staticModelInfo) {
        if (this.staticModelInfo == staticModelInfo) {
            return true;
        }
        return false;
    }

    long getCIndexTimestamp() {
        return cIndexTimestamp;
    }

    long getSerialIndex() {
        return serialIndex;
    }

    /**
     * Returns the live key set of the internal map rather than a copy.
     */
    public Set<IFile> getQMLFiles() {
        return qmlFileMap.keySet();
    }

    public Set<IFile> getImageFiles() {
        return imageMap.keySet();
    }

    public Set<IFile> getOtherFiles() {
        return otherFileSet;
    }

    public Map<IFile, List<ISemanticAnnotation>> getAnnotations() {
        return annotations;
    }

    public GlobalModelInfo getGlobalModelInfo() {
        return modelInfo;
    }

    public boolean isActual() {
        return isActual;
    }

    public IIndex getCIndex() {
        return indexer.getCIndex();
    }

    /**
     * A listener added after setIsNotActual has cleared the list is never notified by this
     * snapshot, because no further notifier is created.
     */
    public boolean addChangeListener(ChangeListener listener) {
        return listeners.add(listener);
    }

    public boolean removeChangeListener(ChangeListener listener) {
        return listeners.remove(listener);
    }

    /**
     * Only the first call on an actual snapshot flips the flag, clears the listeners and returns a
     * notifier; later calls, and any call on the empty snapshot, return null. The caller must run
     * the returned Runnable to deliver the notification.
     */
    synchronized Runnable setIsNotActual() {
        ListenerNotifier notifier = null;
        synchronized (this) {
            if (isActual) {
                isActual = false;
                notifier = new ListenerNotifier(listeners.toArray(new ChangeListener[listeners.size()]));
                listeners.clear();
            }
        }
        return notifier;
    }

    /**
     * Reads the project's persistent property; "4" and "5" map to QT4 and QT5, while a null
     * project, a missing or other value, or a CoreException yields null.
     */
    private static IIndexerSnapshot.UIAQtVersion forcedVersion(final IProject project) {
        String forceVersion = null;
        if (project != null) {
            try {
                forceVersion = project.getPersistentProperty(FileIndexer.UIADAPTABILITY_VERSION_INFO);
            } catch (CoreException e) {
                e.printStackTrace();
            }
            if (forceVersion != null) {
                if (forceVersion.equals("4")) return IIndexerSnapshot.UIAQtVersion.QT4; //$NON-NLS-1$
                if (forceVersion.equals("5")) return IIndexerSnapshot.UIAQtVersion.QT5; //$NON-NLS-1$
            }
        }
        return null;
    }

    /**
     * Any major version other than 4 or 5, or a null qtVersion, gives UNKNOWN.
     */
    private static IIndexerSnapshot.UIAQtVersion getQtVersion(final IQtVersion qtVersion) {
        IIndexerSnapshot.UIAQtVersion version = IIndexerSnapshot.UIAQtVersion.UNKNOWN;
        if (qtVersion != null) {
            switch (qtVersion.getMajor()) {
            case 4:
                version = IIndexerSnapshot.UIAQtVersion.QT4;
                break;
            case 5:
                version = IIndexerSnapshot.UIAQtVersion.QT5;
                break;
            }
        }
        return version;
    }

    /**
     * A project-level override takes precedence; the detected Qt version is consulted only when no
     * override is set.
     */
    static IIndexerSnapshot.UIAQtVersion getQtVersion(final IQtVersion qtVersion, final IProject project) {
        UIAQtVersion version = forcedVersion(project);
        if (version == null) version = getQtVersion(qtVersion);
        return version;
    }

    @Override
    public UIAResolver getUIAResolver() {
        return uiaResolver;
    }

}
