/*
 * Keeps a project's qmake include file, config.pri, in step with the project's source and asset
 * folders and its bar-descriptor.xml. Resource-change events are filtered in resourceChanged and
 * onResourceChanged, and a relevant change calls updateConfiguration, which runs
 * updateConfigurationImpl inline or as a job locked on the project. That pipeline gathers paths,
 * has ConfigurationTranslator build an element tree, adds top-level settings and TRANSLATIONS,
 * serializes the tree with traversElements and appendList, and passes the text to
 * writeConfiguration. A hash stored in preferences detects user edits to config.pri, and the
 * configChangeExpected flag keeps the updater from reacting to its own write.
 */
package com.brarovia.tad.tools.qml.core.internal;

import com.qnx.tools.ide.core.QNXIdePlugin;
import com.brarovia.tad.tools.qml.QMLAPI;
import com.brarovia.tad.tools.qml.core.BarDescriptorAccessor;
import com.brarovia.tad.tools.qml.core.QMLPreferenceManager;
import com.brarovia.tad.tools.qml.core.QMLProjectPreferences;
import com.brarovia.tad.tools.qml.core.internal.conf.AbstractElement;
import com.brarovia.tad.tools.qml.core.internal.conf.ConfigurationTranslator;
import com.brarovia.tad.tools.qml.core.internal.conf.Element;
import com.brarovia.tad.tools.qml.core.internal.conf.IQMLConfigPriStatusDisplayer;
import com.brarovia.tad.tools.qml.core.internal.conf.ParentElement;
import com.brarovia.tad.tools.qml.core.internal.conf.ParentElementWithElse;
import com.brarovia.tad.tools.qml.core.internal.conf.VariableElement;
import com.brarovia.tad.tools.qml.core.internal.conf.VariableElement.ValueType;
import com.brarovia.tad.tools.qml.core.uia.UIAResolver;
import com.brarovia.tad.tools.qml.internal.QMLConstants;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.regex.Pattern;

import org.eclipse.cdt.core.model.CoreModel;
import org.eclipse.cdt.core.model.ICProject;
import org.eclipse.cdt.core.model.IPathEntry;
import org.eclipse.cdt.core.settings.model.ICConfigurationDescription;
import org.eclipse.cdt.core.settings.model.ICProjectDescription;
import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IResourceChangeEvent;
import org.eclipse.core.resources.IResourceChangeListener;
import org.eclipse.core.resources.IResourceDelta;
import org.eclipse.core.resources.IWorkspace;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;

/**
 * Registered as a workspace listener only when constructed with addListener, and deregisters
 * itself once the project is found closed; the public folder and file queries work without the
 * listener.
 */
public class QMLConfigUpdater implements IResourceChangeListener,
      CascadesProjectConfiguration
{
   private static final String FILE_CONFIG_PRI = "config.pri";
   private static final String PRECOMPILED_H = "precompiled.h";
   /**
    * Folder names skipped only directly under the assets root: addSubfolders applies this list at
    * the first level and passes null when it recurses, so a nested folder named src is still
    * included.
    */
   private static final Collection<String> PROJECT_ROOT_FOLDER_EXCLUDE_LIST = Arrays.asList(new String[] { ".settings", "arm", "arm-p", "x86", "translations", "src" });
   /**
    * Case-sensitive match on the whole extension: accepts c, cc, cpp, c++ and cxx, so main.cpp
    * matches while MAIN.CPP and main.cp do not.
    */
   private static final Pattern PATTERN_C_SOURCE = Pattern.compile("c(c|pp|\\+\\+|xx)?");
   /**
    * Whole-extension match for h, hh, hpp, h++ and hxx; like the source pattern it is
    * case-sensitive.
    */
   private static final Pattern PATTERN_C_HEADER = Pattern.compile("h(pp|\\+\\+|xx|h)?");
   /**
    * Matches names such as .preview-main.qml~; deltasChanged ignores additions and removals of
    * such files so they do not trigger a regeneration.
    */
   private static final Pattern PATTERN_TEMP_FILE = Pattern.compile("^\\.preview-.*qml~$");

   private final IProject project;
   private final ICProject cProject;
   private final QMLProjectPreferences preferences;
   /**
    * Chooses between a background job and inline regeneration in updateConfiguration.
    */
   private final boolean runUpdateAsJob;
   /**
    * Set after the updater writes config.pri and consumed by the next content change seen on that
    * file, so the resource event caused by its own write does not start another regeneration.
    */
   private AtomicBoolean configChangeExpected = new AtomicBoolean(false);

   public QMLConfigUpdater(IProject project, boolean addListener, boolean runUpdateAsJob)
   {
      this.project = project;
      // A null C model handle is rejected below, so the later path-entry queries can rely on
      // cProject.
      this.cProject = CoreModel.getDefault().create(project);
      if (cProject == null)
      {
         throw new IllegalArgumentException("Supplied project is not Cascades project.");
      }
      // Per-project preference store holding the config-pri hash and version and the
      // suppress-dialog choice.
      this.preferences = QMLPreferenceManager.getInstance().getPreferences(project);
      this.runUpdateAsJob = runUpdateAsJob;
      
      // With the listener registered, resourceChanged receives every workspace change and filters
      // it down to this project.
      if (addListener)
      {
         // Initialize change listener
         ResourcesPlugin.getWorkspace().addResourceChangeListener(this);
      }
   }

   /**
    * Counts only CHANGED deltas whose content was modified or whose resource was replaced;
    * additions, removals, marker-only changes and a null delta (the member was not affected) all
    * give false.
    */
   private boolean isInterestingChange(IResourceDelta delta)
   {
      if (delta != null)
      {
         switch (delta.getKind())
         {
            case IResourceDelta.CHANGED:
            {
               int flags = delta.getFlags();
               if ((flags & IResourceDelta.CONTENT) != 0)
               {
                  return true;
               }
               if ((flags & IResourceDelta.REPLACED) != 0)
               {
                  return true;
               }
               if ((flags & IResourceDelta.MARKERS) != 0)
               {
                  return false;
               }
            }
         }
      }
      return false;
   }

   /**
    * Checks run in a fixed order and the first match regenerates and returns: bar-descriptor.xml
    * changed, config.pri missing, config.pri changed by something other than this updater, then
    * files added or removed under source or asset folders. A null delta forces a regeneration.
    */
   public void onResourceChanged(IResourceDelta member) throws CoreException
   {
      if (member != null)
      {
         IResourceDelta resDelta = member.findMember(project.getFile("bar-descriptor.xml").getProjectRelativePath());
         if (isInterestingChange(resDelta))
         {
            updateConfiguration();
            return;
         }

         // A deleted or never-created config.pri is regenerated on any change to the project,
         // whatever the delta contains.
         IFile file = project.getFile(FILE_CONFIG_PRI);
         if (!file.exists())
         {
            updateConfiguration();
            return;
         }

         resDelta = member.findMember(file.getProjectRelativePath());
         if (isInterestingChange(resDelta))
         {
            // compareAndSet(true, false) both tests and clears the flag: for the change made by
            // writeConfiguration it succeeds and the event falls through to the folder check; with
            // the flag clear it fails and the file is regenerated, where writeConfiguration's hash
            // check decides whether the edit is overwritten.
            if (!configChangeExpected.compareAndSet(true, false))
            {
               updateConfiguration();
               return;
            }
         }

         // Only folders from getSourceFolders and getAssetFolders are searched, and only file
         // additions or removals count.
         if (deltasChanged(member.getAffectedChildren(), getFoldersOfInterest()))
         {
            updateConfiguration();
         }
      }
      else
      {
         updateConfiguration();
      }
   }

   @Override
   public void resourceChanged(IResourceChangeEvent event)
   {
      // Some events carry no delta, leaving nothing to inspect.
      if (event.getDelta() == null)
      {
         return;
      }
      // Once the project is closed the listener removes itself, so it is not called again for this
      // updater.
      if (!project.isOpen())
      {
         IWorkspace workspace = ResourcesPlugin.getWorkspace();
         workspace.removeResourceChangeListener(this);
         return;
      }

      // The event delta is rooted at the workspace, so the project name is the relative path of
      // the project's delta; null means this project was not touched by the event.
      IResourceDelta member = event.getDelta().findMember(new Path(project.getName()));
      if (member != null)
      {
         try
         {
            onResourceChanged(member);
         }
         catch (CoreException e)
         {
            QMLLogger.warning(e);
         }
      }
   }

   public IProject getProject()
   {
      return project;
   }

   public void updateConfiguration()
   {
      if (runUpdateAsJob)
      {
         final String jobName = "Project " + project.getName() + " updating config.pri file";
   
         // The job runs updateConfigurationImpl, logs any non-OK status and returns it to the job
         // framework.
         Job job = new Job(jobName)
         {
            @Override
            protected IStatus run(IProgressMonitor monitor)
            {
               if (monitor != null)
               {
                  monitor.beginTask(jobName, 1);
               }
               IStatus status = updateConfigurationImpl();
               if (!Status.OK_STATUS.equals(status))
               {
                  QMLLogger.log(status);
               }
               if (monitor != null)
               {
                  monitor.done();
               }
               return status;
            }
         };
         // Using the project as scheduling rule keeps this job from running alongside other jobs
         // that lock the project or its resources, including another regeneration of the same
         // project.
         job.setRule(project);
         job.schedule();
      }
      else
      {
         // Inline mode runs in the caller's thread and ignores the returned status.
         updateConfigurationImpl();
      }
   }

   /**
    * Builds the whole config.pri text afresh on every call and leaves comparison with the existing
    * file to writeConfiguration; a CoreException from gathering or translation becomes a WARNING
    * status.
    */
   private IStatus updateConfigurationImpl()
   {
      try
      {
         final String version = preferences.getValue("config-pri", "version");
         // Anything other than the stored value 2.0, including a missing entry, selects legacy
         // output, which adds an INCLUDEPATH in appendTopLevelSettings and is passed to the
         // translator.
         final boolean legacy = version == null || ! version.equals("2.0");
         
         Set<IPath> includePath = new HashSet<IPath>();
         List<IPath> sources = new ArrayList<IPath>();
         List<IPath> headers = new ArrayList<IPath>();
         List<IPath> forms = new ArrayList<IPath>();
         List<IPath> resources = new ArrayList<IPath>();
         List<IPath> other = new ArrayList<IPath>();
         // Fills the collections in place: source and header files also add their parent folder to
         // includePath, and each list is kept free of duplicates.
         gatherPaths(includePath, sources, headers, forms, resources, other);
         
         ParentElement configRoot = ConfigurationTranslator.translate(project, sources, headers, forms, resources, other, legacy, shouldGenerateAssets());
         // Runs after translation because it inserts its comment and BASEDIR at the front of the
         // tree the translator built.
         appendTopLevelSettings(includePath, configRoot, legacy);
         
         // Adds the TRANSLATIONS variable; a failure reading the descriptor is logged there and
         // still leaves the default translation file in the list.
         processBarDescriptor(configRoot);
         
         // Serializes only the root's children, so the root itself produces no enclosing braces.
         StringBuilder sb = traversElements("", new StringBuilder(), configRoot.getContent());
         
         return writeConfiguration(sb.toString(), legacy);
      }
      catch (CoreException e)
      {
         return QMLLogger.createStatus(IStatus.WARNING, "Synchronization of configurations failed.", e);
      }
   }

   /**
    * Writes content only when it differs from the current file and, if the file was edited since
    * the last write, only when the user's setting or the dialog allows it. Returning OK without
    * writing is the normal outcome of both checks.
    */
   private IStatus writeConfiguration(String content, boolean legacy)
   {
      IFile file = project.getFile(FILE_CONFIG_PRI);
      ByteArrayInputStream inputStream = null;
      try
      {
         // Refreshing first brings the workspace in line with the disk, so exists, getContents and
         // setContents see changes made outside the IDE.
         project.refreshLocal(IResource.DEPTH_INFINITE, null);
         inputStream = new ByteArrayInputStream(content.getBytes());
         if (file.exists())
         {
            String oldContent = null;

            try
            {
               // A read failure leaves oldContent null; the equality test below is then false and
               // the file is rewritten.
               oldContent = readFileIntoString(file);
            }
            catch (Exception e)
            {
               /*
                * This should basically never fail. If it does, we will just
                * overwrite the file.
                */
            }

            // The stored hash is the MD5 of the last text this updater wrote, so a different hash
            // of the current file means it was edited since. Without a stored hash, as before the
            // first write, no edit check is made.
            String storedHash = preferences.getValue("config-pri", "hash");
            if (storedHash != null)
            {
               String oldHash = CryptoUtils.getMD5Hash(oldContent);
               if (!storedHash.equals(oldHash))
               {
                  // The suppress-dialog preference decides: never keeps the edited file untouched,
                  // always overwrites it silently, and any other value, including none, asks
                  // through showOverwriteConfigDialog.
                  String dialogSupressedValue = getDialogSupressedValue();
                  if ("never".equals(dialogSupressedValue))
                  {
                     return Status.OK_STATUS;
                  }
                  if (! "always".equals(dialogSupressedValue))
                  {
                     boolean shouldOverwrite = showOverwriteConfigDialog(file);

                     if (!shouldOverwrite)
                     {
                        return Status.OK_STATUS;
                     }
                  }
               }
            }
            // Skips the write when the generated text matches the file exactly, so neither the
            // hash nor the expected-change flag is touched and no resource event follows.
            if (content.equals(oldContent))
            {
               // No change required
               return Status.OK_STATUS;
            }

            // force=true writes even if the workspace is out of sync with the disk, and
            // keepHistory=true keeps the previous content in local history.
            file.setContents(inputStream, true, true, null);
         }
         else
         {
            file.create(inputStream, true, null);
         }
         // Recording the hash of what was written lets the next call tell later user edits apart
         // from its own output.
         storeHash(content, legacy);
         // Set after a successful write or create so the resulting content-change event on
         // config.pri is ignored once by onResourceChanged.
         configChangeExpected.set(true);
         return Status.OK_STATUS;
      }
      catch (CoreException e)
      {
         return QMLLogger.createStatus(IStatus.WARNING, "Config has not been written down.", e);
      }
      finally
      {
         if (inputStream != null)
         {
            try
            {
               inputStream.close();
            }
            catch (IOException e)
            {
               QMLLogger.warning("Cannot close input stream.", e);
            }
         }
      }
   }

   /**
    * Asks the first contribution to the qmlConfigPriStatusDisplayer extension point that yields an
    * IQMLConfigPriStatusDisplayer whether config.pri may be overwritten. Headless mode, or no
    * matching contribution, returns false and leaves the edited file as is; a failure creating an
    * extension propagates as CoreException.
    */
   private boolean showOverwriteConfigDialog(IFile file) throws CoreException
   {
      if (QNXIdePlugin.isHeadless())
      {
         return false; // Do nothing in headless mode
      }
      IConfigurationElement[] config = Platform.getExtensionRegistry().getConfigurationElementsFor("com.brarovia.tad.tools.qml.qmlConfigPriStatusDisplayer");
      for (IConfigurationElement e : config)
      {
         Object extension = e.createExecutableExtension("class");
         if ((extension instanceof IQMLConfigPriStatusDisplayer))
         {
            IQMLConfigPriStatusDisplayer displayer = (IQMLConfigPriStatusDisplayer) extension;
            return displayer.shouldOverWriteConfig(file, project);
         }
      }
      return false;
   }

   /**
    * Only a non-legacy write records version 2.0; a legacy write leaves the version entry as it
    * was.
    */
   private void storeHash(String content, boolean legacy)
   {
      String hash = CryptoUtils.getMD5Hash(content);
      preferences.setValue("config-pri", "hash", hash);
      if (! legacy)
      {
         preferences.setValue("config-pri", "version", "2.0");
      }
   }

   private String getDialogSupressedValue()
   {
      return preferences.getValue("suppress-dialog");
   }

   /**
    * Reads the stream in 32 KB chunks, converting each chunk with the platform default charset and
    * concatenating; an empty file gives an empty string, and an IOException ends reading early
    * with what was read so far.
    */
   private String readFileIntoString(IFile file) throws CoreException
   {
      String oldFileContent = "";
      InputStream contents = file.getContents();
      int k = 0;
      byte[] bytes = new byte[32 * 1024];
      try
      {
         while ((k = contents.read(bytes)) > 0)
         {
            oldFileContent += new String(bytes, 0, k);
         }
      }
      catch (IOException e)
      {
      }
      finally
      {
         try
         {
            contents.close();
         }
         catch (IOException e)
         {
            // ignore, there is not much we can do about it
         }
      }
      return oldFileContent;
   }
   
   /**
    * Builds TRANSLATIONS as one .ts entry per locale in bar-descriptor.xml plus a default entry:
    * locales en-US and fr give $${TARGET}_en_US.ts, $${TARGET}_fr.ts and $${TARGET}.ts. The
    * finally block adds the default even when reading the descriptor fails.
    */
   private void processBarDescriptor(ParentElement configRoot)
   {
      VariableElement element = VariableElement.createNamedVariable(configRoot, "TRANSLATIONS", ValueType.SET, false);
      List<String> localizationFiles = new ArrayList<String>();
      try
      {
         BarDescriptorAccessor bda = new BarDescriptorAccessor(project);
         List<String> locales = bda.getLocales();
         for (String locale : locales)
         {
            locale = locale.replaceAll("-", "_");
            localizationFiles.add(String.format("$${TARGET}_%s.ts", locale));
         }
         project.refreshLocal(IResource.DEPTH_ZERO, null);
      }
      catch (CoreException e)
      {
         QMLLogger.warning(e);
      }
      finally
      {
         localizationFiles.add("$${TARGET}.ts");
      }
      element.setContent((String[]) localizationFiles.toArray(new String[localizationFiles.size()]));
   }
   
   /**
    * Walks every file under the source folders and then under the asset folders, sorting by
    * extension. Files without an extension, such as Makefile, are skipped. In source folders the C
    * patterns are case-sensitive while ui and qrc ignore case; other extensions there are dropped.
    */
   private void gatherPaths(Set<IPath> includePath, List<IPath> sources,
         List<IPath> headers, List<IPath> forms, List<IPath> resources,
         List<IPath> other) throws CoreException
   {
      List<IResource> flattenSourceFiles = flatten(getSourceFolders());
      for (IResource file : flattenSourceFiles)
      {
         IPath path = file.getProjectRelativePath();
         String extension = path.getFileExtension();
         if (extension == null || extension.isEmpty())
         {
            continue;
         }

         if (PATTERN_C_SOURCE.matcher(extension).matches())
         {
            addUnique(sources, path);
            // The file's folder is added to the include set, which keeps each folder once:
            // src/a.cpp and src/a.h both add src.
            includePath.add(path.removeLastSegments(1));
         }
         else if (PATTERN_C_HEADER.matcher(extension).matches())
         {
            addUnique(headers, path);
            includePath.add(path.removeLastSegments(1));
         }
         else if (extension.equalsIgnoreCase("ui"))
         {
            addUnique(forms, path);
         }
         else if (extension.equalsIgnoreCase("qrc"))
         {
            addUnique(resources, path);
         }
      }

      List<IResource> flattenAssetFiles = flatten(getAssetFolders());
      for (IResource file : flattenAssetFiles)
      {
         IPath path = file.getProjectRelativePath();
         String extension = path.getFileExtension();
         if (extension == null || extension.isEmpty())
         {
            continue;
         }

         if (extension.equalsIgnoreCase("ui"))
         {
            addUnique(forms, path);
         }
         else if (extension.equalsIgnoreCase("qrc"))
         {
            addUnique(resources, path);
         }
         else if (! path.lastSegment().startsWith("."))
         {
           addUnique(other, path);
         }
      }
   }

   /**
    * Keeps first-seen order and skips a path already present; a .ui file found under both a source
    * folder and an asset folder goes into forms once.
    */
   private void addUnique(List<IPath> list, IPath path)
   {
      if (!list.contains(path))
      {
         list.add(path);
      }
   }
   
   /**
    * Predicate applied to each file by the three-argument flatten; existing folders are descended
    * into without consulting it.
    */
   interface ResourceFilter
   {
      public boolean acceptable(IResource resource) throws CoreException;
   }

   /**
    * Converts the folder list to an array for the recursive flatten, which adds every existing
    * file below those folders.
    */
   private List<IResource> flatten(List<IResource> folders) throws CoreException
   {
      List<IResource> result = new ArrayList<IResource>();
      flatten((IResource[])folders.toArray(new IResource[folders.size()]), result);
      return result;
   }
   
   /**
    * Returns true on the first added or removed file, skipping preview temp files; content changes
    * to existing files do not count. A folder's children are searched only when it or an ancestor
    * is a folder of interest. Files are not checked against that list, so an added file directly
    * in the project root also returns true.
    */
   private boolean deltasChanged(IResourceDelta[] children, List<IResource> foldersOfInterest)
   {
      for (IResourceDelta child : children)
      {
         IResource resource = child.getResource();
         int resourceType = resource.getType();
         switch (resourceType)
         {
            case IResource.FOLDER:
            {
               if (isFolderOfInterest(resource, foldersOfInterest))
               {
                  boolean folderContainsChange = deltasChanged(child.getAffectedChildren(), foldersOfInterest);
                  if (folderContainsChange)
                  {
                     return true;
                  }
               }
               break;
            }
            case IResource.FILE:
            {
               if (child.getKind() == IResourceDelta.ADDED
                     || child.getKind() == IResourceDelta.REMOVED)
               {
                  IPath fullPath = child.getFullPath();
                  String s = fullPath.lastSegment();
                  if (!PATTERN_TEMP_FILE.matcher(s).matches())
                  {
                     return true;
                  }
               }
               break;
            }
            default:
         }
      }
      
      return false;
   }
   
   /**
    * Walks from the resource up through its parents, stopping at the project or a null parent, and
    * returns true when any step is listed; src/ui/icons is of interest when src is listed.
    */
   private boolean isFolderOfInterest(IResource resource, List<IResource> foldersOfInterest)
   {
      IResource part = resource;
      while (!project.equals(part) && part != null)
      {
         if (foldersOfInterest.contains(part))
         {
            return true;
         }
         part = part.getParent();
      }
      
      return false;
   }
   
   /**
    * getSourceFolders returns a new ArrayList, so appending the asset folders to it changes no
    * other list.
    */
   private List<IResource> getFoldersOfInterest()
   {
      List<IResource> result = getSourceFolders();
      result.addAll(getAssetFolders());
      return result;
   }

   /**
    * Same validity test as getAssetFolders: the indexer's assets root must be reported valid, be
    * non-null and exist.
    */
   private boolean shouldGenerateAssets()
   {
      UIAResolver resolver = QMLAPI.getFileIndexerManager().getProjectIndexer(project).getSnapshot().getUIAResolver();
      IContainer assets = resolver.getAssetsContainerRoot();
      if (resolver.isAssetsContainerRootValid() && assets != null && assets.exists())
      {
         return true;
      }
      else
      {
         return false;
      }
   }
   
   @Override
   public List<IResource> getAssetFolders()
   {
      UIAResolver resolver = QMLAPI.getFileIndexerManager().getProjectIndexer(project).getSnapshot().getUIAResolver();
      IContainer assets = resolver.getAssetsContainerRoot();
      if (resolver.isAssetsContainerRootValid() && assets != null && assets.exists())
      {
         List<IResource> list = new ArrayList<IResource>();
         list.add(assets);
         try
         {
            addSubfolders(assets, list, PROJECT_ROOT_FOLDER_EXCLUDE_LIST);
         }
         catch (CoreException e)
         {
            QMLLogger.warning("Can not traverse assets folder for .pri file generating.", e);
         }
         return list;
      }
      else
      {
         return Collections.emptyList();
      }
   }

   /**
    * Recursion goes through this overload, which drops the exclude list below the first level.
    */
   private static void addSubfolders(IContainer folder, List<IResource> list)
         throws CoreException
   {
      addSubfolders(folder, list, null);
   }

   /**
    * Adds each existing subfolder depth-first, a parent before its children; files and a missing
    * container are ignored.
    */
   private static void addSubfolders(IContainer folder, List<IResource> list, Collection<String> excludeList) throws CoreException
   {
      if (!folder.exists())
      {
         return;
      }
      for (IResource child : folder.members())
      {
         if (child.getType() == IResource.FOLDER)
         {
            if (excludeList == null || !excludeList.contains(child.getName()))
            {
               list.add(child);
               addSubfolders((IFolder) child, list);
            }
         }
      }
   }

   @Override
   public List<IResource> getSourceFiles()
   {
      List<IResource> sourceFolders = getSourceFolders();
      List<IResource> projectFiles = new ArrayList<IResource>();
      try
      {
         flatten(sourceFolders.toArray(new IResource[sourceFolders.size()]), projectFiles, new ResourceFilter()
         {
            @Override
            public boolean acceptable(IResource resource) throws CoreException
            {
               IPath path = resource.getProjectRelativePath();
               String extension = path.getFileExtension();

               return extension != null && PATTERN_C_SOURCE.matcher(extension).matches();
            }
         });
      }
      catch (CoreException e)
      {
         QMLLogger.warning(e);
      }
      return projectFiles;
   }

   @Override
   public List<IResource> getHeaderFiles()
   {
      List<IResource> sourceFolders = getSourceFolders();
      List<IResource> projectFiles = new ArrayList<IResource>();
      try
      {
         flatten(sourceFolders.toArray(new IResource[sourceFolders.size()]), projectFiles, new ResourceFilter()
         {
            @Override
            public boolean acceptable(IResource resource) throws CoreException
            {
               IPath path = resource.getProjectRelativePath();
               String extension = path.getFileExtension();
               return extension != null && PATTERN_C_HEADER.matcher(extension).matches();
            }
         });
      }
      catch (CoreException e)
      {
         QMLLogger.warning(e);
      }

      return projectFiles;
   }

   @Override
   public List<IResource> getQmlFiles()
   {
      List<IResource> sourceFolders = getSourceFolders();
      List<IResource> projectFiles = new ArrayList<IResource>();
      try
      {
         flatten(sourceFolders.toArray(new IResource[sourceFolders.size()]), projectFiles, new ResourceFilter()
         {
            @Override
            public boolean acceptable(IResource resource) throws CoreException
            {
               IPath path = resource.getProjectRelativePath();
               String extension = path.getFileExtension();
               return "qml".equalsIgnoreCase(extension);
            }
         });
      }
      catch (CoreException e)
      {
         QMLLogger.warning(e);
      }

      return projectFiles;
   }

   @Override
   public List<String> getValidConfigurationNames()
   {
      ICProjectDescription description = CoreModel.getDefault().getProjectDescription(project);
      ICConfigurationDescription[] configurations = description.getConfigurations();
      List<String> result = new ArrayList<String>();
      for (ICConfigurationDescription configuration : configurations)
      {
         String name = configuration.getName();
         if (QMLConstants.ALL_CONFIG_NAMES.contains(name))
         {
            result.add(name);
         }
      }
      return result;
   }

   @Override
   public List<String> getSupportedLanguages()
   {
      return Collections.emptyList();
   }

   @Override
   public boolean hasPrecompiledHeaders()
   {
      // Only precompiled.h in the project root counts; one in a subfolder does not enable the
      // precompiled-header settings.
      return project.getFile(PRECOMPILED_H).exists();
   }

   @Override
   public IFile getPrecompiledHeadersFile()
   {
      return project.getFile(PRECOMPILED_H);
   }

   @Override
   public List<IResource> getSourceFolders()
   {
      List<IResource> result = new ArrayList<IResource>();
      try
      {
         if (cProject != null)
         {
            IPathEntry[] entries = CoreModel.getRawPathEntries(cProject);

            for (IPathEntry entry : entries)
            {
               if (8 == entry.getEntryKind())
               {
                  IPath path = entry.getPath().removeFirstSegments(1);
                  if (!path.isEmpty())
                  {
                     result.add(project.getFolder(path));
                  }
               }
            }
         }
      }
      catch (Exception e)
      {
         QMLLogger.warning(e);
      }
      return result;
   }
   
   /**
    * Like getSourceFolders but also adds every nested subfolder of each root, with no exclude
    * list; used for the lupdate source globs.
    */
   private List<IResource> getSourceFoldersAll()
   {
      List<IResource> result = new ArrayList<IResource>();
      try
      {
         if (cProject != null)
         {
            IPathEntry[] entries = CoreModel.getRawPathEntries(cProject);

            for (IPathEntry entry : entries)
            {
               if (8 == entry.getEntryKind())
               {
                  IPath path = entry.getPath().removeFirstSegments(1);
                  if (!path.isEmpty())
                  {
                     IFolder srcRoot = project.getFolder(path);
                     result.add(srcRoot);
                     addSubfolders(srcRoot, result);
                  }
               }
            }
         }
      }
      catch (Exception e)
      {
         QMLLogger.warning(e);
      }
      return result;
   }
   
   private String[] getSourcePathsForLupdate()
   {
      List<String> paths = new ArrayList<String>();
      for (IResource file : getSourceFoldersAll())
      {
         String prefix = "$$BASEDIR/../" + file.getProjectRelativePath();
         
         paths.add(prefix + "/*.c");
         paths.add(prefix + "/*.c++");
         paths.add(prefix + "/*.cc");
         paths.add(prefix + "/*.cpp");
         paths.add(prefix + "/*.cxx");
      }
      for (IResource file : getAssetFolders())
      {
         String prefix = "$$BASEDIR/../" + file.getProjectRelativePath();
         
         paths.add(prefix + "/*.qml");
         paths.add(prefix + "/*.js");
         paths.add(prefix + "/*.qs");
      }
      
      return paths.toArray(new String[paths.size()]);
   }
   
   /**
    * Header globs come from the top-level folders returned by getSourceFolders, five patterns per
    * folder.
    */
   private String[] getHeadersPathsForLupdate()
   {
      List<String> paths = new ArrayList<String>();
      for (IResource file : getSourceFolders())
      {
         String prefix = "$$BASEDIR/../" + file.getProjectRelativePath();
         
         paths.add(prefix + "/*.h");
         paths.add(prefix + "/*.h++");
         paths.add(prefix + "/*.hh");
         paths.add(prefix + "/*.hpp");
         paths.add(prefix + "/*.hxx");
      }
      return paths.toArray(new String[paths.size()]);
   }

   private void appendTopLevelSettings(Set<IPath> includePath, ParentElement configRoot, boolean legacy)
   {
      // Inserting at index 0 twice leaves the comment first and BASEDIR second, ahead of
      // everything the translator produced; BASEDIR is created without a parent and inserted
      // explicitly.
      VariableElement basedir = VariableElement.createNamedVariable(null, "BASEDIR", ValueType.SET, false);
      basedir.setContent("$$_PRO_FILE_PWD_");
      configRoot.add(0, basedir);
      configRoot.add(0,AbstractElement.comment("Config.pri file version 2.0. Auto-generated by IDE. Any changes made by user will be lost!"));

      // Include folders become $$BASEDIR-prefixed paths, e.g. src/ui becomes $$BASEDIR/src/ui; in
      // the 2.0 format no INCLUDEPATH is written here.
      Path basePath = new Path("$$BASEDIR");
      if (legacy)
      {
         VariableElement element = VariableElement.createIncludePath(configRoot, false);
         String[] fullIncludePath = createPathList(includePath, basePath);
         element.setContent(fullIncludePath);
      }

      // With a root precompiled.h, CONFIG gets precompile_header appended unquoted and
      // PRECOMPILED_HEADER points at $$BASEDIR/precompiled.h.
      if (hasPrecompiledHeaders())
      {
         VariableElement element = VariableElement.createNamedVariable(configRoot, "CONFIG", ValueType.APPEND, false);
         element.setContent("precompile_header");
         element.setQuote(false);

         element = VariableElement.createNamedVariable(configRoot, "PRECOMPILED_HEADER", ValueType.SET, false);
         element.setContent("$$BASEDIR/precompiled.h");
      }

      // The lupdate_inclusion section holds the wildcard SOURCES and HEADERS lists, each written
      // one entry per continued line.
      ParentElement lupdateSection = ParentElement.createNamedSection(configRoot, "lupdate_inclusion");
      VariableElement element = VariableElement.createNamedVariable(lupdateSection, "SOURCES", ValueType.APPEND, false);
      element.setContent(getSourcePathsForLupdate());
      element.setMultiline(true);
      
      element = VariableElement.createNamedVariable(lupdateSection, "HEADERS", ValueType.APPEND, false);
      element.setContent(getHeadersPathsForLupdate());
      element.setMultiline(true);
   }
   
   /**
    * Recursively serializes elements, adding four spaces of indent per nesting level. Elements
    * with empty content are skipped, and a blank line follows each section or variable unless it
    * sits at the last index. A section is written as its name and an opening brace, its children,
    * an optional else branch and a closing brace.
    */
   private StringBuilder traversElements(String indent, StringBuilder sb, List<Element<?>> content)
   {
      for (int i = 0; i < content.size(); i++)
      {
         Element<?> element = content.get(i);
         if (element.isContentEmpty()) continue;
         switch (element.getType())
         {
           case ROOT: // fall through
           case SECTION:
           {
             ParentElement e = (ParentElement) element;
             sb.append(indent).append(e.getName()).append(" {\n");
             sb = traversElements(indent + "    ", sb, e.getContent());
             //Handle else branches
             if (e instanceof ParentElementWithElse)
             {
               ParentElementWithElse pewe = (ParentElementWithElse) e;
               List<Element<?>> elseBranch = pewe.getElseBranch();
               if (elseBranch.size() > 0)
               {
                  sb.append(indent).append("} else {\n");
                  sb = traversElements(indent + "    ", sb, elseBranch);
               }
             }
             sb.append(indent).append("}\n");
             if (i != content.size() - 1) sb.append("\n");
             break;
           }
           case COMMENT:
           {
             // Comments are written as a # line at the current indent.
             sb.append(indent).append("# ").append(element.getName()).append("\n");
             break;
           }
           case VARIABLE:
           {
             // Written as the name, the operator of the value type and the values; multiline puts
             // a line continuation right after the operator so every value sits on its own
             // indented line.
             VariableElement va = (VariableElement) element;
             sb.append(indent).append(element.getName()).append(" ");
             sb.append(va.getValueType().getOperator());
             if (va.isMultiline())
             {
               sb.append(" \\\n").append(indent).append("    ");
             }
             else
             {
               sb.append(" ");
             }
             sb = appendList(sb, va, indent + "    ");
             sb.append("\n");
             if (i != content.size() - 1)
             {
               sb.append("\n");
             }
             break;
           }
         }
       }
       return sb;
     }
     
     /**
      * Joins values with a backslash continuation and the given prefix, wrapping each in
      * $$quote(...) when quoting is on: values a and b with a four-space prefix give $$quote(a), a
      * backslash, a newline, four spaces and $$quote(b). An empty array writes nothing after the
      * operator.
      */
     private StringBuilder appendList(StringBuilder sb, VariableElement va, String prefix)
     {
       String[] content = va.getContent();
       if (content.length == 0)
       {
         return sb;
       }
       Iterator<String> iterator = Arrays.asList(content).iterator();
       boolean quote = va.isQuote();
       if (iterator.hasNext())
       {
         if (quote)
         {
           sb.append("$$quote(");
         }
         sb.append(iterator.next());
         if (quote)
         {
           sb.append(")");
         }
       }
       
       while (iterator.hasNext())
       {
         String next = iterator.next();
         sb.append(" \\").append("\n").append(prefix);
         if (quote)
         {
           sb.append("$$quote(");
         }
         sb.append(next);
         if (quote)
         {
           sb.append(")");
         }
       }
       
       return sb;
     }
   
      /**
       * Appends each relative path to the base, giving strings in the collection's iteration
       * order.
       */
      private String[] createPathList(Collection<IPath> paths, Path basedir)
   {
      List<String> strings = new ArrayList<String>();
      for(IPath path : paths)
      {
         strings.add(basedir.append(path).toString());
      }
      return strings.toArray(new String[strings.size()]);
   }

   /**
    * Collects every existing file under the given resources depth-first; nonexistent resources and
    * types other than file and folder are skipped.
    */
   private void flatten(IResource[] iResources, List<IResource> projectFiles) throws CoreException
   {
      for (IResource resource : iResources)
      {
         if (resource.exists())
         {
            if (resource.getType() == IResource.FILE)
            {
               projectFiles.add(resource);
            }
            else if (resource.getType() == IResource.FOLDER)
            {
               IFolder folder = (IFolder) resource;
               flatten(folder.members(), projectFiles);
            }
         }
      }
   }

   /**
    * Same walk as the two-argument flatten, adding only files the filter accepts; a CoreException
    * from the filter or from listing members stops the walk.
    */
   private void flatten(IResource[] iResources, List<IResource> fileList, ResourceFilter filter) throws CoreException
   {
      for (IResource resource : iResources)
      {
         if (resource.exists())
         {
            if ((resource.getType() == IResource.FILE))
            {
               if (filter.acceptable(resource))
               {
                  fileList.add(resource);
               }
            }
            else if (resource.getType() == IResource.FOLDER)
            {
               IFolder folder = (IFolder) resource;
               flatten(folder.members(), fileList, filter);
            }
         }
      }

   }
}
