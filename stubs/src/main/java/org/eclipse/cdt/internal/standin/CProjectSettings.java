/*
 * Stand-in helper for CDT's project description storage: reads what CDT would read of a project's
 * ".cproject" file (the configurations of the "org.eclipse.cdt.core.settings" storage module, each
 * with its name and its managed build "configuration" element), for CoreModel and
 * ManagedBuildManager.
 */
package org.eclipse.cdt.internal.standin;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;

import org.eclipse.cdt.core.settings.model.CSourceEntry;
import org.eclipse.cdt.core.settings.model.ICSettingEntry;
import org.eclipse.cdt.core.settings.model.ICSourceEntry;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

public final class CProjectSettings {

	public static final String FILE_NAME = ".cproject";
	private static final String SETTINGS_MODULE = "org.eclipse.cdt.core.settings";
	private static final String BUILD_MODULE = "cdtBuildSystem";

	/** One "cconfiguration" of the file. */
	public static final class Configuration {
		private final String name;
		private final Element build;

		Configuration(String name, Element build) {
			this.name = name;
			this.build = build;
		}

		public String getName() {
			return name;
		}

		/** The managed build "configuration" element, or null when the configuration has none. */
		public Element getBuildElement() {
			return build;
		}

		/**
		 * The "sourceEntries" of the configuration, project-relative as managed build keeps them;
		 * without any, the project itself is the one source folder.
		 */
		public ICSourceEntry[] getSourceEntries() {
			List<ICSourceEntry> result = new ArrayList<ICSourceEntry>();
			int flags = ICSettingEntry.VALUE_WORKSPACE_PATH | ICSettingEntry.RESOLVED;
			for (Element list : children(build, "sourceEntries")) {
				for (Element entry : children(list, "entry")) {
					if ("sourcePath".equals(entry.getAttribute("kind"))) {
						result.add(new CSourceEntry(new Path(entry.getAttribute("name")), exclusions(entry), flags));
					}
				}
			}
			if (result.isEmpty()) {
				result.add(new CSourceEntry(Path.EMPTY, null, flags));
			}
			return result.toArray(new ICSourceEntry[result.size()]);
		}
	}

	private final List<Configuration> configurations = new ArrayList<Configuration>();

	private CProjectSettings() {
	}

	/** Reads the project's .cproject; null when the project has none or it cannot be read. */
	public static CProjectSettings read(IProject project) {
		if (project == null) {
			return null;
		}
		IFile file = project.getFile(FILE_NAME);
		if (!file.exists()) {
			return null;
		}
		Element root;
		try (InputStream in = file.getContents(true)) {
			root = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(in).getDocumentElement();
		} catch (Exception e) {
			return null;
		}
		CProjectSettings settings = new CProjectSettings();
		for (Element module : modules(root, SETTINGS_MODULE)) {
			for (Element cconfig : children(module, "cconfiguration")) {
				List<Element> own = modules(cconfig, SETTINGS_MODULE);
				String name = own.isEmpty() ? "" : own.get(0).getAttribute("name");
				Element build = null;
				for (Element buildModule : modules(cconfig, BUILD_MODULE)) {
					for (Element c : children(buildModule, "configuration")) {
						build = c;
					}
				}
				settings.configurations.add(new Configuration(name, build));
			}
		}
		return settings;
	}

	public List<Configuration> getConfigurations() {
		return configurations;
	}

	/** The active configuration: CDT makes the first one active until the user picks another. */
	public Configuration getActiveConfiguration() {
		return configurations.isEmpty() ? null : configurations.get(0);
	}

	public static List<Element> children(Element parent, String name) {
		List<Element> result = new ArrayList<Element>();
		if (parent != null) {
			for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling()) {
				if (n instanceof Element && name.equals(n.getNodeName())) {
					result.add((Element) n);
				}
			}
		}
		return result;
	}

	private static List<Element> modules(Element parent, String moduleId) {
		List<Element> result = new ArrayList<Element>();
		for (Element e : children(parent, "storageModule")) {
			if (moduleId.equals(e.getAttribute("moduleId"))) {
				result.add(e);
			}
		}
		return result;
	}

	/** The "excluding" attribute: patterns separated by '|'. */
	public static IPath[] exclusions(Element entry) {
		String excluding = entry.getAttribute("excluding");
		if (excluding.isEmpty()) {
			return new IPath[0];
		}
		String[] parts = excluding.split("\\|");
		IPath[] result = new IPath[parts.length];
		for (int i = 0; i < parts.length; i++) {
			result[i] = new Path(parts[i]);
		}
		return result;
	}
}
