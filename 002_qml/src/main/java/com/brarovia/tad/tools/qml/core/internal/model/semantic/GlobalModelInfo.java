/*
 * Combines the built-in model from an IStaticModelInfo with project data (components, aliases,
 * palette items, libraries, whitelisted names and context properties) into one global QML semantic
 * model. The constructor indexes everything up front: a component map keyed by ID, a map from QML
 * files to their custom components, and a palette whose static categories come before two project
 * categories. It creates the TypeInfoRepository last, passing this object as its name resolver.
 * After that, lookups only read these maps. createModelInfo builds a ModelInfo for each pair of
 * import descriptor and file and caches it, so a repeated request returns the same instance.
 */
package com.brarovia.tad.tools.qml.core.internal.model.semantic;

import com.brarovia.tad.tools.qml.core.internal.QMLLogger;
import com.brarovia.tad.tools.qml.core.internal.indexer.qml.ImportResolver;
import com.brarovia.tad.tools.qml.core.internal.indexer.qml.info.QMLAliasedAnonymousComponentInfo;
import com.brarovia.tad.tools.qml.core.model.HardCodedModelData;
import com.brarovia.tad.tools.qml.core.model.IAtomLocation;
import com.brarovia.tad.tools.qml.core.model.IAttachedPropertyInfo;
import com.brarovia.tad.tools.qml.core.model.IBaseComponentInfo;
import com.brarovia.tad.tools.qml.core.model.IComponentInfo;
import com.brarovia.tad.tools.qml.core.model.IContextObject;
import com.brarovia.tad.tools.qml.core.model.IContextPropertyInfo;
import com.brarovia.tad.tools.qml.core.model.IEnumInfo;
import com.brarovia.tad.tools.qml.core.model.IGlobalModelInfo;
import com.brarovia.tad.tools.qml.core.model.IIndexerSnapshot;
import com.brarovia.tad.tools.qml.core.model.ILibraryInfo;
import com.brarovia.tad.tools.qml.core.model.IPaletteCategoryInfo;
import com.brarovia.tad.tools.qml.core.model.IPaletteItemInfo;
import com.brarovia.tad.tools.qml.core.model.IStaticModelInfo;
import com.brarovia.tad.tools.qml.core.model.IStaticTypeInfoRepository;
import com.brarovia.tad.tools.qml.core.model.ITypeInfo;
import com.brarovia.tad.tools.qml.core.model.PaletteItemID;
import com.brarovia.tad.tools.qml.core.model.TypeInfoRepository;
import com.brarovia.tad.tools.qml.core.util.TypeUtil;
import com.brarovia.tad.tools.qml.parser.ast.ASTQMLImport;
import com.brarovia.tad.tools.qml.parser.ast.ReadIterable;

import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.eclipse.core.resources.IFile;

public final class GlobalModelInfo implements IGlobalModelInfo, TypeInfoRepository.TypeNameResolver {

   /**
    * Built-in components, plus project components when a project list was given; the constructor
    * rejects any entry whose ID is null, empty or already used.
    */
   final private List<IComponentInfo> componentInfoList;
   final private List<? extends IEnumInfo> enumInfoList;
   final private List<? extends IContextObject> contextObjectList;
    /**
     * Never null after construction, because a missing list is replaced by an empty one.
     */
    private List<? extends IContextPropertyInfo> customContextPropertyList;
   /**
    * Filled from componentInfoList in the constructor, so it holds exactly one entry per
    * component.
    */
   final private Map<String, IComponentInfo> componentIDToComponentInfoMap;
   final private Map<String, QMLAliasedAnonymousComponentInfo> aliasMap;
   final private Map<String, IEnumInfo> enumIDToEnumInfoMap;
   /**
    * Holds only custom components whose location is a QML file with a non-null IFile.
    */
   final private Map<IFile, IComponentInfo> fileToComponentInfoMap;
   final private Map<IFile, List<IContextPropertyInfo>> fileToContextPropertyInfoMap;
   final private List<IPaletteCategoryInfo> paletteCategoryList;
   final private Map<IPaletteCategoryInfo, List<IPaletteItemInfo>> paletteCategoryMap;
   final private Map<PaletteItemID, IPaletteItemInfo> paletteItemMap;
   final private IComponentInfo qobjectComponentInfo;
   final private IComponentInfo rootBaseComponentInfo;
   final private IComponentInfo unknownComponentInfo;
   final private IStaticModelInfo staticInfo;
   final private TypeInfoRepository customTypeInfoRegistry;
   /**
    * Null when the static-only constructor is used; isWhitelisted then answers false for every
    * name.
    */
   final private Set<String> whitelistedSet;
   final private Set<ILibraryInfo> libraryInfoSet;
   /**
    * True only when no project component list was passed to the constructor.
    */
   final private boolean isStaticOnly;

    /**
     * Set by the first resolve call; any later call throws.
     */
    private boolean resolved = false;

    /**
     * Holds the ModelInfo objects made by createModelInfo, keyed by import descriptor and file.
     */
    final private ModelInfoCache cachedModelInfos = new ModelInfoCache();

    // C'tor if the GlobalModel delivers the StaticModel only
    public GlobalModelInfo(IStaticModelInfo builtInInfo) {
        // Every project argument is null, so the main constructor substitutes empty maps and
        // lists, sets isStaticOnly to true and leaves whitelistedSet null.
        this(builtInInfo, builtInInfo.getTypeInfoRepository(), null, null, null, null, null, null, null, null);
    }

    public GlobalModelInfo(IStaticModelInfo builtInInfo,
                    IStaticTypeInfoRepository staticTypeRepository,
                    Collection<? extends IComponentInfo> projectComponentInfoList,
                    Map<String, QMLAliasedAnonymousComponentInfo> aliasMap,
                    Collection<? extends IPaletteItemInfo> projectComponentsPaletteItemList,
                    List<IPaletteItemInfo> projectImagesPaletteItemList,
                    Set<String> whitelistedSet,
                    Set<ILibraryInfo> projectLibraryInfoSet,
                    List<? extends IContextPropertyInfo> customContextPropertyList,
                    Map<IFile, List<IContextPropertyInfo>> fileToContextPropertyInfoMap) {
        this.staticInfo = builtInInfo;
        // An empty map stands in for null, so resolveAlias and the alias lookup can read the map
        // without a null check.
        this.aliasMap = (aliasMap != null) ? aliasMap : Collections.<String, QMLAliasedAnonymousComponentInfo>emptyMap();
        // A project list merges the project components with the built-in ones; without it only
        // built-in components are listed and the model counts as static-only.
        if (projectComponentInfoList != null) {
            this.componentInfoList = TypeUtil.immutableList(builtInInfo.getComponentInfoList(), projectComponentInfoList, IComponentInfo.class);
            this.fileToComponentInfoMap = new HashMap<IFile, IComponentInfo>(projectComponentInfoList.size());
            this.isStaticOnly = false;
        } else {
            this.fileToComponentInfoMap = new HashMap<IFile, IComponentInfo>(0);
            this.componentInfoList = TypeUtil.immutableList(builtInInfo.getComponentInfoList(), IComponentInfo.class);
            this.isStaticOnly = true;
        }
        this.enumInfoList = builtInInfo.getEnumInfoList();
        if (customContextPropertyList != null) {
            this.customContextPropertyList = customContextPropertyList;
        } else {
            this.customContextPropertyList = Collections.emptyList();
        }
        if (fileToContextPropertyInfoMap == null) {
            this.fileToContextPropertyInfoMap = Collections.emptyMap();
        } else {
            this.fileToContextPropertyInfoMap = fileToContextPropertyInfoMap;
        }
        this.contextObjectList = builtInInfo.getContextObjectList();
        this.componentIDToComponentInfoMap = new HashMap<String, IComponentInfo>();
        this.enumIDToEnumInfoMap = builtInInfo.getEnumInfoMap();

        // The palette starts as the static palette, and the project component and image items are
        // added to it as two extra categories.
        LinkedHashMap<IPaletteCategoryInfo, List<IPaletteItemInfo>> categoryToItemMap = createGlobalFromStaticPalette(builtInInfo.getPaletteLinkedMap(), projectComponentsPaletteItemList, projectImagesPaletteItemList);
        // Category order follows the linked map's key order, so getPaletteCategoryList lists the
        // categories in the order they were inserted.
        this.paletteCategoryList = TypeUtil.immutableList(categoryToItemMap.keySet(), IPaletteCategoryInfo.class); 
        this.paletteCategoryMap = categoryToItemMap;
        this.paletteItemMap = StaticModelInfo.checkForDuplicatePaletteItemDNDNames(categoryToItemMap);
        this.qobjectComponentInfo = builtInInfo.getQObjectComponentInfo();
        this.rootBaseComponentInfo = builtInInfo.getRootBaseComponentInfo();
        this.unknownComponentInfo = builtInInfo.getUnknownComponentInfo();
        this.whitelistedSet = whitelistedSet;
        // Project libraries are added first and then the static ones; because this is a set, a
        // library equal to one already present is not added twice.
        this.libraryInfoSet = new HashSet<ILibraryInfo>();
        if (projectLibraryInfoSet != null) {
            this.libraryInfoSet.addAll(projectLibraryInfoSet);
        }
        this.libraryInfoSet.addAll(this.staticInfo.getLibraryInfoSet());

        // Construction stops with the logger's error on a null or empty ID or on a repeated ID, so
        // no component can be hidden behind another with the same ID.
        for (IComponentInfo component: componentInfoList) {
            String cid = component.getComponentID();
            if (cid == null || cid.isEmpty()) {
                throw QMLLogger.error("The component info cannot have empty id: " + component);
            }
            // Map.put returns the previous value, so a non-null result means a second component
            // used this ID.
            if (componentIDToComponentInfoMap.put(cid, component) != null) {
                throw QMLLogger.error("The component id '" + cid + "' is not unique.");
            }
            // Built-in components are skipped. A custom component backed by a QML file can be
            // found again from that IFile through getComponentInfoOrNullForFile.
            if (component.isCustomComponent() && component.getLocation().getAssetType() == IAtomLocation.AssetType.QML_FILE) {
                IFile file = component.getLocation().getFile();
                if (file != null) {
                    this.fileToComponentInfoMap.put(file, component);
                }
            }
        }

        // Assigned last and handed this object as its resolver; until this line the field is still
        // null.
        this.customTypeInfoRegistry = new TypeInfoRepository(staticTypeRepository, this);
    }

    /**
     * Copies the static map so that the two project categories are written into the copy; the
     * static categories keep their order ahead of them.
     */
    private static LinkedHashMap<IPaletteCategoryInfo, List<IPaletteItemInfo>> createGlobalFromStaticPalette(
        LinkedHashMap<IPaletteCategoryInfo, List<IPaletteItemInfo>> paletteLinkedMap,
        Collection<? extends IPaletteItemInfo> customComponentsPaletteItems,
        List<IPaletteItemInfo> imagePaletteItems) {


        LinkedHashMap<IPaletteCategoryInfo, List<IPaletteItemInfo>> result = new LinkedHashMap<IPaletteCategoryInfo, List<IPaletteItemInfo>>(paletteLinkedMap);
        HardCodedModelData.put(result, new PaletteCategoryInfo("Custom Components", true), customComponentsPaletteItems);
        HardCodedModelData.put(result, new PaletteCategoryInfo("Project Images", true), imagePaletteItems);
        return result;
    }

    @Override
    public Set<ILibraryInfo> getLibraryInfoSet() {
        return libraryInfoSet;
    }

    @Override
    public List<IComponentInfo> getComponentInfoList() {
        return componentInfoList;
    }

    @Override
    public List<? extends IEnumInfo> getEnumInfoList() {
        return enumInfoList;
    }

    public List<? extends IAttachedPropertyInfo> getAttachedPropertyInfoList() {
        return staticInfo.getAttachedPropertyInfoList();
    }

    public IAttachedPropertyInfo getAttachedPropertyInfoFor(String qmlName) {
        return staticInfo.getAttachedPropertyInfoFor(qmlName);
    }

    /**
     * Throwing variant: an unknown ID raises IllegalStateException, while
     * getEnumInfoOrNullForEnumID returns null instead.
     */
    public IEnumInfo getEnumInfoForEnumID(String enumID) {
        IEnumInfo enumInfo = enumIDToEnumInfoMap.get(enumID);
        if (enumInfo == null) {
            throw new IllegalStateException("Cannot find enum: " + enumID);
        }
        return enumInfo;
    }

    @Override
    public IEnumInfo getEnumInfoOrNullForEnumID(String enumID) {
        return enumIDToEnumInfoMap.get(enumID);
    }

    /**
     * Throwing variant of getComponentInfoOrNullForComponentID; use that method when a missing ID
     * is an expected case.
     */
    public IComponentInfo getComponentInfoForComponentID(String componentID) {
        IComponentInfo componentInfo = componentIDToComponentInfoMap.get(componentID);
        if (componentInfo == null) {
            throw new IllegalStateException("Cannot find component: " + componentID);
        }
        return componentInfo;
    }

    @Override
    public IComponentInfo getComponentInfoOrNullForComponentID(String componentID) {
        return componentIDToComponentInfoMap.get(componentID);
    }

    public IComponentInfo getComponentInfoOrNullForFile(IFile file) {
        return fileToComponentInfoMap.get(file);
    }

    public List<? extends IPaletteCategoryInfo> getPaletteCategoryList() {
        return paletteCategoryList;
    }

    public List<? extends IPaletteItemInfo> getPaletteItemList(IPaletteCategoryInfo paletteCategory) {
        // A category that was not built by this model raises the logger's error instead of
        // returning an empty list.
        List<IPaletteItemInfo> result = paletteCategoryMap.get(paletteCategory);
        if (result == null) {
            throw QMLLogger.error("Cannot find palette items for palette category: " + paletteCategory);
        }
        return result;
    }

    public IPaletteItemInfo getPaletteItemOrNullFor(Object ctx, PaletteItemID paletteItemID) {
        // The result depends only on the palette item ID, looked up in the map built during
        // construction.
        return this.paletteItemMap.get(paletteItemID);
    }

    @Override
    public IComponentInfo getQObjectComponentInfo() {
        return qobjectComponentInfo;
    }

    @Override
    public IComponentInfo getUnknownComponentInfo() {
        return unknownComponentInfo;
    }

    public IComponentInfo getRootBaseComponentInfo() {
        return rootBaseComponentInfo;
    }
    
    /**
     * Allowed only once. It is synchronized, so two callers racing on the first call cannot both
     * succeed; the second one throws.
     */
    public synchronized void resolve() {
        if (!this.resolved) {
            this.resolved = true;
            return;
        }
        throw QMLLogger.error("GlobalInfo is already resolved");
    }

    public ModelInfo createModelInfo(IIndexerSnapshot snapshot, IFile file, ReadIterable<ASTQMLImport> imports) {
        // The descriptor stands for the file's resolved imports. Together with the file, it forms
        // the cache key.
        ImportResolver.UniqueImportDescriptor uid = ImportResolver.createUniqueImportDescriptor(snapshot, file, imports);
        ModelInfo mInfo = cachedModelInfos.get(uid, file);
        if (mInfo == null) {
            // On a cache miss, a new ModelInfo is built with this file's custom context properties
            // and stored, so the next identical request skips this step.
            mInfo = new ModelInfo(this, uid, getContextPropertiesForFile(file));
            cachedModelInfos.put(uid, file, mInfo);
        }
        return mInfo;
    }

    /**
     * Retrieves all custom context properties for a file.
     * 
     * @param qmlFile the file to fetch properties
     * @return the list, empty if there are none
     */
    private List<IContextPropertyInfo> getContextPropertiesForFile(IFile qmlFile) {
        // A null file, or a file with no entry in the map, yields an empty list, so callers never
        // receive null.
        if (qmlFile != null) {
            List<IContextPropertyInfo> result = this.fileToContextPropertyInfoMap.get(qmlFile);

            if (result != null) {
                return result;
            }
        }
        return Collections.emptyList();
    }

    public boolean isWhitelisted(String symbolName) {
        // A null whitelist set counts as empty, so every name is reported as not whitelisted.
        if (whitelistedSet != null && whitelistedSet.contains(symbolName)) {
            return true;
        }
        return false;
    }

    public TypeInfoRepository getTypeInfoRepository() {
        // The field is assigned at the end of the constructor, after this object is passed to
        // TypeInfoRepository, so it can only be null for a call made before construction finishes.
        if (this.customTypeInfoRegistry == null) {
            throw QMLLogger.error("Type repository is not ready yet.");
        }
        return this.customTypeInfoRegistry;
    }

    @Override
    public IComponentInfo getComponentInfoOrNullForQMLName(String qmlName) {
        // This method never returns a value: every call throws the logger's error with the
        // requested name.
        throw QMLLogger.error("Cannot resolve QML name: " + qmlName);
    }

    boolean isStaticOnly() {
        return this.isStaticOnly;
    }

    public List<? extends IContextObject> getContextObjectList() {
        return this.contextObjectList;
    }

    public List<? extends IContextPropertyInfo> getCustomContextPropertyList() {
        return this.customContextPropertyList;
    }
    
    public boolean isMinimal() {
        return this.staticInfo.isMinimal();
    }
    
    public ITypeInfo resolveAlias(String typeId) {
      // For a known alias ID, the repository's alias type is returned. For an unknown ID, a
      // warning is logged and CPP_UNKNOWN is returned instead of null.
      QMLAliasedAnonymousComponentInfo cInfo = this.aliasMap.get(typeId);
      if (cInfo != null) {
        return getTypeInfoRepository().getAliasType(cInfo);
      }
      
      QMLLogger.warning("Could not find alias id: " + typeId);
      
      return IStaticTypeInfoRepository.CPP_UNKNOWN;
    }

    @Override
    public IBaseComponentInfo getAliasedAnonymousComponentInfoOrNullForComponentID(String componentID) {
        // Reads the same alias map as resolveAlias, but returns null for an unknown ID and logs
        // nothing.
        return this.aliasMap.get(componentID);
    }
}
