/*
 * Holds the QML model loaded from XML: components, enums, attached properties, the palette layout
 * and the QObject, root-base and unknown component infos. The constructor builds everything once,
 * and the getters then serve it. It wraps the lists through TypeUtil.immutableList, indexes
 * components by ID and attached properties by QML name, collects libraries from each component's
 * exports, and rejects palettes in which two items share a PaletteItemID. Component and
 * attached-property lookups are hash-based, while the enum lookup scans the enum list and ignores
 * the enum map it was given. Context properties and invokables are exposed through one context
 * object that is active for any import list.
 */
package com.brarovia.tad.tools.qml.core.internal.model.semantic;

import com.brarovia.tad.tools.qml.core.internal.QMLLogger;
import com.brarovia.tad.tools.qml.core.internal.indexer.FileIndexer;
import com.brarovia.tad.tools.qml.core.internal.indexer.qml.ImportResolver;
import com.brarovia.tad.tools.qml.core.model.IAttachedPropertyInfo;
import com.brarovia.tad.tools.qml.core.model.IBaseComponentInfo;
import com.brarovia.tad.tools.qml.core.model.IComponentInfo;
import com.brarovia.tad.tools.qml.core.model.IContextObject;
import com.brarovia.tad.tools.qml.core.model.IContextPropertyInfo;
import com.brarovia.tad.tools.qml.core.model.IEnumInfo;
import com.brarovia.tad.tools.qml.core.model.IExportInfo;
import com.brarovia.tad.tools.qml.core.model.IInvokableInfo;
import com.brarovia.tad.tools.qml.core.model.ILibraryInfo;
import com.brarovia.tad.tools.qml.core.model.IPaletteCategoryInfo;
import com.brarovia.tad.tools.qml.core.model.IPaletteItemInfo;
import com.brarovia.tad.tools.qml.core.model.IStaticModelInfo;
import com.brarovia.tad.tools.qml.core.model.IStaticTypeInfoRepository;
import com.brarovia.tad.tools.qml.core.model.PaletteItemID;
import com.brarovia.tad.tools.qml.core.model.StaticTypeInfoRepository;
import com.brarovia.tad.tools.qml.core.util.TypeUtil;

import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.eclipse.cdt.qt.core.index.IQtVersion;

/**
 * This class contains additional data that were found while loading the models from xml 
 * and also lookup methods for components, enums and attached properties.
 */
public final class StaticModelInfo implements IStaticModelInfo {
	
	private final StaticTypeInfoRepository staticTypeRepository;
	private final Set<ILibraryInfo> libraryInfoSet;
	private final List<IComponentInfo> componentInfoList;
	private final List<IEnumInfo> enumInfoList;
	private final List<IContextObject> contextObjectList;
	private final List<IAttachedPropertyInfo> attachedPropertyInfoList;
	
	/**
	 * Keyed by getComponentID and filled only in the constructor; a later component with the same
	 * ID replaces the earlier one, because put overwrites.
	 */
	private final Map<String, IComponentInfo> qmlComponentsByID = new HashMap<String, IComponentInfo>();
	/**
	 * Stored as passed in and not wrapped, so getEnumInfoMap returns the caller's own map.
	 */
	private final Map<String, IEnumInfo> enumIDToEnumInfoMap;
	
	/**
	 * Built from the attached-property list; when two entries share a QML name, the later one in
	 * the list wins.
	 */
	private final Map<String, IAttachedPropertyInfo> qmlNameToAttachedPropertyInfoMap;
	/**
	 * Iteration follows category insertion order; the map is stored and returned as given.
	 */
	private final LinkedHashMap<IPaletteCategoryInfo, List<IPaletteItemInfo>> paletteLinkedMap;
	private final IComponentInfo qobjectComponentInfo;
	private final IComponentInfo rootBaseComponentInfo;
	private final IComponentInfo unknownComponentInfo;
	
	private final IQtVersion qtVersion;

	/**
	 * Visits every item of every category in map order and indexes it by PaletteItemID. On the
	 * first repeated ID it throws the result of QMLLogger.error, naming both items; otherwise it
	 * returns the ID-to-item map, which is empty for an empty palette.
	 */
	public static Map<PaletteItemID, IPaletteItemInfo> checkForDuplicatePaletteItemDNDNames(LinkedHashMap<IPaletteCategoryInfo, List<IPaletteItemInfo>> paletteLinkedMap) {
		Map<PaletteItemID, IPaletteItemInfo> map = new HashMap<PaletteItemID, IPaletteItemInfo>();
		for (Iterator<List<IPaletteItemInfo>> i = paletteLinkedMap.values().iterator(); i.hasNext(); ) {
			List<IPaletteItemInfo> list = i.next();
			for (Iterator<IPaletteItemInfo> j = list.iterator(); j.hasNext(); ) {
				IPaletteItemInfo item = j.next();
				PaletteItemID id = item.getPaletteItemID();
				
				// put returns the item previously stored under this ID, so a non-null result is
				// exactly the duplicate case.
				IPaletteItemInfo v = map.put(id, item);
				if (v != null) {
					throw QMLLogger.error("Duplicate DND name of palette item: DNDName: " + id + " PreviousItem: " + v + " NewItem: " + item);
				}
			}
		}
		return map;
	}
	
	StaticModelInfo(
		List<IComponentInfo> componentInfoList,
		List<IEnumInfo> enumList,
		final List<IContextPropertyInfo> contextPropertyInfoList,
		final List<IInvokableInfo> contextInvokableInfoList,
		List<IAttachedPropertyInfo> attachedPropertyInfoList,
		Map<String,IEnumInfo> enumInfoMap,
		LinkedHashMap<IPaletteCategoryInfo,List<IPaletteItemInfo>> paletteLinkedMap,
		IComponentInfo qobjectComponentInfo,
		IComponentInfo rootBaseComponentInfo,
		IComponentInfo unknownComponentInfo,
		StaticTypeInfoRepository staticTypeRepository,
		IQtVersion version) {
		
		
		// Only a warning is logged; construction still proceeds when the legacy loader flag is
		// off.
		if (!FileIndexer.USE_LEGACY_MODEL_LOADER) {
			QMLLogger.warning("StaticModelInfo based on xml should not be used anymore");
		}
		
		this.qtVersion = version;
		this.staticTypeRepository = staticTypeRepository;
		this.componentInfoList = TypeUtil.immutableList(componentInfoList, IComponentInfo.class);
		this.enumInfoList = TypeUtil.immutableList(enumList, IEnumInfo.class);
		this.enumIDToEnumInfoMap = enumInfoMap;
		
		// Context properties and invokables share one anonymous context object whose isActivatedBy
		// returns true for any imports, so they apply in every document; its getters hand back the
		// caller's lists directly.
		IContextObject ctxObject = new IContextObject() {
			@Override
			public boolean isActivatedBy(List<ImportResolver.IImportDesc> imports) {
				return true;
			}
			
			@Override
			public Collection<? extends IContextPropertyInfo> getContextProperties() {
				return contextPropertyInfoList;
			}
			
			@Override
			public Collection<? extends IInvokableInfo> getContextInvokables() {
				return contextInvokableInfoList;
			}
			
		};
		
		this.contextObjectList = TypeUtil.immutableList(ctxObject);
		this.attachedPropertyInfoList = TypeUtil.immutableList(attachedPropertyInfoList, IAttachedPropertyInfo.class);
		this.qmlNameToAttachedPropertyInfoMap = new HashMap<String,IAttachedPropertyInfo>();
		
		this.paletteLinkedMap = paletteLinkedMap;
		this.qobjectComponentInfo = qobjectComponentInfo;
		this.rootBaseComponentInfo = rootBaseComponentInfo;
		this.unknownComponentInfo = unknownComponentInfo;
		
		for (IAttachedPropertyInfo attachedPropertyInfo : attachedPropertyInfoList) {
			String qmlName = attachedPropertyInfo.getQMLName();
			qmlNameToAttachedPropertyInfoMap.put(qmlName, attachedPropertyInfo);
		}

		for(IComponentInfo cInfo : componentInfoList) {
			this.qmlComponentsByID.put(cInfo.getComponentID(), cInfo);
		}
		
		// Libraries are deduplicated by LibraryInfo equality, so two components exporting the same
		// package and version yield a single entry.
		Set<ILibraryInfo> libraryInfoSet = new HashSet<ILibraryInfo>();
		for (IComponentInfo componentInfo : componentInfoList) {
			List<? extends IExportInfo> exportInfoList = componentInfo.getExportInfoList();

			for (IExportInfo exportInfo : exportInfoList) {
				LibraryInfo libraryInfo = new LibraryInfo(true, exportInfo);
				if (!libraryInfoSet.contains(libraryInfo)) {
					libraryInfoSet.add(libraryInfo);
				}
			}
		}
		
		// Drops the entry equal to a LibraryInfo built with an empty package name and version 0.0,
		// so exports carrying those values do not appear in the library set.
		libraryInfoSet.remove(new LibraryInfo(true, /*packageName*/"", /*major*/0, /*minor*/0));
		
		this.libraryInfoSet = Collections.unmodifiableSet(libraryInfoSet);
		
		// Runs after every field is assigned; a duplicate palette ID aborts construction by
		// throwing, and the returned map is discarded.
		checkForDuplicatePaletteItemDNDNames(paletteLinkedMap);
	}

	@Override
	public Set<ILibraryInfo> getLibraryInfoSet() {
		return this.libraryInfoSet;
	}

	@Override
	public List<IComponentInfo> getComponentInfoList() {
		return this.componentInfoList;
	}

	@Override
	public List<IEnumInfo> getEnumInfoList() {
		return this.enumInfoList;
	}

	@Override
	public Map<String, IEnumInfo> getEnumInfoMap() {
		return this.enumIDToEnumInfoMap;
	}

	@Override
	public List<IAttachedPropertyInfo> getAttachedPropertyInfoList() {
		return this.attachedPropertyInfoList;
	}

	@Override
	public IAttachedPropertyInfo getAttachedPropertyInfoFor(String qmlName) {
		// Unlike the OrNull lookups, a missing name is an error: the result of QMLLogger.error is
		// thrown instead of returning null.
		IAttachedPropertyInfo attachedPropertyInfo = this.qmlNameToAttachedPropertyInfoMap.get(qmlName);

		if (attachedPropertyInfo == null) {
			throw QMLLogger.error("Unable to find AttachedPropertyInfo for: "+qmlName);
		}

		return attachedPropertyInfo;
	}

	@Override
	public LinkedHashMap<IPaletteCategoryInfo, List<IPaletteItemInfo>> getPaletteLinkedMap() {
		return this.paletteLinkedMap;
	}

	@Override
	public IComponentInfo getQObjectComponentInfo() {
		return this.qobjectComponentInfo;
	}

	@Override
	public IComponentInfo getUnknownComponentInfo() {
		return this.unknownComponentInfo;
	}
	@Override
	public IComponentInfo getRootBaseComponentInfo() {
		return this.rootBaseComponentInfo;
	}
	
	@Override
	public IEnumInfo getEnumInfoOrNullForEnumID(String enumID) {
		// Linear scan of the enum list that returns the first entry whose getEnumID matches,
		// without using enumIDToEnumInfoMap; a null enumID throws NullPointerException as soon as
		// the list is non-empty.
		for (IEnumInfo eInfo : this.enumInfoList) {
			if (enumID.equals(eInfo.getEnumID())) {
				return eInfo;
			}
		}
		
		return null;
	}
	
	@Override
	public IComponentInfo getComponentInfoOrNullForComponentID(String componentID) { 
		// Hash lookup that returns null when no component has this ID.
		return this.qmlComponentsByID.get(componentID);
	}
	
	@Override
	public IStaticTypeInfoRepository getTypeInfoRepository() {
		return this.staticTypeRepository;
	}

	@Override
	public List<? extends IContextObject> getContextObjectList() {
		return this.contextObjectList;
	}
	
	@Override
	public IQtVersion getQtVersion() {
		return this.qtVersion;
	}
	
	@Override
	public boolean isMinimal() {
		// Always false for this XML-based model.
		return false;
	}
	@Override
	public IBaseComponentInfo getAliasedAnonymousComponentInfoOrNullForComponentID(
			String componentID) {
		// Returns null for every ID, because this model holds no aliased anonymous components.
		return null;
	}

}
