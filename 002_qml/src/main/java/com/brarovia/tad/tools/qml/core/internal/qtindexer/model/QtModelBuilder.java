/*
 * Builds the static QML type model from qmltypes files, qmldir descriptors, list files and text
 * patch files, and caches the results per SDK and qmake setup. A builder collects parameters,
 * methods, signals, properties and enums as the parser feeds it, then bundles the pending members
 * into a component or context object. Type patches, keyed by component name, can add, drop or hide
 * members at that moment. createStaticModelInfo hands the collected modules, components,
 * declarations and property patches to QtStaticModelInfo. The static factories choose which
 * resource files to load from the Qt major version and the SDK version, and share built models
 * under the SYNC lock.
 */
package com.brarovia.tad.tools.qml.core.internal.qtindexer.model;

import com.qnx.tools.ide.core.ISDKDescriptor;
import com.qnx.tools.utils.ExtendedVersion;
import com.brarovia.tad.tools.qml.core.internal.QMLCoreOptions;
import com.brarovia.tad.tools.qml.core.internal.QMLLogger;
import com.brarovia.tad.tools.qml.core.internal.indexer.FileIndexer;
import com.brarovia.tad.tools.qml.core.internal.model.semantic.StaticModelInfoLoader;
import com.brarovia.tad.tools.qml.core.internal.qtindexer.QMLDirDescriptor;
import com.brarovia.tad.tools.qml.core.internal.qtindexer.QMLModuleDescriptor;
import com.brarovia.tad.tools.qml.core.internal.qtindexer.QMLTypesParser;
import com.brarovia.tad.tools.qml.core.internal.qtindexer.StreamDumper;
import com.brarovia.tad.tools.qml.core.internal.qtindexer.VFile;
import com.brarovia.tad.tools.qml.core.model.IModelInfoContributor;
import com.brarovia.tad.tools.qml.core.model.IStaticModelInfo;
import com.brarovia.tad.tools.qml.parser.ast.ASTExpression;
import com.brarovia.tad.tools.qml.parser.ast.ASTQMLNamedValue;
import com.brarovia.tad.tools.qml.parser.ast.ASTQMLObject;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.StringTokenizer;

import org.eclipse.cdt.qt.core.index.IQMakeInfo;
import org.eclipse.cdt.qt.core.index.IQtVersion;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;

public final class QtModelBuilder
{
    // This flag indicates that the object is used as a dummy model info.
    private final boolean isMinimal;

    /**
     * Starts empty; only the non-Qt5 branch of createModelInfoFrom replaces it with storage read
     * from the environment's component definition folder.
     */
    private QtDisplayDescStorage storage = QtDisplayDescStorage.createEmpty();

    /**
     * Parameters seen since the last method or signal; addMethod and addSignal pass them on and
     * then clear the list, so the next member starts with none.
     */
    private final List<QtParameterInfo> params = new ArrayList<QtParameterInfo>();
    /**
     * These member lists are not final because the get methods below hand the current list to the
     * caller and put a new empty one in its place; a list handed out earlier is therefore not
     * cleared by a later reset.
     */
    private List<QtMethodInfo> methods = new ArrayList<QtMethodInfo>();
    private List<QtSignalInfo> signals = new ArrayList<QtSignalInfo>();
    private List<QtPropertyInfo> properties = new ArrayList<QtPropertyInfo>();
    private List<QtComponentInfo> components = new ArrayList<QtComponentInfo>();
    private List<QtContextObject> contextObjects = new ArrayList<QtContextObject>();
    private List<QtEnumInfo> enums = new ArrayList<QtEnumInfo>();

    private final List<QtModuleInfo> modules = new ArrayList<QtModuleInfo>();

    /**
     * qmldir type declarations keyed by their file; a second declaration for the same file
     * replaces the first and logs a warning in addQmlDir.
     */
    private final Map<VFile, QMLDirDescriptor.QMLObjectTypeDeclaration> types = new HashMap<VFile, QMLDirDescriptor.QMLObjectTypeDeclaration>();
    private final List<IModelInfoContributor.IFactory> factoryList = StaticModelInfoLoader.createContributorFactoryList();

    /**
     * Filled from the simple value kind patch file, one entry per valid three-token line.
     */
    private final List<PropertyPatch> propertyPatches = new ArrayList<PropertyPatch>();

    /**
     * Type patches grouped by component name, in file order; filled once in init and read by
     * applyPatches for every component and context object.
     */
    private final Map<String, List<TypePatch>> patches = new HashMap<String, List<TypePatch>>();

    /**
     * Set by applyPatches when an ADD_PROPERTY patch carries the "default" flag, and reset to null
     * at the start of each applyPatches call.
     */
    private String patchedDefaultProperty = null;

    /**
     * Guards both QMAKE_TARGET_MAP and MINIMAL; every read and write of the two happens inside
     * synchronized blocks on this object.
     */
    private static final Object SYNC = new Object();
    /**
     * Values are weak references, so a model nobody else holds can be collected;
     * getModelInfoFromQMakeConfig then sees null and builds it again under the same key.
     */
    private static final Map<Environment, WeakReference<QtStaticModelInfo>> QMAKE_TARGET_MAP =
            new HashMap<Environment, WeakReference<QtStaticModelInfo>>();
    private static QtStaticModelInfo MINIMAL = null;

    // collected involved objects
    private List<QtAttachedPropertyInfo> attachedProperties = new ArrayList<QtAttachedPropertyInfo>();
    /**
     * Extra attached types that ADD_ATTACHED_TYPE patches name for the component being built;
     * cleared by reset after every component.
     */
    private final Set<String> attachedTypes = new HashSet<String>();

    private static final String LEGACY_10_0 = "bb10_0.lst";
    private static final String LEGACY_10_1 = "bb10_1.lst";
    private static final String LEGACY_10_2_0 = "bb10_2_0.lst";
    private static final String LEGACY_10_2_1 = "bb10_2_1.lst";
    private static final String LEGACY_10_3_0 = "bb10_3_0.lst";
    private final static String UNIT_TESTS_QT5 = "qt5.lst";

    /**
     * Indexed by a test model's minor version: CASCADES_1_0 to CASCADES_1_3 (minors 0 to 3) pick
     * the four entries in order, so LEGACY_10_2_1 is never used in tests.
     */
    private static final String TEST_VERSIONS[] = {
            LEGACY_10_0, LEGACY_10_1, LEGACY_10_2_0, LEGACY_10_3_0,
    };

    /**
     * Index-aligned with TRUNK_RELEASES and BB10_RELEASES: when the SDK version is older than the
     * release at index i, FILES[i] is loaded.
     */
    private static final String FILES[] = {
            LEGACY_10_0, LEGACY_10_1, LEGACY_10_2_0, LEGACY_10_2_1, LEGACY_10_3_0
    };

    private static final ExtendedVersion TRUNK_RELEASES[] = {
            ExtendedVersion.parseString("127.0.1.2150"),
            ExtendedVersion.parseString("127.0.1.3470"),
            ExtendedVersion.parseString("127.0.1.5128"),
            ExtendedVersion.parseString("127.0.1.6454"),
            ExtendedVersion.parseString("127.0.2.779"),
    };

    /**
     * The trailing null ends the search loop in createModelInfoFrom, so with this array FILES[4]
     * is never chosen and a newer SDK falls through to the import path scan.
     */
    private static final ExtendedVersion BB10_RELEASES[] = {
            ExtendedVersion.parseString("10.1.0.0"),
            ExtendedVersion.parseString("10.2.0.0"),
            ExtendedVersion.parseString("10.2.1.0"),
            ExtendedVersion.parseString("10.3.0"),
            null
    };


    static final VFile QMLTYPES_DIR = VFile.create(QtModelBuilder.class.getClassLoader(), "resources/qmltypes/");

    static final String FILE_QMLDIR = "qmldir";
    static final String QMLTYPES_EXT = ".qmltypes";
    static final String OBJ_NAME_CONTEXT_PREFIX = "#context::";
    static final String SIMPLE_VALUE_KIND_PATCH = "simple-value-kind-patch.txt";
    static final String SINGLE_LINE_COMMENT = "//";

    /**
     * Test model versions; the major picks the branch in getTestModelInfo and, for major 1, the
     * minor indexes TEST_VERSIONS.
     */
    public static enum TestModelVersion {
        CASCADES_1_0(1, 0),
        CASCADES_1_1(1, 1),
        CASCADES_1_2(1, 2),
        CASCADES_1_3(1, 3),
        CASCADES_2_0(2, 0);

        private int cascadesMajorVersion;

        private int cascadesMinorVersion;

        TestModelVersion(int cascadesMajorVersion, int cascadesMinorVersion) {
            this.cascadesMajorVersion = cascadesMajorVersion;
            this.cascadesMinorVersion = cascadesMinorVersion;
        }

        public int getMajorVersion() {
            return cascadesMajorVersion;
        }

        public int getMinorVersion() {
            return cascadesMinorVersion;
        }
    }

    public QtModelBuilder() {
        this(false);
    }

    public QtModelBuilder(boolean isMinimal) {
        this.isMinimal = isMinimal;
    }

    /**
     * Creates the basic model info that contains the basic type knowledges
     * 
     * @throws IOException
     *             if the standard Qt definition file cannot be loaded
     * @throws FileNotFoundException
     *             if the standard Qt definition file cannot be loaded
     */
    public void init() throws FileNotFoundException, IOException {
        // Patches are loaded before any module is parsed through this builder, so the patch map is
        // already full when applyPatches is first called.
        TypePatch.parse(QMLTYPES_DIR.getChild("patches.txt"), patches);
        // The two base type files are added with merging allowed; the context file below uses the
        // default of no merging.
        addModule(QMLTYPES_DIR.getChild("basic-qt-types.qmltypes"), true);
        addModule(QMLTYPES_DIR.getChild("cascades-types.qmltypes"), true);
        addModule(QMLTYPES_DIR.getChild("context"));
    }

    public void addParameter(ASTQMLObject qmlObj) {
        params.add(new QtParameterInfo(qmlObj));
    }

    public void addMethod(ASTQMLObject qmlObj) {
        // The method takes the parameters gathered by addParameter since the previous method or
        // signal.
        methods.add(new QtMethodInfo(qmlObj, params));
        params.clear();
    }

    public void addSignal(ASTQMLObject qmlObj) {
        signals.add(new QtSignalInfo(qmlObj, params));
        params.clear();
    }

    public void addProperty(ASTQMLObject qmlObj) {
        // A property that fails to build is logged with the object's name and skipped, so one bad
        // entry does not stop the rest of the file.
        try {
            properties.add(new QtPropertyInfo(qmlObj));
        } catch (Exception e) {
            showError("Property", qmlObj, e);
        }
    }

    public void addEnum(ASTQMLObject qmlObj) {
        try {
            enums.add(new QtEnumInfo(qmlObj));
        } catch (Exception e) {
            showError("Enum", qmlObj, e);
        }
    }

    /**
     * Looks up the object's "name" value for the log message; if it is missing or has no value,
     * the message names an empty string.
     */
    private void showError(String type, ASTQMLObject qmlObj, Exception error) {
        String objName = "";
        ASTQMLNamedValue nv = qmlObj.getNamedValue("name");
        if (nv != null) {
            ASTExpression v = nv.getValue();
            if (v != null) {
                objName = v.getAsString();
            }
        }
        warning("Failed to create " + type + " from " + objName, error);
    }

    /**
     * Builds a component from the members gathered since the last reset, after type patches for
     * its name have had their say. Whatever the outcome, reset runs at the end, so the next
     * component starts from empty member lists.
     */
    public void addComponent(ASTQMLObject qmlObj, String path, boolean isMergableComponent) {
        String objName = qmlObj.getNamedValueAsString("name");
        // A REMOVE_COMPONENT patch makes applyPatches return false, which drops the component
        // while still clearing the gathered members below.
        if (applyPatches(objName)) {
            if ((objName == null) || objName.isEmpty()) {
                warning("Object with no id found in " + path);
            } else {
                QtComponentInfo comp = new QtComponentInfo(qmlObj, this, path, isMergableComponent, patchedDefaultProperty);
                components.add(comp);

                // Attached property entries are made only for components with at least one export
                // entry: one for the component's own attached type (flag false), plus one per
                // patch-added attached type (flag true).
                if (!(comp.getExportInfoList().isEmpty())) {
                    if (comp.getAttachedType() != null) {
                        attachedProperties.add(new QtAttachedPropertyInfo(comp, comp.getAttachedType(), false));
                    }
                    for (String attachedType : attachedTypes) {
                        attachedProperties.add(new QtAttachedPropertyInfo(comp, attachedType, true));
                    }
                }
            }
        }
        reset();
    }

    /**
     * Applies every patch listed for the component name cid, in file order, to the members
     * gathered so far, and returns false as soon as a REMOVE_COMPONENT patch is met; patches after
     * it are not applied. A name with no patches, including null, leaves everything as is and
     * returns true.
     */
    private boolean applyPatches(String cid) {
        patchedDefaultProperty = null;
        List<TypePatch> componentPatches = patches.get(cid);
        if (componentPatches != null) {
            for (final TypePatch patch : componentPatches) {
                switch (patch.kind) {
                case ADD_ATTACHED_TYPE:
                    attachedTypes.add(patch.member);
                    break;
                // For a line such as "ADD_PROPERTY Comp prop int hidden" this adds property "prop"
                // with "int" as its second argument and flag 16; without "hidden" the flag is 0,
                // and a "default" token marks prop as the patched default property.
                case ADD_PROPERTY:
                    properties.add(new QtPropertyInfo(patch.member, patch.params.get(0), null,
                            patch.params.contains("hidden") ? 16
                                    : 0));
                    if (patch.params.contains("default")) {
                        patchedDefaultProperty = patch.member;
                    }
                    break;
                case REMOVE_COMPONENT:
                    return false;
                case REMOVE_METHOD:
                    QtAbstractInfo.delete(methods, patch.member);
                    break;
                case REMOVE_PROPERTY:
                    QtAbstractInfo.delete(properties, patch.member);
                    break;
                case REMOVE_SIGNAL:
                    QtAbstractInfo.delete(signals, patch.member);
                    break;
                }
            }
        }
        return true;
    }

    public void addContextObject(ASTQMLObject qmlObj, String path) {
        String objName = qmlObj.getNamedValueAsString("name");
        // Context objects go through the same patch step and reset as components, but need no name
        // check or attached property handling.
        if (applyPatches(objName)) {
            QtContextObject ctxObj = new QtContextObject(qmlObj, this, path);
            contextObjects.add(ctxObj);
        }
        reset();
    }

    public void addModule(ASTQMLObject qmlObj) {
        modules.add(new QtModuleInfo(qmlObj, this));
    }

    /**
     * Walks the whole directory tree under path; see collect.
     */
    public void addImportPath(VFile path) throws FileNotFoundException, IOException {
        collect(path, null);
    }

    public void addModule(VFile qmlTypes) throws FileNotFoundException, IOException {
        addModule(qmlTypes, false);
    }

    public void addModule(VFile qmlTypes, boolean componentsCanBeMerged) throws FileNotFoundException, IOException {
        // A missing file only logs a warning, so callers keep loading the remaining modules.
        if (qmlTypes.isFile()) {
            QMLTypesParser.parse(this, qmlTypes, componentsCanBeMerged);
        } else {
            warning("The file " + qmlTypes + " not found");
        }
    }

    /**
     * Reads a list file with one name per line, each resolved next to the list file itself. Blank
     * lines are skipped, qmltypes names are parsed as modules, names ending in qmldir go through
     * addQmlDir, the simple value kind patch name loads property patches, and anything else is
     * logged and ignored. A list resource that cannot be opened only logs a warning.
     */
    public void addModules(VFile fileList) throws IOException {
        InputStream is = fileList.open();
        if (is != null) {
            BufferedReader in = new BufferedReader(new InputStreamReader(is));
            String line;
            while ((line = in.readLine()) != null) {
                String fileName = line.trim();
                if (!fileName.isEmpty()) {
                    VFile child = fileList.getSibling(fileName);
                    if (fileName.endsWith(QMLTYPES_EXT)) {
                        addModule(child);
                    } else if (fileName.endsWith(FILE_QMLDIR)) {
                        addQmlDir(child);
                    } else if (SIMPLE_VALUE_KIND_PATCH.equals(fileName)) {
                        addPatchFile(child);
                    } else {
                        warning("Illegal file type found in the " + fileList
                                + "; only qmldir, *.qmltypes and QVariant patch files are supported.");
                    }
                }
            }
            in.close();
        } else {
            warning("The resource " + fileList + " not found.");
        }
    }

    /**
     * Each non-empty line that is not a // comment must hold exactly three tokens; other lines are
     * logged by PropertyPatch.create and dropped. A file that cannot be opened is ignored
     * silently.
     */
    private void addPatchFile(VFile patchFile) throws IOException {
        InputStream is = patchFile.open();
        if (is != null) {
            BufferedReader in = new BufferedReader(new InputStreamReader(is));
            String line;
            while ((line = in.readLine()) != null) {
                line = line.trim();
                if (line.isEmpty() || line.startsWith(SINGLE_LINE_COMMENT)) {
                    continue;
                }
                final PropertyPatch pp = PropertyPatch.create(line);
                if (pp != null) {
                    propertyPatches.add(pp);
                }
            }
            in.close();
        }
    }

    /**
     * Wraps all collected state into a new model. For a full builder with type system logging on,
     * it also writes a dump to model.txt in the working directory and logs how many unknown types
     * the type repository reports.
     */
    public QtStaticModelInfo createStaticModelInfo(IQtVersion version) {
        QtStaticModelInfo sInfo = new QtStaticModelInfo(isMinimal, storage, modules, types, factoryList, propertyPatches,
                contextObjects, version);

        if (!isMinimal && QMLCoreOptions.OPTION_TYPE_SYSTEM_LOG_ENABLED) {
            PrintStream out = null;
            try {
                File f = new File("model.txt");
                out = new PrintStream(f);

                final StreamDumper dumper = new StreamDumper(out);
                sInfo.dump(dumper);
                note("The model file " + f.getCanonicalPath() + " has been created.");
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                if (out != null) {
                    out.close();
                }
            }

            StringBuilder sb = new StringBuilder();
            sb.append("\nUnknown types: ");
            int errCount = sInfo.getTypeInfoRepository().hook_reportUnknown(sb);
            if (errCount > 0) {
                sb.append(errCount + " unknown types found.");
                warning(sb.toString());
            }
        }
        return sInfo;
    }

    /**
     * Records every type the qmldir declares, then parses the typeinfo file it names, resolved
     * next to the qmldir, without merging.
     */
    private void addQmlDir(VFile qmldir) throws IOException {
        QMLDirDescriptor qdd = QMLDirDescriptor.create(qmldir);
        for (QMLDirDescriptor.QMLObjectTypeDeclaration type : qdd.getDeclaredTypes()) {
            if (types.put(type.file, type) != null) {
                warning("Duplicated QML object declaration in " + type.file);
            }
        }

        String typeInfo = qdd.getTypeInfo();
        if (typeInfo != null) {
            VFile tif = qmldir.getSibling(typeInfo);
            if (tif.isFile()) {
                QMLTypesParser.parse(this, tif, false);
            } else {
                warning("The file " + tif + " not found");
            }
        }
    }

    /**
     * Depth-first walk: a directory's own qmldir is read before its children are visited; files
     * are ignored at every level. The module argument is passed down unchanged.
     */
    private void collect(VFile path, QMLModuleDescriptor module) throws FileNotFoundException, IOException {
        if (path.isDirectory()) {
            VFile qmldir = path.getChild(FILE_QMLDIR);
            if (qmldir.isFile()) {
                addQmlDir(qmldir);
            }

            for (String item : path.list()) {
                collect(path.getChild(item), module);
            }
        }
    }

    /**
     * The getters below return the list built so far and replace it with a fresh one, so the
     * caller owns the returned list and later additions do not reach it.
     */
    List<QtPropertyInfo> getProperties() {
        List<QtPropertyInfo> t = properties;
        properties = new ArrayList<QtPropertyInfo>();
        return t;
    }

    List<QtSignalInfo> getSignals() {
        List<QtSignalInfo> t = signals;
        signals = new ArrayList<QtSignalInfo>();
        return t;
    }

    List<QtMethodInfo> getMethods() {
        List<QtMethodInfo> t = methods;
        methods = new ArrayList<QtMethodInfo>();
        return t;
    }

    List<QtEnumInfo> getEnums() {
        List<QtEnumInfo> t = enums;
        enums = new ArrayList<QtEnumInfo>();
        return t;
    }

    List<QtComponentInfo> getComponents() {
        List<QtComponentInfo> t = components;
        components = new ArrayList<QtComponentInfo>();
        return t;
    }

    public List<QtAttachedPropertyInfo> getAttachedProperties() {
        List<QtAttachedPropertyInfo> t = attachedProperties;
        attachedProperties = new ArrayList<QtAttachedPropertyInfo>();
        return t;
    }

    /**
     * Clears the pending members and patch-added attached types; components, context objects,
     * modules and attached property entries are kept.
     */
    private void reset() {
        params.clear();
        methods.clear();
        signals.clear();
        properties.clear();
        attachedTypes.clear();
        enums.clear();
    }

    /**
     * Drops everything up to and including the package prefix plus one separator character. For
     * example, "x/com.brarovia.tad.tools.qml/res/a.qml" becomes "res/a.qml". A path without the prefix
     * is returned unchanged. When the prefix is present, at least one character must follow it.
     */
    public static String stripUIDPrefix(final String filePath) {
        int i = filePath.indexOf("com.brarovia.tad.tools.qml");
        return i == -1 ? filePath : filePath.substring(i + "com.brarovia.tad.tools.qml".length() + 1);
    }

    /**
     * Builds the minimal model once, on first call, and returns the same instance afterwards. If
     * init fails, the error is logged and the model is still built from whatever was loaded.
     */
    public static IStaticModelInfo getMinimalModelInfo() {
        synchronized (SYNC) {
            if (MINIMAL == null) {
                note("Constructing minimal model info");
                QtModelBuilder builder = new QtModelBuilder(true);
                try {
                    builder.init();
                } catch (IOException e) {
                    QMLLogger.warning("Error encountered in creation of minimal static model info", e);
                }
                MINIMAL = builder.createStaticModelInfo(null);
            }

            return MINIMAL;
        }
    }

    /**
     * Retrieves the Qt Static Model Info from the given project configuration.
     *
     * @param projectName
     *            the name of the project to build static model info for
     * @param sdk
     *            the SDK descriptor
     * @param qmakeInfo
     *            the QMakeInfo
     * @return the static model info
     */
    public static IStaticModelInfo getModelInfoFromQMakeConfig(String projectName, ISDKDescriptor sdk, IQMakeInfo qmakeInfo) {
        // The Environment is the cache key; two calls with the same target folder, SDK version,
        // Qt5 flag and path list share one model while it is still strongly held somewhere.
        final Environment env = new Environment(sdk, qmakeInfo);
        synchronized (SYNC) {
            final WeakReference<QtStaticModelInfo> weakReference = QMAKE_TARGET_MAP.get(env);
            QtStaticModelInfo staticModelInfo = weakReference != null ? weakReference.get() : null;
            if (staticModelInfo == null) {
                staticModelInfo = createModelInfoFrom(projectName, env);
                QMAKE_TARGET_MAP.put(env, new WeakReference<QtStaticModelInfo>(staticModelInfo));
            }
            return staticModelInfo;
        }
    }

    /**
     * Always runs init first. A Qt5 environment then adds the two Qt5 base type files and scans
     * every QML import path. Otherwise, the display storage is taken from the target's folder, a
     * legacy list file is chosen by SDK version, and import paths are scanned only when no list
     * fits. The simple value kind patches are loaded last in both cases. An IOException at any
     * step is logged, and the model is built from what was loaded until then.
     */
    private static QtStaticModelInfo createModelInfoFrom(String projectName, Environment env) {
        ExtendedVersion version = ExtendedVersion.parseString(env.sdkVersion);
        note("Constructing model info for project '" + projectName + "' - version:" + env.sdkVersion
                + " qt5=" + env.isQt5() + " imports=" + Arrays.toString(env.path.toArray()));

        QtModelBuilder builder = new QtModelBuilder();
        try {
            builder.init();
            if (env.isQt5()) {
                builder.addModule(QMLTYPES_DIR.getChild("basic-qt5-types.qmltypes"), true);
                builder.addModule(QMLTYPES_DIR.getChild("qt5-types.qmltypes"), true);

                for (String path : env.path) {
                    builder.addImportPath(VFile.create(path));
                }
            } else {
                builder.storage = QtDisplayDescStorage.get(env.compDefFolder);

                String major = version.getMajor().toString();
                ExtendedVersion RELEASES[] = major.compareTo("127") < 0 ? BB10_RELEASES : TRUNK_RELEASES;

                // pick the legacy file list of the first release newer than the SDK
                String legacyFiles = null;
                for (int i = 0; i < RELEASES.length && RELEASES[i] != null; i++) {
                    if (version.compareTo(RELEASES[i]) < 0) {
                        legacyFiles = FILES[i];
                        break;
                    }
                }

                note("Using legacy files: " + legacyFiles);

                if (legacyFiles != null) {
                    builder.addModules(QMLTYPES_DIR.getChild(legacyFiles));
                } else {
                    for (String path : env.path) {
                        builder.addImportPath(VFile.create(path));
                    }
                }
            }

            builder.addPatchFile(QMLTYPES_DIR.getChild(SIMPLE_VALUE_KIND_PATCH));
        } catch (IOException e) {
            QMLLogger.warning("Error encountered in creation of static model info", e);
        }

        return builder.createStaticModelInfo(env.qtVersion);
    }

    public static void warning(String msg) {
        if (QMLCoreOptions.OPTION_TYPE_SYSTEM_LOG_ENABLED) {
            QMLLogger.warning(msg);
        }
    }

    public static void warning(String msg, Exception e) {
        if (QMLCoreOptions.OPTION_TYPE_SYSTEM_LOG_ENABLED) {
            QMLLogger.warning(msg, e);
        }
    }

    public static void note(String message) {
        if (QMLCoreOptions.OPTION_TYPE_SYSTEM_LOG_ENABLED) {
            QMLLogger.note(message);
        }
    }

    /**
     * With assertions enabled, a false condition throws the error built by QMLLogger; otherwise it
     * is only a warning, which itself appears only when type system logging is on.
     */
    public static void assertTrue(boolean condition, String message) {
        if (!condition) {
            if (QMLCoreOptions.OPTION_TYPE_SYSTEM_ASSERT_ENABLED) {
                throw QMLLogger.error(message);
            }
            warning(message);
        }
    }

    public static void fail(String message) {
        if (QMLCoreOptions.OPTION_TYPE_SYSTEM_ASSERT_ENABLED) {
            throw QMLLogger.error(message);
        }
        warning(message);
    }

    public static Environment getEnv(ISDKDescriptor desc, IQMakeInfo qmakeInfo) {
        return new Environment(desc, qmakeInfo);
    }

    /**
     * Builds an uncached model for unit tests and marks the project, if given, with version info
     * "4". Major 1 adds an accessibility patch file and the legacy list for the minor version;
     * major 2 loads the Qt5 test list before the Qt5 base type files. Any other major gets only
     * what init loads. Errors are logged, and a model is returned in every case.
     */
    public static IStaticModelInfo getTestModelInfo(TestModelVersion version, IProject project) {
        QtModelBuilder builder = new QtModelBuilder();
        try {
            if (project != null) {
                project.setPersistentProperty(FileIndexer.UIADAPTABILITY_VERSION_INFO, "4");
            }
            builder.init();
            if (version.getMajorVersion() == 1) {
                builder.addModule(QMLTYPES_DIR.getChild("test-patches-accessibility.qmltypes"), true);
                builder.addModules(QMLTYPES_DIR.getChild(TEST_VERSIONS[version.getMinorVersion()]));
            } else if (version.getMajorVersion() == 2) {
                builder.addModules(QMLTYPES_DIR.getChild(UNIT_TESTS_QT5));
                builder.addModule(QMLTYPES_DIR.getChild("basic-qt5-types.qmltypes"), true);
                builder.addModule(QMLTYPES_DIR.getChild("qt5-types.qmltypes"), true);
            }
        } catch (IOException e) {
            QMLLogger.warning("Error encountered in creation of static model info", e);
        } catch (CoreException e) {
            QMLLogger.warning("Error encountered in creation of UI adaptability", e);
        }
        return builder.createStaticModelInfo(null);
    }

    /**
     * Cache key for shared models. equals and hashCode use the same four facts, and the Qt version
     * counts only through isQt5, so two Qt versions with the same major range share a key.
     */
    private final static class Environment {
        private final String compDefFolder;
        private final String sdkVersion;
        private final IQtVersion qtVersion;
        private final List<String> path;

        private Environment(ISDKDescriptor sdk, IQMakeInfo qmakeInfo) {
            // For example, a target path of /t gives "/t/usr/share/cascades/".
            this.compDefFolder = new StringBuilder()
                    .append(sdk.getTargetPath().toString())
                    .append("/usr/share/cascades/")
                    .toString();
            this.sdkVersion = sdk.getVersion();
            this.qtVersion = qmakeInfo.getQtVersion();
            // Qt5 setups scan the QML path list, older ones the import path list.
            this.path = isQt5() ? qmakeInfo.getQtQmlPath() : qmakeInfo.getQtImportPath();
        }

        /**
         * True only when a Qt version is known and its major is 5 or higher; a null version counts
         * as not Qt5.
         */
        public boolean isQt5() {
            return qtVersion != null && qtVersion.getMajor() >= 5;
        }

        @Override
        public boolean equals(Object obj) {
            if (obj instanceof Environment) {
                final Environment env = (Environment) obj;
                return this.compDefFolder.equals(env.compDefFolder)
                        && this.sdkVersion.equals(env.sdkVersion)
                        && this.isQt5() == env.isQt5()
                        && this.path.equals(env.path);
            }
            return false;
        }

        @Override
        public int hashCode() {
            int result = isQt5() ? 0 : 1;
            result = 31 * result + compDefFolder.hashCode();
            result = 31 * result + sdkVersion.hashCode();
            result = 31 * result + path.hashCode();
            return result;
        }
    }

    final static class PropertyPatch {
        final String componentID;
        final String propertyID;
        final String simpleValueKindID;

        private PropertyPatch(String componentID, String propertyID, String simpleValueKindID) {
            this.componentID = componentID;
            this.propertyID = propertyID;
            this.simpleValueKindID = simpleValueKindID;
        }

        static PropertyPatch create(String line) {
            // Appending a space adds no token with the default whitespace delimiters, so a line
            // such as "A b c" yields three tokens: component, property and simple value kind.
            final StringTokenizer st = new StringTokenizer(line + " ");
            if (st.countTokens() == 3) {
                return new PropertyPatch(
                        st.nextToken(),
                        st.nextToken(),
                        st.nextToken());
            }
            warning("Invalid patch: " + line);
            return null;
        }
    }

    final static class TypePatch {
        enum Kind {
            REMOVE_COMPONENT,
            REMOVE_PROPERTY,
            REMOVE_SIGNAL,
            REMOVE_METHOD,
            ADD_PROPERTY,
            ADD_ATTACHED_TYPE
        }

        public final Kind kind;
        public final String component;
        public final String member;
        public final List<String> params;

        /**
         * The tokenizer must already have had the kind token taken off. The next token is the
         * component, an optional third token is the member, and every token after that goes into
         * params, which is an immutable empty list when there are none.
         */
        TypePatch(Kind kind, StringTokenizer st) {
            this.kind = kind;
            this.component = st.nextToken();
            this.member = st.hasMoreTokens() ? st.nextToken() : null;
            if (st.hasMoreTokens()) {
                List<String> paramList = new ArrayList<String>();
                for (; st.hasMoreTokens();) {
                    paramList.add(st.nextToken());
                }
                this.params = paramList;
            } else {
                this.params = Collections.emptyList();
            }
        }

        @Override
        public String toString() {
            return kind + " " + component + ((member != null) ? ("+" + member) : "");
        }

        /**
         * The first token must name a Kind exactly, or Kind.valueOf throws
         * IllegalArgumentException. A line with fewer than two tokens goes to fail, which throws
         * when assertions are enabled and otherwise logs and returns null.
         */
        private static TypePatch create(String line) {
            if (line != null) {
                line = line.trim();
                if (!line.startsWith(SINGLE_LINE_COMMENT)) {
                    final StringTokenizer st = new StringTokenizer(line);
                    if (st.countTokens() >= 2) {
                        return new TypePatch(Kind.valueOf(st.nextToken()), st);
                    }
                    fail("Invalid type patch: " + line);
                }
            }
            return null;
        }

        /**
         * Groups patches by component name, appending to each component's list in file order, so
         * applyPatches sees them in the same order. A file that cannot be opened adds nothing.
         */
        private static void parse(VFile patchFile, Map<String, List<TypePatch>> patches) throws IOException {
            InputStream is = patchFile.open();
            if (is != null) {
                BufferedReader in = new BufferedReader(new InputStreamReader(is));
                String line;
                while ((line = in.readLine()) != null) {
                    line = line.trim();
                    if (line.isEmpty() || line.startsWith(SINGLE_LINE_COMMENT)) {
                        continue;
                    }
                    final TypePatch typePatch = create(line);
                    if (typePatch != null) {
                        List<TypePatch> pList = patches.get(typePatch.component);
                        if (pList == null) {
                            pList = new ArrayList<TypePatch>(2);
                            patches.put(typePatch.component, pList);
                        }
                        pList.add(typePatch);
                    }
                }
                in.close();
            }
        }
    }
}
