package com.brarovia.tad.tools.qml.core.internal.conf;

import com.brarovia.tad.tools.qml.internal.QMLConstants;

import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.eclipse.cdt.core.model.CoreModel;
import org.eclipse.cdt.core.settings.model.ICConfigurationDescription;
import org.eclipse.cdt.core.settings.model.ICProjectDescription;
import org.eclipse.cdt.core.settings.model.ICSourceEntry;
import org.eclipse.cdt.core.settings.model.util.CDataUtil;
import org.eclipse.cdt.managedbuilder.core.BuildException;
import org.eclipse.cdt.managedbuilder.core.IConfiguration;
import org.eclipse.cdt.managedbuilder.core.IOption;
import org.eclipse.cdt.managedbuilder.core.ITool;
import org.eclipse.cdt.managedbuilder.core.ManagedBuildManager;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;

/**
 * Translates the managed build configurations of a project into config elements.
 */
public class ConfigurationTranslator {

	/**
	 * Include path option.
	 */
	public static final String INCLUDE_PATH = "option.compiler.includePath";

	/**
	 * Library path option.
	 */
	public static final String LIBRARY_PATH = "option.linker.libraryPaths";

	/**
	 * Libraries option.
	 */
	public static final String LIBRARIES = "option.linker.libraries";

	/**
	 * Prefix for paths.
	 */
	public static final String PREFIX_BASEDIR = "$$BASEDIR";

	/**
	 * Pattern used for processing parameterized paths.
	 */
	private static final Pattern PARAM_PATH_PTRN = Pattern.compile("\"?\\$\\{(\\w+:)(/.*)\\}(/.*?)?\"?");

	/**
	 * Name of the "device" section.
	 */
	private static final String CONFIG_PRI_DEVICE = "device";

	/**
	 * Name of the "simulator" section.
	 */
	private static final String CONFIG_PRI_SIMULATOR = "simulator";

	/**
	 * Name of the assets config.
	 */
	private static final String CONFIG_PRI_ASSETS = "config_pri_assets";

	/**
	 * Name of the source group (prefix).
	 */
	private static final String CONFIG_PRI_SOURCE_GROUP = "config_pri_source_group";

	/**
	 * Name of the config section for sources.
	 */
	private static final String CONFIG_PRI_SECTION_SOURCES = "SOURCES";

	/**
	 * Name of the config section for headers.
	 */
	private static final String CONFIG_PRI_SECTION_HEADERS = "HEADERS";

	/**
	 * Name of the config section for resources.
	 */
	private static final String CONFIG_PRI_SECTION_RESOURCES = "RESOURCES";

	/**
	 * Name of the config section for forms.
	 */
	private static final String CONFIG_PRI_SECTION_FORMS = "FORMS";

	/**
	 * Name of the config section for other files.
	 */
	private static final String CONFIG_PRI_SECTION_OTHER = "OTHER_FILES";

	/**
	 * Current project.
	 */
	private final IProject project;

	/**
	 * Path of source files.
	 */
	private List<IPath> sources;

	/**
	 * Path of header files.
	 */
	private List<IPath> headers;

	/**
	 * Path of form files.
	 */
	private List<IPath> forms;

	/**
	 * Path of resource files.
	 */
	private List<IPath> resources;

	/**
	 * Path of other files.
	 */
	private List<IPath> other;

    /**
	 * Legacy mode flag.
	 */
	private boolean legacy;

    /**
     * If true, the assets section is added to the CONFIG variable of each configuration.
     */
    private final boolean generateAssets;

	/**
	 * Private constructor.
	 */
	private ConfigurationTranslator(final IProject project, final boolean legacy, final boolean generateAssets) {
		this.project = project;
		this.legacy = legacy;
		this.generateAssets = generateAssets;
	}

	/**
	 * Projects not managed by the managed build system yield an empty RootElement with no
	 * sections; the file lists are then never read.
	 */
	public static ParentElement translate(IProject project, List<IPath> sources, List<IPath>
			headers,	List<IPath> forms, List<IPath> resources, List<IPath> other, boolean legacy, boolean generateAssets) {
		if (ManagedBuildManager.manages(project)) {
			ConfigurationTranslator ct = new ConfigurationTranslator(project, legacy, generateAssets);
			ct.sources = sources;
			ct.headers = headers;
			ct.forms = forms;
			ct.resources = resources;
			ct.other = other;
			return ct.translateImpl();
		} else {
			return new RootElement();
		}
	}

	/**
	 * Translates IProject to ParentElement
	 * @return parsed project as RootElement
	 */
	private RootElement translateImpl() {
		// The device, simulator and assets sections are added first, so source group sections
		// created later follow them in the root.
		final RootElement result = new RootElement();
		ParentElement device = ParentElement.createNamedSection(result, CONFIG_PRI_DEVICE);
		ParentElement simulator = ParentElement.createNamedSection(result, CONFIG_PRI_SIMULATOR);
		ParentElement assets = ParentElement.createNamedSection(result, CONFIG_PRI_ASSETS);

		final ICProjectDescription projectDescription = CoreModel.getDefault().getProjectDescription(project);
		final ICConfigurationDescription[] configurations = projectDescription.getConfigurations();
		// Must run before any addConfig call, because each configuration's CONFIG line needs its
		// source group name from this map.
		Map<String, String> sourceGroupPerConfig = parseSources(result, configurations);

		parseAssets(assets);

		ParentElement deviceDebug = ParentElement.createDebugSection(device);
		ParentElementWithElse profile = ParentElementWithElse.createNamedSectionWithElse(deviceDebug, "profile");
		ParentElement notProfile = ParentElement.createNamedSection(deviceDebug, "!profile");

		// Configuration names are matched exactly and case-sensitively.
		ICConfigurationDescription config = getConfig(configurations, "Device-Profile");
		boolean profileExist = (config != null);
		// When a Device-Profile configuration exists, Device-Debug is written with toElseBlock set
		// inside the same profile section; otherwise Device-Debug goes into a separate !profile
		// section.
		if (profileExist) {
			// The map holds only configurations accepted by isRecognized, so get may return null
			// here.
			addConfig(profile, config, sourceGroupPerConfig.get("Device-Profile"), false);
		}

		config = getConfig(configurations, "Device-Debug");
		if (config != null) {
			if (profileExist) {
				addConfig(profile, config, sourceGroupPerConfig.get("Device-Debug"), true);
			} else {
				addConfig(notProfile, config, sourceGroupPerConfig.get("Device-Debug"), false);
			}
		}

		ParentElement deviceRelease = ParentElement.createReleaseSection(device);
		// A new !profile section under the release section; the one under the debug section is no
		// longer referenced.
		notProfile = ParentElement.createNamedSection(deviceRelease, "!profile");
		
		config = getConfig(configurations, "Device-Release");
		if (config != null) {
			addConfig(notProfile, config, sourceGroupPerConfig.get("Device-Release"), false);
		}

		ParentElement simulatorDebug = ParentElement.createDebugSection(simulator);
		notProfile = ParentElement.createNamedSection(simulatorDebug, "!profile");

		config = getConfig(configurations, "Simulator-Debug");
		if (config != null) {
		    addConfig(notProfile, config, sourceGroupPerConfig.get("Simulator-Debug"), false);
		}

		return result;
	}

	/**
	 * Returns config identified by it's name from given array.
	 * @return parsed config
	 */
	private static ICConfigurationDescription getConfig(ICConfigurationDescription[] configurations, final String name) {
		// Returns the first configuration with exactly this name, or null if none matches.
		ICConfigurationDescription config = null;
		for (final ICConfigurationDescription c : configurations) {
			if (c.getName().equals(name)) {
				config = c;
				break;
			}
		}
		return config;
	}

	/**
	 * Adds config to result element.
	 * @param parent Element to add the config to
	 * @param configuration Configuration to translate
	 * @param sourceGroupName Name of the source group
	 * @param toElseBlock True if content should be stored in an else block, false otherwise
	 * @return The parent element
	 */
	private Element<?> addConfig(final ParentElement parent, final ICConfigurationDescription configuration,
			final String sourceGroupName, final boolean toElseBlock) {
		// Values from all tools are merged into one set per option kind, so duplicates across
		// tools collapse and the output order is not the tool order.
		final Map<String, Set<String>> parsedResults = new HashMap<String, Set<String>>();
		IConfiguration toolConfig = ManagedBuildManager.getConfigurationForDescription(configuration);
		ITool[] tools = toolConfig.getTools();
		for (ITool tool : tools) {
			if (tool != null) {
				IOption[] options = tool.getOptions();
				for (IOption option : options) {
					// A failing option is skipped and the remaining options and tools are still
					// read.
					try {
						switch (option.getValueType()) {
						case IOption.INCLUDE_PATH:
							putOption(parsedResults, INCLUDE_PATH, option.getIncludePaths(), true);
							break;
						case IOption.LIBRARIES:
							putOption(parsedResults, LIBRARIES, option.getLibraries(), false);
							break;
						case IOption.LIBRARY_PATHS:
							putOption(parsedResults, LIBRARY_PATH, option.getLibraryPaths(), true);
							break;
						default:
							break;
						}
					} catch (BuildException e) {
						// TODO: Add log message
						e.printStackTrace();
					}
				}
			}
		}
		if (parsedResults.containsKey(INCLUDE_PATH)) {
			final VariableElement includes = VariableElement.createIncludePath(parent,	toElseBlock);
			final Set<String> strings = parsedResults.get(INCLUDE_PATH);
			final String[] content = strings.toArray(new String[strings.size()]);
			// The same include paths are written both to the include path variable and to
			// DEPENDPATH.
			includes.setContent(content);
			final VariableElement dependPath = VariableElement.createNamedVariable(parent, "DEPENDPATH",
					VariableElement.ValueType.APPEND, toElseBlock);
			dependPath.setContent(content);
		}
		// putOption creates the key even when every value was empty, so this block runs whenever
		// any tool has a libraries or library path option. CONFIG is written only inside this
		// block.
		if (parsedResults.containsKey(LIBRARIES) || parsedResults.containsKey(LIBRARY_PATH)) {
			final List<String> content = new LinkedList<String>();
			Set<String> strings = parsedResults.get(LIBRARIES);
			// Libraries
			if (strings != null) {
				for (String string : strings) {
					// For example, "foo" becomes "-lfoo".
					content.add(new StringBuilder("-l").append(string).toString());
				}
			}
			final VariableElement libs = VariableElement.createLibs(parent, toElseBlock);
			libs.setContent(content.toArray(new String[content.size()]));
			// Only this first LIBS element is unquoted; the second one keeps the default quoting.
			libs.setQuote(false);
			// Safe to reuse the list because its contents were already copied into an array.
			content.clear();
			// Library paths
			strings = parsedResults.get(LIBRARY_PATH);
			if (strings != null) {
				for (String string : strings) {
					// For example, "${workspace_loc:/lib}/arm" becomes "-L$$BASEDIR/../lib/arm".
					content.add(new StringBuilder("-L").append(processPath(string)).toString());
				}
			}
			final VariableElement libLibs = VariableElement.createLibs(parent, toElseBlock);
			libLibs.setContent(content.toArray(new String[content.size()]));

			final VariableElement preTargetDeps = VariableElement.createNamedVariable(parent, "PRE_TARGETDEPS",
					VariableElement.ValueType.APPEND, toElseBlock);
			// The same processed library paths, this time without the -L prefix.
			strings = parsedResults.get(LIBRARY_PATH);
			content.clear();
			if (strings != null) {
				for (String string : strings) {
					content.add(processPath(string));
				}
			}
			preTargetDeps.setContent(content.toArray(new String[content.size()]));
			final VariableElement element = VariableElement.createNamedVariable(parent, "CONFIG",
					VariableElement.ValueType.APPEND, toElseBlock);
			if (this.generateAssets) {
				// The assets section name comes first, then the source group name.
				element.setContent(CONFIG_PRI_ASSETS, sourceGroupName);
			} else {
				element.setContent(sourceGroupName);
			}
			element.setQuote(false);
			element.setMultiline(true);
		}
		return parent;
	}

	/**
	 * Configurations with identical source entries share one source group section; groups are
	 * numbered from 1, as in config_pri_source_group1, config_pri_source_group2.
	 */
	private Map<String, String> parseSources(ParentElement parent, ICConfigurationDescription[] configurations) {
		Map<String, String> sourceGroupsPerConfig = new HashMap<String, String>(configurations.length);

		class SourceEntries {
			private ICSourceEntry[] entries;

			SourceEntries(final ICSourceEntry[] entries) {
				if (entries == null) {
					// A null array is rejected here so that equals and hashCode never need null
					// checks.
					throw new IllegalStateException("Source entries cannot be null!");
				}
				this.entries = entries;
			}

			@Override
			public boolean equals(final Object obj) {
				if (!(obj instanceof SourceEntries)) {
					return false;
				}
				SourceEntries se = (SourceEntries) obj;
				return Arrays.deepEquals(entries, se.entries);
			}

			@Override
			public int hashCode() {
				// Only the first entry is hashed, which stays consistent with deepEquals: equal
				// arrays have equal first entries. Any empty array hashes to 7 * 31 = 217.
				int hash = 7;
				hash = 31 * hash;
				if (entries.length > 0) {
					hash = hash + entries[0].hashCode();
				}
				return hash;
			}
		}

		Map<SourceEntries, String> entriesMap = new HashMap<SourceEntries, String>();

		Path basePath = new Path(PREFIX_BASEDIR);
		int sourceGroupID = 1;

		for (int i=0; i<configurations.length; i++) {
			if (isRecognized(configurations[i])) {
				IConfiguration icfg = ManagedBuildManager.getConfigurationForDescription(configurations[i]);
				SourceEntries sourceEntries = new SourceEntries(icfg.getSourceEntries());
				String sourceGroupName = entriesMap.get(sourceEntries);
				if (sourceGroupName == null) {
					sourceGroupName = new StringBuilder(CONFIG_PRI_SOURCE_GROUP).append(sourceGroupID++).toString();
					entriesMap.put(sourceEntries, sourceGroupName);
					// The section is created only for the first configuration with these entries;
					// later matches reuse its name.
					ParentElement sourceGroup = ParentElement.createNamedSection(parent, sourceGroupName);
					// Sources and headers are filtered by this group's exclusions; forms,
					// resources and other files are not.
					appendVariableList(sourceEntries.entries, sourceGroup, CONFIG_PRI_SECTION_SOURCES, sources, basePath);
					appendVariableList(sourceEntries.entries, sourceGroup, CONFIG_PRI_SECTION_HEADERS, headers, basePath);
				}
				sourceGroupsPerConfig.put(configurations[i].getName(), sourceGroupName);
			}
		}

		return sourceGroupsPerConfig;
	}

	/**
	 * Parse assets into ParentElement
	 * @param parent Element to store assets
	 * @return parsed assets
	 */
	private Element<?> parseAssets(final ParentElement parent) {
		Path basePath = new Path(PREFIX_BASEDIR);
		appendAssetsList(parent, CONFIG_PRI_SECTION_FORMS, forms, basePath);
		appendAssetsList(parent, CONFIG_PRI_SECTION_RESOURCES, resources, basePath);
		appendAssetsList(parent, CONFIG_PRI_SECTION_OTHER, other, basePath);

		return parent;
	}

	/**
	 * Appends variable list to given parent
	 * @param entries Source entries used to skip excluded paths
	 * @param parent Element to append to
	 * @param name Name of the variable
	 * @param list List of content to be appended as variable value
	 * @param basePath Base path to append to every string content before append
	 * @return Created variable element
	 */
	private VariableElement appendVariableList(ICSourceEntry[] entries, ParentElement parent, String name,
												List<IPath> list, Path basePath) {
		VariableElement element = VariableElement.createNamedVariable(parent, name, VariableElement.ValueType.APPEND, false);
		element.setContent(createPathList(entries, list, basePath));
		// This checks the size of the input list, so the count may include paths that were later
		// excluded.
		if (list.size() > 1) {
			element.setMultiline(true);
		}
		return element;
	}

	/**
	 * Appends variable list to given parent
	 * @param parent Element to append to
	 * @param name Name of the variable
	 * @param list List of content to be appended as variable value
	 * @param basePath Base path to append to every string content before append
	 * @return Created variable element
	 */
	private VariableElement appendAssetsList(ParentElement parent, String name, List<IPath> list, Path basePath) {
		VariableElement element = VariableElement.createNamedVariable(parent, name, VariableElement.ValueType.APPEND, false);
		element.setContent(createPathList(list, basePath));
		if (list.size() > 1) {
			element.setMultiline(true);
		}
		return element;
	}

	private String[] createPathList(ICSourceEntry[] entries, Collection<IPath> paths, Path basedir) {
		List<String> strings = new LinkedList<String>();
		for (IPath path : paths) {
			if (!CDataUtil.isExcluded(path, entries)) {
				// A relative path such as "src/main.cpp" becomes "$$BASEDIR/src/main.cpp".
				strings.add(basedir.append(path).toString());
			}
		}
		return strings.toArray(new String[strings.size()]);
	}

	private String[] createPathList(Collection<IPath> paths, Path basedir) {
		List<String> strings = new LinkedList<String>();
		for (IPath path : paths) {
			strings.add(basedir.append(path).toString());
		}
		return strings.toArray(new String[strings.size()]);
	}

	/**
	 * Adds the non-empty option values to the set stored under the given key.
	 * @param storage Map of parsed option values
	 * @param key Key of the option
	 * @param strings Option values
	 * @param treatAsPath True if values should be processed as paths, false otherwise
	 */
	private void putOption(final Map<String, Set<String>> storage, final String key,
	                       final String[] strings, boolean treatAsPath) {
		// The set is created even if no value passes the filter below, so containsKey reflects
		// that the option exists, not that it has values.
		if (!storage.containsKey(key)) {
			storage.put(key, new HashSet<String>());
		}
		final List<String> content = new LinkedList<String>();
		for (String string : strings) {
			// Null and empty values are dropped.
			if (string != null && !string.isEmpty()) {
				if (treatAsPath) {
					content.add(processPath(string));
				} else {
					content.add(string);
				}
			}
		}
		storage.get(key).addAll(content);
	}

	/**
	 * @param configuration Configuration to check
	 * @return true if the configuration name is one of the known configuration names, false otherwise
	 */
	private boolean isRecognized(final ICConfigurationDescription configuration) {
		// A null configuration is treated as not recognized.
		if (configuration != null) {
			final String name = configuration.getName();
			return QMLConstants.ALL_CONFIG_NAMES.contains(name);
		}
		return false;
	}

	/**
	 * Process the input path and replaces custom variables with corresponding values.
	 * @param path Input path
	 * @return Processed and corrected path
	 */
	private String processPath(final String path) {
		// The pattern accepts optional surrounding double quotes, then "${name:/path}" and an
		// optional "/suffix"; the quotes are dropped from the result.
		Matcher matcher = PARAM_PATH_PTRN.matcher(path);
		if (matcher.matches()) {
			String prefix = matcher.group(1);
			// For example, "${workspace_loc:/lib}/arm" gives prefix "workspace_loc:", "/lib" and
			// "/arm", which produces "$$BASEDIR/../lib/arm".
			StringBuilder sb = new StringBuilder(prefixToParentPath(prefix));
			sb.append(matcher.group(2));
			String g3 = matcher.group(3);
			if (g3 != null) {
				sb.append(g3);
			}
			return sb.toString();
		} else {
			// Paths that do not match are returned unchanged, including any quotes.
			return path;
		}
	}

	/**
	 * Replaces parameterized paths prefix a value pointing to the correct parent folder.
	 * @param prefix Parameterized prefix to replace (without path separator)
	 * @return Generated replacement
	 */
	private String prefixToParentPath(final String prefix) {
		// The comparison ignores case. Any other prefix is kept with its colon, so "${foo:/x}"
		// becomes "foo:/x".
		if ("workspace_loc:".equalsIgnoreCase(prefix)) {
			return PREFIX_BASEDIR + "/..";
		} else {
			return prefix;
		}
	}

}
