/*
 * Loads display descriptors from the XML files in one folder and returns them for model infos,
 * with one shared instance per folder path. get keeps each instance through a weak reference, so
 * it is reused while something holds it and rebuilt after it has been collected. Parsing reads the
 * "component" and "enum" children of each file's first node into five maps, keyed by componentID,
 * componentID.propertyID, componentID.function#paramCount, enumID and enumID.value. The create
 * overloads build the same keys from the model infos and fall back to a fresh DisplayDesc of a
 * plain name when no entry exists. The maps are filled only while get builds the instance, so
 * createEmpty yields storage whose lookups always fall back.
 */
package com.brarovia.tad.tools.qml.core.internal.qtindexer.model;

import com.brarovia.tad.tools.qml.core.internal.model.semantic.DisplayDesc;
import com.brarovia.tad.tools.qml.core.internal.model.semantic.StaticModelInfoLoader;
import com.brarovia.tad.tools.qml.core.model.IBaseComponentInfo;
import com.brarovia.tad.tools.qml.core.model.IComponentInfo;
import com.brarovia.tad.tools.qml.core.model.IDisplayDesc;
import com.brarovia.tad.tools.qml.core.model.IEnumValueInfo;
import com.brarovia.tad.tools.qml.core.model.IExportInfo;
import com.brarovia.tad.tools.qml.core.model.IInvokableInfo;
import com.brarovia.tad.tools.qml.core.model.IPropertyInfo;
import com.brarovia.tad.tools.qml.core.util.XMLUtil;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Loads display names for atom infos.
 */
public final class QtDisplayDescStorage {

	/**
	 * Lock for every read and write of MAP, which is a plain HashMap and not thread-safe on its
	 * own.
	 */
	private static final Object SYNC = new Object();

	/**
	 * A cleared reference counts as a missing entry in get; its key stays in the map until a new
	 * instance overwrites it.
	 */
	private static final Map<String, WeakReference<QtDisplayDescStorage>> MAP =
			new HashMap<String, WeakReference<QtDisplayDescStorage>>();

	private final Map<String, IDisplayDesc> componentMap = new HashMap<String, IDisplayDesc>();

	/**
	 * Keyed "componentID.propertyID".
	 */
	private final Map<String, IDisplayDesc> propertyMap = new HashMap<String, IDisplayDesc>();

	/**
	 * Signals, slots and invokables share this map under "componentID.name#paramCount", so entries
	 * with the same name and count overwrite each other in document order.
	 */
	private final Map<String, IDisplayDesc> methodMap = new HashMap<String, IDisplayDesc>();

	private final Map<String, IDisplayDesc> enumMap = new HashMap<String, IDisplayDesc>();

	/**
	 * Keyed "enumID.valueName".
	 */
	private final Map<String, IDisplayDesc> enumValueMap = new HashMap<String, IDisplayDesc>();

	private QtDisplayDescStorage() {
	}

	/**
	 * All maps stay empty, so every create call returns its fallback descriptor.
	 */
	static QtDisplayDescStorage createEmpty() {
		return new QtDisplayDescStorage();
	}

	/**
	 * Parsing runs inside the lock, so concurrent callers for one path wait and then share one
	 * instance. A null path is accepted because HashMap allows a null key, and parseCompDefFolder
	 * returns at once, so the result is an empty cached storage.
	 */
	static QtDisplayDescStorage get(String compDefFolderPath) {
		synchronized (SYNC) {
			WeakReference<QtDisplayDescStorage> ref = MAP.get(compDefFolderPath);
			QtDisplayDescStorage result = ref != null ? ref.get() : null;
			if (result == null) {
				result = new QtDisplayDescStorage();
				result.parseCompDefFolder(compDefFolderPath);
				MAP.put(compDefFolderPath, new WeakReference<QtDisplayDescStorage>(result));
			}
			return result;
		}
	}

	IDisplayDesc create(IComponentInfo componentInfo) {
		// With no map entry, the name is the first export's component name, or the component ID
		// when there are no exports. For example, ID "Foo" with no exports gives
		// DisplayDesc("Foo").
		IDisplayDesc displayName = componentMap.get(componentInfo.getComponentID());
		List<? extends IExportInfo> exports = componentInfo.getExportInfoList();
		return displayName != null ? displayName : new DisplayDesc(exports.isEmpty()
				? componentInfo.getComponentID()
				: exports.get(0).getComponentName());
	}

	IDisplayDesc create(IPropertyInfo propertyInfo) {
		// Without a declaring component no key can be built, so the QML name is used directly.
		IBaseComponentInfo declaringComponent = propertyInfo.getDeclaringComponent();
		if (declaringComponent != null) {
			IDisplayDesc displayName = propertyMap.get(declaringComponent.getComponentID()
					+ "."
					+ propertyInfo.getPropertyID());
			if (displayName != null) {
				return displayName;
			}
		}
		return new DisplayDesc(propertyInfo.getQMLName());
	}

	IDisplayDesc create(IInvokableInfo invokableInfo) {
		return create(methodMap, invokableInfo);
	}

	IDisplayDesc create(QtEnumInfo enumInfo) {
		// The enum ID must already be set, as QtEnumInfo.setParentComponent does before calling
		// this method.
		IDisplayDesc displayName = enumMap.get(enumInfo.getEnumID());
		return displayName != null ? displayName : new DisplayDesc(StaticModelInfoLoader
				.getTypeDisplayName(enumInfo.getEnumID()));
	}

	IDisplayDesc create(IEnumValueInfo enumValueInfo) {
		// getEnumInfo() must not return null; the key matches the "enumID." prefix used in
		// parseEnum.
		IDisplayDesc displayName = enumValueMap.get(enumValueInfo.getEnumInfo().getEnumID()
				+ "."
				+ enumValueInfo.getEnumValue());
		return displayName != null ? displayName : new DisplayDesc(enumValueInfo.getEnumValue());
	}

	/**
	 * The key counts parameters the same way parsing counts "parameter" children. For example,
	 * component "A" with function "clicked" taking two parameters looks up "A.clicked#2".
	 */
	private static IDisplayDesc create(Map<String, IDisplayDesc> map, IInvokableInfo info) {
		IBaseComponentInfo declaringComponent = info.getDeclaringComponent();
		if (declaringComponent != null) {
			IDisplayDesc result =
					map.get(declaringComponent.getComponentID()
							+ "."
							+ info.getID()
							+ "#"
							+ info.getParameterInfoList().size());
			if (result != null) {
				return result;
			}
		}
		return new DisplayDesc(info.getQMLName());
	}

	/**
	 * A null or missing folder leaves all maps empty. listFiles returns null when the path is not
	 * a directory or cannot be read.
	 */
	private void parseCompDefFolder(String folderPath) {
		if (folderPath == null) {
			return;
		}
		File folder = new File(folderPath);
		if (!folder.exists()) {
			return;
		}
		File[] listFiles = folder.listFiles();
		if (listFiles != null) {
			File[] files = listFiles;
			int length = listFiles.length;
			for (int i = 0; i < length; i++) {
				File file = files[i];
				// Only readable regular files ending in ".xml" directly in the folder are parsed;
				// subfolders are not entered. When two files write the same key, the one listed
				// later wins.
				if (file.isFile() && file.canRead() && file.getName().endsWith(".xml")) {
					parseCompDefFile(file);
				}
			}
		}
	}

	private void parseCompDefFile(File file) {
		// Files that cannot be parsed are skipped without an error.
		Document doc = XMLUtil.parseOrNull(file);
		if (doc == null) {
			return;
		}
		// Only the children of the document's first child are scanned, and node names other than
		// "component" and "enum", including text nodes, are ignored.
		Node descriptionNode = doc.getFirstChild();
		NodeList nodeList = descriptionNode.getChildNodes();
		for (int i = 0; i < nodeList.getLength(); i++) {
			Node node = nodeList.item(i);
			String nodeName = node.getNodeName();
			if ("component".equals(nodeName)) {
				parseComponent(node);
			}
			else if ("enum".equals(nodeName)) {
				parseEnum(node);
			}
		}
	}

	private void parseComponent(Node componentNode) {
		String componentID = XMLUtil.getAttributeValue(componentNode, "componentID");
		// A component without an ID is skipped together with all its members.
		if (componentID == null) {
			return;
		}

		String qmlName = XMLUtil.getAttributeValue(componentNode, "qmlName");
		// Without a qmlName attribute, the fixed namespace prefix is removed from the ID, so
		// "bb::cascades::Button" falls back to "Button".
		if (qmlName == null) {
			if (componentID.startsWith("bb::cascades::")) {
				qmlName = componentID.substring("bb::cascades::".length());
			}
			else {
				qmlName = componentID;
			}
		}

		parseDisplayDesc(componentMap, componentID, componentNode, qmlName);

		// Each member key starts with the owning component's ID, which matches the
		// declaring-component lookups in create.
		String prefix = componentID + ".";

		NodeList nodeList = componentNode.getChildNodes();
		for (int i = 0; i < nodeList.getLength(); i++) {
			Node node = nodeList.item(i);
			String nodeName = node.getNodeName();
			if ("property".equals(nodeName)) {
				parseDisplayDescFromID(node, prefix, "propertyID", propertyMap);
			}
			else if ("signal".equals(nodeName)) {
				parseDisplayDescFromFunctionID(node, prefix, "signalID", methodMap);
			}
			else if ("slot".equals(nodeName)) {
				parseDisplayDescFromFunctionID(node, prefix, "slotID", methodMap);
			}
			else if ("invokable".equals(nodeName)) {
				parseDisplayDescFromFunctionID(node, prefix, "invokableID", methodMap);
			}
		}
	}

	private void parseEnum(Node enumNode) {
		String enumID = XMLUtil.getAttributeValue(enumNode, "enumID");
		if (enumID == null) {
			return;
		}

		String qmlName = XMLUtil.getAttributeValue(enumNode, "qmlName");
		// Uses the same fallback as create(QtEnumInfo), so a missing attribute gives the same name
		// either way.
		if (qmlName == null) {
			qmlName = StaticModelInfoLoader.getTypeDisplayName(enumID);
		}

		parseDisplayDesc(enumMap, enumID, enumNode, qmlName);

		String prefix = enumID + ".";
		NodeList nodeList = enumNode.getChildNodes();
		for (int i = 0; i < nodeList.getLength(); i++) {
			Node node = nodeList.item(i);
			String nodeName = node.getNodeName();
			if ("enumValue".equals(nodeName)) {
				// The "value" attribute holds the value's name, not its number, which matches
				// create(IEnumValueInfo) using getEnumValue.
				parseDisplayDescFromID(node, prefix, "value", enumValueMap);
			}
		}
	}

	private static void parseDisplayDescFromID(Node node, String prefix, String id,
			Map<String, IDisplayDesc> map) {
		String nodeID = XMLUtil.getAttributeValue(node, id);
		// A node without the ID attribute gets no entry; otherwise the ID also serves as the
		// fallback display text.
		if (nodeID == null) {
			return;
		}
		parseDisplayDesc(map, prefix + nodeID, node, nodeID);
	}

	// Function keys carry the parameter count after '#' to tell overloads apart.
	private static void parseDisplayDescFromFunctionID(Node node, String prefix, String id,
			Map<String, IDisplayDesc> map) {
		// The "functionName" attribute takes precedence over the kind-specific ID attribute, for
		// both the key and the fallback text.
		String functionName = XMLUtil.getAttributeValue(node, "functionName");
		if (functionName == null) {
			functionName = XMLUtil.getAttributeValue(node, id);
		}
		if (functionName == null) {
			return;
		}
		int count = XMLUtil.getChildren(node, "parameter").size();
		parseDisplayDesc(map, prefix + functionName + "#" + count, node, functionName);
	}

	private static void parseDisplayDesc(Map<String, IDisplayDesc> map, String id, Node node,
			String fallback) {
		// When createDesc returns null, nothing is stored and later lookups fall back.
		DisplayDesc desc = StaticModelInfoLoader.createDesc(node, fallback);
		if (desc != null) {
			map.put(id, desc);
		}
	}
}
