/*
 * Builds a static QML model, entirely inside the constructor, from per-module component lists,
 * qmldir-declared QML object types, contributor factories and property patches. The constructor
 * first merges duplicate components and links attached properties and enums to their owners. It
 * then parses each declared type file into an extra component, indexes enums by ID and calls
 * resolveAndLock, which resolves super types, attached property types, context objects and
 * component members, then initializes components. Afterwards it derives the library set and
 * palette, lets each factory post-validate, and requires the "#qml::Unknown" component before the
 * integrity check. The query methods read the lists and maps built here.
 */
package com.brarovia.tad.tools.qml.core.internal.qtindexer.model;

import com.brarovia.tad.tools.qml.core.internal.indexer.qml.descriptor.QMLFileDescriptor;
import com.brarovia.tad.tools.qml.core.internal.model.semantic.LibraryInfo;
import com.brarovia.tad.tools.qml.core.internal.qtindexer.QMLDirDescriptor;
import com.brarovia.tad.tools.qml.core.internal.qtindexer.StreamDumper;
import com.brarovia.tad.tools.qml.core.internal.qtindexer.VFile;
import com.brarovia.tad.tools.qml.core.model.HardCodedModelData;
import com.brarovia.tad.tools.qml.core.model.IAttachedPropertyInfo;
import com.brarovia.tad.tools.qml.core.model.IBaseComponentInfo;
import com.brarovia.tad.tools.qml.core.model.IComponentInfo;
import com.brarovia.tad.tools.qml.core.model.IContextObject;
import com.brarovia.tad.tools.qml.core.model.IEnumInfo;
import com.brarovia.tad.tools.qml.core.model.IExportInfo;
import com.brarovia.tad.tools.qml.core.model.ILibraryInfo;
import com.brarovia.tad.tools.qml.core.model.IModelInfoContributor;
import com.brarovia.tad.tools.qml.core.model.IPaletteCategoryInfo;
import com.brarovia.tad.tools.qml.core.model.IPaletteItemInfo;
import com.brarovia.tad.tools.qml.core.model.IStaticModelInfo;
import com.brarovia.tad.tools.qml.core.model.ITypeInfo;
import com.brarovia.tad.tools.qml.core.model.ModelUtil;
import com.brarovia.tad.tools.qml.core.model.QtStaticTypeInfoRepository;
import com.brarovia.tad.tools.qml.core.uia.UIAResolver;
import com.brarovia.tad.tools.qml.parser.QMLParserUtil;
import com.brarovia.tad.tools.qml.parser.ast.ASTName;
import com.brarovia.tad.tools.qml.parser.ast.ASTParserError;
import com.brarovia.tad.tools.qml.parser.ast.ASTQML;
import com.brarovia.tad.tools.qml.parser.ast.ASTQMLMember;
import com.brarovia.tad.tools.qml.parser.ast.ASTQMLNamedValue;
import com.brarovia.tad.tools.qml.parser.ast.ASTQMLObject;
import com.brarovia.tad.tools.qml.parser.ast.ASTUtils;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Stack;

import org.eclipse.cdt.qt.core.index.IQtVersion;

/**
 * This class creates a static model from the supplied qmltype information.
 *
 */
public final class QtStaticModelInfo implements IStaticModelInfo {
    /**
     * Read once, when the class loads, from the system property qmltypes.check.enable; it is false
     * when the property is absent, and then checkProperties returns at once.
     */
    static final boolean QMLTYPES_CHECK_ENABLED = Boolean.getBoolean("qmltypes.check.enable");


    private final boolean isMinimal;
    private final QtDisplayDescStorage displayDescStorage;
    /**
     * Maps each component ID to its component. It is shared by the duplicate merge, attached
     * property resolution, the declared-type conflict check and the lookup methods. The first
     * component seen for an ID keeps the entry, so the map and the components list hold the same
     * objects.
     */
    private final Map<String, QtComponentInfo> componentMap;
    /**
     * Built from the enums list after all components are gathered. On a repeated enum ID the later
     * enum replaces the earlier one here, while both stay in the enums list.
     */
    private final Map<String, IEnumInfo> enumMap;
    /**
     * Holds module components in gather order, followed by declared QML types. This order drives
     * resolution, initialization, palette building, post-validation and dump.
     */
    private final List<QtComponentInfo> components;
    private final List<QtEnumInfo> enums;
    /**
     * Filled from every module, including modules whose components were merged into an earlier
     * duplicate.
     */
    final List<QtAttachedPropertyInfo> attachedProperties;
    final List<QtContextObject> contextObjects;
    /**
     * Unmodifiable set of the libraries named by component exports; fixed in the constructor.
     */
    private final Set<ILibraryInfo> libraryInfoSet;

    private final LinkedHashMap<IPaletteCategoryInfo, List<IPaletteItemInfo>> paletteLinkedMap;
    /**
     * The "#qml::Unknown" component, looked up once after resolution; construction asserts that it
     * exists.
     */
    private final QtComponentInfo unknownComponentInfo;
    private final IQtVersion qtVersion;

    /**
     * Stays null until resolveAndLock runs; that null check is what makes a second resolve call
     * only log a warning.
     */
    private QtStaticTypeInfoRepository staticTypes;

    QtStaticModelInfo(boolean isMinimal, QtDisplayDescStorage displayDescStorage,
            List<QtModuleInfo> modules,
            Map<VFile, QMLDirDescriptor.QMLObjectTypeDeclaration> types,
            List<IModelInfoContributor.IFactory> factories,
            List<QtModelBuilder.PropertyPatch> propertyPatches,
            List<QtContextObject> contextObjects,
            IQtVersion version) {
        this.isMinimal = isMinimal;
        this.displayDescStorage = displayDescStorage;
        components = new ArrayList<>();
        enums = new ArrayList<>();
        componentMap = new HashMap<>();
        attachedProperties = new ArrayList<>();
        this.contextObjects = contextObjects;
        qtVersion = version;

        // gather all components and enums
        // the same component may be reported by more than one module,
        // so duplicates are merged into a single structure
        for (QtModuleInfo mInfo : modules) {
            for (QtComponentInfo cInfo : mInfo.getComponents()) {
                // The first module that reports a component ID owns the entry, and later reports
                // are merged into it.
                QtComponentInfo dupInfo = componentMap.get(cInfo.getComponentID());
                if (dupInfo != null) {
                    List<QtEnumInfo> enumList = dupInfo.getQtEnumInfoList();
                    // Records the enum count before the merge, so that only enums appended by the
                    // merge are picked up below.
                    int oldEnumNum = enumList.size();
                    if (dupInfo.merge(cInfo)) {
                        // component was changed, its enums also
                        // add all newly added enums
                        for (int i = enumList.size() - 1; i >= oldEnumNum; i--) {
                            enums.add(enumList.get(i));
                        }
                    }
                } else {
                    components.add(cInfo);
                    componentMap.put(cInfo.getComponentID(), cInfo);
                    // A component seen for the first time contributes all of its enums.
                    enums.addAll(cInfo.getQtEnumInfoList());
                }
            }
            // also collect attached properties, even from merged components
            attachedProperties.addAll(mInfo.getAttachedProperties());
        }

        // after all components are collected, find the components each attached property belongs to
        // this internally uses components map
        for (QtAttachedPropertyInfo ap : attachedProperties) {
            // Must run after the module loop so that every module component is in componentMap.
            // Declared QML types are added later and so are not visible to this step.
            ap.resolveDeclaringComponent(componentMap);
        }
        // so that each enum knows its components we set it here
        for (QtComponentInfo cInfo : components) {
            // Covers only module components, because declared types are added to the list
            // afterwards.
            for (IEnumInfo eInfo : cInfo.getEnumInfoList()) {
                ((QtEnumInfo)eInfo).setParentComponent(this, cInfo);
            }
        }

        // Each declared type file is parsed into its own component, with a new StaticUIAResolver
        // used for its file lookups.
        for (QMLDirDescriptor.QMLObjectTypeDeclaration type : types.values()) {
            try {
                QtComponentInfo declaredType = createDeclaredType(type, new StaticUIAResolver());

                // On a duplicate ID the earlier component stays in both the map and the
                // component list, and the declared type is skipped.
                if (componentMap.containsKey(declaredType.getComponentID())) {
                    QtModelBuilder.warning("Component id conflict: " + declaredType.getComponentID());
                    continue;
                }
                componentMap.put(declaredType.getComponentID(), declaredType);
                components.add(declaredType);
            } catch (Exception e) {
                // Any exception while parsing or building one declared type is logged, that type
                // is dropped, and the loop goes on with the next one.
                QtModelBuilder.warning("Failed to parse declared QML type from " + type.file, e);
            }
        }

        // Built after the declared types are added, but only from the enums list, which the
        // declared-type loop does not extend.
        enumMap = new HashMap<>(enums.size());
        for (IEnumInfo eInfo : enums) {
            // put returns the previous mapping, so a non-null result means the ID was already
            // taken.
            if (enumMap.put(eInfo.getEnumID(), eInfo) != null) {
                QtModelBuilder.warning("Enum name conflict: " + eInfo.getEnumID());
            }
        }

        // Runs only after the component list, componentMap and enumMap are complete, because each
        // resolver is handed this object.
        resolveAndLock(factories, propertyPatches);

        // Collects one LibraryInfo per distinct export across all components; the local set
        // shadows the field until it is wrapped as unmodifiable.
        Set<ILibraryInfo> libraryInfoSet = new HashSet<>();
        for (IComponentInfo componentInfo : components) {
            for (IExportInfo exportInfo : componentInfo.getExportInfoList()) {
                LibraryInfo libraryInfo = new LibraryInfo(true, exportInfo);
                if (!libraryInfoSet.contains(libraryInfo)) {
                    libraryInfoSet.add(libraryInfo);
                }
            }
        }
        // Removes the entry equal to one with an empty name and zero versions, so that such
        // exports do not appear in the library set.
        libraryInfoSet.remove(new LibraryInfo(true, "", 0, 0));
        this.libraryInfoSet = Collections.unmodifiableSet(libraryInfoSet);

        // Built from the full component list after resolution and initialization.
        paletteLinkedMap = HardCodedModelData.createStaticPalette(components);

        // Factories see the resolved and initialized components only after the library set and
        // palette have been built.
        for (IModelInfoContributor.IFactory factory : factories) {
            factory.postValidate(components);
        }

        // Looked up after resolution; construction asserts that some component has this ID.
        unknownComponentInfo = this.getComponentInfoOrNullForComponentID("#qml::Unknown");
        QtModelBuilder.assertTrue(unknownComponentInfo != null, "Unknown component info should not be null");

        // Runs last, over the fully built model.
        integrityCheck();

        QtModelBuilder.note(components.size() + " components in model info");
        QtModelBuilder.note(enums.size() + " enums in model info");
    }

    /**
     * Reads the type's file fully into a string, parses it, wraps the tree in a QMLFileDescriptor
     * and builds a component from that descriptor. The stream is closed in finally, whether
     * parsing succeeds or throws. An IOException from open or read reaches the constructor, which
     * logs it and skips the type.
     */
    private QtComponentInfo createDeclaredType(QMLDirDescriptor.QMLObjectTypeDeclaration type, UIAResolver resolver) throws IOException {
        InputStream is = null;
        try {
            is = type.file.open();
            String content = QMLParserUtil.loadAsString(is).toString();
            List<ASTParserError> parseErrors = new ArrayList<ASTParserError>(4);
            final ASTQML qml = ModelUtil.parseQML(parseErrors,
                    ASTUtils.createStringParserContext(content));
            // TODO: consume errors or append them
            QMLFileDescriptor qmlDescr = new QMLFileDescriptor(resolver, null, qml, content, null);
            return new QtComponentInfo(type, qmlDescr, resolver);
        } finally {
            if (is != null)
                is.close();
        }
    }
//-------------------------------------------------------------------------

    private void resolveAndLock(List<IModelInfoContributor.IFactory> factories, List<QtModelBuilder.PropertyPatch> propertyPatches) {
        // Resolution follows a fixed order. Every component's super type is resolved before any
        // attached property or context object is resolved, and all members are resolved before any
        // component is initialized.
        if (staticTypes == null) {
            // Created before any resolve call, so the repository exists while components and
            // properties are resolved against this model.
            staticTypes = new QtStaticTypeInfoRepository(this);
            // resolve types for component type name and attached property type name
            for (QtComponentInfo cInfo : components)
                cInfo.resolveSuperType(this);

            for (QtAttachedPropertyInfo aProp : attachedProperties)
                aProp.resolveType(this, propertyPatches);

            for (QtContextObject ctxObj : contextObjects)
                ctxObj.resolve(this, propertyPatches);

            // resolve the remaining component members
            for (QtComponentInfo cInfo : components)
                cInfo.resolve(this, propertyPatches);

            // One stack is shared by all initialize calls. Each call should leave it empty;
            // leftovers are logged and cleared so that they cannot affect the next component.
            Stack<QtComponentInfo> stack = new Stack<>();
            for (QtComponentInfo cInfo : components) {
                cInfo.initialize(stack, this, factories);
                if (!stack.isEmpty()) {
                    QtModelBuilder.warning(
                            "Initialize call stack is not empty after initialization of: " + cInfo);
                    stack.clear();
                }
            }
        } else {
            QtModelBuilder.warning("Static type repository has been already resolved.");
        }
    }

    //-------------------------------------------------------------------------

    public QtDisplayDescStorage getDisplayDescStorage() {
        return displayDescStorage;
    }

    @Override
    public Set<ILibraryInfo> getLibraryInfoSet() {
        return libraryInfoSet;
    }

    @Override
    public List<? extends IComponentInfo> getComponentInfoList() {
        // Returns the internal list itself, not a copy.
        return components;
    }

    //-------------------------------------------------------------------------

    @Override
    public List<? extends IEnumInfo> getEnumInfoList() {
        return enums;
    }

    //-------------------------------------------------------------------------

    @Override
    public Map<String, IEnumInfo> getEnumInfoMap() {
        return enumMap;
    }

    //-------------------------------------------------------------------------

    @Override
    public IEnumInfo getEnumInfoOrNullForEnumID(String enumID) {
        // When an ID was registered twice, this returns the enum registered last under it.
        return enumMap.get(enumID);
    }

    //-------------------------------------------------------------------------

    @Override
    public QtComponentInfo getComponentInfoOrNullForComponentID(String componentID) {
        // Returns null when no component has the ID.
        return componentMap.get(componentID);
    }

    //-------------------------------------------------------------------------

    @Override
    public List<? extends IContextObject> getContextObjectList() {
        return contextObjects;
    }

    //-------------------------------------------------------------------------

    @Override
    public List<? extends IAttachedPropertyInfo> getAttachedPropertyInfoList() {
        return attachedProperties;
    }

    //-------------------------------------------------------------------------

    @Override
    public QtAttachedPropertyInfo getAttachedPropertyInfoFor(String qmlName) {

        // Linear scan by property ID; it returns the first match in module order, or null if
        // nothing matches.
        for (QtAttachedPropertyInfo pInfo : attachedProperties)
            if (pInfo.getPropertyID().equals(qmlName))
                return pInfo;
        return null;
    }

    //-------------------------------------------------------------------------

    @Override
    public LinkedHashMap<IPaletteCategoryInfo, List<IPaletteItemInfo>> getPaletteLinkedMap() {
        return paletteLinkedMap;
    }

    //-------------------------------------------------------------------------

    @Override
    public IComponentInfo getQObjectComponentInfo() {
        // Goes through the type repository rather than componentMap, so the result depends on how
        // the repository resolves the name QObject.
        ITypeInfo qObjectType = staticTypes.getType("QObject");
        return qObjectType.getComponentInfoOrNull();
    }

    //-------------------------------------------------------------------------

    @Override
    public IComponentInfo getUnknownComponentInfo() {
        return unknownComponentInfo;
    }

    //-------------------------------------------------------------------------

    @Override
    public IComponentInfo getRootBaseComponentInfo() {
        // The root base component is the same as the QObject component.
        return getQObjectComponentInfo();
    }

    //-------------------------------------------------------------------------

    @Override
    public QtStaticTypeInfoRepository getTypeInfoRepository() {
        return staticTypes;
    }

    //-------------------------------------------------------------------------

    public void dump(StreamDumper dumper ) {

        // Writes the components and then the attached properties, each as an indented bracketed
        // block, and flushes at the end; enums and context objects are not written.
        dumper.println("components: [");
        dumper.increaseIndentation();
        for (QtComponentInfo cInfo : components)
            cInfo.dump(dumper);
        dumper.decreaseIndentation();
        dumper.println("]");

        dumper.println("attachedProperties: [");
        dumper.increaseIndentation();
        for (QtAttachedPropertyInfo pInfo : attachedProperties)
            pInfo.dump(dumper);
        dumper.decreaseIndentation();
        dumper.println("]");

        dumper.flush();
    }

    //-------------------------------------------------------------------------

    private void integrityCheck() {

        // Checks components, enums and attached properties; context objects are not checked.
        QtAbstractInfo.integrityCheck(this, components);
        QtAbstractInfo.integrityCheck(this, enums);
        QtAbstractInfo.integrityCheck(this, attachedProperties);
    }

    //-------------------------------------------------------------------------

    static void checkProperties(ASTQMLObject qmlObj, String[] knownProperties) {
        // Unless the system property is set, the check is skipped entirely.
        if (!QMLTYPES_CHECK_ENABLED)
            return;

        // Only named values are compared. Other member kinds are ignored, as are named values
        // without a name node.
        for (ASTQMLMember m : qmlObj.getMembers()) {
            if (m instanceof ASTQMLNamedValue) {
                ASTName astName = ((ASTQMLNamedValue)m).getName();
                if (astName == null)
                    continue;

                String name = astName.getID();
                boolean known = false;
                // Exact, case-sensitive linear match against the known names; for example, "width"
                // against {"name", "width"} matches on the second entry.
                for (String knownProperty : knownProperties) {
                    if (knownProperty.equals(name)) {
                        known = true;
                        break;
                    }
                }
                // An unknown name only produces a warning; parsing continues.
                if (!known)
                    QtModelBuilder.warning("Unknown property " + name + " found at object " + qmlObj.getObjectID().getID());
            }
        }
    }

    //-------------------------------------------------------------------------

    boolean contains(QtComponentInfo cInfo) {
        // The map lookup is a fast path. The identity scan of the list is the fallback when
        // the map holds a different component for that ID.
        if (componentMap.get(cInfo.getComponentID()) == cInfo)
            return true;

        for (QtComponentInfo ci : components)
            if (ci == cInfo)
                return true;

        return false;
    }

    @Override
    public IQtVersion getQtVersion() {
        return qtVersion;
    }

    @Override
    public boolean isMinimal() {
        return isMinimal;
    }

    @Override
    public IBaseComponentInfo getAliasedAnonymousComponentInfoOrNullForComponentID(String componentID) {
        // Always returns null for this static model.
        return null;
    }
}
