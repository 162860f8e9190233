/*
 * Gives one import context's view of a shared GlobalModelInfo. The constructor asks an
 * ImportResolver which QML names, palette items and context objects are visible, and records a
 * revision per component. It then inverts the name map so each visible component maps to every
 * name it is imported under. Most queries are passed straight to the global info. Visibility
 * checks, QML-name lookups, filtering of dynamic palette categories and required-import strings
 * instead use the state resolved here. Once built, that state is only read; an optional integrity
 * pass may throw if the global info is inconsistent.
 */
package com.brarovia.tad.tools.qml.core.internal.model.semantic;

import com.brarovia.tad.tools.qml.core.internal.QMLCoreOptions;
import com.brarovia.tad.tools.qml.core.internal.QMLLogger;
import com.brarovia.tad.tools.qml.core.internal.indexer.qml.ImportResolver;
import com.brarovia.tad.tools.qml.core.internal.qtindexer.model.QtMethodInfo;
import com.brarovia.tad.tools.qml.core.internal.qtindexer.model.QtPropertyInfo;
import com.brarovia.tad.tools.qml.core.model.IAtomInfo;
import com.brarovia.tad.tools.qml.core.model.IAtomLocation;
import com.brarovia.tad.tools.qml.core.model.IAttachedPropertyInfo;
import com.brarovia.tad.tools.qml.core.model.IBaseComponentInfo;
import com.brarovia.tad.tools.qml.core.model.IBuiltInComponentInfo;
import com.brarovia.tad.tools.qml.core.model.IComponentInfo;
import com.brarovia.tad.tools.qml.core.model.IContextPropertyInfo;
import com.brarovia.tad.tools.qml.core.model.IEnumInfo;
import com.brarovia.tad.tools.qml.core.model.IExportInfo;
import com.brarovia.tad.tools.qml.core.model.IInvokableInfo;
import com.brarovia.tad.tools.qml.core.model.ILibraryInfo;
import com.brarovia.tad.tools.qml.core.model.IModelInfo;
import com.brarovia.tad.tools.qml.core.model.IPaletteCategoryInfo;
import com.brarovia.tad.tools.qml.core.model.IPaletteItemInfo;
import com.brarovia.tad.tools.qml.core.model.IPropertyInfo;
import com.brarovia.tad.tools.qml.core.model.ISignalInfo;
import com.brarovia.tad.tools.qml.core.model.ISlotInfo;
import com.brarovia.tad.tools.qml.core.model.ITypeInfo;
import com.brarovia.tad.tools.qml.core.model.ITypeInfoRepository;
import com.brarovia.tad.tools.qml.core.model.PaletteItemID;
import com.brarovia.tad.tools.qml.core.model.Scope;
import com.brarovia.tad.tools.qml.core.model.TypeInfoRepository;
import com.brarovia.tad.tools.qml.core.util.TypeUtil;
import com.brarovia.tad.tools.qml.parser.ast.ASTQMLVersion;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.eclipse.core.resources.IFile;

/**
 * The model info.
 */
public final class ModelInfo implements IModelInfo {
	public static final String CASCADES_AUTOMATIC_IMPORT_PREFIX = "bb::cascades::"; //$NON-NLS-1$

	private final GlobalModelInfo mInfo;
	private final ImportResolver importResolver;
	/**
	 * Holds only the names that the imports make visible, so a component can be indexed globally
	 * yet missing here.
	 */
	private final Map<String, IComponentInfo> visibleQMLName2ComponentInfoMap;
	/**
	 * Inverse of the name map, used as the visibility set. A component exported under two names,
	 * "A" and "B", ends up with both, in the order the name map is iterated.
	 */
	private final Map<IComponentInfo, List<String>> visibleComponentInfo2QMLNameMap;
	/**
	 * Handed empty to the resolver before anything reads it. getRevisionForComponent later reads
	 * it and falls back to the default revision for components that have no entry.
	 */
	private final Map<IComponentInfo, Short> componentRevisions;
	/**
	 * Palette items reachable through the imports. It filters dynamic categories and lookups by
	 * palette item ID.
	 */
	private final Set<IPaletteItemInfo> visiblePaletteItems;
	private final TypeInfoRepository types;

	/**
	 * Starts with the caller's list, and the resolver then appends to it. The getter returns this
	 * list itself, not a copy.
	 */
	private final List<IContextPropertyInfo> contextProperties = new ArrayList<IContextPropertyInfo>();
	private final List<IInvokableInfo> contextInvokables = new ArrayList<IInvokableInfo>();

	/**
	 * Instantiates a new model info.
	 *
	 * @param globalInfo the global info
	 * @param uid the import descriptor used to create the import resolver
	 * @param cp the context properties
	 */
	ModelInfo(GlobalModelInfo globalInfo, ImportResolver.UniqueImportDescriptor uid, List<IContextPropertyInfo> cp) {
		this(globalInfo, uid.createResolver(), cp);
	}

	private ModelInfo(GlobalModelInfo globalInfo, ImportResolver resolver, List<IContextPropertyInfo> cp) {
		this.mInfo = globalInfo;
		this.importResolver = resolver;

		componentRevisions = new HashMap<IComponentInfo, Short>();
		// The revisions map must already exist at this point because it is passed into the
		// resolver call.
		visibleQMLName2ComponentInfoMap = importResolver.resolveSafeQMLNameMap(mInfo, componentRevisions);

		visibleComponentInfo2QMLNameMap = new HashMap<IComponentInfo, List<String>>(visibleQMLName2ComponentInfoMap.size());
		for (Map.Entry<String, IComponentInfo> entry : visibleQMLName2ComponentInfoMap.entrySet()) {
			final String qmlName = entry.getKey();
			final IComponentInfo cInfo = entry.getValue();
			final List<String> qmlNameList = TypeUtil.immutableList(qmlName);
			// put returns the names already stored for this component. If there were any, they are
			// rejoined with the new name, so earlier names are kept rather than overwritten.
			final List<String> oldQMLNameList = visibleComponentInfo2QMLNameMap.put(cInfo, qmlNameList);
			if (oldQMLNameList != null) {
				visibleComponentInfo2QMLNameMap.put(cInfo, TypeUtil.immutableList(oldQMLNameList, qmlNameList, String.class));
			}
		}

		visiblePaletteItems = importResolver.resolveSafePaletteItems(mInfo);

		// The caller's context properties are added before resolveContextObjects runs, so they
		// come first in the list, followed by any the resolver adds.
		contextProperties.addAll(cp);
		importResolver.resolveContextObjects(mInfo, contextProperties, contextInvokables);

		types = globalInfo.getTypeInfoRepository();

		// Runs last, after all fields are assigned, because the checks go through the delegating
		// getters.
		checkIntegrity();
	}

	@Override
	public Set<ILibraryInfo> getLibraryInfoSet() {
		return mInfo.getLibraryInfoSet();
	}

	@Override
	public List<IComponentInfo> getComponentInfoList() {
		return mInfo.getComponentInfoList();
	}

	@Override
	public boolean hasComponentInfo(IComponentInfo cInfo) {
		// A null argument gives false. The ID lookup is a quick identity check; if it does not
		// match the same instance, a linear scan by identity follows, so equal but distinct
		// objects are not counted.
		if (cInfo != null) {
			if (cInfo == mInfo.getComponentInfoOrNullForComponentID(cInfo.getComponentID())) {
				return true;
			}
			for (IComponentInfo ci : mInfo.getComponentInfoList()) {
				if (ci == cInfo) {
					return true;
				}
			}
		}
		return false;
	}

	@Override
	public boolean isVisibleComponentInfo(IComponentInfo cInfo, Scope scope) {
		if (visibleComponentInfo2QMLNameMap.containsKey(cInfo)) {
			// A visible abstract component counts only in JAVASCRIPT scope; a visible concrete
			// component counts in every scope.
			if (scope == Scope.JAVASCRIPT || !cInfo.isAbstract()) {
				return true;
			}
		}
		return false;
	}

	@Override
	public boolean isVisibleEnumInfo(IEnumInfo enumInfo) {
		// An enum is visible exactly when its declaring component is visible. There is no scope or
		// abstractness test, unlike components.
		return visibleComponentInfo2QMLNameMap.containsKey(enumInfo.getDeclaringComponent());
	}

	@Override
	public List<? extends IEnumInfo> getEnumInfoList() {
		return mInfo.getEnumInfoList();
	}

	@Override
	public List<? extends IAttachedPropertyInfo> getAttachedPropertyInfoList() {
		return mInfo.getAttachedPropertyInfoList();
	}

	@Override
	public IAttachedPropertyInfo getAttachedPropertyInfoFor(String qmlPrefix) {
		return mInfo.getAttachedPropertyInfoFor(qmlPrefix);
	}

	@Override
	public List<IContextPropertyInfo> getContextPropertyInfoList() {
		return contextProperties;
	}

	@Override
	public List<? extends IInvokableInfo> getContextInvokableInfoList() {
		return contextInvokables;
	}

	@Override
	public IEnumInfo getEnumInfoForEnumID(String enumID) {
		return mInfo.getEnumInfoForEnumID(enumID);
	}

	@Override
	public IEnumInfo getEnumInfoOrNullForEnumID(String enumID) {
		return mInfo.getEnumInfoOrNullForEnumID(enumID);
	}

	@Override
	public IComponentInfo getComponentInfoForComponentID(String componentID) {
		return mInfo.getComponentInfoForComponentID(componentID);
	}

	@Override
	public IComponentInfo getComponentInfoOrNullForComponentID(String componentID) {
		return mInfo.getComponentInfoOrNullForComponentID(componentID);
	}

	@Override
	public IComponentInfo getComponentInfoOrNullForFile(IFile file) {
		return mInfo.getComponentInfoOrNullForFile(file);
	}

	@Override
	public IComponentInfo getComponentInfoOrNullForQMLName(String qmlName) {
		// Only imported names resolve here. A component that exists in the global index but is not
		// imported gives null.
		return visibleQMLName2ComponentInfoMap.get(qmlName);
	}

	@Override
	public List<? extends IPaletteCategoryInfo> getPaletteCategoryList() {
		return mInfo.getPaletteCategoryList();
	}

	@Override
	public List<? extends IPaletteItemInfo> getPaletteItemList(IPaletteCategoryInfo paletteCategory) {
		final List<? extends IPaletteItemInfo> allItems = mInfo.getPaletteItemList(paletteCategory);
		// Dynamic categories are filtered down to visible items in a new list. Static categories
		// return the global list unfiltered.
		if (paletteCategory.isDynamic()) {
			final List<IPaletteItemInfo> items = new ArrayList<IPaletteItemInfo>(allItems.size());
			for (IPaletteItemInfo item : allItems) {
				if (visiblePaletteItems.contains(item)) {
					items.add(item);
				}
			}
			return items;
		} else {
			return allItems;
		}
	}

	@Override
	public IPaletteItemInfo getPaletteItemOrNullFor(PaletteItemID paletteItemID) {
		// The lookup passes a null category, and the item is returned only if it is also among the
		// visible palette items.
		final IPaletteItemInfo item = mInfo.getPaletteItemOrNullFor(null, paletteItemID);
		return item != null && visiblePaletteItems.contains(item) ? item : null;
	}

	@Override
	public IComponentInfo getQObjectComponentInfo() {
		return mInfo.getQObjectComponentInfo();
	}

	@Override
	public IComponentInfo getUnknownComponentInfo() {
		return mInfo.getUnknownComponentInfo();
	}

	@Override
	public IComponentInfo getRootBaseComponentInfo() {
		return mInfo.getRootBaseComponentInfo();
	}

	@Override
	public List<IComponentInfo> getPossibleComponentInfoList(ITypeInfo typeInfo) {
		final List<IComponentInfo> result = new ArrayList<IComponentInfo>();
		for (IComponentInfo ci : getComponentInfoList()) {
			// A component may be in the index but not visible through the imports
			if (visibleComponentInfo2QMLNameMap.containsKey(ci)) {
				// The type decides which of the visible components are acceptable; order follows
				// the global component list.
				if (typeInfo.isComponentInfoAllowed(ci)) {
					result.add(ci);
				}
			}
		}
		return result;
	}

	@Override
	public Collection<IAtomLocation> getAllAssetLocations() {
		final List<IAtomLocation> assets = new ArrayList<IAtomLocation>();
		// Uses the filtered per-category lists, so invisible items in dynamic categories add no
		// locations.
		for (IPaletteCategoryInfo category : getPaletteCategoryList()) {
			for (IPaletteItemInfo item : getPaletteItemList(category)) {
				assets.add(item.getLocation());
			}
		}
		return assets;
	}

	private void checkIntegrity() {
		// Does nothing unless the option is on. Every component must be findable by its ID. For
		// components defined in QML files, each super component's property and signal IDs must
		// resolve on the component, and its invokables and slots must have a member with the same
		// QML name. The first miss throws.
		if (QMLCoreOptions.OPTION_INTEGRITY_CHECK) {
			final long time = System.nanoTime();
			for (IComponentInfo cInfo : getComponentInfoList()) {
				checkIntegrity(cInfo);
				if (cInfo.getLocation().getAssetType() == IAtomLocation.AssetType.QML_FILE) {
					for (IComponentInfo scInfo : cInfo.getSuperComponentInfoList()) {
						for (IPropertyInfo pInfo : scInfo.getPropertyInfoList()) {
							final String pid = pInfo.getPropertyID();
							if (cInfo.getPropertyInfoOrNullFor(pid) == null) {
								throw QMLLogger.error("The property " + pid + " from supertype " + scInfo.getComponentID()
										+ " not found in " + cInfo.getComponentID());
							}
						}
						for (ISignalInfo sInfo : scInfo.getSignalInfoList()) {
							final String sid = sInfo.getSignalID();
							if (cInfo.getSignalInfoOrNullFor(sid) == null) {
								throw QMLLogger.error("The signal " + sid + " from supertype " + scInfo.getComponentID()
										+ " not found in " + cInfo.getComponentID());
							}
						}
						// The label lets a match skip straight to the next supertype invokable;
						// the throw is reached only when no invokable of the component has that
						// QML name.
						loopIInfo: for (IInvokableInfo iInfo : scInfo.getInvokableInfoList()) {
							final String qmlName = iInfo.getQMLName();
							for (IInvokableInfo iInfo2 : cInfo.getInvokableInfoList()) {
								if (iInfo2.getQMLName().equals(qmlName)) {
									continue loopIInfo;
								}
							}
							throw QMLLogger.error("The invocable " + qmlName + " from supertype " + scInfo.getComponentID()
									+ " not found in " + cInfo.getComponentID());
						}
						loopSInfo: for (ISlotInfo sInfo : scInfo.getSlotInfoList()) {
							final String qmlName = sInfo.getQMLName();
							for (ISlotInfo sInfo2 : cInfo.getSlotInfoList()) {
								if (sInfo2.getQMLName().equals(qmlName)) {
									continue loopSInfo;
								}
							}
							throw QMLLogger.error("The slot " + qmlName + " from supertype " + scInfo.getComponentID()
									+ " not found in " + cInfo.getComponentID());
						}
					}
				}
			}
			if (QMLCoreOptions.OPTION_INDEXER_LOG_ENABLED) {
				// Integer division converts nanoseconds to whole milliseconds, so 2,500,000 ns is
				// logged as 2ms.
				QMLLogger.note("Model info integrity check completed in " + (System.nanoTime() - time) / 1_000_000L + "ms"); //$NON-NLS-1$
			}
		} else if (QMLCoreOptions.OPTION_INDEXER_LOG_ENABLED) {
			QMLLogger.note("Model info integrity check is disabled"); //$NON-NLS-1$
		}
	}

	private void checkIntegrity(IComponentInfo cInfo) {
		// Ensure component info is in the global info
		if (getComponentInfoOrNullForComponentID(cInfo.getComponentID()) == null) {
			// The component comes from the global list, so this only fails if looking it up by its
			// own ID no longer finds it.
			throw QMLLogger.error("ModelInfo integrity error, could not find component: " + cInfo.getComponentID());
		}
	}

	/**
	 * Returns the unprefixed QML names under which the component is visible. For built-in
	 * components that are not visible, the name of the first export is returned instead.
	 * Throws if no QML name can be found.
	 */
	@Override
	public List<String> getQMLNamesForComponentInfo(IComponentInfo cInfo) {
		List<String> qmlNames = visibleComponentInfo2QMLNameMap.get(cInfo);
		if (qmlNames == null) {
			if (cInfo instanceof IBuiltInComponentInfo) {
				List<? extends IExportInfo> exports = ((IBuiltInComponentInfo) cInfo).getExportInfoList();
				// The fallback for an unresolved built-in component uses its first export's
				// component name. Exports named "Button" then "Button2" give ["Button"], with a
				// warning logged.
				if (exports != null && exports.size() > 0) {
					QMLLogger.warning("Could not resolve QML name for component: " + cInfo);
					return TypeUtil.immutableList(exports.get(0).getComponentName());
				}
			}
			throw QMLLogger.error("No QML name found for component: " + cInfo);
		}
		return qmlNames;
	}

	@Override
	public String getFirstQMLNameForComponentInfo(IComponentInfo cInfo) {
		// Any failure comes from getQMLNamesForComponentInfo, which throws rather than returning
		// an empty list.
		return getQMLNamesForComponentInfo(cInfo).get(0);
	}

	@Override
	public boolean isWhitelisted(String symbolName) {
		return mInfo.isWhitelisted(symbolName);
	}

	@Override
	public ITypeInfoRepository getTypeRepository() {
		return types;
	}

	@Override
	public boolean isContainingCustomComponents() {
		// True whenever the global info is not limited to static content.
		return !mInfo.isStaticOnly();
	}

	@Override
	public List<IExportInfo> getExportInfoListForComponentName(String componentName, boolean newestVersionOnly) {
		final List<IExportInfo> returnList = new ArrayList<IExportInfo>();

		// A null or empty name returns an empty list without scanning.
		if (componentName == null || componentName.isEmpty()) {
			return returnList;
		}

		List<IComponentInfo> infoList = getComponentInfoList();
		List<? extends IExportInfo> exportList = null;
		IExportInfo exportInfo = null;
		IExportInfo existingInfo = null;

		for (IComponentInfo componentInfo : infoList) {
			exportList = componentInfo.getExportInfoList();
			for (Iterator<? extends IExportInfo> it = exportList.iterator(); it.hasNext();) {
				exportInfo = it.next();

				if (componentName.equals(exportInfo.getComponentName())) {

					if (newestVersionOnly) {
						// determine if an export exists for this plugin already
						existingInfo = null;
						// Finds the first returned export with the same plugin name, or leaves
						// existingInfo null if none matches.
						for (Iterator<? extends IExportInfo> it2 = returnList.iterator(); it2.hasNext();) {
							existingInfo = it2.next();

							if (existingInfo.getPluginName().equals(exportInfo.getPluginName())) {
								break;
							} else {
								existingInfo = null;
							}
						}

						if (existingInfo != null) {
							// A suitable export already exists, check to see if it's older

							ASTQMLVersion existingVersion = new ASTQMLVersion(new StringBuilder().append(existingInfo.getVersionMajor())
									.append(".").append(existingInfo.getVersionMinor()).toString()); //$NON-NLS-1$
							ASTQMLVersion newVersion = new ASTQMLVersion(new StringBuilder().append(exportInfo.getVersionMajor())
									.append(".").append(exportInfo.getVersionMinor()).toString()); //$NON-NLS-1$

							if (existingVersion.compareTo(newVersion) > 0) {
								// Don't add this to our return list. We already have a newer version of it in the list
								continue;
							}
						}
					}
					returnList.add(exportInfo);
				}
			}
		}

		return returnList;
	}

	@Override
	public String getRequiredImportForProperty(IPropertyInfo propertyInfo) {
		// Only Qt-indexed properties carry a revision; any other property needs no extra import
		// and gives null.
		if (propertyInfo instanceof QtPropertyInfo) {
			final QtPropertyInfo qpInfo = (QtPropertyInfo) propertyInfo;
			return getRequiredImport(qpInfo.getRevision(), qpInfo.getDeclaringComponent());

		}
		return null;
	}

	@Override
	public String getRequiredImportForInvokable(IInvokableInfo invokableInfo) {
		if (invokableInfo instanceof QtMethodInfo) {
			final QtMethodInfo qiInfo = ((QtMethodInfo) invokableInfo);
			return getRequiredImport(qiInfo.getRevision(), qiInfo.getDeclaringComponent());
		}
		return null;
	}

	private String getRequiredImport(Short revision, IBaseComponentInfo declComp) {
		// Members at the default revision never need an import. Otherwise an import is needed only
		// when the member's revision is above the revision this model imports the component at,
		// and the component has exports.
		if (!IAtomInfo.DEFAULT_REVISION.equals(revision)) {
			final Short importRev = getRevisionForComponent(declComp);
			if (revision > importRev && !declComp.getExportInfoList().isEmpty()) {
				for (IExportInfo eInfo : declComp.getExportInfoList()) {
					if (eInfo.getRevision() == revision) {
						// Returns "plugin major.minor" for the export with the member's revision.
						// For example, revision 2 imported at 1, with an export of plugin "P" 1.3
						// at revision 2, gives "P 1.3".
						return String.format("%s %d.%d", eInfo.getPluginName(), eInfo.getVersionMajor(), eInfo.getVersionMinor()); //$NON-NLS-1$
					}
				}
				// No export carries the needed revision, so a warning is logged and null is
				// returned as if no import were required.
				QMLLogger.warning("Could not find revision " + revision + " at component " + declComp); //$NON-NLS-1$ //$NON-NLS-2$
				return null;
			}
		}
		return null;
	}

	private Short getRevisionForComponent(IBaseComponentInfo componentInfo) {
		final Short revision = componentRevisions.get(componentInfo);
		return revision != null ? revision : IAtomInfo.DEFAULT_REVISION;
	}

	@Override
	public boolean isMinimal() {
		return mInfo.isMinimal();
	}

	@Override
	public IBaseComponentInfo getAliasedAnonymousComponentInfoOrNullForComponentID(String componentID) {
		return mInfo.getAliasedAnonymousComponentInfoOrNullForComponentID(componentID);
	}

}
