/*
 * Resolves QML type names, safe name maps, context objects and palette items for one QML context
 * by walking an ordered list of import descriptors. Each list starts with the current-directory
 * descriptor and the built-in "#qml" plugin, followed by one descriptor per import statement.
 * Relative-path descriptors find ".qml" assets under the context folder through the UIAResolver
 * and the context's selectors. Plugin descriptors match export info by plugin name and version.
 * UniqueImportDescriptor holds the inputs a resolver is built from, compares them by value, and
 * turns them into a resolver through createResolver.
 */
package com.brarovia.tad.tools.qml.core.internal.indexer.qml;

import com.brarovia.tad.tools.qml.core.internal.indexer.ComponentID;
import com.brarovia.tad.tools.qml.core.internal.indexer.FileIndexerUtil;
import com.brarovia.tad.tools.qml.core.internal.indexer.qml.descriptor.QMLImportDescriptor;
import com.brarovia.tad.tools.qml.core.internal.model.semantic.GlobalModelInfo;
import com.brarovia.tad.tools.qml.core.model.IAtomInfo;
import com.brarovia.tad.tools.qml.core.model.IAtomLocation;
import com.brarovia.tad.tools.qml.core.model.IComponentInfo;
import com.brarovia.tad.tools.qml.core.model.IContextObject;
import com.brarovia.tad.tools.qml.core.model.IContextPropertyInfo;
import com.brarovia.tad.tools.qml.core.model.ICustomComponentInfo;
import com.brarovia.tad.tools.qml.core.model.IExportInfo;
import com.brarovia.tad.tools.qml.core.model.IGlobalModelInfo;
import com.brarovia.tad.tools.qml.core.model.IIndexerSnapshot;
import com.brarovia.tad.tools.qml.core.model.IInvokableInfo;
import com.brarovia.tad.tools.qml.core.model.IPaletteCategoryInfo;
import com.brarovia.tad.tools.qml.core.model.IPaletteItemInfo;
import com.brarovia.tad.tools.qml.core.uia.IAsset;
import com.brarovia.tad.tools.qml.core.uia.MissingUIAResourceException;
import com.brarovia.tad.tools.qml.core.uia.Selector;
import com.brarovia.tad.tools.qml.core.uia.UIAResolver;
import com.brarovia.tad.tools.qml.core.util.TypeUtil;
import com.brarovia.tad.tools.qml.parser.ast.ASTElement;
import com.brarovia.tad.tools.qml.parser.ast.ASTQMLImport;
import com.brarovia.tad.tools.qml.parser.ast.ASTQMLVersion;
import com.brarovia.tad.tools.qml.parser.ast.ASTQualifiedName;
import com.brarovia.tad.tools.qml.parser.ast.ASTSimpleName;
import com.brarovia.tad.tools.qml.parser.ast.ASTString;
import com.brarovia.tad.tools.qml.parser.ast.ReadIterable;

import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;

public class ImportResolver
{
	/**
	 * Value key for a resolution context, made of the asset resolver, the folder URI of the
	 * context file, the import descriptors and the selectors; createResolver builds an
	 * ImportResolver from exactly these fields.
	 */
	public static final class UniqueImportDescriptor
	{
		private UniqueImportDescriptor(UIAResolver ar, URI contextURI, List<IImportDesc> importStatements, List<Selector> selectors)
		{
			this.ar = ar;
			this.contextURI = contextURI;
			this.importStatements = importStatements;
			this.selectors = selectors;
		}

		@Override
		public boolean equals(Object obj)
		{
			if (obj instanceof UniqueImportDescriptor)
			{
				UniqueImportDescriptor uid = (UniqueImportDescriptor) obj;
				// The asset resolver is compared by reference, while both lists go through
				// TypeUtil.equalsFirstLevelOfLists rather than List.equals.
				if(ar == uid.ar
					&& contextURI.equals(uid.contextURI)
					&& TypeUtil.equalsFirstLevelOfLists(importStatements, uid.importStatements)
					&& TypeUtil.equalsFirstLevelOfLists(selectors, uid.selectors))
				{
					return true;
				}
				else
				{
					return false;
				}
			}
			else
			{
				return false;
			}
		}

		@Override
		public int hashCode()
		{
			// The asset resolver is left out of the hash; only the URI and the two lists are
			// combined, using the usual 31 multiplier.
			return 31*(31*contextURI.hashCode() + importStatements.hashCode()) + selectors.hashCode();
		}

		public ImportResolver createResolver()
		{
			return new ImportResolver(this);
		}

		private final UIAResolver ar;
		private final URI contextURI;
		private final List<IImportDesc> importStatements;
		private final List<Selector> selectors;
	}

	/**
	 * Null imports give an empty list. An indexed asset yields its folder URI and selectors. A
	 * file that is not indexed yields a virtual URI under the default scheme with no resolver, so
	 * relative imports cannot find files. A null file or snapshot yields the same virtual path
	 * under the "nulluia" scheme.
	 */
	public static final UniqueImportDescriptor createUniqueImportDescriptor(IIndexerSnapshot snapshot, IFile file, ReadIterable<ASTQMLImport> imports)
	{
		List<IImportDesc> importDescList;
		if (imports != null)
		{
			importDescList = new ArrayList<IImportDesc>();
			for (ASTQMLImport astImport : imports)
			{
				importDescList.add(fromASTQMLImport(astImport));
			}
		}
		else
		{
			importDescList = Collections.emptyList();
		}

		try
		{
			if(file != null && snapshot != null)
			{
				final UIAResolver ar = snapshot.getUIAResolver();
				final String scheme = ar.getDefaultScheme();
				if(FileIndexerUtil.isIndexedAsset(file, snapshot.getProject(), ar))
				{
					final List<Selector> selectors = ar.findSelectors(file.getLocation());
					URI fileURI = ar.getURIfromFile(file);
					if (fileURI != null)
					{
						// Drops the file name so the key names the folder, e.g. path
						// "/ui/main.qml" becomes "/ui/"; all files in one folder with the same
						// imports and selectors therefore give equal keys.
						fileURI = new URI(fileURI.getScheme(), "", stripFileName(fileURI), null);
						return new UniqueImportDescriptor(ar, fileURI, importDescList, selectors);
					}
					else
					{
						// When the resolver gives no URI, the path is "/" plus the file name and
						// is not stripped, so a resolver created from this key uses that whole
						// path as its folder.
						fileURI = new URI(scheme, "", "/" + file.getName(), null);
						return new UniqueImportDescriptor(ar, fileURI, importDescList, selectors);
					}
				}
				else
				{
					final URI fileURI = new URI(scheme, "", "/virtual-context.qml", null);
					return new UniqueImportDescriptor(null, fileURI, importDescList, Collections.<Selector>emptyList());
				}
			}
			final URI fileURI = new URI("nulluia", "", "/virtual-context.qml", null);
			return new UniqueImportDescriptor(null, fileURI, importDescList, Collections.<Selector>emptyList());
		}
		catch (URISyntaxException ex)
		{
			// This should never happen.
			throw new Error(ex);
		}
	}

	/**
	 * Without a resolver or context file, selectors are empty and folderPath is null, so every
	 * relative-path lookup returns null. A context file with no URI also leaves folderPath null.
	 */
	public ImportResolver(UIAResolver ar, IFile contextFile, List<QMLImportDescriptor> imports)
	{
		assetResolver = ar;
		if (assetResolver != null && contextFile != null)
		{
			selectors = assetResolver.findSelectors(contextFile.getLocation());
			URI contextURI = assetResolver.getURIfromFile(contextFile);
			folderPath = contextURI != null ? new Path(stripFileName(contextURI)) : null;
		}
		else
		{
			selectors = new ArrayList<Selector>();
			folderPath = null;
		}
		importDescList = new ArrayList<IImportDesc>();
		// Order matters: resolveComponentInfo keeps the last match, so explicit imports win over
		// the built-in plugin, which wins over files in the current directory.
		importDescList.add(CURRENT_DIRECTORY);
		importDescList.add(BUILTIN_PLUGIN);
		for (QMLImportDescriptor id : imports)
		{
			importDescList.add(id.getImportDesc());
		}
	}

	/**
	 * The folder comes from the key's URI path, and the key's selector list is used as is. The
	 * import descriptors are copied after the two default entries.
	 */
	private ImportResolver(UniqueImportDescriptor uid)
	{
		assetResolver = uid.ar;
		folderPath = new Path(uid.contextURI.getPath());
		selectors = uid.selectors;
		importDescList = new ArrayList<IImportDesc>();
		importDescList.add(CURRENT_DIRECTORY);
		importDescList.add(BUILTIN_PLUGIN);
		importDescList.addAll(uid.importStatements);
	}

	/**
	 * Asks every descriptor and keeps the last non-null answer rather than the first. For example,
	 * if a local "Button.qml" and an imported plugin both supply Button, the plugin's component is
	 * returned because imports come later in the list.
	 */
	public IComponentInfo resolveComponentInfo(IGlobalModelInfo globalModelInfo, String astObjectName)
	{
		IComponentInfo result = null;

		for (IImportDesc importDesc : importDescList)
		{
			IComponentInfo componentInfo = importDesc.resolveComponentInfo(globalModelInfo, this, astObjectName);
			if (componentInfo != null)
			{
				result = componentInfo;
			}
		}

		return result;
	}

	/**
	 * The map is presized to the component count. Each descriptor adds or overwrites names in list
	 * order, and plugin descriptors also record non-default revisions into the caller's map.
	 */
	public Map<String, IComponentInfo> resolveSafeQMLNameMap(GlobalModelInfo globalModelInfo, Map<IComponentInfo, Short> revisions)
	{
		Map<String, IComponentInfo> safeQMLNameMap = new HashMap<String, IComponentInfo>(globalModelInfo.getComponentInfoList().size());
		for (IImportDesc importDesc : importDescList)
		{
			importDesc.resolveSafeQMLNameMap(safeQMLNameMap, revisions, globalModelInfo, this);
		}
		return safeQMLNameMap;
	}

	/**
	 * Appends to the caller's lists without clearing them. Custom context properties are always
	 * added; each context object contributes only when isActivatedBy accepts this resolver's
	 * import list.
	 */
	public void resolveContextObjects(GlobalModelInfo globalModelInfo, List<IContextPropertyInfo> contextProperties, List<IInvokableInfo> contextInvokables)
	{
		contextProperties.addAll(globalModelInfo.getCustomContextPropertyList());
		for (IContextObject ctxObj : globalModelInfo.getContextObjectList())
		{
			if (ctxObj.isActivatedBy(importDescList))
			{
				contextProperties.addAll(ctxObj.getContextProperties());
				contextInvokables.addAll(ctxObj.getContextInvokables());
			}
		}
	}

	/**
	 * Non-dynamic categories contribute all their items. Dynamic categories are skipped entirely
	 * without an asset resolver. Within them, items without an asset are kept, and an asset item
	 * is kept only when the asset chosen for its URI under this context's selectors is the item's
	 * own file.
	 */
	public Set<IPaletteItemInfo> resolveSafePaletteItems(GlobalModelInfo mInfo)
	{
		Set<IPaletteItemInfo> safePaletteItems = new HashSet<IPaletteItemInfo>();

		// Caches the selected asset per URI for this call, so items sharing a URI trigger only one
		// getAsset lookup when it finds an asset.
		Map<URI, IAsset> assets = new HashMap<URI, IAsset>();

		int size;
		Selector[] _selectors;
		// getAsset takes an array, so the selectors are converted once here; a null or empty list
		// becomes a zero-length array.
		if (this.selectors == null || (size = this.selectors.size()) == 0)
		{
			_selectors = new Selector[0];
		}
		else
		{
			_selectors = new Selector[size];
			this.selectors.toArray(_selectors);
		}

		for (IPaletteCategoryInfo category : mInfo.getPaletteCategoryList())
		{
			if (category.isDynamic())
			{
				if (assetResolver == null)
					continue;
				for (IPaletteItemInfo item : mInfo.getPaletteItemList(category))
				{
					IAtomLocation asset = item.getLocation();
					if (asset.getAssetType() == IAtomLocation.AssetType.NO_ASSET)
					{
						safePaletteItems.add(item);
					}
					else
					{
						URI assetURI = asset.getAssetURI();
						// Asset items whose location has no URI are never offered.
						if (assetURI == null)
							continue;
						IAsset bestAssetFile;
						if ((bestAssetFile = assets.get(assetURI)) == null)
						{
							assets.put(assetURI, bestAssetFile = assetResolver.getAsset(assetURI, _selectors));
						}

						// Example: two items share a URI but sit in folders for different
						// selectors; only the one whose file location equals the asset picked for
						// this context stays.
						if (bestAssetFile != null && asset.getFile().getLocation().equals(bestAssetFile.getLocation()))
						{
							safePaletteItems.add(item);
						}
					}
				}
			}
			else
            {
				for (IPaletteItemInfo item : mInfo.getPaletteItemList(category))
					safePaletteItems.add(item);
            }
		}
		return safePaletteItems;
	}

	/**
	 * Contract for one import: look up a single type name, add every name it exposes to a map, and
	 * report whether it stands for a given plugin and version.
	 */
	public static interface IImportDesc
	{
		IComponentInfo resolveComponentInfo(IGlobalModelInfo globalModelInfo, ImportResolver resolver, String astObjectName);
		void resolveSafeQMLNameMap(Map<String, IComponentInfo> safeQMLNameMap, Map<IComponentInfo, Short> revisions, GlobalModelInfo globalModelInfo, ImportResolver resolver);
		boolean isSamePlugin(String pluginName, int versionMajor, int versionMinor);
	}

	/**
	 * A dotted name yields its parts, and a string yields its "/"-separated pieces if it parses as
	 * a URI without a scheme. A last segment ending in ".js" in any case gives UNKNOWN. String
	 * paths become relative imports even when qualified with "as"; other imports become plugin
	 * imports only without "as".
	 */
	public static IImportDesc fromASTQMLImport(ASTQMLImport astImport)
	{
		ASTElement path = astImport.getPath();
		ASTQMLVersion version = astImport.getVersion();

		final List<String> segments;
		boolean isRelativeImport = false;
		if (path instanceof ASTSimpleName)
		{
			segments = Collections.singletonList(((ASTSimpleName) path).getID());
		}
		else if (path instanceof ASTQualifiedName)
		{
			segments = new ArrayList<String>();
			for (ASTSimpleName segment : ((ASTQualifiedName) path).getParts())
			{
				segments.add(segment.getID());
			}
		}
		else if (path instanceof ASTString)
		{
			 String decodedPath = ASTString.decode(((ASTString) path).getValue());
			 URI uri;
			 try
			 {
				 uri = new URI(decodedPath);
			 }
			 catch (URISyntaxException ex)
			 {
				// The import is not a relative import. Just return UNKNOWN.
				return UNKNOWN;
			 }
			 if (uri.getScheme() != null)
			 {
				// The import is not a relative import. Just return UNKNOWN.
				 return UNKNOWN;
			 }
			 // For example "components/buttons" gives ["components", "buttons"], which
			 // createSearchQueryOrNull appends to the context folder one segment at a time.
			 segments = Arrays.asList(decodedPath.split("/"));
			 isRelativeImport = true;
		}
		else
		{
			segments = Collections.emptyList();
		}

		int size;
		// Guards the lookup of the last segment, since an unrecognised path element leaves the
		// list empty.
		if ((size = segments.size()) > 0)
		{
			String lastSegment = segments.get(size - 1);
			if (lastSegment != null)
			{
				if (lastSegment.toLowerCase().endsWith(".js"))
				{
					return UNKNOWN;
				}
			}
		}

		if (isRelativeImport)
		{
			return new RelativePathImportDesc(segments);
		}
		else if (astImport.getAs() == null)
		{
			// A path of an unrecognised element type reaches here with no segments and gives a
			// plugin descriptor with an empty prefix.
			return new PluginImportDesc(segments, version);
		}
		else
		{
			return UNKNOWN;
		}
	}

	/**
	 * Resolves nothing and adds nothing. All instances are equal and share hash 0, so one shared
	 * UNKNOWN instance stands for all of them.
	 */
	private static final class UnknownImportDesc implements IImportDesc
	{
		@Override
		public IComponentInfo resolveComponentInfo(IGlobalModelInfo globalModelInfo, ImportResolver resolver, String astObjectName)
		{
			return null;
		}

		@Override
		public void resolveSafeQMLNameMap(Map<String, IComponentInfo> safeQMLNameMap, Map<IComponentInfo, Short> revisions, GlobalModelInfo globalModelInfo,
			ImportResolver resolver)
		{
		}

		@Override
		public int hashCode()
		{
			return 0;
		}

		@Override
		public boolean equals(Object obj)
		{
			return obj instanceof UnknownImportDesc;
		}

		@Override
		public boolean isSamePlugin(String pluginName, int versionMajor, int versionMinor)
		{
			return false;
		}
	};

	/**
	 * Import of a folder given as segments relative to the context folder; the empty list means
	 * the context folder itself.
	 */
	private static final class RelativePathImportDesc implements IImportDesc
	{
		@Override
		public IComponentInfo resolveComponentInfo(IGlobalModelInfo globalModelInfo, ImportResolver resolver, String astObjectName)
		{
			// Looks for the name plus ".qml" under the selectors, maps the chosen asset's location
			// to a component ID, and returns that indexed component. For example folder "/ui/",
			// segments ["common"] and name "Header" give "/ui/common/Header.qml".
			UIASearchQuery searchQuery = createSearchQueryOrNull(resolver);
			if (searchQuery != null)
			{
				IAsset bestMatch = searchQuery.getBestMatchFile(astObjectName + ".qml");
				if (bestMatch != null)
				{
					String componentID = ComponentID.toComponentID(bestMatch.getLocation());
					IComponentInfo componentInfo = globalModelInfo.getComponentInfoOrNullForComponentID(componentID);
					if (componentInfo != null)
					{
						return componentInfo;
					}
				}
			}

			return null;
		}

		/**
		 * Every ".qml" asset in the folder that has an indexed component is put under its
		 * component name, overwriting whatever earlier descriptors stored for that name.
		 */
		@Override
		public void resolveSafeQMLNameMap(Map<String, IComponentInfo> safeQMLNameMap, Map<IComponentInfo, Short> revisions, GlobalModelInfo globalModelInfo,
			ImportResolver resolver)
		{
			UIASearchQuery searchQuery = createSearchQueryOrNull(resolver);
			if (searchQuery != null)
			{
				List<IAsset> foundFiles = searchQuery.getFilesForFolder();
				for (IAsset file : foundFiles)
				{
					String fileName = file.getName();
					if (fileName.endsWith(".qml"))
					{
						String componentID = ComponentID.toComponentID(file.getLocation());
						IComponentInfo componentInfo = globalModelInfo.getComponentInfoOrNullForComponentID(componentID);
						if (componentInfo != null)
						{
							String qmlName = ((ICustomComponentInfo) componentInfo).getComponentName();
							safeQMLNameMap.put(qmlName, componentInfo);
						}
					}
				}
			}
		}

		/**
		 * Returns null without a resolver or folder, or when the URI cannot be built. The URI
		 * always uses the resolver's default scheme, not the scheme of the context URI.
		 */
		private UIASearchQuery createSearchQueryOrNull(ImportResolver resolver)
		{
			IPath path = resolver.folderPath;
			if (resolver.assetResolver != null && path != null)
			{
				for (String segment : segments)
				{
					path = path.append(segment);
				}
				final String scheme = resolver.assetResolver.getDefaultScheme();
				final URI uri;
				try
				{
					uri = new URI(scheme, "", path.toPortableString(), null);
				}
				catch (URISyntaxException ex)
				{
					return null;
				}

				return new UIASearchQuery(resolver.assetResolver, uri, resolver.selectors);
			}
			else
			{
				return null;
			}
		}

		@Override
		public boolean equals(Object o)
		{
			if (this == o)
				return true;
			if (o == null || getClass() != o.getClass())
				return false;

			RelativePathImportDesc that = (RelativePathImportDesc) o;

			// Identity is the segment list alone, so any relative import with no segments equals
			// CURRENT_DIRECTORY.
			if (segments != null ? !segments.equals(that.segments) : that.segments != null)
				return false;

			return true;
		}

		@Override
		public int hashCode()
		{
			int result = segments != null ? segments.hashCode() : 0;
			return result;
		}

		@Override
		public boolean isSamePlugin(String pluginName, int versionMajor, int versionMinor)
		{
			return false;
		}

		private RelativePathImportDesc(List<String> segments)
		{
			this.segments = segments;
		}

		private final List<String> segments;
	}

	/**
	 * A folder URI bound to the resolver and selectors that pick among variant files.
	 */
	private static class UIASearchQuery
	{
		private IAsset getBestMatchFile(String fileName)
		{
			final URI uri;
			try
			{
				// Appends the file name to the folder path and keeps the folder's scheme.
				uri = new URI(folderURI.getScheme(), "", new Path(folderURI.getPath()).append(fileName).toPortableString(), null);
			}
			catch (URISyntaxException ex)
			{
				return null;
			}

			return assetResolver.getAsset(uri, selectors.toArray(new Selector[selectors.size()]));
		}

		private List<IAsset> getFilesForFolder()
		{
			try
			{
				// A missing folder is treated as having no files, so the import simply exposes no
				// names.
				return assetResolver.getAssetsForFolderURI(folderURI, false, selectors);
			}
			catch (MissingUIAResourceException e)
			{
				return Collections.emptyList();
			}
		}

		private UIASearchQuery(UIAResolver assetResolver, URI folderURI, List<Selector> selectors)
		{
			this.assetResolver = assetResolver;
			this.folderURI = folderURI;
			this.selectors = selectors;
		}

		private final UIAResolver assetResolver;
		private final URI folderURI;
		private final List<Selector> selectors;
	}

	/**
	 * Import of a dotted plugin name with an optional version, where -1 means no version was
	 * given.
	 */
	private static final class PluginImportDesc implements IImportDesc
	{
		@Override
		public IComponentInfo resolveComponentInfo(IGlobalModelInfo globalModelInfo, ImportResolver resolver, String astObjectName)
		{
			// Scans every export of every component. The first match returns at once unless the
			// name has a preferred component ID. In that case scanning continues until the
			// preferred ID is found, and otherwise the last match is returned. Unversioned imports
			// resolve nothing, because isValid fails.
			IComponentInfo found = null;
			if (isValid())
			{
				String prefferedImport = PREFERRED_IMPORTS.get(astObjectName);
				for (IComponentInfo componentInfo : globalModelInfo.getComponentInfoList())
				{
					for (IExportInfo ei : componentInfo.getExportInfoList())
					{
						if(isSamePlugin(ei) && astObjectName.equals(ei.getComponentName()))
						{
							found = componentInfo;
							if (prefferedImport == null || found.getComponentID().equals(prefferedImport))
							{
								return found;
							}
						}
					}
				}
			}
			return found;
		}

		@Override
		public void resolveSafeQMLNameMap(Map<String, IComponentInfo> safeQMLNameMap, Map<IComponentInfo, Short> revisions,
			GlobalModelInfo globalModelInfo, ImportResolver resolver)
		{
			if (isValid())
			{
				for (IComponentInfo componentInfo : globalModelInfo.getComponentInfoList())
				{
					for (IExportInfo ei : componentInfo.getExportInfoList())
					{
						if(isSamePlugin(ei))
						{
							String qmlName = ei.getComponentName();
							String preferredImport = PREFERRED_IMPORTS.get(qmlName);
							int revision = ei.getRevision();
							
							IComponentInfo usedInfo = componentInfo;
							// Puts the new entry first and then decides whether the old one should
							// be put back.
							IComponentInfo oldInfo = safeQMLNameMap.put(qmlName, usedInfo);
							
							//Only enters here when there are duplicate components found
							if (oldInfo != null)
							{
								// The old export is looked up by the new export's plugin name. If
								// the old component has no such export, for example because it
								// came from a relative import, the new component stays.
								IExportInfo oldExport = getExportForComponentName(oldInfo, ei.getPluginName(), qmlName);
								
								if (oldExport != null)
								{
									int oldVersion = oldExport.getVersionMinor();
									int newVersion = ei.getVersionMinor();
									
									//If two components in safe-map, most recent version is resolved
									//If most recent component found in unsafe-map, last one parsed is resolved
									if (oldVersion > newVersion || (oldVersion == newVersion && oldInfo.getComponentID().equals(preferredImport)))
									{
										// Example: an old minor version of 2 against a new one of
										// 1 keeps the old component and its revision. On equal
										// minors, the old one is kept only when it is the
										// preferred component for that name.
										usedInfo = oldInfo;
										safeQMLNameMap.put(qmlName, usedInfo);
										revision = oldExport.getRevision();
									}
								}
							}
							
							// Only non-default revisions are recorded, keyed by whichever
							// component finally holds the name.
							if(revision != IAtomInfo.DEFAULT_REVISION.shortValue())
							{
								revisions.put(usedInfo, (short)revision);								
							}
						}
					}
				}
			}
		}
		
		/**
		 * Returns the first export of the component with this plugin and name, or null.
		 */
		private IExportInfo getExportForComponentName(IComponentInfo cInfo, String pluginName, String compName)
		{
			for(IExportInfo eInfo : cInfo.getExportInfoList())
			{
				if (pluginName.equals(eInfo.getPluginName()) && compName.equals(eInfo.getComponentName()))
				{
					return eInfo;
				}
			}
			
			return null;
		}

		/**
		 * Names that several components can export, each mapped to the component ID chosen when
		 * they collide.
		 */
		private static final Map<String, String> PREFERRED_IMPORTS = new HashMap<String, String>(2);
		static
		{
			PREFERRED_IMPORTS.put("Page", "bb::cascades::QmlPage");
			PREFERRED_IMPORTS.put("Tab", "bb::cascades::QmlTab");
		}

		@Override
		public boolean equals(Object o)
		{
			if (this == o)
				return true;
			if (o == null || getClass() != o.getClass())
				return false;

			PluginImportDesc that = (PluginImportDesc) o;

			// Identity is the joined prefix plus both version numbers, so two imports of the same
			// plugin and version are equal.
			if (major != that.major)
				return false;
			if (minor != that.minor)
				return false;
			if (pluginPrefix != null ? !pluginPrefix.equals(that.pluginPrefix) : that.pluginPrefix != null)
				return false;

			return true;
		}

		@Override
		public int hashCode()
		{
			int result = pluginPrefix != null ? pluginPrefix.hashCode() : 0;
			result = 31 * result + major;
			result = 31 * result + minor;
			return result;
		}

		private boolean isValid()
		{
			// A missing version gives -1, and such imports resolve nothing.
			return major != -1;
		}

		private boolean isSamePlugin(IExportInfo eInfo)
		{
			return isSamePlugin(eInfo.getPluginName(), eInfo.getVersionMajor(), eInfo.getVersionMinor());
		}

		@Override
		public boolean isSamePlugin(String pluginName, int versionMajor, int versionMinor)
		{
			// An export with an empty plugin name matches any prefix. The major version must match
			// when given, and the export's minor version may not exceed the import's. For example
			// "bb.cascades 1.2" matches exports 1.0 to 1.2 but not 1.3 or 2.0.
			if ((pluginPrefix.equals(pluginName) || pluginName.isEmpty())
				&& (major == -1 || major == versionMajor)
				&& (minor == -1 || minor >= versionMinor))
			{
				return true;
			}
			else
			{
				return false;
			}
		}

		private PluginImportDesc(List<String> segments, int major, int minor)
		{
			// Joins segments with dots, e.g. ["bb", "cascades"] gives "bb.cascades".
			StringBuilder sb = new StringBuilder();
			for (String s : segments)
			{
				if (sb.length() != 0)
				{
					sb.append('.');
				}
				sb.append(s);
			}
			this.pluginPrefix = sb.toString();
			this.major = major;
			this.minor = minor;
		}

		private PluginImportDesc(List<String> segments, ASTQMLVersion version)
		{
			// A null version maps both numbers to -1.
			this(segments, version != null ? version.getMajor() : -1, version != null ? version.getMinor() : -1);
		}

		private final String pluginPrefix;
		private final int major;
		private final int minor;
	}

	private static String stripFileName(URI assetURI)
	{
		// Keeps everything up to and including the last slash: "/ui/main.qml" gives "/ui/", and a
		// path without a slash gives "/".
		final String strPath = assetURI.getPath();
		int i;
		if ((i = strPath.lastIndexOf('/')) != -1)
		{
			return strPath.substring(0, i + 1);
		}
		else
		{
			return "/";
		}
	}

	private static final IImportDesc UNKNOWN = new UnknownImportDesc();
	private static final IImportDesc CURRENT_DIRECTORY = new RelativePathImportDesc(Collections.<String>emptyList());
	/**
	 * Version 0.0 of "#qml" accepts exports named "#qml" or unnamed, with major 0 and minor 0.
	 */
	private static final IImportDesc BUILTIN_PLUGIN = new PluginImportDesc(Collections.singletonList("#qml"), 0, 0);

	/**
	 * Folder of the context file, appended to by relative imports; it is null when the public
	 * constructor cannot determine it.
	 */
	private final IPath folderPath;
	private final List<IImportDesc> importDescList;
	/**
	 * Set only in the constructors; it is null when there is no asset resolver, which disables
	 * relative imports and dynamic palette items.
	 */
	private UIAResolver assetResolver = null;
	private List<Selector> selectors = null;
}
