/*
 * Resolves asset paths inside an Eclipse project in which folders whose names UIA2Recognizers
 * accepts as static selectors may sit anywhere in a path and are ignored when matching the logical
 * path. Callers can do several things with it: strip selector segments to form a project URI,
 * collect every file with a given logical path, pick the best-weighted match for a selector set,
 * filter matches against a context file's selectors, or list the contents of a folder. Each
 * locator class walks the tree with a recursive checkMembers. That walk advances a path index only
 * when a folder's name equals the next logical segment, and it enters selector folders without
 * advancing the index. Weights built from the selectors gathered along the way decide between
 * candidates.
 */
package com.brarovia.tad.tools.qml.core.internal.uia.uia2;

import com.brarovia.tad.tools.qml.core.internal.QMLLogger;
import com.brarovia.tad.tools.qml.core.internal.uia.CommonUtil;
import com.brarovia.tad.tools.qml.core.internal.uia.CommonUtil.FileWeight;
import com.brarovia.tad.tools.qml.core.internal.uia.Kind;
import com.brarovia.tad.tools.qml.core.internal.uia.UIAAssets.IAssetFolder;
import com.brarovia.tad.tools.qml.core.internal.uia.UIAAssets.ProjectAsset;
import com.brarovia.tad.tools.qml.core.internal.uia.UIAAssets.ProjectAssetFolder;
import com.brarovia.tad.tools.qml.core.internal.uia.Weight;
import com.brarovia.tad.tools.qml.core.uia.IAsset;
import com.brarovia.tad.tools.qml.core.uia.MissingUIAResourceException;
import com.brarovia.tad.tools.qml.core.uia.Selector;
import com.brarovia.tad.tools.qml.core.uia.UIAResolver.SchemeType;

import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;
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
 * Stateless helper holding only static methods and nested locator classes, and shared within this
 * package.
 */
@SuppressWarnings("restriction")
class SelectorUtil
{
  /**
   * Scheme name used both by the URIs built in stripSelectors and by PROJECT_SCHEME, so the two
   * always agree.
   */
  private static final String     PROJECT_URI_SCHEMA = "project";

  /**
   * Create asset based URI with static selector folders removed.
   * @param filename
   * @param project
   * @return project URI of the asset
   * @throws URISyntaxException
   */
  static URI stripSelectors(final IAsset filename, final IProject project) throws URISyntaxException {
    // Example: project /p and asset /p/+ios/img/a.png give the relative path +ios/img/a.png, and
    // since +ios is a selector the result is a project-scheme URI with path /img/a.png.
    final IPath fullPath = filename.getFullPath();
    final IPath folder = project.getFullPath();

    // Only assets under the project's full path can be converted, and anything else throws
    // IllegalArgumentException.
    if (folder.isPrefixOf(fullPath)) {
      final IPath path = fullPath.makeRelativeTo(folder);
      IPath newPath = Path.EMPTY;
      final int length = path.segmentCount();
      // The loop stops before the last segment, so the file name is kept even when it would itself
      // be recognized as a selector.
      for (int i = 0; i < length - 1; i++) {
        final String segment = path.segment(i);
        final Selector staticSelector = UIA2Recognizers.recognizeStaticSelectors(segment);
        // if recognized static selector, then don't add into path
        if (staticSelector == null) {
          newPath = newPath.append(segment);
        }
      }

      final String file = path.lastSegment();
      newPath = newPath.append(file);

      // makeAbsolute gives the path a leading slash, which java.net.URI requires when an authority
      // component is supplied.
      return new URI(PROJECT_URI_SCHEMA, "", newPath.makeAbsolute().toString(), null); //$NON-NLS-1$
    } else {
      throw new IllegalArgumentException("File is not an asset. Cannot convert into project URI."); //$NON-NLS-1$
    }
  }

  /**
   * Finds all files in project's assets folder that match provided path then
   * returns them.
   *
   * @param project
   * @param asset
   * @return List of files that match.
   */
  static List<IAsset> findAllPossibleFiles(final IProject project, final URI asset) {
    // Delegates the walk to AnyAssetLocator and wraps each found IFile in a ProjectAsset, and a
    // CoreException during the walk yields an empty list after printing the trace.
    final AnyAssetLocator locator = new AnyAssetLocator();
    try {
      final List<IFile> files = locator.findAllFiles(new Path(asset.getPath()), project);
      final List<IAsset> assets = new ArrayList<IAsset>(files.size());
      for (final IFile file : files) {
        final ProjectAsset passet = new ProjectAsset(file);
        assets.add(passet);
      }
      return assets;
    } catch (final CoreException e) {
      e.printStackTrace();
    }
    return Collections.emptyList();
  }

  /**
   * Match asset to its most suitable version.
   *
   * @param project - project where asset should be located
   * @param asset - path that should match to asset
   * @param selectors - array of selectors that should be used to choose of
   *            possible matching files
   * @return best matching asset or null if none was found
   */
  static IAsset findBestMatch(final IProject project, final URI asset, final Selector[] selectors) {
    // A null URI is rejected, while a URI without a path component falls through and returns null.
    if (asset != null) {
      // The pattern is null when no usable static selector was passed, and WeightedAssetLocator
      // then treats selector folders like ordinary folders that must match a path segment by name.
      final Pattern staticPattern = createStaticPattern(selectors);
      final WeightedAssetLocator locator = new WeightedAssetLocator(staticPattern, project);
      final String path = asset.getPath();
      if (path != null) {
        try {
          final IFile file = locator.findBestMatch(new Path(path));
          return file != null ? new ProjectAsset(file) : null;
        } catch (final CoreException e) {
          e.printStackTrace();
        }
      }
    } else {
      throw new IllegalArgumentException("Provided asset uri '" + asset + "' is not valid."); //$NON-NLS-1$ //$NON-NLS-2$
    }
    return null;
  }

  /*
   * Create regexp pattern that will description file path fragment with
   * theirs static selectors. Pattern is that each fragment that contains
   * static selectors can be in given order, but one can skip any of them.
   */
  private static Pattern createStaticPattern(final Selector... selectors) {
    // Builds an alternation of the static selector values, each prefixed with a backslash so its
    // first character is taken literally. For values A and B the result is ^(\A|\B)(-(\A|\B))*$,
    // which matches a folder name made of one or more of them joined by '-'.
    boolean firstHit = true;
    final StringBuilder base = new StringBuilder("("); //$NON-NLS-1$
    for (final Selector selector : selectors) {
      // Non-static selectors and the ANY_STATIC wildcard add nothing, so a selector array holding
      // only those produces no pattern.
      if (selector.getKind() == Kind.STATIC && !Selector.ANY_STATIC.equals(selector)) {
        final String value = "\\" + selector.getValue(); //$NON-NLS-1$
        if (firstHit) {
          base.append(value);
          firstHit = false;
        } else {
          base.append('|').append(value);
        }
      }
    }
    base.append(")"); //$NON-NLS-1$

    // Nothing was appended between the parentheses, and callers read the returned null as "no
    // selector filtering".
    if ("()".equals(base.toString())) { //$NON-NLS-1$
      return null;
    }

    final StringBuilder pattern = new StringBuilder("^"); //$NON-NLS-1$
    pattern.append(base).append("(-").append(base).append(")*$"); //$NON-NLS-1$ //$NON-NLS-2$

    return Pattern.compile(pattern.toString());
  }

  /**
   * A name is treated as hidden purely by its leading '.', and a null name is not hidden.
   */
  private static boolean isLogicalHidden(final String name) {
    if (name != null && name.startsWith(".")) { //$NON-NLS-1$
      return true;
    }
    return false;
  }

  /**
   * Collects the first contiguous run of selector segments in the folder's full path, reading from
   * the root. For /proj/img/+ios/+en_US/sub it returns [+ios, +en_US], stopping at sub. For
   * /proj/+ios/img/+mac it returns only [+ios].
   */
  private static List<Selector> findSelectorsForFolder(final IContainer folder) {
    if (folder.exists()) {
      // Matches file based on predicate of enforcing valid static selectors.
      // Assumed format of path == [project_absolute_path]/[anything_but_static_selectors]/[static_selector]/filename
      final IPath path = folder.getFullPath();
      // The workspace root has an empty path and returns an empty list here, not the ANY_STATIC
      // fallback.
      if (Path.EMPTY.equals(path)) {
        return Collections.emptyList();
      }
      final String[] segments = path.segments();
      // // we enforce strict predicate of [anything_but_static_selectors]/[static_selector_expr]
      boolean started = false;
      final List<Selector> selectors = new LinkedList<Selector>();
      for (int i = 0; i < segments.length; i++) {
        final Selector resolved = UIA2Recognizers.recognizeStaticSelectors(segments[i]);
        if (started && resolved == null) {
          break;
        }
        // Reset on every segment, so leading non-selector segments are skipped until a run begins,
        // and the first non-selector after that ends the scan.
        started = resolved != null;
        if (resolved != null) {
          selectors.add(resolved);
        }
      }
      // fall back to add Selector.ANY_STATIC selector
      if (selectors.size() == 0) {
        selectors.add(Selector.ANY_STATIC);
      }
      return selectors;
    } else {
      throw new IllegalArgumentException(String.format("Supplied folder %s does not exists.", folder)); //$NON-NLS-1$
    }
  }

  /**
   * A file's selectors are those of its parent folder, and a missing file throws instead of
   * returning an empty list.
   */
  private static List<Selector> findSelectorsForFile(final IFile file) {
    if (!file.exists()) {
      throw new IllegalArgumentException(String.format("Supplied file %s does not exists.", file)); //$NON-NLS-1$
    }

    final IContainer parent = file.getParent();
    final List<Selector> selectors = findSelectors(parent);
    return selectors;
  }

  /**
   * Dispatches on resource type, and any other resource, including null, has no selectors.
   */
  static List<Selector> findSelectors(final IResource resource) {
    if (resource instanceof IFile) {
      return findSelectorsForFile((IFile) resource);
    }
    else if (resource instanceof IContainer) {
      return findSelectorsForFolder((IContainer) resource);
    }
    else {
      return Collections.emptyList();
    }
  }

  /**
   * Returns the project files sharing the asset path's logical location whose selectors are
   * compatible with those of the context file's folder. Where several candidates carry the same
   * selector key, only the highest-weighted one is kept, and the result is ordered by full path.
   */
  static List<IAsset> findPossibleFilesForContextFile(final IFile contextFile, final URI assetPath) {
    final List<Selector> contextFileSelectors = findSelectors(contextFile);

    // Candidates come from the unfiltered search, so the selector comparison below is the only
    // filtering applied.
    final List<IAsset> possibleFiles = findAllPossibleFiles(contextFile.getProject(), assetPath);
    Map<String, FileWeight> selectorsFileWeightMap = new HashMap<String, FileWeight>();

    for (IAsset possibleFile : possibleFiles) {
      boolean matchFound = false;
      // Each candidate's selectors come from its own parent folder, using the same first-run rule
      // as the context file.
      List<Selector> possibleFileSelectors = findSelectors((IResource) possibleFile.getResource());

      // A context file without static selectors accepts every possible file.
      // Otherwise a possible file matches when its selectors cover all the context file selectors,
      // or when the weight of diff(possible, context) exceeds the weight of diff(context, possible).
      // Possible files whose own selectors are exclusive are skipped.

      if (contextFileSelectors.size() == 1 && contextFileSelectors.get(0) == Selector.ANY_STATIC) {
        matchFound = true;
      }
      else {
        Set<Selector> intersectSelectors = CommonUtil.intersectSelectorsClasses(contextFileSelectors, possibleFileSelectors);
        Set<Selector> diff1SelectorsClasses = CommonUtil.diffSelectorsClasses(contextFileSelectors, possibleFileSelectors);
        Set<Selector> diff2SelectorsClasses = CommonUtil.diffSelectorsClasses(possibleFileSelectors, contextFileSelectors);

        // Despite its name, this weight covers all of the candidate's selectors, not the
        // difference, and an exclusive result drops the candidate before any comparison.
        Weight diff2Weight = Weight.computeWeight(possibleFileSelectors);
        if (diff2Weight.isExclusive()) {
          // if the possible file's selectors conflict, possible file is without a doubt a not match
          continue;
        }

        Weight diff1Weight = Weight.computeWeight(diff1SelectorsClasses);
        Weight diff2Weight2 = Weight.computeWeight(diff2SelectorsClasses);

        // the intersection Selector set of context file selectors and possible file selectors should contain
        // all the context file selectors
        if ((intersectSelectors.size() == contextFileSelectors.size()) || (diff2Weight2.compareTo(diff1Weight) > 0)) {

          matchFound = true;
        }
      }

      if (matchFound == true) {
        // The stored weight is computed from all of the candidate's selectors, and it is what the
        // key-collision check below compares.
        FileWeight possibleFileInfo = new FileWeight(possibleFile, Weight.computeWeight(possibleFileSelectors
            .toArray(new Selector[possibleFileSelectors.size()])));
        String possibleFileSelectorsKey = CommonUtil.getSelectorsKey(possibleFileSelectors);

        // In the same directory, it is possible to have 2 files of the same name & the same selectors
        // e.g.
        // original/+w240.h240/image.gif
        // original/+h240.w240/+portrait/image.gif
        // original/+w240.h240/+portrait/image.gif
        // should we warn the user of this problem?

        if (selectorsFileWeightMap.containsKey(possibleFileSelectorsKey) == true) {
          // if there is a previously recorded file that contains the same Selectors
          // check if weight was smaller than the new one
          if (selectorsFileWeightMap.get(possibleFileSelectorsKey).compareTo(possibleFileInfo) < 0) {
            // record the new FileWeight of the same Selectors
            selectorsFileWeightMap.put(possibleFileSelectorsKey, possibleFileInfo);
          }
        }
        else {
          selectorsFileWeightMap.put(possibleFileSelectorsKey, possibleFileInfo);
        }
      }
    }

    // put file weight entryset into List then sort based on file full path
    // in ascending order
    ArrayList<Map.Entry<String, FileWeight>> selectorsFileList = new ArrayList<Map.Entry<String, FileWeight>>(selectorsFileWeightMap.entrySet());
    // The HashMap has no defined order, so sorting by full path string makes the returned order
    // repeatable.
    Collections.sort(selectorsFileList, new Comparator<Map.Entry<String, FileWeight>>() {
      public int compare(Map.Entry<String, FileWeight> o1, Map.Entry<String, FileWeight> o2) {
        return ((String) (o1.getValue().getFile().getFullPath().toString())).compareTo(((String) (o2.getValue().getFile()
            .getFullPath().toString())));
      }
    });

    ArrayList<IAsset> resultList = new ArrayList<IAsset>(selectorsFileList.size());
    for (Map.Entry<String, FileWeight> e : selectorsFileList) {
      resultList.add(e.getValue().getFile());
    }

    return resultList;
  }

  /**
   * Finds every file in the project whose path, with selector folders removed, equals the given
   * absolute path.
   */
  private static class AnyAssetLocator
  {
    List<IFile> findAllFiles(final IPath assetPath, final IProject project) throws CoreException {
      if (assetPath == null) {
        throw new IllegalArgumentException("Cannot look for null asset path."); //$NON-NLS-1$
      }
      if (!assetPath.isAbsolute()) {
        throw new IllegalArgumentException("Only absolute paths are supported."); //$NON-NLS-1$
      }

      // The project itself is the search root, so logical paths are project-relative.
      final IContainer assetsFolder = project;
      if (assetsFolder.exists()) {
        final List<IFile> result = new LinkedList<IFile>();
        checkMembers(assetPath, 0, assetsFolder, result);
        return result;
      } else {
        throw new IllegalStateException("Project does not contains valid asset folder."); //$NON-NLS-1$
      }
    }

    private void checkMembers(final IPath assetPath, final int pathIndex, final IContainer folder, final List<IFile> files)
        throws CoreException {
      // Phantom and team-private members are listed as well, though dot-prefixed names are still
      // skipped below.
      for (final IResource resource : folder.members(IContainer.INCLUDE_PHANTOMS | IContainer.INCLUDE_TEAM_PRIVATE_MEMBERS)) {
        final String name = resource.getName();
        if (isLogicalHidden(name)) {
          // skip logical hidden - which actually means start with '.'
          continue;
        }

        if (resource.getType() == IResource.FILE) {
          // A file matches only once every folder segment has been consumed and its name equals
          // the final segment.
          if (pathIndex == assetPath.segmentCount() - 1 && assetPath.segment(pathIndex).equals(name)) {
            files.add((IFile) resource);
          }
        } else if (resource.getType() == IResource.FOLDER) {
          // Selector folders are entered without consuming a segment, so /+ios/img/a.png and
          // /img/+mac/a.png both match /img/a.png. A folder whose name is a selector is never
          // compared by name.
          if (UIA2Recognizers.recognizeStaticSelectors(name) != null) {
            checkMembers(assetPath, pathIndex, (IFolder) resource, files);
            continue;
          }

          // IPath.segment returns null past the last segment, so a surplus folder at that depth
          // simply fails the equals test.
          final String fragment = assetPath.segment(pathIndex);
          if (name.equals(fragment)) {
            checkMembers(assetPath, pathIndex + 1, (IFolder) resource, files);
          }
        }
      }
    }
  }

  /**
   * Finds the single best file for a path, descending only into selector folders that match the
   * requested static pattern and keying each hit by the weight of the selectors gathered on the
   * way.
   */
  private static class WeightedAssetLocator
  {
    private final Pattern  staticPattern;
    private final IProject project;

    WeightedAssetLocator(final Pattern staticPattern, final IProject project) {
      this.staticPattern = staticPattern;
      this.project = project;
    }

    IFile findBestMatch(final IPath assetPath) throws CoreException {
      if (assetPath == null) {
        throw new IllegalArgumentException("Cannot look for null asset path."); //$NON-NLS-1$
      }
      if (!assetPath.isAbsolute()) {
        throw new IllegalArgumentException("Only absolute paths are supported."); //$NON-NLS-1$
      }

      // The search starts at the asset's own parent folder inside the project, not at the project
      // root.
      final IPath folder = assetPath.removeLastSegments(1);
      final IContainer assetsFolder = folder.segmentCount() > 0 ? project.getFolder(folder) : project;
      if (assetsFolder.exists()) {
        final Map<Weight, IFile> weightedMatches = new HashMap<Weight, IFile>();
        // Full paths include the project segment, hence the minus one. For /img/a.png the start
        // folder /proj/img has 2 segments, so the index is 1, which points at a.png.
        checkMembers(assetPath, assetsFolder.getFullPath().segmentCount() - 1, assetsFolder, weightedMatches);
        Entry<Weight, IFile> success = null;
        // Keeps the greatest weight, and on equal weights a later entry replaces the earlier one,
        // though HashMap iteration order is unspecified.
        for (final Entry<Weight, IFile> entry : weightedMatches.entrySet()) {
          if (success == null) {
            success = entry;
          } else {
            final Weight selected = success.getKey();
            final Weight current = entry.getKey();
            if (selected.compareTo(current) <= 0) {
              success = entry;
            }
          }
        }

        return success != null ? success.getValue() : null;
      }
      return null;
    }

    /**
     * selectorParams holds the selectors of the matched folders above this one, and the recursion
     * builds a new array for each branch so siblings never see each other's selectors.
     */
    private void checkMembers(final IPath assetPath, final int pathIndex, final IContainer folder, final Map<Weight, IFile> weightedMatches,
        final Selector... selectorParams) throws CoreException {
      for (final IResource resource : folder.members(false)) {
        final String name = resource.getName();
        if (isLogicalHidden(name)) {
          // skip logical hidden - which actually means start with '.'
          continue;
        }

        if (resource.getType() == IResource.FILE) {
          if (pathIndex == assetPath.segmentCount() - 1 && assetPath.segment(pathIndex).equals(name)) {
            // Hits are keyed by weight, so a later file whose weight equals an existing key
            // replaces it in the map.
            final Weight weight = Weight.computeWeight(selectorParams);
            weightedMatches.put(weight, (IFile) resource);
          }
        }
        else if (resource.getType() == IResource.FOLDER) {
          // With a null pattern every folder falls to the name comparison below, so selector
          // folders are never entered.
          if (staticPattern != null && staticPattern.matcher(name).matches()) {
            final Collection<Selector> collection = new ArrayList<Selector>(Arrays.asList(selectorParams));
            collection.add(UIA2Recognizers.recognizeStaticSelectors(name));
            checkMembers(assetPath, pathIndex, (IFolder) resource, weightedMatches, collection.toArray(new Selector[collection.size()]));
          } else {
            final String fragment = assetPath.segment(pathIndex);
            if (name.equals(fragment)) {
              checkMembers(assetPath, pathIndex + 1, (IFolder) resource, weightedMatches, selectorParams);
            }
          }
        }
      }
    }
  }

  /*
   * Full path locator. It will fetch all resources that matches given asset
   * path with their weight.
   */
  static class FullPathLocator
  {
    // pattern for static selectors only
    private final Pattern  staticPattern;
    /**
     * Root of the listing, wrapped in a ProjectAssetFolder by listFiles.
     */
    private final IProject project;

    /**
     * Pairs a listed asset with the weight of the selector folders it was found under, for the
     * replace-if-heavier check in checkMembers.
     */
    static class Record
    {
      IAsset file;
      Weight      score;

      static Record record(final IAsset file, final Weight score) {
        final Record r = new Record();
        r.file = file;
        r.score = score;
        return r;
      }
    }

    /**
     * When true, non-selector folders found at the end of the path are listed alongside files.
     */
    private boolean includeFolder;

    FullPathLocator(final Pattern staticPattern, final IProject project, final boolean includeFolder){
      this.staticPattern = staticPattern;
      this.project = project;
      this.includeFolder = includeFolder;
    }

    /**
     * Lists the contents of the folder named by assetPath, including contents reached through
     * matching selector folders, and returns null when the project's asset folder is missing.
     */
    List<IAsset> listFiles(final IPath assetPath) throws MissingUIAResourceException {
      if (assetPath == null) {
        throw new IllegalArgumentException("Cannot look for null asset path."); //$NON-NLS-1$
      }
      final IAssetFolder assetsFolder = new ProjectAssetFolder(project);
      if (assetsFolder.exists()) {
        // TODO use separate class for key instead of String
        final Map<String, Record> result = new HashMap<String, Record>();
        // Index 0 means nothing is consumed yet, and the empty Weight is the starting score before
        // any selector folder is entered.
        checkMembers(assetPath, 0, assetsFolder, result, new Weight());
        return processResult(result);
      }
      return null;
    }

    /**
     * Drops the keys, and the order of the list follows HashMap iteration, so it is unspecified.
     */
    private List<IAsset> processResult(final Map<String, Record> result) {
      final LinkedList<IAsset> files = new LinkedList<IAsset>();
      for (final Record record : result.values()) {
        files.add(record.file);
      }
      return files;
    }

    /**
     * Unlike the other locators, an entry is recorded only after all segments are consumed, so
     * assetPath names a folder whose members are listed rather than a file.
     */
    private void checkMembers(final IPath assetPath, final int pathIndex, final IAssetFolder folder, final Map<String, Record> result,
        final Weight parentWeight) throws MissingUIAResourceException {
      if (folder.exists() == false) {
        throw new MissingUIAResourceException(folder);
      }
      IAsset[] members;
      try {
        members = folder.members(false);
      } catch (final CoreException e) {
        throw new IllegalStateException(e);
      }
      for (final IAsset resource : members) {
        // Each member starts from a new Weight built from the parent's, and only a selector folder
        // adds to it before passing it down.
        final Weight weight = new Weight(parentWeight);
        final String name = resource.getName();
        if (isLogicalHidden(name)) {
          // skip logical hidden - which actually means start with '.'
          continue;
        }

        // files are recorded only once the whole asset path was consumed
        if (resource.isFile()) {
          if (pathIndex == assetPath.segmentCount()) {
            final IAsset file = resource;
            // Relative to the immediate parent this path is just the file name, so same-named
            // files in different selector folders share one key.
            final IPath iPath = SelectorUtil.stripSelectors(file.getLocation().makeRelativeTo(folder.getLocation()));
            final String key = iPath.toString();
            if (result.containsKey(key) == true) {
              final Record record = result.get(key);
              // On a key collision the heavier record wins, and on equal weight the later one
              // does.
              if (record.score.compareTo(weight) <= 0) {
                result.put(key, Record.record(file, weight));
              }
            }
            else {
              result.put(key, Record.record(file, weight));
            }
          }
        } else {
          // The pattern is never null here because listMatchingFiles builds this locator only when
          // a pattern exists.
          if (staticPattern.matcher(name).matches()) {
            final Selector selector = UIA2Recognizers.recognizeStaticSelectors(name);
            // A folder that matches the pattern but is not recognized is still entered, with no
            // added weight.
            if (selector != null) {
              // add selector & weight for each folder having static selector match
              weight.addSelector(selector);
            }
            checkMembers(assetPath, pathIndex, (IAssetFolder) resource, result, weight);
          } else {
            // Past the last segment this is null, so no folder matches and control moves to the
            // includeFolder branch.
            final String fragment = assetPath.segment(pathIndex);
            if (name.equals(fragment)) {
              checkMembers(assetPath, pathIndex + 1, (IAssetFolder) resource, result, weight);
            } else {
              // Only ordinary folders at the listing level are recorded, keyed by name, and they
              // compete with same-named entries on weight just as files do.
              if (includeFolder == true && pathIndex == assetPath.segmentCount() && UIA2Recognizers.recognizeStaticSelectors(name) == null) {
                IPath iPath = SelectorUtil.stripSelectors(resource.getLocation().makeRelativeTo(folder.getLocation()));
                final String key = iPath.toString();
                if (result.containsKey(key) == true) {
                  final Record record = result.get(key);
                  if (record.score.compareTo(weight) <= 0) {
                    // replace with resource of equal or higher weight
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

  /**
   * Lists a folder's files, plus virtual folders when includeFolder is set, using a plain
   * single-folder read without selectors and the weighted FullPathLocator walk with them.
   */
  static List<IAsset> listMatchingFiles(final IProject project, final URI importStatement, final boolean includeFolder,
      final Selector... selectors) throws MissingUIAResourceException {
    final IAssetFolder assetsFolder = new ProjectAssetFolder(project);
    // A project without an asset folder is a caller error, reported as IllegalArgumentException
    // rather than MissingUIAResourceException.
    if (assetsFolder.exists() == false) {
      throw new IllegalArgumentException("There is no assets folder in project.");
    }

    IPath decodedPath = null;
    try {
      // Rebuilding the URI from scheme and path alone discards query, fragment and authority
      // before the path is read.
      final URI u = new URI(importStatement.getScheme(), "", importStatement.getPath(), null);
      decodedPath = new Path(u.getPath());
    } catch (final URISyntaxException e) {
      QMLLogger.error("Exception while parsing \"" + importStatement.toString() + " \"", e);
    }

    //Assumed format is [root]/[static selector fragments]/[virtual folders]/file
    // having user selected selectors as static fragment
    final Pattern staticPattern = createStaticPattern(selectors);
    // Without static selectors only the named folder itself is read, and selector subfolders are
    // neither entered nor listed.
    if (staticPattern == null) {
      final IAssetFolder folder = decodedPath.segmentCount() > 0 ? assetsFolder.getFolder(decodedPath) : assetsFolder;
      if (folder.exists() == false) {
        throw new MissingUIAResourceException(folder);
      }

      // The set removes duplicate assets, and the returned order follows HashSet iteration, so it
      // is unspecified.
      final Set<IAsset> fileNames = new HashSet<IAsset>();
      IAsset[] members;
      try {
        members = folder.members(false);
      } catch (final CoreException e) {
        throw new IllegalStateException("Cannot read members of " + folder.toString(), e);
      }
      for (final IAsset resource : members) {
        // skip null members
        if (resource != null && isLogicalHidden(resource.getName()) == false) {
          if (resource.isFile()) {
            fileNames.add(resource);
          } else {
            // files and virtual folder are returned
            if (includeFolder && UIA2Recognizers.recognizeStaticSelectors(resource.getName()) == null) {
              fileNames.add(resource);
            }
          }
        }
      }
      return new LinkedList<IAsset>(fileNames);
    } else {
      final FullPathLocator locator = new FullPathLocator(staticPattern, project, includeFolder);
      // This branch passes the import statement's raw path to the locator, not decodedPath.
      return locator.listFiles(new Path(importStatement.getPath()));
    }
  }

  /**
   *
   * @param path
   * @return path without the static selector segments before the last segment
   */
  static IPath stripSelectors(final IPath path) {
      // Example: a/+ios/b/c.png becomes a/b/c.png, and the result is relative because it is built
      // from Path.EMPTY. An empty path is returned unchanged, and the last segment is kept even if
      // it looks like a selector.
      IPath newPath = Path.EMPTY;
      final int length = path.segmentCount();
      if (length > 0){
        for (int i = 0; i < length - 1; i++) {
          final String segment = path.segment(i);
          final Selector staticSelector = UIA2Recognizers.recognizeStaticSelectors(segment);
          // if recognized static selector, then don't add into path
          if (staticSelector == null) {
            newPath = newPath.append(segment);
          }
        }

        final String file = path.lastSegment();
        newPath = newPath.append(file);
        return newPath;
      }else{
        return path;
      }
  }

  /**
   * Scheme descriptor exposing the project scheme with a display label and tooltip, and its scheme
   * string is the same constant stripSelectors writes into URIs.
   */
  final static SchemeType PROJECT_SCHEME    = new SchemeType()
                                            {
                                              @Override
                                              public String getText() {
                                                return "&Project Assets  "; //$NON-NLS-1$
                                              }

                                              @Override
                                              public String getScheme() {
                                                return PROJECT_URI_SCHEMA;
                                              }

                                              @Override
                                              public String getTooltipText() {
                                                return "Project image assets"; //$NON-NLS-1$
                                              }
                                            };

}
