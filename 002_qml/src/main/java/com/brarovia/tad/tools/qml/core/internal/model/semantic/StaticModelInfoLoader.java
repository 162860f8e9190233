/*
 * Loads QML component-definition XML documents into a StaticModelInfo holding components, enums,
 * context properties and invokables, and attached properties. Documents come from classpath
 * resources, one file, or every .xml file of a directory; addInputStream parses each and sorts its
 * top-level nodes into per-kind lists tagged with the document's version, and create() then
 * resolves those lists in a fixed order. Components are resolved on demand from a shared map of
 * unresolved nodes, so super components, grouped-property types and attached-property owners are
 * parsed before the component that needs them. Inherited and inlined members are merged by
 * resolveSuperInfoList, with SuperInfoCallback strategies deciding identity, overriding and
 * removal per member kind. The static factories cache the minimal model and per-target models
 * under one lock, and non-fatal problems are collected as report messages.
 */
package com.brarovia.tad.tools.qml.core.internal.model.semantic;

import static com.brarovia.tad.tools.qml.core.internal.model.semantic.CompDefVersion1TypeConverter.resolveDeclTypeAsFQNType;
import static com.brarovia.tad.tools.qml.core.model.IStaticTypeInfoRepository.CPP_VOID;
import static com.brarovia.tad.tools.qml.core.util.TypeUtil.isEmptyOrNull;
import static com.brarovia.tad.tools.qml.core.util.TypeUtil.upperFirstCharacter;
import static com.brarovia.tad.tools.qml.core.util.XMLUtil.getAttributeValue;
import static com.brarovia.tad.tools.qml.core.util.XMLUtil.parseAndClose;
import static com.brarovia.tad.tools.qml.core.util.XMLUtil.parseBoolean;

import com.brarovia.tad.tools.qml.core.internal.QMLCoreOptions;
import com.brarovia.tad.tools.qml.core.internal.QMLLogger;
import com.brarovia.tad.tools.qml.core.model.HardCodedModelData;
import com.brarovia.tad.tools.qml.core.model.IAttachedPropertyInfo;
import com.brarovia.tad.tools.qml.core.model.IBaseComponentInfo;
import com.brarovia.tad.tools.qml.core.model.IComponentInfo;
import com.brarovia.tad.tools.qml.core.model.IContextObject;
import com.brarovia.tad.tools.qml.core.model.IContextPropertyInfo;
import com.brarovia.tad.tools.qml.core.model.IDisplayDesc;
import com.brarovia.tad.tools.qml.core.model.IDisplayIconDesc;
import com.brarovia.tad.tools.qml.core.model.IEnumInfo;
import com.brarovia.tad.tools.qml.core.model.IExportInfo;
import com.brarovia.tad.tools.qml.core.model.IInvokableInfo;
import com.brarovia.tad.tools.qml.core.model.IModelInfoContributor;
import com.brarovia.tad.tools.qml.core.model.IModelInfoContributor.IFactory;
import com.brarovia.tad.tools.qml.core.model.IPaletteCategoryInfo;
import com.brarovia.tad.tools.qml.core.model.IPaletteItemInfo;
import com.brarovia.tad.tools.qml.core.model.IParameterInfo;
import com.brarovia.tad.tools.qml.core.model.IPropertyInfo;
import com.brarovia.tad.tools.qml.core.model.IPropertyInfo.Writable;
import com.brarovia.tad.tools.qml.core.model.ISignalInfo;
import com.brarovia.tad.tools.qml.core.model.ISlotInfo;
import com.brarovia.tad.tools.qml.core.model.ITypeInfo;
import com.brarovia.tad.tools.qml.core.model.StaticTypeInfoRepository;
import com.brarovia.tad.tools.qml.core.util.TypeUtil;
import com.brarovia.tad.tools.qml.core.util.XMLUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;

import org.eclipse.cdt.qt.core.index.IQtVersion;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IExtensionRegistry;
import org.eclipse.core.runtime.Platform;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.w3c.dom.Text;

/**
 * Each instance gathers nodes through the add methods and then builds one model with create(); the
 * static factories below always make a fresh instance per model and never reuse one.
 */
@Deprecated
public class StaticModelInfoLoader {

    /*
     * XML related staff
     */
    public static final String NODE_COMPONENT = "component";
    /**
     * Element names of children inside a component node; parseComponent dispatches on them and
     * ignores any other child, including whitespace text nodes.
     */
    public static final String NODE_PROPERTY = "property";
    public static final String NODE_SIGNAL = "signal";
    public static final String NODE_SLOT = "slot";
    public static final String NODE_INVOKABLE = "invokable";
    public static final String NODE_PARAMETER = "parameter";
    public static final String NODE_ENUM = "enum";
    public static final String NODE_ENUM_VALUE = "enumValue";
    /**
     * Top-level element names sorted into their own lists by addInputStream; context objects are
     * flattened into context properties and invokables by parseContextObject.
     */
    private static final String NODE_CONTEXT_PROPERTY = "contextProperty";
    private static final String NODE_CONTEXT_OBJECT = "contextObject";
    public static final String NODE_NAME = "name";
    public static final String NODE_SHORTDESC = "shortdesc";
    public static final String NODE_LONGDESC = "longdesc";
    private static final String NODE_ATTACHED_PROPERTIES = "attachedProperties";
    private static final String NODE_EXPORT = "export";
    private static final String NODE_DEPRECATED = "deprecated";

    /**
     * Read from the document's root element by InfoSource; a missing or non-numeric value counts
     * as version 0, and versions below 2 use the old-style signal, slot and invokable attributes.
     */
    private static final String ATTR_VERSION = "version";

    /**
     * Enum IDs carry their owning component before the last "::", which create() uses to attach
     * enums to components.
     */
    public static final String ATTR_ENUM_ID = "enumID";
    private static final String ATTR_CPP_CLASS_NAME = "cppClassName";

    public static final String ATTR_VALUE = "value";

    public static final String ATTR_COMPONENT_ID = "componentID";
    /**
     * May list several super components separated by commas; parseComponent splits on "," without
     * trimming.
     */
    private static final String ATTR_SUPER_COMPONENT_ID = "superComponentID";
    private static final String ATTR_ABSTRACT = "abstract";
    public static final String ATTR_QML_NAME = "qmlName";
    /**
     * Resolved by resolveDefaultPropertyInfo against the component's full property list, inherited
     * entries included.
     */
    private static final String ATTR_DEFAULT_PROPERTY_ID = "defaultPropertyID";

    public static final String ATTR_PROPERTY_ID = "propertyID";
    public static final String ATTR_SIGNAL_ID = "signalID";
    public static final String ATTR_SLOT_ID = "slotID";
    public static final String ATTR_INVOKABLE_ID = "invokableID";
    /**
     * Identifier of signals, slots and invokables in documents of version 2 or later.
     */
    public static final String ATTR_FUNCTION_NAME = "functionName";
    private static final String ATTR_PARAMETER_NAME = "parameterName";
    /**
     * Both of these are read only for documents below version 2; the parameter attribute is a
     * comma-separated list of "type name" pairs.
     */
    private static final String ATTR_QML_FUNCTION_NAME = "qmlFunctionName";
    private static final String ATTR_QML_FUNCTION_PARAMETERS = "qmlFunctionParameters";
    /**
     * Marks a property whose type's members are inlined into the owning component's semantic model
     * as "group.member" entries.
     */
    private static final String ATTR_GROUPED_PROPERTY = "groupedProperty";

    private static final String ATTR_TYPE = "type";
    /**
     * Passed with the type to the type repository when a property's type is created.
     */
    private static final String ATTR_VARIANT = "variant";

    private static final String ATTR_NAME = "name";

    /**
     * Readable defaults to true unless set to "false"; final defaults to false unless "true";
     * writable is parsed by parseWritable.
     */
    private static final String ATTR_READABLE = "readable";
    private static final String ATTR_WRITABLE = "writable";
    private static final String ATTR_FINAL = "final";

    /**
     * Marks an invokable as taking variable arguments; absent means false.
     */
    private static final String ATTR_VARARGS = "varargs";

    /**
     * On a context object, only an explicit "true" also publishes the component's invokables as
     * context invokables.
     */
    private static final String ATTR_INCLUDE_INVOKABLES = "includeInvokables";

    /**
     * Old-style return type, converted to a fully qualified type before the repository creates it.
     */
    private static final String ATTR_RETTYPE = "retType";

    /**
     * Export path split at its last dot into plugin name and component name by createExportInfo.
     */
    private static final String ATTR_EXPORT_PATH = "path";
    private static final String ATTR_EXPORT_MAJOR = "major";
    private static final String ATTR_EXPORT_MINOR = "minor";

    /**
     * Callback for the semantic model property list: inherited members come from each super's
     * semantic model list instead of its plain property list. It stays abstract so parseComponent
     * can supply, per component, the attached-property mirrors returned by getAttachedObjectList.
     */
    public static abstract class ModelPropertyCallback implements SuperInfoCallback<IPropertyInfo> {
        @Override
        public String getAspectName() {
            return "ModelProperty";
        }

        @Override
        public List<? extends IPropertyInfo> getObjectList(IComponentInfo componentInfo) {
            return componentInfo.getSemanticModelPropertyInfoList();
        }

        @Override
        public boolean isDuplicityAllowed() {
            return false;
        }

        @Override
        public String resolveID(IPropertyInfo object) {
            return object.getPropertyID();
        }

        @Override
        public boolean canOverrideID(IPropertyInfo object) {
            // A final inherited property cannot be overridden, so a clash with it is reported; a
            // non-final one is dropped silently.
            return !object.isFinal();
        }

        @Override
        public boolean isDeprecated(IPropertyInfo object) {
            return object.getDeprecatedDescription() != null;
        }

        /**
         * Drops a member whose grouping property was itself dropped, so inlined "group.member"
         * entries disappear together with their group.
         */
        @Override
        public boolean isItemGroupedPropertyRemoved(List<IPropertyInfo> removedList, IPropertyInfo object) {
            IPropertyInfo groupedPropertyInfo = object.getGroupedPropertyInfo();
            return groupedPropertyInfo != null && removedList.contains(groupedPropertyInfo);
        }

        @Override
        public void addToRemovedList(List<IPropertyInfo> removedList, IPropertyInfo object) {
            // Recording removed properties lets later members grouped under them be dropped as
            // well.
            removedList.add(object);
        }
    }

    /**
     * Callback for the semantic model signal list; signals may always be overridden, so a signal
     * ID clash keeps the first one without a report.
     */
    public static abstract class ModelSignalCallback implements SuperInfoCallback<ISignalInfo> {
        @Override
        public String getAspectName() {
            return "ModelSignal";
        }

        @Override
        public List<? extends ISignalInfo> getObjectList(IComponentInfo componentInfo) {
            return componentInfo.getSemanticModelSignalInfoList();
        }

        @Override
        public boolean isDuplicityAllowed() {
            return false;
        }

        @Override
        public boolean canOverrideID(ISignalInfo object) {
            return true;
        }

        @Override
        public String resolveID(ISignalInfo object) {
            return object.getSignalID();
        }

        @Override
        public boolean isDeprecated(ISignalInfo object) {
            return object.getDeprecatedDescription() != null;
        }

        @Override
        public boolean isItemGroupedPropertyRemoved(List<IPropertyInfo> removedList, ISignalInfo object) {
            IPropertyInfo groupedPropertyInfo = object.getGroupedPropertyInfo();
            return groupedPropertyInfo != null && removedList.contains(groupedPropertyInfo);
        }

        /**
         * Intentionally empty: the removed list holds only properties, and a signal is never the
         * grouping target of another member.
         */
        @Override
        public void addToRemovedList(List<IPropertyInfo> removedList, ISignalInfo object) {
        }
    }

    /**
     * Must be among the resolved components or create() throws; parseContextObject also skips
     * properties declared by this component.
     */
    static final String QOBJECT_COMPONENT_ID = "QObject";
    /**
     * Super component given to the synthetic components create() builds for enum owners that have
     * no component description of their own.
     */
    static final String BASE_ENUM_COMPONENT_ID = "#qml::VirtualEnumBaseObject";

    /**
     * Must be among the resolved components or create() throws; it becomes the model's unknown
     * component.
     */
    public static final String UNKNOWN_COMPONENT_ID = "#qml::Unknown";

    /**
     * Fallback icons handed to every component icon description built by createComponentIconDesc.
     */
    private static final IDisplayIconDesc UNKNOWN_COMPONENT_DISPLAY_ICON_DESC = new DisplayIconDesc(
            "icons/component-unknown-16.png", "icons/component-unknown-42.png", null);

    /**
     * Built once on first request and then shared; read and written only while holding SYNC.
     */
    private static StaticModelInfo MINIMAL = null;
    /**
     * Single lock for both the minimal model and the per-target cache.
     */
    private static final Object SYNC = new Object();

    /**
     * Cache keyed by target path, and by null when no target is given; weak values let an unused
     * model be collected and rebuilt on the next request.
     */
    private static final Map<String, WeakReference<StaticModelInfo>> QNX_TARGET_MAP = new HashMap<String, WeakReference<StaticModelInfo>>();

    /**
     * @return Model info which includes only minimal amount
     */
    public static StaticModelInfo getMinimalModelInfo() {
        // The minimal loader starts from no common info and uses the shared minimal type
        // repository, so its result is the base every other loader copies. Built-in files are read
        // in the listed order, so for duplicate enums, components or attached properties the
        // earlier file wins and the later one is reported. If any resource is missing,
        // addInputStream throws and MINIMAL stays null, so the next call tries again.
        synchronized (SYNC) {
            if (MINIMAL == null) {
                StaticModelInfoLoader loader =
                        new StaticModelInfoLoader(null, StaticTypeInfoRepository.MINIMAL);
                loader.addBuiltin("qt.xml");
                loader.addBuiltin("qt4.8.4/QtQuick.1.xml");
                loader.addBuiltin("qt4.8.4/QtMobility.connectivity.1.xml");
                loader.addBuiltin("qt4.8.4/QtMobility.sensors.1.xml");
                loader.addBuiltin("qt4.8.4/QtMobilitySubset.location.1.xml");
                loader.addBuiltin("qt4.8.4/QtMultimediaKit.1.xml");
                loader.addBuiltin("qt4.8.4/Qt.labs.folderlistmodel.1.xml");
                loader.addBuiltin("qt4.8.4/Qt.labs.particles.1.xml");
                loader.addBuiltin("qt4.8.4/Qt.labs.gestures.1.xml");
                loader.addBuiltin("qt4.8.4/Qt.labs.shaders.1.xml");
                loader.addBuiltin("qt5.2.0/Qt3D.Shapes.xml");
                loader.addBuiltin("qt5.2.0/Qt3D.xml");
                loader.addBuiltin("qt5.2.0/QtAudioEngine.xml");
                loader.addBuiltin("qt5.2.0/QtBluetooth.xml");
                loader.addBuiltin("qt5.2.0/Qt.labs.folderlistmodel.xml");
                loader.addBuiltin("qt5.2.0/Qt.labs.settings.xml");
                loader.addBuiltin("qt5.2.0/QtLocation.xml");
                loader.addBuiltin("qt5.2.0/QtMultimedia.xml");
                loader.addBuiltin("qt5.2.0/QtPositioning.xml");
                loader.addBuiltin("qt5.2.0/QtQuick.2.xml");
                loader.addBuiltin("qt5.2.0/QtQuick.Controls.xml");
                loader.addBuiltin("qt5.2.0/QtQuick.Dialogs.xml");
                loader.addBuiltin("qt5.2.0/QtQuick.Layouts.xml");
                loader.addBuiltin("qt5.2.0/QtQuick.LocalStorage.xml");
                loader.addBuiltin("qt5.2.0/QtQuick.Particles.2.xml");
                loader.addBuiltin("qt5.2.0/QtQuick.PrivateWidgets.xml");
                loader.addBuiltin("qt5.2.0/QtQuick.Window.2.xml");
                loader.addBuiltin("qt5.2.0/QtQuick.XmlListModel.xml");
                loader.addBuiltin("qt5.2.0/QtSensors.xml");
                loader.addBuiltin("qt5.2.0/QtTest.xml");
                MINIMAL = loader.create();
            }
            return MINIMAL;
        }
    }

    @Deprecated
    public static StaticModelInfo createModelInfoFromQNXTarget(String qnxTarget) {
        // A configured custom XML path takes precedence over the target directory; with neither,
        // the model holds only the minimal content. The result is cached under qnxTarget even when
        // the custom file was used.
        synchronized (SYNC) {
            WeakReference<StaticModelInfo> weakReference = QNX_TARGET_MAP.get(qnxTarget);
            StaticModelInfo modelInfo = weakReference != null ? weakReference.get() : null;
            if (modelInfo == null) {
                StaticModelInfoLoader loader = new StaticModelInfoLoader();
                String modelXMLFilePath = QMLCoreOptions.OPTION_MODEL_INFO_LOADER_CUSTOM_MODEL_XML;
                if (modelXMLFilePath != null) {
                    loader.addFile("CUSTOM:" + modelXMLFilePath, modelXMLFilePath);
                } else {
                    // Reads every .xml file directly inside the target's "/usr/share/cascades/"
                    // directory.
                    if (qnxTarget != null) {
                        loader.addDirectory("TARGET:", qnxTarget + "/usr/share/cascades/");
                    }
                }
                modelInfo = loader.create();
                // Stored weakly, so the cache does not keep the model alive by itself.
                QNX_TARGET_MAP.put(qnxTarget, new WeakReference<StaticModelInfo>(modelInfo));
            }
            return modelInfo;
        }
    }

    /**
     * Builds a new, uncached model on top of the minimal one from every .xml file directly in the
     * directory.
     */
    public static StaticModelInfo internalTestHookCreateModelInfoFromDirectory(String modelDirectoryPath) {
        StaticModelInfoLoader loader = new StaticModelInfoLoader();
        loader.addDirectory("TEST:", modelDirectoryPath);
        StaticModelInfo modelInfo = loader.create();
        return modelInfo;
    }

    /**
     * Builds a new, uncached model on top of the minimal one from a single file; a missing file
     * raises an error.
     */
    public static StaticModelInfo createModelInfoFromFile(String modelXMLFilePath) {
        StaticModelInfoLoader loader = new StaticModelInfoLoader();
        loader.addFile("FILE:" + modelXMLFilePath, modelXMLFilePath);
        StaticModelInfo modelInfo = loader.create();
        return modelInfo;
    }

    /*
     * Private implemntation lies here
     */
    private final List<String> reportMessageList = new ArrayList<String>();

    /**
     * Raw nodes per kind, filled by addInputStream and consumed only by create().
     */
    private final List<InfoSourceNode> componentNodeList = new ArrayList<InfoSourceNode>();
    private final List<InfoSourceNode> enumNodeList = new ArrayList<InfoSourceNode>();
    private final List<InfoSourceNode> contextPropertyNodeList = new ArrayList<InfoSourceNode>();
    private final List<InfoSourceNode> contextObjectNodeList = new ArrayList<InfoSourceNode>();
    private final List<InfoSourceNode> attachedPropertiesNodeList = new ArrayList<InfoSourceNode>();

    /**
     * Contributor factories created once per loader; they are passed to every ComponentInfo and
     * asked to post-validate the final component list.
     */
    private final List<IFactory> factoryList = createContributorFactoryList();

    /**
     * Creates type infos during parsing and is resolved and locked against the finished model at
     * the end of create().
     */
    private final StaticTypeInfoRepository staticTypeInfoRepository;

    /**
     * Component nodes still waiting to be parsed, keyed by component ID. An entry is removed
     * before its node is parsed, so a component is parsed at most once and a component that
     * reaches itself through its supers finds neither a resolved nor an unresolved entry.
     */
    private final Map<String, InfoSourceNode> unresolvedComponentIDMap = new HashMap<String, InfoSourceNode>();
    /**
     * Seeded with the common model's components; lookups scan it in order and return the first
     * match, so seeded entries come before new ones.
     */
    private final List<IComponentInfo> resolvedComponentList = new ArrayList<IComponentInfo>();
    private final ArrayList<IEnumInfo> resolvedEnumList = new ArrayList<IEnumInfo>();
    /**
     * Keyed by enum ID and seeded from the common model, so an enum already present there is
     * reported as a duplicate and skipped.
     */
    private final Map<String, IEnumInfo> resolvedEnumMap = new HashMap<String, IEnumInfo>();
    private final List<IContextPropertyInfo> resolvedContextPropertyList =
            new ArrayList<IContextPropertyInfo>();
    private final List<IInvokableInfo> resolvedContextInvokableList = new ArrayList<IInvokableInfo>();

    /**
     * Attached-property nodes waiting to be parsed, keyed by QML name, following the same
     * remove-then-parse pattern as components.
     */
    private final Map<String, InfoSourceNode> unresolvedAttachedPropertiesIDMap =
            new HashMap<String, InfoSourceNode>();
    private final List<IAttachedPropertyInfo> resolvedAttachedPropertiesList =
            new ArrayList<IAttachedPropertyInfo>();

    /**
     * Enums grouped by owner ID, the text before the last "::"; for example "ns::Owner::Mode" goes
     * under "ns::Owner". parseComponent takes its own entry, and create() turns any leftover
     * entries into synthetic components.
     */
    private final Map<String, List<EnumInfo>> compId2enumList =
            new HashMap<String, List<EnumInfo>>();

    /**
     * Every non-minimal loader builds on the minimal model and gets its own type repository, so
     * calling this also builds the minimal model if needed.
     */
    private StaticModelInfoLoader() {
        this(getMinimalModelInfo(), new StaticTypeInfoRepository());
    }

    /**
     * Copies the common model's resolved lists so its components can serve as supers and its enums
     * count for duplicate checks. Context objects are flattened into their properties and
     * invokables, and with null common info the loader starts empty.
     */
    private StaticModelInfoLoader(StaticModelInfo commonInfo,
            StaticTypeInfoRepository staticTypeInfoRepository) {
        if (commonInfo != null) {
            resolvedComponentList.addAll(commonInfo.getComponentInfoList());
            resolvedEnumList.addAll(commonInfo.getEnumInfoList());
            resolvedEnumMap.putAll(commonInfo.getEnumInfoMap());
            for (IContextObject ctxObj : commonInfo.getContextObjectList()) {
                resolvedContextPropertyList.addAll(ctxObj.getContextProperties());
                resolvedContextInvokableList.addAll(ctxObj.getContextInvokables());
            }
            resolvedAttachedPropertiesList.addAll(commonInfo.getAttachedPropertyInfoList());
        }
        this.staticTypeInfoRepository = staticTypeInfoRepository;
    }

    /**
     * getResourceAsStream returns null for a missing resource, which addInputStream turns into an
     * error naming the source.
     */
    private void addBuiltin(String fileName) {
        addInputStream("BUILTIN:" + fileName,
                StaticModelInfoLoader.class.getResourceAsStream("/resources/model/" + fileName));
    }

    /**
     * Not recursive; only regular files whose name ends in ".xml", in any letter case, are read.
     * If the path is not a readable directory, listFiles returns null and nothing is added. Files
     * are taken in listFiles order, which decides which of two duplicate descriptions wins.
     */
    private void addDirectory(String sourcePrefix, String directoryPath) {
        File dir = new File(directoryPath);
        File[] files = dir.listFiles();
        if (files != null) {
            for (File f : files) {
                if (!f.isFile()) {
                    continue;
                }
                if (!f.getName().toLowerCase().endsWith(".xml")) {
                    continue;
                }
                addFile(sourcePrefix + f.getName(), f);
            }
        }
    }

    private void addFile(String sourceName, String filePath) {
        addFile(sourceName, new File(filePath));
    }

    /**
     * A missing file is rethrown as the error QMLLogger.error builds; otherwise the stream is
     * handed on to addInputStream and parseAndClose.
     */
    private void addFile(String sourceName, File f) {
        FileInputStream fis;
        try {
            fis = new FileInputStream(f);
        } catch (FileNotFoundException e) {
            throw QMLLogger.error(e);
        }
        addInputStream(sourceName, fis);
    }

    /**
     * The first child of the parsed result is taken as the description element, and InfoSource
     * reads the version from it. Its children are sorted by element name into the per-kind lists,
     * each tagged with that shared InfoSource so later parsing knows the document version.
     * Children with other names, such as whitespace text, are ignored.
     */
    private void addInputStream(String sourceName, InputStream is) {
        if (is == null) {
            throw QMLLogger.error("Cannot open Components Definition from: " + sourceName);
        }
        final Node xml = parseAndClose(is);
        Node descriptionNode = xml.getFirstChild();
        InfoSource infoSource = new InfoSource(descriptionNode);
        NodeList nodeList = descriptionNode.getChildNodes();
        for (int i = 0; i < nodeList.getLength(); i++) {
            final Node node = nodeList.item(i);
            final String nodeName = node.getNodeName();
            if (NODE_COMPONENT.equals(nodeName)) {
                componentNodeList.add(new InfoSourceNode(infoSource, node));
            } else if (NODE_ENUM.equals(nodeName)) {
                enumNodeList.add(new InfoSourceNode(infoSource, node));
            } else if (NODE_CONTEXT_PROPERTY.equals(nodeName)) {
                contextPropertyNodeList.add(new InfoSourceNode(infoSource, node));
            } else if (NODE_CONTEXT_OBJECT.equals(nodeName)) {
                contextObjectNodeList.add(new InfoSourceNode(infoSource, node));
            } else if (NODE_ATTACHED_PROPERTIES.equals(nodeName)) {
                String componentID = XMLUtil.getRequiredAttributeValue(node, ATTR_COMPONENT_ID);
                // For documents of version 1 or below, an attachedProperties entry with an empty
                // component ID is skipped rather than queued.
                if (infoSource.getVersion() > 1 || !isEmptyOrNull(componentID)) {
                    attachedPropertiesNodeList.add(new InfoSourceNode(infoSource, node));
                }
            }
        }
    }

    /**
     * Phases run in dependency order: enums first, because parseComponent claims its enums from
     * compId2enumList; then all component and attached-property nodes are keyed, then resolved,
     * then context entries that need resolved components. Synthetic enum components, the model
     * itself, type locking, contributor validation and the report follow. The palette is built
     * before synthetic enum components are added, so they never appear in it.
     */
    private StaticModelInfo create() {

        // Remembers an enum node per owner ID only so its export elements can be read for a
        // synthetic component later.
        Map<String, Node> compId2Node = new HashMap<String, Node>(enumNodeList.size());
        for (InfoSourceNode isnode : enumNodeList) {
            final Node node = isnode.getNode();
            final EnumInfo enumInfo = parseEnum(node);
            final String enumID = enumInfo.getEnumID();
            // Includes enums seeded from the common model; the first description of an ID wins and
            // later ones are reported.
            if (resolvedEnumMap.containsKey(enumID)) {
                reportMessageList.add("Duplicate enum description for: " + enumID);
                continue;
            }
            resolvedEnumMap.put(enumID, enumInfo);
            resolvedEnumList.add(enumInfo);

            // An enum ID without "::" is still registered, but belongs to no component.
            int i = enumID.lastIndexOf("::");
            if (i != -1) {
                String compID = enumID.substring(0, i);
                List<EnumInfo> enumList = compId2enumList.get(compID);
                if (enumList == null) {
                    enumList = new ArrayList<EnumInfo>(1);
                    compId2enumList.put(compID, enumList);
                }
                enumList.add(enumInfo);
                // A later enum of the same owner overwrites the node, so a synthetic component
                // takes its exports from the last enum of that owner.
                compId2Node.put(compID, node);
            }
        }
        for (InfoSourceNode isnode : componentNodeList) {
            final Node node = isnode.getNode();
            // Only the first node per component ID is queued; later ones are reported. IDs already
            // in the seeded resolved list are not checked here.
            final String componentID = XMLUtil.getRequiredAttributeValue(node, ATTR_COMPONENT_ID);
            if (unresolvedComponentIDMap.containsKey(componentID)) {
                reportMessageList.add("Duplicate component description for: " + componentID);
                continue;
            }
            unresolvedComponentIDMap.put(componentID, isnode);
        }

        for (InfoSourceNode isnode : attachedPropertiesNodeList) {
            final Node node = isnode.getNode();
            final String qmlName = XMLUtil.getRequiredAttributeValue(node, ATTR_QML_NAME);
            if (unresolvedAttachedPropertiesIDMap.containsKey(qmlName)) {
                reportMessageList.add("Duplicate attachedProperties description for: " + qmlName);
                continue;
            }
            unresolvedAttachedPropertiesIDMap.put(qmlName, isnode);
        }

        // Takes a fresh iterator each pass because parseComponent may remove other entries while
        // resolving supers or grouped types, which would invalidate a long-lived iterator. The
        // entry is removed before parsing so recursion cannot parse it again.
        for (;;) {
            Iterator<Entry<String, InfoSourceNode>> iterator =
                    unresolvedComponentIDMap.entrySet().iterator();
            if (!iterator.hasNext()) {
                break;
            }
            Entry<String, InfoSourceNode> entry = iterator.next();
            iterator.remove();
            parseComponent(entry.getKey(), entry.getValue());
        }

        // Same pattern for attached properties; entries already parsed while inlining into a
        // component were removed from the map then and are skipped here.
        for (;;) {
            Iterator<Entry<String, InfoSourceNode>> iterator =
                    unresolvedAttachedPropertiesIDMap.entrySet().iterator();
            if (!iterator.hasNext()) {
                break;
            }
            Entry<String, InfoSourceNode> entry = iterator.next();
            iterator.remove();
            parseAttachedProperties(entry.getKey(), entry.getValue());
        }

        // Context properties look up only already resolved components and throw if one is missing,
        // so they must come after component resolution.
        for (InfoSourceNode isnode : contextPropertyNodeList) {
            resolvedContextPropertyList.add(parseContextProperty(isnode));
        }
        for (InfoSourceNode isnode : contextObjectNodeList) {
            parseContextObject(resolvedContextPropertyList, resolvedContextInvokableList, isnode);
        }
        final LinkedHashMap<IPaletteCategoryInfo, List<IPaletteItemInfo>> paletteLinkedMap =
                HardCodedModelData.createStaticPalette(resolvedComponentList);

        // The QObject and unknown components are mandatory; a missing one aborts loading with an
        // error.
        final IComponentInfo qObjectComponentInfo =
                findResolvedComponentByComponentID(QOBJECT_COMPONENT_ID);
        if (qObjectComponentInfo == null) {
            throw QMLLogger.error("Cannot find component info for componentID: "
                    + QOBJECT_COMPONENT_ID);
        }
        final IComponentInfo unknownComponentInfo =
                findResolvedComponentByComponentID(UNKNOWN_COMPONENT_ID);
        if (unknownComponentInfo == null) {
            throw QMLLogger.error("Cannot find component info for componentID: "
                    + UNKNOWN_COMPONENT_ID);
        }

        // Leftover entries are enum owners that no component node described; each becomes a
        // component with the base enum component as super. That super is looked up but not checked
        // for null.
        if (!compId2enumList.isEmpty()) {
            final IComponentInfo baseEnumCompInfo =
                    findResolvedComponentByComponentID(BASE_ENUM_COMPONENT_ID);
            for (final Entry<String, List<EnumInfo>> entry : compId2enumList.entrySet()) {
                final String compId = entry.getKey();
                final List<IExportInfo> exportList = parseExportList(compId2Node.get(compId));
                final ComponentInfo compInfo = new ComponentInfo(compId, baseEnumCompInfo,
                        exportList, entry.getValue(), factoryList);
                resolvedComponentList.add(compInfo);
            }
        }

        // QObject is passed for two parameters, and the Qt version object always reports 4.8
        // regardless of the loaded documents.
        final StaticModelInfo modelInfo =
                new StaticModelInfo(resolvedComponentList, resolvedEnumList,
                        resolvedContextPropertyList, resolvedContextInvokableList,
                        resolvedAttachedPropertiesList, resolvedEnumMap, paletteLinkedMap,
                        qObjectComponentInfo, qObjectComponentInfo, unknownComponentInfo,
                        staticTypeInfoRepository, new IQtVersion() {
                            @Override
                            public int getMajor() {
                                return 4;
                            }

                            @Override
                            public int getMinor() {
                                return 8;
                            }
                        });

        // No parsing happens after this point, so every type the repository created is known when
        // it resolves against the finished model.
        staticTypeInfoRepository.resolveAndLock(modelInfo);

        // Every contributor factory sees the complete component list, synthetic enum components
        // included.
        for (IFactory factory : factoryList) {
            factory.postValidate(modelInfo.getComponentInfoList());
        }

        if (QMLCoreOptions.OPTION_PRINT_STATIC_MODEL_INFO_LOADER_REPORT) {
            printReport();
        }

        return modelInfo;
    }

    /**
     * Linear scan returning the first match, so an earlier entry shadows a later one with the same
     * ID; returns null when none matches.
     */
    private IComponentInfo findResolvedComponentByComponentID(String componentID) {
        for (IComponentInfo componentInfo : resolvedComponentList) {
            if (componentID.equals(componentInfo.getComponentID())) {
                return componentInfo;
            }
        }
        return null;
    }

    /**
     * Builds one ExportInfo per export child, in document order; no export children gives an empty
     * list.
     */
    private List<IExportInfo> parseExportList(Node node) {
        final List<IExportInfo> exportInfoList = new ArrayList<IExportInfo>();
        final List<Node> exportNodes = XMLUtil.getChildren(node, NODE_EXPORT);
        for (Node exportNode : exportNodes) {
            exportInfoList.add(createExportInfo(exportNode));
        }
        return exportInfoList;
    }

    /**
     * Resolves supers first, possibly parsing them now through recursion, then parses this node's
     * own members. It merges inherited members, builds the semantic model lists with inlined
     * grouped properties and attached-property mirrors, and registers the result. Since a super is
     * added to the resolved list inside its own parse, supers always precede their subclasses
     * there.
     */
    private ComponentInfo parseComponent(String componentID, InfoSourceNode isnode) {

        final Node node = isnode.getNode();
        // Split on "," without trimming, so a space after a comma becomes part of the looked-up
        // ID; an unknown or self-referencing super is reported and skipped.
        final String superComponentIDString = XMLUtil.getAttributeValue(node, ATTR_SUPER_COMPONENT_ID);
        List<IComponentInfo> superComponentInfoList = new ArrayList<IComponentInfo>();
        if (superComponentIDString != null) {
            for (String superComponentID : superComponentIDString.split(",")) {
                IComponentInfo superComponentInfo = assureParseComponentOrNull(superComponentID);
                if (superComponentInfo == null) {
                    reportMessageList.add("Cannot find superComponentID: " + superComponentID);
                } else {
                    superComponentInfoList.add(superComponentInfo);
                }
            }
        }

        String qmlName = XMLUtil.getAttributeValue(node, ATTR_QML_NAME);
        final boolean isAbstract = parseBoolean(XMLUtil.getRequiredAttributeValue(node, ATTR_ABSTRACT));
        // Without a qmlName the fixed namespace prefix is stripped from the component ID if
        // present, otherwise the whole ID is used; the result also names the icon files.
        if (qmlName == null) {
            final String namespacePrefix = "bb::cascades::";
            if (componentID.startsWith(namespacePrefix)) {
                qmlName = componentID.substring(namespacePrefix.length());
            } else {
                qmlName = componentID;
            }
        }

        List<IExportInfo> exportInfoList;
        // Version 0 means the document had no usable version attribute; abstract components from
        // such documents get no exports.
        if (isnode.getVersion() <= 0 && isAbstract) {
            exportInfoList = Collections.emptyList();
        } else {
            exportInfoList = parseExportList(node);
        }

        final DisplayDesc desc = createDesc(node, qmlName);
        final String deprecated = createDeprecated(node);
        final DisplayIconDesc iconDesc = createComponentIconDesc(qmlName);
        final String cppClassName = XMLUtil.getAttributeValue(node, ATTR_CPP_CLASS_NAME);
        final List<PropertyInfo> thisPropertyList = new ArrayList<PropertyInfo>();
        final List<SignalInfo> thisSignalList = new ArrayList<SignalInfo>();
        final List<SlotInfo> thisSlotList = new ArrayList<SlotInfo>();
        final List<InvokableInfo> thisInvokableList = new ArrayList<InvokableInfo>();
        final NodeList childNodes = node.getChildNodes();
        for (int i = 0; i < childNodes.getLength(); i++) {
            final Node childNode = childNodes.item(i);
            final String nodeName = childNode.getNodeName();
            if (NODE_PROPERTY.equals(nodeName)) {
                final PropertyInfo propertyInfo = parseProperty(isnode.getInfoSource(), childNode);
                thisPropertyList.add(propertyInfo);
            } else if (NODE_SIGNAL.equals(nodeName)) {
                final SignalInfo signalInfo = parseSignal(isnode.getInfoSource(), childNode);
                thisSignalList.add(signalInfo);
            } else if (NODE_SLOT.equals(nodeName)) {
                final SlotInfo slotInfo = parseSlot(isnode.getInfoSource(), childNode);
                thisSlotList.add(slotInfo);
            } else if (NODE_INVOKABLE.equals(nodeName)) {
                final InvokableInfo invokableInfo =
                        parseInvokable(isnode.getInfoSource(), childNode);
                thisInvokableList.add(invokableInfo);
            }
        }

        // Shared by all six resolve calls below, so properties dropped from the plain property
        // list also cause members grouped under them to be dropped from the model lists.
        final List<IPropertyInfo> removedList = new ArrayList<IPropertyInfo>();

        // Slots and invokables allow duplicates, so their lists are own members followed by each
        // super's members in super order; properties and signals are merged by ID.
        final List<IPropertyInfo> propertyInfoList =
                resolveSuperInfoList(componentID, superComponentInfoList, removedList,
                        thisPropertyList, reportMessageList, CALLBACK_PROPERTY);
        final List<ISignalInfo> signalInfoList =
                resolveSuperInfoList(componentID, superComponentInfoList, removedList,
                        thisSignalList, reportMessageList, CALLBACK_SIGNAL);
        final List<ISlotInfo> slotInfoList =
                resolveSuperInfoList(componentID, superComponentInfoList, removedList,
                        thisSlotList, reportMessageList, CALLBACK_SLOT);
        final List<? extends IInvokableInfo> invokableInfoList =
                resolveSuperInfoList(componentID, superComponentInfoList, removedList,
                        thisInvokableList, reportMessageList, CALLBACK_INVOKABLE);

        // A hard-coded mapping decides whether this component gets an attached property's members
        // inlined as "name.member" entries.
        final String attachedPropertiesQMLName =
                HardCodedModelData.resolveAttachedPropertiesToInlineFor(componentID);
        // If attached properties resolved for this particular component, loads it and resolve them
        // directly on the component.
        final List<IPropertyInfo> thisModelPropertyInfoList = new ArrayList<IPropertyInfo>();
        final List<ISignalInfo> thisModelSignalInfoList = new ArrayList<ISignalInfo>();
        // The attached property is parsed on demand if still queued; its mirrors end up last in
        // the model lists through the anonymous callbacks' getAttachedObjectList.
        if (attachedPropertiesQMLName != null) {
            final IAttachedPropertyInfo attachedPropertyInfo =
                    assureParseAttachedProperties(attachedPropertiesQMLName);
            if (attachedPropertyInfo == null) {
                reportMessageList.add("Cannot find description for attached property: "
                        + attachedPropertiesQMLName);
            } else {
                resolveModelPropertiesAndSignals(
                        attachedPropertyInfo, thisModelPropertyInfoList, thisModelSignalInfoList);
            }
        }

        // Find all properties which are grouped property or should be present as
        // group property for semantic model and inline their properties and signals

        final List<PropertyInfo> thisPropertyWithInlinedGroupPropertiesList =
                new ArrayList<PropertyInfo>(thisPropertyList);
        // Copies so inlining appends to the new lists while the loop below walks only the original
        // declared properties; nested groups are handled by recursion inside inlineGroupProperty.
        final List<SignalInfo> thisSignalWithInlinedGroupPropertiesList =
                new ArrayList<SignalInfo>(thisSignalList);
        for (PropertyInfo propertyInfo : thisPropertyList) {
            if (propertyInfo.isGroupedPropertyPersisted()
                    || HardCodedModelData
                            .shouldBeInlindedAsGroupPropertyForSemanticModel(propertyInfo)) {
                inlineGroupProperty(componentID, thisPropertyWithInlinedGroupPropertiesList,
                        thisSignalWithInlinedGroupPropertiesList, propertyInfo);
            }
        }

        // Own and inlined members come first, then each super's semantic model members, then
        // attached mirrors, so on an ID clash the earlier source wins.
        final List<IPropertyInfo> modelPropertyInfoList =
                resolveSuperInfoList(componentID, superComponentInfoList, removedList,
                        thisPropertyWithInlinedGroupPropertiesList, reportMessageList,
                        new ModelPropertyCallback() {
                            @Override
                            public List<IPropertyInfo> getAttachedObjectList(String componentID) {
                                return thisModelPropertyInfoList;
                            }
                        });
        final List<ISignalInfo> modelSignalInfoList =
                resolveSuperInfoList(componentID, superComponentInfoList, removedList,
                        thisSignalWithInlinedGroupPropertiesList, reportMessageList,
                        new ModelSignalCallback() {
                            @Override
                            public List<ISignalInfo> getAttachedObjectList(String componentID) {
                                return thisModelSignalInfoList;
                            }
                        });

        // An explicit default property is searched among the merged properties; if absent or not
        // found, the supers' defaults are used.
        final String defaultPropertyID = XMLUtil.getAttributeValue(node, ATTR_DEFAULT_PROPERTY_ID);

        final IPropertyInfo defaultPropertyInfo =
                resolveDefaultPropertyInfo(superComponentInfoList, propertyInfoList, defaultPropertyID);

        // Removing this component's enum entry claims those enums for it, so create() does not
        // synthesize a separate component for them; with none, null is passed.
        final ComponentInfo componentInfo = new ComponentInfo(componentID,
                desc, deprecated, iconDesc, superComponentInfoList, isAbstract, exportInfoList,
                cppClassName, defaultPropertyInfo, propertyInfoList, signalInfoList, slotInfoList,
                invokableInfoList, modelPropertyInfoList, modelSignalInfoList,
                thisPropertyList, thisSignalList, thisSlotList, thisInvokableList,
                compId2enumList.remove(componentID), factoryList);

        resolvedComponentList.add(componentInfo);
        return componentInfo;
    }

    /**
     * Mirrors every property and signal of the attached component under the attached QML name, for
     * example "X" and "p" give "X.p". groupPropertyPeerMap maps each persisted group property to
     * its mirror so mirrored members point at the mirrored group. A grouped member must therefore
     * come after its group in the component's list, or loading throws.
     */
    private static void resolveModelPropertiesAndSignals(
            final IAttachedPropertyInfo attachedPropertyInfo,
            final List<IPropertyInfo> modelPropertyInfoList,
            final List<ISignalInfo> modelSignalInfoList) {

        String qmlName = attachedPropertyInfo.getQMLName();

        Map<IPropertyInfo, IPropertyInfo> groupPropertyPeerMap =
                new HashMap<IPropertyInfo, IPropertyInfo>();

        for (final IPropertyInfo originalPropertyInfo : attachedPropertyInfo
                .getAttachedComponentInfo().getPropertyInfoList()) {
            IPropertyInfo groupedPropertyInfo = originalPropertyInfo.getGroupedPropertyInfo();
            if (groupedPropertyInfo != null) {
                groupedPropertyInfo = groupPropertyPeerMap.get(groupedPropertyInfo);
                if (groupedPropertyInfo == null) {
                    throw QMLLogger.error("Cannot find grouped property peer for: Property: "
                            + originalPropertyInfo);
                }
            }

            String propertyID = qmlName + "." + originalPropertyInfo.getQMLName();
            // The cast requires each property of the attached component to be a PropertyInfo.
            boolean isGroupedPropertyPersisted =
                    ((PropertyInfo) originalPropertyInfo).isGroupedPropertyPersisted();
            IPropertyInfo mirrorPropertyInfo = new PropertyInfo(
                    propertyID,
                    DisplayDesc.deriveWithDisplayName(propertyID, originalPropertyInfo.getDisplayDesc()),
                    originalPropertyInfo.getDeprecatedDescription(), propertyID,
                    originalPropertyInfo.getTypeInfo(), originalPropertyInfo.isReadable(),
                    originalPropertyInfo.isWritable(), originalPropertyInfo.isFinal(),
                    isGroupedPropertyPersisted, groupedPropertyInfo);
            modelPropertyInfoList.add(mirrorPropertyInfo);

            // Only persisted group properties can be grouping targets, so only they are recorded
            // as peers.
            if (isGroupedPropertyPersisted) {
                groupPropertyPeerMap.put(originalPropertyInfo, mirrorPropertyInfo);
            }
        }

        for (final ISignalInfo originalSignalInfo : attachedPropertyInfo.getAttachedComponentInfo()
                .getSignalInfoList()) {
            IPropertyInfo groupedPropertyInfo = originalSignalInfo.getGroupedPropertyInfo();
            if (groupedPropertyInfo != null) {
                groupedPropertyInfo = groupPropertyPeerMap.get(groupedPropertyInfo);
                if (groupedPropertyInfo == null) {
                    throw QMLLogger.error("Cannot find grouped property peer for: Signal: "
                            + originalSignalInfo);
                }
            }

            // Signal ID, display name, on-handler name and function name all get the same
            // "qmlName." prefix, while parameters and return type are shared unchanged.
            ISignalInfo mirrorSignalInfo = new SignalInfo(
                    qmlName + "." + originalSignalInfo.getSignalID(),
                    DisplayDesc.deriveWithDisplayName(qmlName + "." + originalSignalInfo.getDisplayDesc().getDisplayName(), originalSignalInfo.getDisplayDesc()),
                    originalSignalInfo.getDeprecatedDescription(), qmlName + "."
                            + originalSignalInfo.getQMLOnFunctionName(), qmlName + "."
                            + originalSignalInfo.getQMLFunctionName(),
                    originalSignalInfo.getParameterInfoList(),
                    originalSignalInfo.getReturnTypeInfo(),
                    groupedPropertyInfo);
            modelSignalInfoList.add(mirrorSignalInfo);
        }
    }

    /**
     * Splits the path at its last dot, for example "A.B.Item" gives plugin "A.B" and component
     * "Item"; a path without a dot gives an empty plugin name. Major and minor are required
     * integers.
     */
    private static IExportInfo createExportInfo(Node node) {
        final String path = XMLUtil.getRequiredAttributeValue(node, ATTR_EXPORT_PATH);
        final String pluginName;
        final String componentName;
        final int i = path.lastIndexOf('.');
        if (i == -1) {
            pluginName = "";
            componentName = path;
        } else {
            pluginName = path.substring(0, i);
            componentName = path.substring(i + 1);
        }
        final int major = XMLUtil.getRequiredIntAttributeValue(node, ATTR_EXPORT_MAJOR);
        final int minor = XMLUtil.getRequiredIntAttributeValue(node, ATTR_EXPORT_MINOR);
        return new ExportInfo(pluginName, componentName, major, minor);
    }

    /**
     * Appends to the given lists one "group.member" entry per direct property and signal of the
     * grouped property's type. An array type is reported and skipped entirely, while a writable
     * group is reported but still inlined. The type is parsed on demand; if no component matches
     * it, the problem is reported and nothing is inlined.
     */
    private void inlineGroupProperty(final String componentID,
            final List<PropertyInfo> thisPropertyList, final List<SignalInfo> thisSignalList,
            final IPropertyInfo groupedPropertyInfo) {
        if (groupedPropertyInfo.getTypeInfo().isArray()) {
            reportMessageList
                    .add("Grouped property has to be non-array property: Component: "
                            + componentID + ", Group Property: " + groupedPropertyInfo);
            return;
        } else if (groupedPropertyInfo.isWritable() != IPropertyInfo.Writable.NO) {
            reportMessageList
                    .add("Grouped property has to be read-only property: Component: "
                            + componentID + ", Group Property: " + groupedPropertyInfo);
        }

        String groupedPropertyDeclaredType = staticTypeInfoRepository.getTypeId(groupedPropertyInfo.getTypeInfo());
        IComponentInfo groupedPropertyComponentInfo = assureParseComponentOrNull(groupedPropertyDeclaredType);
        if (groupedPropertyComponentInfo == null) {
            reportMessageList.add("Cannot find IComponentInfo for: " + groupedPropertyDeclaredType);
            return;
        }
        for (IPropertyInfo propertyInfoToInline : groupedPropertyComponentInfo
                .getPropertyInfoList()) {
            // Skip propertyInfos which are already grouped in
            if (propertyInfoToInline.getGroupedPropertyInfo() != null) {
                // Members that are themselves already grouped under another property are skipped,
                // so only direct members are inlined at each level.
                continue;
            }
            final PropertyInfo inlinedPropertyInfo =
                    createInlinedPropertyInfo(groupedPropertyInfo,
                            (PropertyInfo) propertyInfoToInline);
            thisPropertyList.add(inlinedPropertyInfo);
            // A nested persisted group recurses with the inlined entry as the group, so its
            // members get IDs such as "outer.inner.x"; the first argument there is only used in
            // report messages.
            if (inlinedPropertyInfo.isGroupedPropertyPersisted()) {
                inlineGroupProperty(
                        staticTypeInfoRepository.getTypeId(inlinedPropertyInfo.getTypeInfo()),
                        thisPropertyList, thisSignalList, inlinedPropertyInfo);
            }
        }
        // Signals are inlined one level only, with no recursion into nested groups.
        for (ISignalInfo signalInfoToInline : groupedPropertyComponentInfo.getSignalInfoList()) {
            if (signalInfoToInline.getGroupedPropertyInfo() != null) {
                continue;
            }
            final SignalInfo inlinedSignalInfo =
                    createInlinedSignalInfo(groupedPropertyInfo, signalInfoToInline);
            thisSignalList.add(inlinedSignalInfo);
        }
    }

    /**
     * Returns the resolved component, or parses its queued node now; null when the ID is unknown
     * or the component is currently being parsed higher up the call chain.
     */
    private IComponentInfo assureParseComponentOrNull(String componentID) {
        IComponentInfo componentInfo = findResolvedComponentByComponentID(componentID);
        if (componentInfo == null) {
            InfoSourceNode isnode = unresolvedComponentIDMap.remove(componentID);
            if (isnode != null) {
                componentInfo = parseComponent(componentID, isnode);
            }
        }
        return componentInfo;
    }

    /**
     * The ID joins the two property IDs and the QML name joins the two QML names; for example
     * group "font" and member "size" give "font.size". Everything else comes from the inlined
     * member, and its group link is set to the given grouped property.
     */
    private static PropertyInfo createInlinedPropertyInfo(
            final IPropertyInfo groupedPropertyInfo,
            final PropertyInfo propertyInfoToInline) {
        final PropertyInfo inlinedPropertyInfo =
                new PropertyInfo(
                        groupedPropertyInfo.getPropertyID() + "."
                                + propertyInfoToInline.getPropertyID(),
                        propertyInfoToInline.getDisplayDesc(),
                        propertyInfoToInline.getDeprecatedDescription(),
                        groupedPropertyInfo.getQMLName() + "."
                                + propertyInfoToInline.getQMLName(),
                        propertyInfoToInline.getTypeInfo(),
                        propertyInfoToInline.isReadable(), propertyInfoToInline.isWritable(),
                        propertyInfoToInline.isFinal(),
                        propertyInfoToInline.isGroupedPropertyPersisted(), groupedPropertyInfo);
        return inlinedPropertyInfo;
    }

    /**
     * Handler and function names are prefixed with the group's QML name, for example "font" and
     * "onChanged" give "font.onChanged"; the ID uses the group's property ID.
     */
    private static SignalInfo createInlinedSignalInfo(
            final IPropertyInfo groupedPropertyInfo,
            final ISignalInfo signalInfoToInline) {
        final SignalInfo inlinedSignalInfo =
                new SignalInfo(
                        groupedPropertyInfo.getPropertyID() + "."
                                + signalInfoToInline.getSignalID(),
                        signalInfoToInline.getDisplayDesc(),
                        signalInfoToInline.getDeprecatedDescription(),
                        groupedPropertyInfo.getQMLName() + "."
                                + signalInfoToInline.getQMLOnFunctionName(),
                        groupedPropertyInfo.getQMLName() + "."
                                + signalInfoToInline.getQMLFunctionName(),
                        signalInfoToInline.getParameterInfoList(),
                        signalInfoToInline.getReturnTypeInfo(), groupedPropertyInfo);
        return inlinedSignalInfo;
    }

    /**
     * Defaults: the QML name falls back to the property ID, and the display name also falls back
     * to the property ID rather than the QML name. parseBoolean results are compared against
     * Boolean constants, so an absent attribute keeps readable true and final and grouped false.
     */
    private PropertyInfo parseProperty(final InfoSource infoSource, final Node node) {
        final String propertyID = XMLUtil.getRequiredAttributeValue(node, ATTR_PROPERTY_ID);
        String qmlName = XMLUtil.getAttributeValue(node, ATTR_QML_NAME);
        if (qmlName == null) {
            qmlName = propertyID;
        }
        final DisplayDesc desc = createDesc(node, propertyID);
        final String deprecated = createDeprecated(node);
        final String rawType = XMLUtil.getRequiredAttributeValue(node, ATTR_TYPE);
        final String variant = XMLUtil.getAttributeValue(node, ATTR_VARIANT);
        final ITypeInfo typeInfo = createTypeInfoForTypeInComponentsDefinition(staticTypeInfoRepository, rawType, variant, infoSource.getVersion());
        final boolean readable = !Boolean.FALSE.equals(parseBoolean(XMLUtil
                .getAttributeValue(node, ATTR_READABLE)));
        final Writable writable = parseWritable(XMLUtil.getAttributeValue(node, ATTR_WRITABLE));
        final boolean isFinal = Boolean.TRUE.equals(parseBoolean(XMLUtil
                .getAttributeValue(node, ATTR_FINAL)));
        final boolean isGroupedProperty = Boolean.TRUE.equals(parseBoolean(XMLUtil
                .getAttributeValue(node, ATTR_GROUPED_PROPERTY)));
        final PropertyInfo propertyInfo = new PropertyInfo(propertyID, desc, deprecated, qmlName,
                typeInfo, readable, writable, isFinal, isGroupedProperty, null);
        return propertyInfo;
    }

    /**
     * Absent and "true" both mean writable, "false" means not writable, "init-only" means writable
     * only at initialization; any other text raises an error.
     */
    public static Writable parseWritable(String stringValue) {
        if (stringValue == null) {
            return Writable.YES;
        } else if ("true".equals(stringValue)) {
            return Writable.YES;
        } else if ("false".equals(stringValue)) {
            return Writable.NO;
        } else if ("init-only".equals(stringValue)) {
            return Writable.INIT_ONLY;
        } else {
            throw QMLLogger.error("Cannot parse boolean value: " + stringValue);
        }
    }

    /**
     * Signals never have a return value. In old documents the handler name defaults to "on" plus
     * the capitalized signal ID, for example "clicked" gives "onClicked", and parameters come from
     * the required attribute string. From version 2 both names derive from functionName and
     * parameters come from child parameter nodes.
     */
    private SignalInfo parseSignal(final InfoSource infoSource, final Node node) {
        final String signalID;
        String qmlOnFunctionName;
        String qmlFunctionName;

        final List<IParameterInfo> parameterInfoList = new ArrayList<IParameterInfo>();
        final ITypeInfo returnTypeInfo = CPP_VOID;

        if (infoSource.getVersion() < 2) {
            // Old style XML
            signalID = XMLUtil.getRequiredAttributeValue(node, ATTR_SIGNAL_ID);

            qmlFunctionName = XMLUtil.getAttributeValue(node, ATTR_QML_FUNCTION_NAME);
            if (qmlFunctionName == null) {
                qmlFunctionName = signalID;
            }

            qmlOnFunctionName = XMLUtil.getAttributeValue(node, ATTR_QML_NAME);
            if (qmlOnFunctionName == null) {
                qmlOnFunctionName = "on" + upperFirstCharacter(signalID);
            }

            final String qmlFunctionParametersString =
                    XMLUtil.getRequiredAttributeValue(node, ATTR_QML_FUNCTION_PARAMETERS);
            parseParameterInfoListFromQMLFunctionParametersString(staticTypeInfoRepository,
                    parameterInfoList, qmlFunctionParametersString, infoSource);
        } else {
            signalID = XMLUtil.getRequiredAttributeValue(node, ATTR_FUNCTION_NAME);
            qmlFunctionName = signalID;
            qmlOnFunctionName = "on" + upperFirstCharacter(signalID);
            parseParameters(staticTypeInfoRepository, parameterInfoList, infoSource, node);
        }

        final DisplayDesc desc = createDesc(node, signalID);
        final String deprecated = createDeprecated(node);
        return new SignalInfo(signalID, desc, deprecated, qmlOnFunctionName, qmlFunctionName,
                parameterInfoList, returnTypeInfo, null);
    }

    /**
     * Old documents use the slot ID only as a fallback for the function name, which then
     * identifies the slot. An empty or missing converted return type becomes void; in version 2 a
     * missing type attribute also means void.
     */
    private SlotInfo parseSlot(final InfoSource infoSource, final Node node) {
        String qmlFunctionName;
        final List<IParameterInfo> parameterInfoList = new ArrayList<IParameterInfo>();
        final ITypeInfo returnTypeInfo;

        if (infoSource.getVersion() < 2) {
            // Old style XML
            final String slotID = XMLUtil.getRequiredAttributeValue(node, ATTR_SLOT_ID);

            qmlFunctionName = XMLUtil.getAttributeValue(node, ATTR_QML_FUNCTION_NAME);
            if (qmlFunctionName == null) {
                qmlFunctionName = slotID;
            }

            final String qmlFunctionParametersString =
                    XMLUtil.getRequiredAttributeValue(node, ATTR_QML_FUNCTION_PARAMETERS);
            parseParameterInfoListFromQMLFunctionParametersString(staticTypeInfoRepository,
                    parameterInfoList, qmlFunctionParametersString, infoSource);

            final String returnTypeString = resolveDeclTypeAsFQNType(XMLUtil.getAttributeValue(node, ATTR_RETTYPE));
            if (isEmptyOrNull(returnTypeString)) {
                returnTypeInfo = CPP_VOID;
            } else {
                returnTypeInfo = createTypeInfoForTypeInComponentsDefinition(staticTypeInfoRepository, returnTypeString, null, infoSource.getVersion());
            }

        } else {
            qmlFunctionName = XMLUtil.getRequiredAttributeValue(node, ATTR_FUNCTION_NAME);
            parseParameters(staticTypeInfoRepository, parameterInfoList, infoSource, node);

            final String typeString = XMLUtil.getAttributeValue(node, ATTR_TYPE);
            if (typeString == null) {
                returnTypeInfo = CPP_VOID;
            } else {
                returnTypeInfo = createTypeInfoForTypeInComponentsDefinition(staticTypeInfoRepository, typeString, null, infoSource.getVersion());
            }
        }

        final IDisplayDesc desc = createDesc(node, qmlFunctionName);
        final String deprecated = createDeprecated(node);

        return new SlotInfo(qmlFunctionName, desc, deprecated, parameterInfoList, returnTypeInfo);
    }

    /**
     * The return type is required in version 2 but optional in old documents, where an empty value
     * becomes void inside createTypeInfoForTypeInComponentsDefinition. varargs is true only when
     * explicitly set.
     */
    private InvokableInfo parseInvokable(final InfoSource infoSource, final Node node) {
        String qmlFunctionName;
        final List<IParameterInfo> parameterInfoList = new ArrayList<IParameterInfo>();
        final ITypeInfo returnTypeInfo;

        if (infoSource.getVersion() < 2) {
            // Old style XML
            final String invokableID = XMLUtil.getRequiredAttributeValue(node, ATTR_INVOKABLE_ID);

            qmlFunctionName = XMLUtil.getAttributeValue(node, ATTR_QML_FUNCTION_NAME);
            if (qmlFunctionName == null) {
                qmlFunctionName = invokableID;
            }
            final String qmlFunctionParametersString =
                    XMLUtil.getRequiredAttributeValue(node, ATTR_QML_FUNCTION_PARAMETERS);
            parseParameterInfoListFromQMLFunctionParametersString(staticTypeInfoRepository,
                    parameterInfoList, qmlFunctionParametersString, infoSource);
            returnTypeInfo =
                    createTypeInfoForTypeInComponentsDefinition(staticTypeInfoRepository, resolveDeclTypeAsFQNType(XMLUtil.getAttributeValue(node, ATTR_RETTYPE)), null, infoSource.getVersion());
        } else {
            qmlFunctionName = XMLUtil.getRequiredAttributeValue(node, ATTR_FUNCTION_NAME);
            parseParameters(staticTypeInfoRepository, parameterInfoList, infoSource, node);
            final String typeString = XMLUtil.getRequiredAttributeValue(node, ATTR_TYPE);
            returnTypeInfo = createTypeInfoForTypeInComponentsDefinition(staticTypeInfoRepository, typeString, null, infoSource.getVersion());
        }

        final DisplayDesc desc = createDesc(node, qmlFunctionName);
        final boolean varargs = Boolean.TRUE.equals(parseBoolean(XMLUtil
                .getAttributeValue(node, ATTR_VARARGS)));
        final String deprecated = createDeprecated(node);
        return new InvokableInfo(qmlFunctionName, desc, deprecated, parameterInfoList, varargs,
                returnTypeInfo);
    }

    /**
     * Reads child parameter nodes in order. An unnamed one is named after its position in the
     * list, for example a third parameter in a new list becomes "arg2", and a missing type becomes
     * "#js::unknown".
     */
    private static void parseParameters(StaticTypeInfoRepository staticTypeInfoRepository,
            List<IParameterInfo> parameterInfoList, InfoSource infoSource, Node node) {
        final NodeList nodeList = node.getChildNodes();
        for (int i = 0; i < nodeList.getLength(); i++) {
            final Node child = nodeList.item(i);
            if (NODE_PARAMETER.equals(child.getNodeName())) {

                String parameterName = XMLUtil.getAttributeValue(child, ATTR_PARAMETER_NAME);
                if (isEmptyOrNull(parameterName)) {
                    parameterName = "arg" + parameterInfoList.size();
                }

                String type = XMLUtil.getAttributeValue(child, ATTR_TYPE);
                if (isEmptyOrNull(type)) {
                    type = "#js::unknown";
                }
                ITypeInfo typeInfo = createTypeInfoForTypeInComponentsDefinition(staticTypeInfoRepository, type, null, infoSource.getVersion());
                parameterInfoList.add(new ParameterInfo(parameterName, typeInfo));
            }
        }
    }

    /**
     * Splits on commas, trims each part, and treats the last space as the separator between type
     * and name, for example "int count" gives name "count" and the converted type of "int". A part
     * without a space becomes a name with unknown type; an empty or null string adds nothing.
     */
    private static void parseParameterInfoListFromQMLFunctionParametersString(
            StaticTypeInfoRepository staticTypeInfoRepository,
            List<IParameterInfo> parameterInfoList, String qmlFunctionParametersString,
            InfoSource infoSource) {
        final String[] split =
                isEmptyOrNull(qmlFunctionParametersString) ? null : qmlFunctionParametersString.split(",");
        if (split != null) {
            for (String parameter : split) {
                parameter = parameter.trim();
                final String parameterName;
                final String type;
                final int lastSpaceIndex = parameter.lastIndexOf(' ');
                if (lastSpaceIndex >= 0) {
                    parameterName = parameter.substring(lastSpaceIndex + 1);
                    type = CompDefVersion1TypeConverter.resolveDeclTypeAsFQNType(parameter.substring(0, lastSpaceIndex));
                } else {
                    parameterName = parameter;
                    type = "#js::unknown";
                }
                ITypeInfo typeInfo =
                        createTypeInfoForTypeInComponentsDefinition(staticTypeInfoRepository,
                                type, null, infoSource.getVersion());
                parameterInfoList.add(new ParameterInfo(parameterName, typeInfo));

            }
        }
    }

    /**
     * Merges members in priority order: own members first, then each super's members in super
     * order, then attached members, all sharing one ID map so the first occurrence of an ID wins.
     * For example, an own "x" and a non-final inherited "x" keep the own one and put the inherited
     * one on the removed list silently; a final inherited "x" is reported as well.
     */
    public static <T> List<T> resolveSuperInfoList(
            String componentID,
            List<? extends IComponentInfo> superComponentInfoList,
            List<IPropertyInfo> removedList,
            List<? extends T> thisList,
            List<String> reportMessageList,
            SuperInfoCallback<T> callback) {
        final Map<String, T> map = new HashMap<String, T>();
        final List<T> resolved = new ArrayList<T>();

        for (final T object : thisList) {
            resolveSuperInfoObject(resolved, map, removedList, object, componentID,
                    reportMessageList, callback);
        }
        for (final IComponentInfo superComponentInfo : superComponentInfoList) {
            for (final T object : callback.getObjectList(superComponentInfo)) {
                resolveSuperInfoObjectInner(resolved, map, removedList, object, componentID,
                        reportMessageList, callback);
            }
        }

        for (final T object : callback.getAttachedObjectList(componentID)) {
            resolveSuperInfoObjectInner(resolved, map, removedList, object, componentID,
                    reportMessageList, callback);
        }

        return resolved;
    }

    /**
     * Handles inherited and attached members. A member whose group was removed is dropped first;
     * on an ID clash, canOverrideID is asked of the incoming member, and the incoming one is
     * always dropped and recorded as removed.
     */
    public static <T> void resolveSuperInfoObjectInner(
            final List<T> resolved,
            final Map<String, T> map,
            final List<IPropertyInfo> removedList,
            final T object,
            final String componentID,
            final List<String> reportMessageList,
            final SuperInfoCallback<T> callback) {
        if (callback.isItemGroupedPropertyRemoved(removedList, object)) {
            callback.addToRemovedList(removedList, object);
            return;
        }

        if (!callback.isDuplicityAllowed()) {
            String id = callback.resolveID(object);
            if (map.containsKey(id)) {
                if (!callback.canOverrideID(object)) {
                    reportMessageList
                            .add("Duplicate " + callback.getAspectName()
                                    + " in: ComponentID: " + componentID + ", "
                                    + callback.getAspectName() + ": " + id);
                }
                callback.addToRemovedList(removedList, object);
                return;
            }
            map.put(id, object);
        }
        resolved.add(object);
    }

    /**
     * Handles duplicates among a component's own declarations, with canOverrideID asked of the
     * earlier one. An overridable earlier member keeps its place and the later one is dropped. A
     * non-overridable one is reported and replaced by the later one only if it is deprecated;
     * otherwise the later one is discarded, and in that case it is not added to the removed list.
     */
    public static <T> void resolveSuperInfoObject(
            final List<T> resolved,
            final Map<String, T> map,
            final List<IPropertyInfo> removedList,
            final T object,
            final String componentID,
            final List<String> reportMessageList,
            final SuperInfoCallback<T> callback) {
        if (callback.isDuplicityAllowed()) {
            resolved.add(object);
            return;
        }

        final String id = callback.resolveID(object);
        final T duplicateObject = map.get(id);
        if (duplicateObject == null) {
            map.put(id, object);
            resolved.add(object);
            return;
        }

        if (callback.canOverrideID(duplicateObject)) {
            callback.addToRemovedList(removedList, object);
            return;
        }

        reportMessageList.add("Duplicate " + callback.getAspectName()
                + " in: ComponentID: " + componentID + ", "
                + callback.getAspectName() + ": " + id);

        if (callback.isDeprecated(duplicateObject)) {
            resolved.remove(duplicateObject);
            callback.addToRemovedList(removedList, duplicateObject);
            map.put(id, object);
            resolved.add(object);
        }
    }

    /**
     * An explicit ID wins when found among the merged properties. Otherwise the first super with a
     * default supplies it, later ones are reported and ignored, and null means no default.
     */
    private IPropertyInfo resolveDefaultPropertyInfo(
            List<IComponentInfo> superComponentInfoList,
            List<IPropertyInfo> propertyInfoList,
            String defaultPropertyID) {

        if (defaultPropertyID != null) {
            for (IPropertyInfo property : propertyInfoList) {
                if (defaultPropertyID.equals(property.getPropertyID())) {
                    return property;
                }
            }
        }

        IPropertyInfo defaultProperty = null;
        for (IComponentInfo superComponentInfo : superComponentInfoList) {
            IPropertyInfo tmpDefaultProperty = superComponentInfo.getDefaultPropertyInfo();
            if (tmpDefaultProperty != null) {
                if (defaultProperty != null) {
                    // May be an ambiguity, take one of them and report message to the report list
                    reportMessageList
                            .add("Ignoring multiple default property IDs from multiple inheritance: "
                                    + defaultProperty + " vs. " + tmpDefaultProperty);
                } else {
                    defaultProperty = tmpDefaultProperty;
                }
            }
        }
        return defaultProperty;
    }

    /**
     * The QML name falls back to getTypeDisplayName of the enum ID and also serves as the display
     * name fallback. The values' back-links are set after EnumInfo exists, because the values must
     * be created before it.
     */
    private static EnumInfo parseEnum(final Node node) {
        final String enumID = XMLUtil.getRequiredAttributeValue(node, ATTR_ENUM_ID);
        String qmlName = XMLUtil.getAttributeValue(node, ATTR_QML_NAME);
        if (qmlName == null) {
            qmlName = getTypeDisplayName(enumID);
        }
        final DisplayDesc desc = createDesc(node, qmlName);
        final String deprecated = createDeprecated(node);
        final List<EnumValueInfo> enumValueList = new ArrayList<EnumValueInfo>();
        final NodeList childNodes = node.getChildNodes();
        for (int i = 0; i < childNodes.getLength(); i++) {
            final Node childNode = childNodes.item(i);
            if (NODE_ENUM_VALUE.equals(childNode.getNodeName())) {
                enumValueList.add(parseEnumValue(childNode));
            }
        }
        final EnumInfo enumInfo = new EnumInfo(enumID, desc, deprecated, enumValueList);
        // setEnumInfo for each EnumValueInfo, since resolution was not possible by constructor
        // EnumValueInfo
        for (EnumValueInfo value : enumValueList) {
            value.setEnumInfo(enumInfo);
        }
        return enumInfo;
    }

    /**
     * With the fixed namespace prefix, the prefix is removed and any remaining "::" become dots,
     * for example prefix plus "A::B" gives "A.B". Other IDs keep only the part after the last
     * "::", for example "x::y::Z" gives "Z"; null stays null.
     */
    @Deprecated
    public static String getTypeDisplayName(String typeID) {
        if (typeID != null) {
            final String namespacePrefix = "bb::cascades::";
            if (typeID.startsWith(namespacePrefix)) {
                typeID = typeID.substring(namespacePrefix.length());
                if (typeID.contains("::")) {
                    typeID = typeID.replaceAll("::", ".");
                }
            } else {
                int i = typeID.lastIndexOf("::");
                if (i != -1) {
                    typeID = typeID.substring(i + "::".length());
                }
            }
        }
        return typeID;
    }

    /**
     * The value is required and doubles as the display name fallback.
     */
    private static EnumValueInfo parseEnumValue(final Node node) {
        final String enumValue = XMLUtil.getRequiredAttributeValue(node, ATTR_VALUE);
        final DisplayDesc desc = createDesc(node, enumValue);
        final String deprecated = createDeprecated(node);
        return new EnumValueInfo(enumValue, desc, deprecated);
    }

    /**
     * Returns the resolved attached property, or parses its queued node now; null when unknown,
     * already removed for parsing, or when its component cannot be found.
     */
    private IAttachedPropertyInfo assureParseAttachedProperties(String qmlName) {
        IAttachedPropertyInfo attachedPropertyInfo = findResolvedAttachedPropertiesByQMLName(qmlName);
        if (attachedPropertyInfo == null) {
            InfoSourceNode isnode = unresolvedAttachedPropertiesIDMap.remove(qmlName);
            if (isnode != null) {
                attachedPropertyInfo = parseAttachedProperties(qmlName, isnode);
            }
        }
        return attachedPropertyInfo;
    }

    /**
     * Linear scan with the first match winning; seeded entries from the common model come first.
     */
    private IAttachedPropertyInfo findResolvedAttachedPropertiesByQMLName(String qmlName) {
        for (IAttachedPropertyInfo attachedPropertyInfo : resolvedAttachedPropertiesList) {
            if (attachedPropertyInfo.getQMLName().equals(qmlName)) {
                return attachedPropertyInfo;
            }
        }
        return null;
    }

    /**
     * Parses the owning component on demand; if it is missing, the problem is reported and null is
     * returned rather than thrown. The type is the component's own type, and the description is
     * the component's with the QML name as display name.
     */
    private IAttachedPropertyInfo parseAttachedProperties(String qmlName, InfoSourceNode isnode) {
        final Node node = isnode.getNode();
        final String componentID = XMLUtil.getRequiredAttributeValue(node, ATTR_COMPONENT_ID);
        final IComponentInfo componentInfo = assureParseComponentOrNull(componentID);
        if (componentInfo == null) {
            reportMessageList
                    .add("Cannot find related component info for attached property: "
                            + qmlName + " ComponentID: " + componentID);
            return null;
        }
        final ITypeInfo typeInfo = createTypeInfoForTypeInComponentsDefinition(staticTypeInfoRepository, componentID, null, isnode.getVersion());
        final IDisplayDesc desc =
                DisplayDesc.deriveWithDisplayName(qmlName, componentInfo.getDisplayDesc());

        String deprecated = createDeprecated(node);

        final AttachedPropertyInfo attachedPropertiesInfo = new AttachedPropertyInfo(qmlName,
                desc, deprecated, typeInfo, componentInfo);

        resolvedAttachedPropertiesList.add(attachedPropertiesInfo);

        return attachedPropertiesInfo;
    }

    /**
     * The QML name falls back to the required name attribute. Unlike attached properties, a
     * missing component is fatal here because only already resolved components are searched.
     */
    private ContextPropertyInfo parseContextProperty(
            final InfoSourceNode isnode) {
        final Node node = isnode.getNode();
        String qmlName = XMLUtil.getAttributeValue(node, ATTR_QML_NAME);
        if (qmlName == null) {
            qmlName = XMLUtil.getRequiredAttributeValue(node, ATTR_NAME);
        }
        final String componentID = XMLUtil.getRequiredAttributeValue(node, ATTR_COMPONENT_ID);
        final IComponentInfo componentInfo = findResolvedComponentByComponentID(componentID);

        if (componentInfo == null) {
            throw QMLLogger.error("Cannot find related component info for context property: "
                    + qmlName + " ComponentID: " + componentID);
        }

        final ITypeInfo typeInfo = createTypeInfoForTypeInComponentsDefinition(staticTypeInfoRepository, componentID, null, isnode.getVersion());
        final IDisplayDesc desc =
                DisplayDesc.deriveWithDisplayName(qmlName, componentInfo.getDisplayDesc());
        final String deprecated = createDeprecated(node);
        return new ContextPropertyInfo(qmlName, desc, deprecated, typeInfo);
    }

    /**
     * Publishes the component's merged properties, inherited ones included, as context properties,
     * skipping those declared by QObject. An array-typed property aborts loading, and invokables
     * are added only when includeInvokables is true.
     */
    private void parseContextObject(
            final List<IContextPropertyInfo> contextPropertyInfoList,
            final List<IInvokableInfo> contextInvokableInfoList,
            final InfoSourceNode isnode) {

        final Node node = isnode.getNode();
        final String componentID = XMLUtil.getRequiredAttributeValue(node, ATTR_COMPONENT_ID);
        boolean includeInvokables =
                Boolean.TRUE.equals(parseBoolean(XMLUtil.getAttributeValue(node,
                        ATTR_INCLUDE_INVOKABLES)));
        IComponentInfo componentInfo = findResolvedComponentByComponentID(componentID);
        if (componentInfo == null) {
            throw QMLLogger
                    .error("Cannot find related component info for context object: ComponentID: " + componentID);
        }

        for (final IPropertyInfo propertyInfo : componentInfo.getPropertyInfoList()) {
            // Skip properties declared by QObject itself
            IBaseComponentInfo declaringComponentInfo = propertyInfo.getDeclaringComponent();
            if (!TypeUtil.equals(declaringComponentInfo.getComponentID(), QOBJECT_COMPONENT_ID)) {
                ITypeInfo typeInfo = propertyInfo.getTypeInfo();
                if (typeInfo.isArray()) {
                    throw QMLLogger
                            .error("Unsupported array-like property as context-property:"
                                    + " ComponentInfo: " + componentInfo.getComponentID()
                                    + " PropertyID: " + propertyInfo.getPropertyID());
                }
                contextPropertyInfoList.add(new ContextPropertyInfo(
                        propertyInfo.getQMLName(), propertyInfo.getDisplayDesc(),
                        propertyInfo.getDeprecatedDescription(),
                        propertyInfo.getTypeInfo()));
            }
        }
        if (includeInvokables) {
            for (final IInvokableInfo invokableInfo : componentInfo.getInvokableInfoList()) {
                contextInvokableInfoList.add(new ContextInvokableInfo(invokableInfo));
            }
        }
    }

    /**
     * The display name comes from a name attribute, else the text of the first name child, else
     * the fallback. The short description is plain text, while the long description keeps its
     * inner markup as rebuilt text.
     */
    public static DisplayDesc createDesc(final Node node, final String fallback) {
        String name = XMLUtil.getAttributeValue(node, NODE_NAME);
        if (name == null) {
            final Node n = XMLUtil.getFirstChild(node, NODE_NAME);
            if (n != null) {
                name = n.getTextContent();
            }
        }

        final Node shortNode = XMLUtil.getFirstChild(node, NODE_SHORTDESC);
        final String shortDesc = shortNode != null ? shortNode.getTextContent() : null;

        final Node longNode = XMLUtil.getFirstChild(node, NODE_LONGDESC);
        final String longDesc;
        if (longNode != null) {
            final StringBuilder sb = new StringBuilder();
            readChildrenLongDescription(sb, longNode);
            longDesc = sb.toString();
        } else {
            longDesc = null;
        }
        return new DisplayDesc(name != null ? name : fallback, shortDesc, longDesc);
    }

    /**
     * Text of the first deprecated child, or null when there is none; the callbacks treat any
     * non-null value, even an empty one, as deprecated.
     */
    private static String createDeprecated(final Node node) {
        final Node n = XMLUtil.getFirstChild(node, NODE_DEPRECATED);
        return n != null ? n.getTextContent() : null;
    }

    /**
     * Appends each child of the node in order; the node's own tag is not written.
     */
    private static void readChildrenLongDescription(final StringBuilder sb, final Node node) {
        final NodeList childNodes = node.getChildNodes();
        if (childNodes != null) {
            for (int i = 0; i < childNodes.getLength(); i++) {
                readLongDescription(sb, childNodes.item(i));
            }
        }
    }

    /**
     * Text nodes are escaped into the builder; other nodes are rebuilt as tags without attributes,
     * for example "<b>x</b>" stays "<b>x</b>" and an empty element becomes "<br/>".
     */
    private static void readLongDescription(final StringBuilder sb, final Node node) {
        if (node instanceof Text) {
            final Text text = (Text) node;
            XMLUtil.escapeXMLText(sb, text.getTextContent());
        } else {
            sb.append('<');
            String nodeName = node.getNodeName();
            sb.append(nodeName);
            NodeList childNodes = node.getChildNodes();
            if ((childNodes != null) && (childNodes.getLength() > 0)) {
                sb.append('>');
                readChildrenLongDescription(sb, node);
                sb.append("</").append(nodeName).append('>');
            } else {
                sb.append("/>");
            }
        }
    }

    /**
     * Icon paths are built from the QML name, for example "Item" gives
     * "icons/components/Item-16.png" and "...-42.png", with the unknown-component icons as
     * fallback.
     */
    public static DisplayIconDesc createComponentIconDesc(final String qmlName) {
        return new DisplayIconDesc("icons/components/" + qmlName + "-16.png", "icons/components/"
                + qmlName + "-42.png", UNKNOWN_COMPONENT_DISPLAY_ICON_DESC);
    }

    /**
     * Reads the contributor extension point once per loader. When no extension registry is
     * available, the list is empty. Extensions whose class is not an IModelInfoContributor are
     * ignored, and a CoreException from any element aborts with an error.
     */
    public static List<IFactory> createContributorFactoryList() {
        final ArrayList<IFactory> result = new ArrayList<IFactory>();
        final IExtensionRegistry registry = Platform.getExtensionRegistry();
        if (registry != null) {
            final IConfigurationElement[] configArray =
                    registry.getConfigurationElementsFor("com.brarovia.tad.tools.qml.core.modelinfo.contributor");
            try {
                for (IConfigurationElement element : configArray) {
                    final Object extension = element.createExecutableExtension("class");
                    if (extension instanceof IModelInfoContributor) {
                        final IModelInfoContributor contributor = (IModelInfoContributor) extension;
                        final IFactory factory = contributor.createModelInfoAdapterFactory();
                        result.add(factory);
                    }
                }
            } catch (CoreException e) {
                throw QMLLogger.error(e);
            }
        }
        return result;
    }

    /**
     * Logs all collected messages as one warning, and only when there are any.
     */
    private void printReport() {
        if (!reportMessageList.isEmpty()) {
            StringBuilder sb = new StringBuilder();
            sb.append("Issues while loading Components Definition:\n");
            for (String message : reportMessageList) {
                sb.append(message).append('\n');
            }
            QMLLogger.warning(sb.toString());
        }
    }

    /**
     * Version of one loaded document, shared by all its nodes; Integer.parseInt throws
     * NumberFormatException for both null and non-numeric text, so either case leaves version 0.
     */
    private static class InfoSource {
        private final int version;

        public InfoSource(Node rootNode) {

            final String versionString = getAttributeValue(rootNode, ATTR_VERSION);
            int version = 0;
            try {
                version = Integer.parseInt(versionString);
            } catch (NumberFormatException e) {
            }
            this.version = version;
        }

        public int getVersion() {
            return version;
        }

    }

    /**
     * Pairs a queued node with its document's version so it can be parsed later, after all
     * documents are loaded.
     */
    private static class InfoSourceNode {
        private final InfoSource infoSource;
        private final Node node;

        public InfoSourceNode(InfoSource infoSource, Node node) {
            super();
            this.infoSource = infoSource;
            this.node = node;
        }

        public int getVersion() {
            return infoSource.getVersion();
        }

        public InfoSource getInfoSource() {
            return infoSource;
        }

        public Node getNode() {
            return node;
        }

    }

    /**
     * A null or empty type means void; otherwise the repository creates the type from the name,
     * the optional variant and the document version.
     */
    private static ITypeInfo createTypeInfoForTypeInComponentsDefinition(
            StaticTypeInfoRepository staticTypeInfoRepository, String type,
            String variant, int componentsDefinitionVersion) {

        if (isEmptyOrNull(type)) {
            return CPP_VOID;
        }

        return staticTypeInfoRepository.createType(type, variant, componentsDefinitionVersion);
    }

    /**
     * Merges plain properties by property ID; there are no attached members, and final properties
     * cannot be overridden.
     */
    public final static SuperInfoCallback<IPropertyInfo> CALLBACK_PROPERTY =
            new SuperInfoCallback<IPropertyInfo>() {
                @Override
                public String getAspectName() {
                    return "Property";
                }

                @Override
                public List<? extends IPropertyInfo> getObjectList(IComponentInfo componentInfo) {
                    return componentInfo.getPropertyInfoList();
                }

                @Override
                public List<IPropertyInfo> getAttachedObjectList(String componentID) {
                    return Collections.emptyList();
                }

                @Override
                public boolean isDuplicityAllowed() {
                    return false;
                }

                @Override
                public String resolveID(IPropertyInfo object) {
                    return object.getPropertyID();
                }

                @Override
                public boolean canOverrideID(IPropertyInfo object) {
                    return !object.isFinal();
                }

                @Override
                public boolean isDeprecated(IPropertyInfo object) {
                    return object.getDeprecatedDescription() != null;
                }

                @Override
                public boolean isItemGroupedPropertyRemoved(List<IPropertyInfo> removedList,
                        IPropertyInfo object) {
                    IPropertyInfo groupedPropertyInfo = object.getGroupedPropertyInfo();
                    return groupedPropertyInfo != null && removedList.contains(groupedPropertyInfo);
                }

                @Override
                public void addToRemovedList(List<IPropertyInfo> removedList, IPropertyInfo object) {
                    removedList.add(object);
                };
            };

    /**
     * Merges plain signals by signal ID; since any signal may be overridden, a duplicate keeps the
     * first one without a report.
     */
    public final static SuperInfoCallback<ISignalInfo> CALLBACK_SIGNAL =
            new SuperInfoCallback<ISignalInfo>() {
                @Override
                public String getAspectName() {
                    return "Signal";
                }

                @Override
                public List<? extends ISignalInfo> getObjectList(IComponentInfo componentInfo) {
                    return componentInfo.getSignalInfoList();
                }

                @Override
                public List<ISignalInfo> getAttachedObjectList(String componentID) {
                    return Collections.emptyList();
                }

                @Override
                public boolean isDuplicityAllowed() {
                    return false;
                }

                @Override
                public boolean canOverrideID(ISignalInfo object) {
                    return true;
                }

                @Override
                public String resolveID(ISignalInfo object) {
                    return object.getSignalID();
                }

                @Override
                public boolean isDeprecated(ISignalInfo object) {
                    return object.getDeprecatedDescription() != null;
                }

                @Override
                public boolean isItemGroupedPropertyRemoved(List<IPropertyInfo> removedList,
                        ISignalInfo object) {
                    IPropertyInfo groupedPropertyInfo = object.getGroupedPropertyInfo();
                    return groupedPropertyInfo != null && removedList.contains(groupedPropertyInfo);
                }

                @Override
                public void addToRemovedList(List<IPropertyInfo> removedList, ISignalInfo object) {
                }
            };

    /**
     * Slots allow duplicates, so both resolve methods add them directly and the ID-related methods
     * below are never reached.
     */
    private final static SuperInfoCallback<ISlotInfo> CALLBACK_SLOT =
            new SuperInfoCallback<ISlotInfo>() {
                @Override
                public String getAspectName() {
                    return "Slot";
                }

                @Override
                public List<ISlotInfo> getObjectList(IComponentInfo componentInfo) {
                    return componentInfo.getSlotInfoList();
                }

                @Override
                public List<ISlotInfo> getAttachedObjectList(String componentID) {
                    return Collections.emptyList();
                }

                @Override
                public boolean isDuplicityAllowed() {
                    return true;
                }

                @Override
                public String resolveID(ISlotInfo object) {
                    throw QMLLogger.error("Should not be called");
                }

                @Override
                public boolean canOverrideID(ISlotInfo object) {
                    throw QMLLogger.error("Should not be called");
                }

                @Override
                public boolean isDeprecated(ISlotInfo object) {
                    throw QMLLogger.error("Should not be called");
                }

                @Override
                public boolean isItemGroupedPropertyRemoved(List<IPropertyInfo> removedList,
                        ISlotInfo object) {
                    return false;
                }

                @Override
                public void addToRemovedList(List<IPropertyInfo> removedList, ISlotInfo object) {
                }
            };

    /**
     * Invokables allow duplicates like slots, so the ID-related methods below are never reached.
     */
    public final static SuperInfoCallback<IInvokableInfo> CALLBACK_INVOKABLE =
            new SuperInfoCallback<IInvokableInfo>() {
                @Override
                public String getAspectName() {
                    return "Invokable";
                }

                @Override
                public List<? extends IInvokableInfo> getObjectList(IComponentInfo componentInfo) {
                    return componentInfo.getInvokableInfoList();
                }

                @Override
                public List<? extends IInvokableInfo> getAttachedObjectList(String componentID) {
                    return Collections.emptyList();
                }

                @Override
                public boolean isDuplicityAllowed() {
                    return true;
                }

                @Override
                public String resolveID(IInvokableInfo object) {
                    throw QMLLogger.error("Should not be called");
                }

                @Override
                public boolean canOverrideID(IInvokableInfo object) {
                    throw QMLLogger.error("Should not be called");
                }

                @Override
                public boolean isDeprecated(IInvokableInfo object) {
                    throw QMLLogger.error("Should not be called");
                }

                @Override
                public boolean isItemGroupedPropertyRemoved(List<IPropertyInfo> removedList,
                        IInvokableInfo object) {
                    return false;
                }

                @Override
                public void addToRemovedList(List<IPropertyInfo> removedList,
                        IInvokableInfo object) {
                }
            };

    /**
     * Strategy that lets resolveSuperInfoList and its helpers merge one member kind without
     * knowing its type.
     */
    public interface SuperInfoCallback<T> {

        /**
         * Kind name used in duplicate report messages.
         */
        String getAspectName();

        /**
         * Members a super component contributes for this kind.
         */
        List<? extends T> getObjectList(IComponentInfo componentInfo);

        /**
         * Members added after all supers, with the lowest priority.
         */
        List<? extends T> getAttachedObjectList(String componentID);

        /**
         * When true, members are appended without ID checks and the ID methods are not used.
         */
        boolean isDuplicityAllowed();

        String resolveID(T object);

        /**
         * Decides whether a clash with this member is silent; which side is asked differs between
         * the own and the inherited resolve paths.
         */
        boolean canOverrideID(T object);

        boolean isDeprecated(T object);

        /**
         * True when the member belongs to a group property already in the removed list.
         */
        boolean isItemGroupedPropertyRemoved(List<IPropertyInfo> removedList, T object);

        /**
         * Records a dropped member so members grouped under it can be dropped too; only property
         * callbacks record anything.
         */
        void addToRemovedList(List<IPropertyInfo> removedList, T object);
    }

}
