/*
 * Stand-in for CDT managed build's org.eclipse.cdt.managedbuilder.core.ManagedBuildManager: reads
 * the managed build configurations from the project's .cproject ("cdtBuildSystem" storage modules:
 * configuration / folderInfo / toolChain / tool / option / listOptionValue, and sourceEntries).
 * Only the option values written in the file are seen (not those a tool-chain definition would
 * supply by default).
 */
package org.eclipse.cdt.managedbuilder.core;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.eclipse.cdt.core.settings.model.ICConfigurationDescription;
import org.eclipse.cdt.core.settings.model.ICSourceEntry;
import org.eclipse.cdt.internal.standin.CProjectSettings;
import org.eclipse.cdt.internal.standin.Handles;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.w3c.dom.Element;

public class ManagedBuildManager {

	/** The "valueType" names of .cproject options, at the index of their IOption constant. */
	private static final List<String> VALUE_TYPES = Arrays.asList("boolean", "enumerated", "string", "stringList",
			"includePath", "definedSymbols", "libs", "userObjs", "includeFiles", "libPaths", "libFiles",
			"symbolFiles", "undefIncludePath", "undefDefinedSymbols", "undefIncludeFiles", "undefLibPaths",
			"undefLibFiles", "undefSymbolFiles", "tree");

	/** True when the resource's project has a .cproject with a managed build configuration. */
	public static boolean manages(IResource resource) {
		IProject project = resource == null ? null : resource.getProject();
		CProjectSettings settings = CProjectSettings.read(project);
		if (settings != null) {
			for (CProjectSettings.Configuration c : settings.getConfigurations()) {
				if (c.getBuildElement() != null) {
					return true;
				}
			}
		}
		return false;
	}

	/** The managed build configuration behind a configuration description from CoreModel. */
	public static IConfiguration getConfigurationForDescription(ICConfigurationDescription description) {
		Object impl = Handles.impl(description);
		if (!(impl instanceof CProjectSettings.Configuration)
				|| ((CProjectSettings.Configuration) impl).getBuildElement() == null) {
			return null;
		}
		return new Configuration((CProjectSettings.Configuration) impl);
	}

	private static final class Configuration implements IConfiguration {
		private final CProjectSettings.Configuration settings;

		Configuration(CProjectSettings.Configuration settings) {
			this.settings = settings;
		}

		@Override
		public ITool[] getTools() {
			List<ITool> tools = new ArrayList<ITool>();
			// Tools of every folderInfo are gathered here, including those set for a single folder
			// or file. CDT's IConfiguration.getTools gives only the root folder's tools. Tools
			// that only a tool-chain definition supplies are missing here.
			for (Element folderInfo : CProjectSettings.children(settings.getBuildElement(), "folderInfo")) {
				for (Element toolChain : CProjectSettings.children(folderInfo, "toolChain")) {
					for (Element tool : CProjectSettings.children(toolChain, "tool")) {
						tools.add(new Tool(tool));
					}
				}
			}
			return tools.toArray(new ITool[tools.size()]);
		}

		@Override
		public ICSourceEntry[] getSourceEntries() {
			return settings.getSourceEntries();
		}
	}

	private static final class Tool implements ITool {
		private final Element element;

		Tool(Element element) {
			this.element = element;
		}

		@Override
		public IOption[] getOptions() {
			List<IOption> options = new ArrayList<IOption>();
			for (Element option : CProjectSettings.children(element, "option")) {
				options.add(new Option(option));
			}
			return options.toArray(new IOption[options.size()]);
		}
	}

	private static final class Option implements IOption {
		private final Element element;

		Option(Element element) {
			this.element = element;
		}

		@Override
		public int getValueType() throws BuildException {
			// Here an option written without a valueType attribute throws. CDT instead takes its
			// type from the option's superClass definition.
			int type = VALUE_TYPES.indexOf(element.getAttribute("valueType"));
			if (type < 0) {
				throw new BuildException("Option " + element.getAttribute("id") + " has no known value type");
			}
			return type;
		}

		@Override
		public String[] getIncludePaths() throws BuildException {
			return listValues(INCLUDE_PATH);
		}

		@Override
		public String[] getLibraries() throws BuildException {
			return listValues(LIBRARIES);
		}

		@Override
		public String[] getLibraryPaths() throws BuildException {
			return listValues(LIBRARY_PATHS);
		}

		/** The user's list values (built-in ones are not part of the value). */
		private String[] listValues(int type) throws BuildException {
			if (getValueType() != type) {
				throw new BuildException("Option " + element.getAttribute("id") + " is not of type " + VALUE_TYPES.get(type));
			}
			List<String> values = new ArrayList<String>();
			for (Element value : CProjectSettings.children(element, "listOptionValue")) {
				if (!"true".equals(value.getAttribute("builtIn"))) {
					values.add(value.getAttribute("value"));
				}
			}
			return values.toArray(new String[values.size()]);
		}
	}
}
