/*
 * Resolves the asset: and system: URIs used by QML imports to concrete files, choosing among
 * copies of a file kept in folders whose names UIA1Recognizers accepts as static selectors.
 * findSelectors reads the selectors implied by a file's or folder's place under the assets folder.
 * createStaticPattern turns the requested selectors into a regex, which WeightedAssetLocator and
 * FullPathLocator use to decide which leading selector folders to descend into, keeping the
 * heaviest Weight per result. AnyAssetLocator and findPossibleFilesForContextFile gather every
 * variant of a path and filter them against the selectors of the importing file.
 * stripSelectors(IProject, IAsset) goes the other way, turning a file back into a selector-free
 * asset: or system: URI.
 */
package com.brarovia.tad.tools.qml.core.internal.uia.uia1;

import com.qnx.tools.ide.core.QNXIdePlugin;
import com.brarovia.tad.tools.qml.core.internal.QMLLogger;
import com.brarovia.tad.tools.qml.core.internal.uia.CommonUtil;
import com.brarovia.tad.tools.qml.core.internal.uia.CommonUtil.FileWeight;
import com.brarovia.tad.tools.qml.core.internal.uia.Kind;
import com.brarovia.tad.tools.qml.core.internal.uia.UIAAssets.IAssetFolder;
import com.brarovia.tad.tools.qml.core.internal.uia.UIAAssets.ProjectAsset;
import com.brarovia.tad.tools.qml.core.internal.uia.UIAAssets.ProjectAssetFolder;
import com.brarovia.tad.tools.qml.core.internal.uia.Weight;
import com.brarovia.tad.tools.qml.core.internal.uia.uia1.UIA1Recognizers.OrientationRecognizer;
import com.brarovia.tad.tools.qml.core.uia.IAsset;
import com.brarovia.tad.tools.qml.core.uia.MissingUIAResourceException;
import com.brarovia.tad.tools.qml.core.uia.Selector;
import com.brarovia.tad.tools.qml.core.uia.UIAResolver.SchemeType;

import java.io.File;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;

/**
 * Static helpers only; the sole shared state is the constant scheme strings and SchemeType objects
 * declared near the end.
 */
class SelectorUtil {
	/** Parses path of the asset file and return individual selectors. Provide level up full path of the resource.
	 * 
	 * @param project
	 * @param resource
	 */
	static List<Selector> findSelectors(IProject project, IPath resource) {
		// Checks the real file system, so a path that is neither an existing directory nor an
		// existing file yields an empty list instead of the exceptions thrown below.
		if (resource.toFile().isDirectory()) {
			return findSelectorsForFolder(project, resource);
		}
		else if (resource.toFile().isFile()) {
			return findSelectorsForFile(project, resource);
		}
		return Collections.emptyList();
	}
	
	private static List<Selector> findSelectorsForFolder(IProject project, IPath folder) {
		if (folder.toFile().exists()) {
			if (Path.EMPTY.equals(folder)) {
				return Collections.emptyList();
			}
			else {
				boolean isProjectAsset = false;
				// Paths under the project are made project-relative and must then start with
				// "assets"; paths outside the project, such as system assets, are taken as they
				// are. In both cases segments[0] is the root and is not itself read as a selector.
				if (project != null && project.getLocation().isPrefixOf(folder)) {
					folder = folder.makeRelativeTo(project.getLocation());
					isProjectAsset = true;
				}
				
				String[] segments = folder.segments();
				if (segments.length > 0) {
					if (isProjectAsset == false || "assets".equals(segments[0])) {						
						List<Selector> selectors = new ArrayList<Selector>();
						// A folder of one segment is the assets root itself, so only ANY_STATIC
						// applies.
						if (segments.length == 1) { // only the base Selector.ANY_STATIC will be returned.
							selectors.add(Selector.ANY_STATIC);
						}
						else {
							// Example: assets/a/b with both names accepted by the recognizer gives
							// the selectors of "a" followed by those of "b". For assets/images/a
							// the loop breaks at "images" and returns an empty list, not
							// ANY_STATIC.
							for (int i=1; i < segments.length; i++) {
								Collection<? extends Selector> resolved = UIA1Recognizers.recognizeStaticSelectors(segments[i]);
								if (resolved != null) {									
									selectors.addAll(resolved);
								}
								else {
									break;
								}
							}
						}
						return selectors;
					}
				}
				// Project folders outside "assets", and a path reduced to zero segments, have no
				// selectors.
				return Collections.emptyList();
			}
		}
		else {
			throw new IllegalArgumentException(String.format("Supplied folder %s does not exists.", folder));
		}
	}
	
	/**
	 * Names starting with a dot are skipped by every listing and locator in this class.
	 */
	private static boolean isLogicalHidden(String name) {
		if (name != null && name.startsWith(".")) {
			return true;
		}
		return false;
	}
	
	private static List<Selector> findSelectorsForFile(IProject project, IPath file) {
		if (file.toFile().exists()) {
			// A file takes the selectors of its containing folder; the call goes back through
			// findSelectors, which takes the directory branch.
			List<Selector> selectors = findSelectors(project, file.removeLastSegments(1));
			return selectors;
		}
		else {
			throw new IllegalArgumentException(String.format("Supplied file %s does not exists.", file));
		} 		
	}
	
	static IAsset findBestMatch(IProject project, URI asset, Selector[] selectors) {
		if (asset != null) {
			if (ASSET_URI_SCHEME.equals(asset.getScheme())) {
				// Resolution starts at the assets folder, so the URI path is treated as absolute
				// from there.
				if (asset.isAbsolute()) {
					// A null pattern, when no specific static selector is requested, means the
					// locator only finds the file at its plain path and never enters selector
					// folders.
					Pattern staticPattern = createStaticPattern(selectors);
					WeightedAssetLocator locator = new WeightedAssetLocator(staticPattern, project);
					try {
						IFile file = locator.findBestMatch(new Path(asset.getPath()));
						return file != null ? new ProjectAsset(file) : null;
					} catch (CoreException e) {
						// A workspace error is printed and the method falls through to return
						// null.
						e.printStackTrace();
					}
				}
			}
			else if (SYSTEM_URI_SCHEME.equals(asset.getScheme())) {
				// System assets are not searched across selector folders; the path is appended to
				// the system asset root and wrapped even if no such file exists.
				IAssetFolder assetsFolder = getAssetsFolder(SYSTEM_SCHEME, project);
				IPath path = assetsFolder.getLocation();
				path = path.append(asset.getPath());
				return new SystemAsset(path.toFile(), project);
			}
		}
		return null;
	}
	
	static IContainer getAssetsFolder(IProject project) {
		IFolder folder = project.getFolder("assets");
		// Without an "assets" folder the project root itself serves as the assets root.
		return folder.exists() ? folder : project;
	}
	
	static IAssetFolder getAssetsFolder(SchemeType assetType, IProject project) {
		if(assetType == ASSET_SCHEME) {
			return new ProjectAssetFolder(getAssetsFolder(project));
		}
		else if(assetType == SYSTEM_SCHEME) {
			// The target path string and the folder constant are concatenated, so the target path
			// must not end with a separator for the result to be clean.
			return new SystemAssetFolder(new File(QNXIdePlugin.getQnxTarget(project) + DEFAULT_SYSTEM_ASSET_FOLDER), project);
		}
		else {
			// Reached when the scheme could not be determined and arrives here as null.
			throw new IllegalArgumentException("invalid asset type:" + assetType);
		}
	}
	
	static List<IAsset> listMatchingFiles(IProject project, URI importStatement, boolean includeFolder, Selector... selectors) throws MissingUIAResourceException  {
		SchemeType scheme = getScheme(importStatement, project);
		IAssetFolder assetsFolder = getAssetsFolder(scheme, project);
		
		if (assetsFolder.exists()) {
			IPath decodedPath = null;
			try {
				// Spaces are escaped before re-parsing so the URI constructor accepts the text;
				// getPath then returns the decoded path.
				URI uri = new URI(importStatement.toString().replaceAll(" ", "%20"));
				decodedPath = new Path(uri.getPath());
			} catch (URISyntaxException e) {
				QMLLogger.error("Exception while parsing \"" + importStatement.toString() + " \"", e);
			}

			Pattern staticPattern = createStaticPattern(selectors);
			// Project assets with at least one specific selector go through FullPathLocator, which
			// merges all selector variants of the folder. Everything else lists the one folder
			// directly.
			if (scheme != SYSTEM_SCHEME && staticPattern != null) {
				FullPathLocator locator = new FullPathLocator(staticPattern, project, includeFolder);
				return locator.listFiles(stripSelectors(new Path(importStatement.getPath())));
			}
			else {
				IAssetFolder folder = assetsFolder.getFolder(decodedPath);
				if (folder.exists() == false) {
					throw new MissingUIAResourceException(folder);
				}
				// The set drops duplicates; the returned list has no defined order.
				Set<IAsset> fileNames = new HashSet<IAsset>();
				
				IAsset[] members;
				try {
					members = folder.members(false);
				} catch (CoreException e) {
					throw new IllegalStateException("Cannot read members of " + folder.toString(), e);
				}
				
				for (IAsset resource : members) {
					if(resource != null && !isLogicalHidden(resource.getName())) {
						if (resource.isFile()) {
							fileNames.add(resource);
						}
						else if(includeFolder && UIA1Recognizers.recognizeStaticSelectors(resource.getName()) == null){
							fileNames.add(resource);
						}
					}
				}
				return new ArrayList<IAsset>(fileNames);
			}
		}
		else {
			throw new IllegalArgumentException("There is no assets folder in project.");
		}
	}
	
	/**
	 * Minimize the fullpath into asset path
	 * @param fullPath
	 */
	static IPath stripSelectors(IPath fullPath) {
		// Drops leading segments for as long as they are selector names; for example
		// a/images/x.png becomes images/x.png when "a" is recognized.
		while(UIA1Recognizers.recognizeStaticSelectors(fullPath.segment(0)) != null) {
			fullPath = fullPath.removeFirstSegments(1);
		}
		return fullPath;		
	}
	
	/**
	 * Joins the values of the requested STATIC selectors, ignoring ANY_STATIC, into an
	 * alternation. With values a and b the result is ^(a|b)(-(a|b))*$, which matches a folder
	 * named a, b-a or a-a-b but not c or a-c. The values are inserted as regex text without
	 * quoting.
	 */
	private static Pattern createStaticPattern(Selector[] selectors) {
		boolean firstHit = true;
		StringBuilder base = new StringBuilder("(");
		for (Selector selector : selectors) {
			if (selector.getKind() == Kind.STATIC && Selector.ANY_STATIC.equals(selector) == false) {
				if (firstHit) {
					base.append(selector.getValue());
					firstHit = false;
				}
				else {
					base.append('|').append(selector.getValue());
				}
			}
		}
		base.append(")");
		
		// "()" means no selector contributed, so callers receive null and must handle it.
		if ("()".equals(base.toString())) {
			return null;
		}
		
		StringBuilder pattern = new StringBuilder("^");
		pattern.append(base).append("(-").append(base).append(")*$");
		return Pattern.compile(pattern.toString());
	}
	
	
	/**
	 * For asset: URIs this collects every file with the requested path under the assets root or
	 * under any selector folder. A CoreException is printed and yields the empty list at the end.
	 */
	static List<IAsset> findAllPossibleFiles(IProject project, URI asset) {
		if (ASSET_URI_SCHEME.equals(asset.getScheme())) {
			AnyAssetLocator locator = new AnyAssetLocator(project);
			try {
				List<IFile> files = locator.findAllFiles(new Path(asset.getPath()));
				List<IAsset> assets = new ArrayList<IAsset>(files.size());
				for (IFile file : files) {
					assets.add(new ProjectAsset(file));
				}
				return assets;
			} catch (CoreException e) {
				e.printStackTrace();
			}
		}
		else if (SYSTEM_URI_SCHEME.equals(asset.getScheme())) {
			IAssetFolder assetsFolder = getAssetsFolder(SYSTEM_SCHEME, project);
			IPath path = assetsFolder.getLocation();
			path = path.append(asset.getPath());
			// A system asset has at most one candidate, added only if the file exists.
			List<IAsset> assets = new ArrayList<IAsset>(1);
			File file = path.toFile();
			if (file.exists()) {
				assets.add(new SystemAsset(file, project));
			}
			return assets;
		}
		return Collections.emptyList();
	}
	
	/**
	 * Lists the variants of an asset that suit the file doing the import, one per distinct
	 * selector set, sorted by full path.
	 */
	static List<IAsset> findPossibleFilesForContextFile(IProject project, IAsset contextFile, URI asset) {
		List<Selector> selectors = findSelectors(project, contextFile.getLocation());
		List<? extends IAsset> files = findAllPossibleFiles(project, asset);
		
		Map<String, FileWeight> selectorsFileWeightMap = new HashMap<String, FileWeight>();		
		for (IAsset file : files) {
			boolean isPossible = false;

			List<Selector> fileSelectors = findSelectors(project, file.getLocation());
			// Identity comparison: only a context with exactly the ANY_STATIC instance accepts
			// every variant, exclusive ones included.
			if (selectors.size() == 1 && selectors.get(0) == Selector.ANY_STATIC) {
				isPossible = true;
			}
			else {
				Set<Selector> interSelectorsClasses = CommonUtil.intersectSelectorsClasses(selectors, fileSelectors);
				Set<Selector> diffSelectorsClasses = CommonUtil.diffSelectorsClasses(selectors, fileSelectors);
				Set<Selector> diffFileSelectorsClasses = CommonUtil.diffSelectorsClasses(fileSelectors, selectors);
				
				Weight fileSelectorsWeight = Weight.computeWeight(fileSelectors);
				
				//if file is exclusive don't consider it.
				if (fileSelectorsWeight.isExclusive()) {
					// Exclusive variants are dropped only when the context has specific selectors.
					continue;
				}
				
				Weight diffContext = Weight.computeWeight(diffSelectorsClasses);
				Weight diffFile = Weight.computeWeight(diffFileSelectorsClasses);
				// A variant fits when it shares a selector of every class the context uses, or
				// when its own unmatched selectors outweigh the context's unmatched ones.
				if (interSelectorsClasses.size() == selectors.size() || diffFile.compareTo(diffContext) > 0) {
					isPossible = true;
				}
			}
			
			if (isPossible) {
				FileWeight fw = new CommonUtil.FileWeight(file, Weight.computeWeight(fileSelectors.toArray(new Selector[fileSelectors.size()])));
				String key = CommonUtil.getSelectorsKey(fileSelectors);
				// Variants with the same selector key collapse to the one with the larger
				// FileWeight; on a tie the first one seen stays.
				if (selectorsFileWeightMap.containsKey(key)) {
					if (selectorsFileWeightMap.get(key).compareTo(fw) < 0) {
						selectorsFileWeightMap.put(key, fw);	
					}
				}
				else {
					selectorsFileWeightMap.put(key, fw);	
				}
			}
		}
		
		ArrayList<Entry<String, FileWeight>> selectorsFileList = new ArrayList<Entry<String,FileWeight>>(selectorsFileWeightMap.entrySet());
		// Sorting by full path gives a stable order despite the HashMap iteration order.
		Collections.sort(selectorsFileList, new Comparator<Entry<String, FileWeight>>() {
			
			@Override
			public int compare(Entry<String, FileWeight> o1, Entry<String, FileWeight> o2) {				
				return o1.getValue().getFile().getFullPath().toString().compareTo(o2.getValue().getFile().getFullPath().toString());
			}
			
		});
		
		ArrayList<IAsset> resultList = new ArrayList<IAsset>(selectorsFileList.size());
		for (Entry<String, FileWeight> e : selectorsFileList) {
			resultList.add(e.getValue().getFile());
		}
		
		return resultList;		
	}
	
	
	/**
	 * Finds the single best file for an asset path, weighting each match by the selectors of the
	 * folders it was found through.
	 */
	private static class WeightedAssetLocator {
		private final Pattern staticPattern;
		private final IProject project;
		
		WeightedAssetLocator(Pattern staticPattern, IProject project) {
			this.staticPattern = staticPattern;
			this.project = project;
		}
		
		IFile findBestMatch(IPath assetPath) throws CoreException {
			if (assetPath == null) {
				throw new IllegalArgumentException("Cannot look for null asset path.");
			}
			if (assetPath.isAbsolute() == false) {
				throw new IllegalArgumentException("Only absolute paths are supported.");
			}
			
			IContainer assetsFolder = SelectorUtil.getAssetsFolder(project);
			if (assetsFolder.exists()) {
				// Keyed by Weight, so a later match whose Weight equals an earlier key replaces
				// it.
				Map<Weight, IFile> weightedMatches = new HashMap<Weight, IFile>();
				checkMembers(assetPath, 0, assetsFolder, weightedMatches);
				
				Map.Entry<Weight, IFile> success = null;
				for (Map.Entry<Weight, IFile> entry : weightedMatches.entrySet()) {
					if (success == null) {
						success = entry;
					}
					else {
						// With <= a tie goes to the entry visited later, which depends on HashMap
						// iteration order.
						if (success.getKey().compareTo(entry.getKey()) <= 0) {
							success = entry;
						}
					}
				}
				return success != null ? success.getValue() : null;
			}
			return null;
		}
		
		/**
		 * pathIndex is the asset path segment still to be matched; selectors holds those collected
		 * from the selector folders already entered.
		 */
		private void checkMembers(IPath assetPath, int pathIndex, IContainer folder, Map<Weight, IFile> weightedMatches, Selector... selectors) throws CoreException {
			for (IResource resource : folder.members(false)) {
				String name = resource.getName();
				if (SelectorUtil.isLogicalHidden(name) == false) {
					if (resource.getType() == IResource.FILE) {
						// A file matches only when every folder segment has been consumed and its
						// name equals the last segment.
						if (pathIndex == assetPath.segmentCount() - 1 && assetPath.segment(pathIndex).equals(name)) {						
							Weight weight = Weight.computeWeight(selectors); 
							weightedMatches.put(weight, (IFile) resource);						
						}
					}
					else if (resource.getType() == IResource.FOLDER) {
						// Selector folders are entered only before any plain segment is matched,
						// and matching restarts at the first segment inside. Example: for
						// /images/x.png both assets/images/x.png, with no selectors, and
						// assets/a/images/x.png, with the selectors of "a", are candidates when
						// "a" matches the pattern.
						if (staticPattern != null && staticPattern.matcher(name).matches() && pathIndex == 0) {
							Collection<Selector> collection = new ArrayList<Selector>(Arrays.asList(selectors));
							collection.addAll(UIA1Recognizers.recognizeStaticSelectors(name));
							checkMembers(assetPath, 0, (IFolder) resource, weightedMatches, collection.toArray(new Selector[collection.size()]));
						}
						else {
							String fragment = assetPath.segment(pathIndex);
							if (name.equals(fragment)) {
								checkMembers(assetPath, pathIndex + 1, (IFolder) resource, weightedMatches, selectors);
							}
						}
					}
				}
			}
		}
	}

	/**
	 * Collects every copy of an asset path across selector folders without weighting them.
	 */
	private static class AnyAssetLocator {
		private final IProject project;

		AnyAssetLocator(IProject project) {
			this.project = project;
		}

		List<IFile> findAllFiles(IPath assetPath) throws CoreException {
			if (assetPath == null) {
				throw new IllegalArgumentException("Cannot look for null asset path.");
			}
			if (assetPath.isAbsolute() == false) {
				throw new IllegalArgumentException("Only absolute paths are supported.");
			}

			IContainer assetsFolder = SelectorUtil.getAssetsFolder(project);
			if (assetsFolder.exists()) {
				List<IFile> result = new ArrayList<IFile>();
				checkMembers(assetPath, 0, assetsFolder, result);
				return result;
			}
			// Unlike the weighted locator, a missing assets root is an error here rather than a
			// null result.
			throw new IllegalStateException("Project does not contains valid asset folder.");
		}

		private void checkMembers(IPath assetPath, int pathIndex, IContainer folder, List<IFile> files)
				throws CoreException {
			// Phantom and team-private members are included here, while the other locators call
			// members(false).
			for (IResource resource : folder.members(IContainer.INCLUDE_PHANTOMS
					| IContainer.INCLUDE_TEAM_PRIVATE_MEMBERS)) {
				String name = resource.getName();
				if (SelectorUtil.isLogicalHidden(name) == false) {
					if (resource.getType() == IResource.FILE) {
						if (pathIndex == assetPath.segmentCount() - 1 && assetPath.segment(pathIndex).equals(name)) {
							files.add((IFile) resource);
						}
					} else if (resource.getType() == IResource.FOLDER) {
						// Any recognized selector folder is entered at any depth and matching
						// restarts from the first segment, so selector folders nested below plain
						// folders are searched too.
						if (UIA1Recognizers.recognizeStaticSelectors(name) != null) {
							checkMembers(assetPath, 0, (IFolder) resource, files);
						} else {
							String fragment = assetPath.segment(pathIndex);
							if (name.equals(fragment)) {
								checkMembers(assetPath, pathIndex + 1, (IFolder) resource, files);
							}
						}
					}
				}
			}
		}
	}
	
		
	/**
	 * Lists the contents of the folder named by the asset path, merged across the selector folders
	 * matching the pattern, one entry per stripped name.
	 */
	static class FullPathLocator {
		private final Pattern staticPattern;
		private final IProject project;
		/**
		 * Set when subfolders should be listed alongside files.
		 */
		private boolean includeFolder;
		
		/**
		 * Pairs a listed asset with the Weight of the selector folders it was reached through.
		 */
		static class Record {
			IAsset file;
			Weight score;
			
			static Record record(IAsset file, Weight score) {
				Record r = new Record();
				r.file = file;
				r.score = score;
				return r;
			}
		}
		
		FullPathLocator(Pattern staticPattern, IProject project, boolean includeFolder) {
			this.staticPattern = staticPattern;
			this.project = project;
			this.includeFolder = includeFolder;
		}
		
		List<IAsset> listFiles(IPath assetPath) throws MissingUIAResourceException {
			if (assetPath == null) {
				throw new IllegalArgumentException("Cannot look for null asset path.");
			}

			IAssetFolder assetsFolder = SelectorUtil.getAssetsFolder(SelectorUtil.ASSET_SCHEME, project);
			if (assetsFolder.exists()) {
				Map<String, Record> result = new HashMap<String, Record>();
				// Starts from an empty Weight; each selector folder entered adds its selectors.
				checkMembers(assetPath, 0, assetsFolder, result, new Weight());
				return processResult(result);
			}
			// A missing assets root gives null, not an empty list.
			return null;
		}
		
		/**
		 * HashMap order, so the resulting list has no defined order.
		 */
		private List<IAsset> processResult(Map<String, Record> result) {
			List<IAsset> files = new ArrayList<IAsset>();
			for (Record record : result.values()) {
				files.add(record.file);
			}
			return files;
		}
		
		private void checkMembers(IPath assetPath, int pathIndex, IAssetFolder folder, Map<String, Record> result, Weight parentWeight) throws MissingUIAResourceException {
			// Only the root can be missing, since recursion follows existing members.
			if (folder.exists() == false) {
				throw new MissingUIAResourceException(folder);
			}
			
			IAsset[] members;
			try {
				members = folder.members(false);
			} catch (CoreException e) {
				throw new IllegalStateException(e);
			}
			
			for (IAsset resource : members) {
				// Each member works on a copy of the parent weight, so selectors added for one
				// sibling folder do not leak into the next.
				Weight weight = new Weight(parentWeight);
				String name = resource.getName();
				if (SelectorUtil.isLogicalHidden(name) == false) {
					if (resource.isFile()) {
						// pathIndex equal to the segment count means this folder is the target
						// directory, so its files are results.
						if (pathIndex == assetPath.segmentCount()) {
							IAsset file = resource;
							// The key is the name relative to the current folder, so same-named
							// files from different selector variants collide; the later one wins
							// when its weight is at least as high.
							IPath iPath = stripSelectors(file.getLocation().makeRelativeTo(folder.getLocation()));
							String key = iPath.toString();
								
							if (result.containsKey(key)) {
								Record record = result.get(key); 
								if (record.score.compareTo(weight) <= 0) {
									result.put(key, Record.record(file, weight));	
								}
							}
							else {
								result.put(key, Record.record(file, weight));
							}
						}
					}
					else {
						// Callers construct this locator only with a non-null pattern, so the
						// matcher call is never on null.
						if (staticPattern.matcher(name).matches() && pathIndex == 0) {
							Collection<? extends Selector> selectors = UIA1Recognizers.recognizeStaticSelectors(name);
							for(Selector selector: selectors) {
								weight.addSelector(selector);
							}
							checkMembers(assetPath, 0, (IAssetFolder) resource, result, weight);
						}
						else {
							String fragment = assetPath.segment(pathIndex);
							if (name.equals(fragment)) {
								checkMembers(assetPath, pathIndex + 1, (IAssetFolder) resource, result, weight);
							} else if (includeFolder && pathIndex == assetPath.segmentCount() && UIA1Recognizers.recognizeStaticSelectors(name) == null) {
								IPath iPath = stripSelectors(resource.getLocation().makeRelativeTo(folder.getLocation()));
								String key = iPath.toString();
								
								if (result.containsKey(key)) {
									Record record = result.get(key); 
									if (record.score.compareTo(weight) <= 0) {
										result.put(key, Record.record(resource, weight));	
									}
								}
								else {
									result.put(key, Record.record(resource, weight));
								}
							}
						}
					}
				}
			}
		}
	}
	static final String SYSTEM_URI_SCHEME = "system";
	static final String ASSET_URI_SCHEME = "asset";
	static final SchemeType ASSET_SCHEME = new SchemeType() {

		@Override
		public String getScheme() {
			return ASSET_URI_SCHEME;
		}

		@Override
		public String getText() {
			return "&Project Assets  ";
		}

		@Override
		public String getTooltipText() {
			return "Project image assets";
		}
	};

	/**
	 * Appended to the QNX target path to form the root of system assets.
	 */
	static final String DEFAULT_SYSTEM_ASSET_FOLDER = "/usr/share/assets";

	static final SchemeType SYSTEM_SCHEME = new SchemeType() {

		@Override
		public String getScheme() {
			return SYSTEM_URI_SCHEME;
		}

		@Override
		public String getText() {
			return "&System Wide Assets  ";
		}

		@Override
		public String getTooltipText() {
			return "Shared system wide assets";
		}
	};
	
	
	/**
	 * Returns ASSET_SCHEME for locations under the project's assets folder, SYSTEM_SCHEME when the
	 * parent directory lies under the QNX target path, and null otherwise.
	 */
	static SchemeType getScheme(IPath path, IProject project) {
		IFolder assetFolder = project.getFolder("assets");
		if (assetFolder.getLocation().isPrefixOf(path)) {
			return ASSET_SCHEME;
		}
		IPath qnxpath = QNXIdePlugin.getQnxTargetPath(project);
		if (qnxpath != null && !qnxpath.isEmpty() && qnxpath.isPrefixOf(path.removeLastSegments(1))) {
			return SYSTEM_SCHEME;
		}
		return null;
	}
	
	/**
	 * An explicit asset: or system: scheme wins; any other URI is classified by its path.
	 */
	private static SchemeType getScheme(URI path, IProject project) {
		String scheme = path.getScheme();
		if(ASSET_SCHEME.getScheme().equals(scheme)) {
			return ASSET_SCHEME;
		}
		else if(SYSTEM_SCHEME.getScheme().equals(scheme)) {
			return SYSTEM_SCHEME;
		}
		else {
			return getScheme(new Path(path.getPath()), project);
		}
	}
	
	
	/**
	 * Turns a file into the URI that refers to it without selector folders or an orientation part,
	 * or returns null when the file is neither a project nor a system asset.
	 */
	static URI stripSelectors(IProject project, IAsset filename) throws URISyntaxException {
		IProject assetProject = filename.getProject();
		// An asset with no project, as for system assets, passes this check.
		if (assetProject != null && !project.equals(assetProject)) {
			throw new IllegalArgumentException("Cannot convert to asset file from different project.");
		}
		IPath fullPath = filename.getFullPath();

		SchemeType scheme = getScheme(filename.getLocation(), project); 
		if (scheme == null) {
			return null;
		}
		IAssetFolder folder = getAssetsFolder(scheme, project);
		IPath assetsPath = folder.getFullPath();
		
		if (assetsPath.isPrefixOf(fullPath)) {
			IPath path = fullPath.makeRelativeTo(assetsPath);
			int length = path.segmentCount(); 
			//skip the leading static selector folders
			int i;
			// Stops before the last segment so the file name is never stripped. Example:
			// a/images/x.png gives images/x.png, and a/x.png gives x.png, when "a" is recognized.
			for (i=0;i < length - 1; i++) {
				String segment = path.segment(i);
				if (UIA1Recognizers.recognizeStaticSelectors(segment) == null) {
					break;
				}
			}
			
			path = path.removeFirstSegments(i);
			String file = path.lastSegment();
			path = path.removeLastSegments(1).removeTrailingSeparator();
			file = stripDynamicSelectors(file);
			path = path.append(file);
			// A system asset has a null project, so it gets the system: scheme.
			if(project.equals(assetProject)) {
				return new URI(ASSET_URI_SCHEME, "", path.makeAbsolute().toString(), null);
			}
			else {
				return new URI(SYSTEM_URI_SCHEME, "", path.makeAbsolute().toString(), null);
			}
		}
		else {
			throw new IllegalArgumentException("File is not an asset. Cannot convert into asset URI.");
		}
	}
	
	/**
	 * When the orientation pattern matches the whole name, removes group 1 together with the
	 * single character before it; any other name is returned unchanged.
	 */
	private static String stripDynamicSelectors(String file) {
		Matcher matcher = OrientationRecognizer.pattern.matcher(file);
		if (!matcher.matches()) {
			return file;
		}
		return file.substring(0, matcher.start(1) - 1) + file.substring(matcher.end(1), file.length());
	}

}
