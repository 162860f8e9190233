/*
 * Models one QML component type for the Qt indexer, built either from a parsed type-description
 * object (exports, prototype, attached type, creatability and members supplied by a
 * QtModelBuilder) or from a qmldir type declaration plus its parsed .qml file. After construction
 * the instance goes through staged processing: resolveSuperType links the single super component
 * and creates the display description, resolve resolves each member and freezes exports and enums,
 * and initialize walks super types first, calls inherit to merge inherited members and build the
 * semantic-model lists with inlined group and attached properties, and then creates the adapters.
 * merge combines two declarations of the same component and widens the uid to list both source
 * paths.
 */
package com.brarovia.tad.tools.qml.core.internal.qtindexer.model;

import com.brarovia.tad.tools.qml.core.internal.QMLLogger;
import com.brarovia.tad.tools.qml.core.internal.indexer.base.info.CustomComponentInfo;
import com.brarovia.tad.tools.qml.core.internal.indexer.qml.ImportResolver;
import com.brarovia.tad.tools.qml.core.internal.indexer.qml.descriptor.QMLFileDescriptor;
import com.brarovia.tad.tools.qml.core.internal.indexer.qml.descriptor.QMLFunctionDescriptor;
import com.brarovia.tad.tools.qml.core.internal.indexer.qml.descriptor.QMLPropertyDescriptor;
import com.brarovia.tad.tools.qml.core.internal.indexer.qml.descriptor.QMLSignalDescriptor;
import com.brarovia.tad.tools.qml.core.internal.model.semantic.DisplayIconDesc;
import com.brarovia.tad.tools.qml.core.internal.model.semantic.ExportInfo;
import com.brarovia.tad.tools.qml.core.internal.model.semantic.StaticModelInfoLoader;
import com.brarovia.tad.tools.qml.core.internal.qtindexer.QMLDirDescriptor;
import com.brarovia.tad.tools.qml.core.internal.qtindexer.StreamDumper;
import com.brarovia.tad.tools.qml.core.model.HardCodedModelData;
import com.brarovia.tad.tools.qml.core.model.IAtomInfo;
import com.brarovia.tad.tools.qml.core.model.IBaseComponentInfo;
import com.brarovia.tad.tools.qml.core.model.IBuiltInComponentInfo;
import com.brarovia.tad.tools.qml.core.model.IComponentInfo;
import com.brarovia.tad.tools.qml.core.model.IDisplayDesc;
import com.brarovia.tad.tools.qml.core.model.IDisplayIconDesc;
import com.brarovia.tad.tools.qml.core.model.IInvokableInfo;
import com.brarovia.tad.tools.qml.core.model.IModelInfoContributor;
import com.brarovia.tad.tools.qml.core.model.IPropertyInfo;
import com.brarovia.tad.tools.qml.core.model.ISignalInfo;
import com.brarovia.tad.tools.qml.core.model.ISlotInfo;
import com.brarovia.tad.tools.qml.core.model.ITypeInfo;
import com.brarovia.tad.tools.qml.core.model.QtStaticTypeInfoRepository;
import com.brarovia.tad.tools.qml.core.uia.UIAResolver;
import com.brarovia.tad.tools.qml.core.util.TypeUtil;
import com.brarovia.tad.tools.qml.parser.ast.ASTArray;
import com.brarovia.tad.tools.qml.parser.ast.ASTQMLNamedValue;
import com.brarovia.tad.tools.qml.parser.ast.ASTQMLObject;

import java.io.IOException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Stack;

/**
 * Needed for the cast of a stored adapter to the requested type in adapt.
 */
@SuppressWarnings("unchecked")
public final class QtComponentInfo extends QtAbstractInfo implements IBuiltInComponentInfo {

    /**
     * Package-visible key of the component name in the type-description object.
     */
    static final String NAME = "name";

    private static final String PROTOTYPE = "prototype";
    private static final String EXPORTS = "exports";
    private static final String EXPORT_METAOBJECT_REVISIONS = "exportMetaObjectRevisions";
    private static final String DEFAULT_PROPERTY = "defaultProperty";
    private static final String ATTACHED_TYPE = "attachedType";
    private static final String IS_CREATABLE = "isCreatable";
    /**
     * Every key the first constructor reads, handed to QtStaticModelInfo.checkProperties after
     * parsing.
     */
    private static final String[] PROPS = { NAME, PROTOTYPE, EXPORTS, EXPORT_METAOBJECT_REVISIONS, DEFAULT_PROPERTY,
            ATTACHED_TYPE, IS_CREATABLE };

    private final String name;
    private String superTypeName;
    private final String attachedType;
    private final String defaultPropertyName;
    private boolean isCreatable;

    /**
     * Component name followed by its source path(s) in brackets, for example "Rectangle[path]";
     * merge widens the bracket part to a comma-separated path list.
     */
    private String uid;
    /**
     * When either side of a merge has this flag, conflicting enums, properties, signals and
     * methods are combined instead of only logged.
     */
    private boolean canBeMerged;
    private List<ExportInfo> exports;
    private QtPropertyInfo defaultProperty;
    private List<QtPropertyInfo> properties;
    private List<QtSignalInfo> signals;
    private List<QtMethodInfo> methods;
    private List<QtEnumInfo> enums;
    /**
     * Null until resolveSuperType runs; inherit, resolve and getSuperComponentInfoList throw while
     * it is null, so it also marks the resolved state.
     */
    private List<QtComponentInfo> superComponentInfoList;
    /**
     * Semantic-model lists filled by inherit: inherited members plus inlined group-property
     * members and mirrored attached properties; null before inherit runs.
     */
    private List<IPropertyInfo> modelProperties;
    private List<ISignalInfo> modelSignals;
    /**
     * Only set by the .qml-file constructor so the prototype is looked up through that file's
     * imports; resolve clears it afterwards.
     */
    private ImportResolver importResolver = null;
    /**
     * Null until initialize finishes, and initialize uses that null as its "not yet done" test.
     */
    private List<Object> adapterList = null;
    private DisplayIconDesc iconDesc = null;
    private IDisplayDesc descr;

    /**
     * Builds the component from a type-description object: member lists come ready-made from the
     * builder, and a non-null defaultProperty argument takes precedence over the object's
     * defaultProperty key.
     */
    QtComponentInfo(ASTQMLObject qmlObj, QtModelBuilder builder, String path, boolean canBeMerged,
            String defaultProperty) {
        name = qmlObj.getNamedValue(QtComponentInfo.NAME).getValue().getAsString();
        // String.valueOf keeps the uid buildable even if the name value is null, giving
        // "null[path]".
        uid = new StringBuilder(String.valueOf(name)).append("[").append(path).append("]").toString();
        this.canBeMerged = canBeMerged;

        // exports
        ASTQMLNamedValue nv;
        // Exports are optional; without them the component gets an empty, still mutable list so
        // later merges can append.
        nv = qmlObj.getNamedValue(EXPORTS);
        if (nv != null) {
            ASTArray ea = (ASTArray) nv.getValue();
            List<ExportInfo> exportList = new ArrayList<ExportInfo>(ea.size());
            int[] arrRevisions = null;
            nv = qmlObj.getNamedValue(EXPORT_METAOBJECT_REVISIONS);
            if (nv != null) {
                ASTArray ra = (ASTArray) nv.getValue();
                arrRevisions = new int[ra.size()];
                for (int i = 0; i < arrRevisions.length; i++) {
                    // Revisions are matched to exports by position, so revision i belongs to
                    // export string i.
                    arrRevisions[i] = Integer.parseInt(ra.get(i).getAsString());
                }
            }
            // Logged both when the revision array is absent and when its length differs from the
            // export count; parsing still continues.
            if (arrRevisions == null || arrRevisions.length != ea.size()) {
                QMLLogger.warning("Mismatch in exports and revisions found at object " + name);
            }

            for (int i = 0; i < ea.size(); i++) {
                String pluginName = "";
                String componentName = "";
                int versionMajor = -1;
                int versionMinor = -1;

                // Each export must be "plugin/Component major.minor" or "Component major.minor";
                // for example "QtQuick/Rectangle 2.0" gives plugin "QtQuick", component
                // "Rectangle", version 2.0 and revision arrRevisions[i], while "Rectangle 2.0"
                // keeps plugin as "".
                String strExport = ea.get(i).getAsString().trim();
                String[] parts = strExport.split(" ");
                if (parts.length == 2) {
                    String[] version = parts[1].split("\\.");
                    if (version.length == 2) {
                        versionMajor = Integer.parseInt(version[0]);
                        versionMinor = Integer.parseInt(version[1]);
                        parts = parts[0].split("/");
                        // More than one slash, a version without exactly one dot, or a missing
                        // space-separated version all fall through to the invalid-export warning
                        // below.
                        if (parts.length <= 2) {
                            componentName = parts[parts.length - 1];
                            // A dotted component name is only warned about; the export is still
                            // added.
                            if (componentName.indexOf('.') != -1) {
                                QMLLogger.warning("Invalid export component name found: " + strExport);
                            }
                            if (parts.length > 1) {
                                pluginName = parts[0];
                            }
                            // Without a revision for this position the export is dropped and
                            // reported as invalid, so a missing revision array discards every
                            // export.
                            if (arrRevisions != null && arrRevisions.length > i) {
                                exportList.add(
                                        new ExportInfo(pluginName, componentName, versionMajor, versionMinor, arrRevisions[i]));
                                continue;
                            }
                        }

                    }
                }
                // Reached only by exports that were not added, because successful ones continue
                // the loop.
                QMLLogger.warning("Invalid export " + strExport + " found in component " + name);
            }
            exports = exportList;
        } else {
            exports = new ArrayList<ExportInfo>(1);
        }

        // prototype
        nv = qmlObj.getNamedValue(PROTOTYPE);
        String prot = nv != null ? nv.getValue().getAsString() : null;
        // The prototype name is translated through TYPE_MAPPER when it has an entry; otherwise the
        // raw name is kept as the super type name.
        String str = QtStaticTypeInfoRepository.TYPE_MAPPER.get(prot);
        superTypeName = str != null ? str : prot;

        // attached type
        nv = qmlObj.getNamedValue(ATTACHED_TYPE);
        String at = nv != null ? nv.getValue().getAsString() : null;
        str = QtStaticTypeInfoRepository.TYPE_MAPPER.get(at);
        attachedType = str != null ? str : at;

        // isCreatable
        nv = qmlObj.getNamedValue(IS_CREATABLE);
        // Missing key means creatable; otherwise Boolean.parseBoolean is true only for "true" in
        // any letter case.
        isCreatable = nv != null ? Boolean.parseBoolean(nv.getValue().getAsString()) : true;

        // properties
        properties = builder.getProperties();

        // signals
        signals = builder.getSignals();

        // methods
        methods = builder.getMethods();

        // enums
        enums = builder.getEnums();

        for (QtPropertyInfo pInfo : properties) {
            if (!pInfo.getRevision().equals(IAtomInfo.DEFAULT_REVISION)) {
                break;
            }
        }

        // default property
        if (defaultProperty != null) {
            this.defaultPropertyName = defaultProperty;
        } else {
            nv = qmlObj.getNamedValue(DEFAULT_PROPERTY);
            this.defaultPropertyName = nv != null ? nv.getValue().getAsString() : null;
        }

        // Run last, after every known key has been consumed.
        QtStaticModelInfo.checkProperties(qmlObj, PROPS);
    }

    /**
     * Builds a component defined by a .qml file listed in qmldir: one export taken from the
     * declaration, members converted from the file's descriptors, no attached type, no default
     * property, no enums, and always creatable and non-mergeable.
     */
    QtComponentInfo(QMLDirDescriptor.QMLObjectTypeDeclaration typeDecl, QMLFileDescriptor qml, UIAResolver resolver)
            throws IOException {

        canBeMerged = false;
        isCreatable = true;

        String filePath = typeDecl.file.getPath();

        // exports
        exports = new ArrayList<ExportInfo>(1);
        // This ExportInfo is made without a revision argument, unlike the parsed exports above.
        exports.add(new ExportInfo(typeDecl.plugin, typeDecl.name, typeDecl.versionMajor, typeDecl.versionMinor));

        // name
        String strName = typeDecl.file.getName();
        if (strName.endsWith(".qml")) {
            // The component name is the file name without its extension, for example "Button.qml"
            // gives "Button"; the uid path comes from QtModelBuilder.stripUIDPrefix.
            name = strName.substring(0, strName.length() - ".qml".length());
            uid = new StringBuilder(name).append("[").append(QtModelBuilder.stripUIDPrefix(filePath)).append("]")
                    .toString();
        } else {
            // Only .qml files can define a component this way; any other file aborts construction
            // with the logged error.
            throw QMLLogger.error("The qml file is required: " + filePath);
        }

        // resolver
        importResolver = new ImportResolver(resolver, null, qml.getImportList());

        // prototype
        superTypeName = qml.getSuperComponent();

        // attached type
        attachedType = null;

        // signals
        List<QMLSignalDescriptor> sds = qml.getSignals();
        signals = new ArrayList<QtSignalInfo>(sds.size());
        for (QMLSignalDescriptor sd : sds) {
            signals.add(new QtSignalInfo(sd));
        }

        // properties
        List<QMLPropertyDescriptor> pds = qml.getProperties();
        properties = new ArrayList<QtPropertyInfo>(pds.size());
        for (QMLPropertyDescriptor pd : pds) {
            properties.add(new QtPropertyInfo(pd));
        }

        // default property
        defaultPropertyName = null;

        // methods
        List<QMLFunctionDescriptor> mds = qml.getFunctions();
        methods = new ArrayList<QtMethodInfo>(mds.size());
        for (QMLFunctionDescriptor md : mds) {
            methods.add(new QtMethodInfo(md));
        }

        // enums
        enums = Collections.emptyList();
    }

    @Override
    public IAtomInfo.Kind getKind() {
        return Kind.COMPONENT_INFO;
    }

    @Override
    public String getComponentID() {
        return name;
    }

    @Override
    public IDisplayDesc getDisplayDesc() {
        return descr;
    }

    @Override
    public IDisplayIconDesc getDisplayIconDesc() {
        return iconDesc;
    }

    /**
     * Holds at most one entry, the direct super component, and throws until resolveSuperType has
     * run.
     */
    @Override
    public List<QtComponentInfo> getSuperComponentInfoList() {
        if (superComponentInfoList == null) {
            throw QMLLogger.error("The " + toString() + " is not resolved yet.");
        }
        return superComponentInfoList;
    }

    @Override
    public boolean isAbstract() {
        return !isCreatable;
    }

    @Override
    public String getCPPClassName() {
        return name;
    }

    @Override
    public IPropertyInfo getDefaultPropertyInfo() {
        return defaultProperty;
    }

    @Override
    public List<? extends IPropertyInfo> getPropertyInfoList() {
        return properties;
    }

    @Override
    public List<? extends ISignalInfo> getSignalInfoList() {
        return signals;
    }

    @Override
    public List<ISlotInfo> getSlotInfoList() {
        return Collections.<ISlotInfo> emptyList();
    }

    @Override
    public List<? extends IInvokableInfo> getInvokableInfoList() {
        return methods;
    }

    @Override
    public List<? extends IInvokableInfo> getInvokableInfoListOrNullFor(String methodName, int paramNum) {
        return CustomComponentInfo.getInvokableInfoListOrNullFor(methods, methodName, paramNum);
    }

    @Override
    public List<? extends IPropertyInfo> getSemanticModelPropertyInfoList() {
        return modelProperties;
    }

    @Override
    public List<? extends ISignalInfo> getSemanticModelSignalInfoList() {
        return modelSignals;
    }

    @Override
    public IPropertyInfo getPropertyInfoOrNullFor(String propertyID) {
        return CustomComponentInfo.getPropertyInfoOrNull(properties, propertyID);
    }

    @Override
    public ISignalInfo getSignalInfoOrNullFor(String signalID) {
        return CustomComponentInfo.getSignalInfoOrNull(signals, signalID);
    }

    @Override
    public boolean isOrIsDerivedFrom(IBaseComponentInfo baseComponentInfo) {
        // Identity comparison; otherwise it recurses up the super chain, so a component counts as
        // derived from every ancestor.
        if (this == baseComponentInfo) {
            return true;
        }

        for (IComponentInfo superComponentInfo : superComponentInfoList) {
            if (superComponentInfo.isOrIsDerivedFrom(baseComponentInfo)) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean isOrIsDerivedFrom(List<? extends IComponentInfo> baseComponentInfoList) {
        for (IComponentInfo baseComponentInfo : baseComponentInfoList) {
            if (isOrIsDerivedFrom(baseComponentInfo)) {
                return true;
            }
        }
        return false;
    }

    @Override
    public <T> T adapt(Class<T> clazz) {
        if (adapterList != null) {
            for (Object adapter : adapterList) {
                if (clazz.isInstance(adapter)) {
                    return ((T) adapter);
                }
            }
        }
        return null;
    }

    @Override
    public URL getOnlineDocumentationLink() {
        return null;
    }

    @Override
    public List<ExportInfo> getExportInfoList() {
        return exports;
    }

    @Override
    public boolean isCustomComponent() {
        return false;
    }

    @Override
    public List<QtEnumInfo> getEnumInfoList() {
        return enums;
    }

    /**
     * Same list as getEnumInfoList, typed with the concrete enum class.
     */
    public List<QtEnumInfo> getQtEnumInfoList() {
        return enums;
    }

    @Override
    public String toString() {
        return new StringBuilder("Component{ uid: ").append(uid).append("}").toString();
    }

    @Override
    public boolean isEquivalent(QtAtomInfo obj) {
        return false;
    }

    /**
     * Runs only once per component because the list is set at the end; it also creates the display
     * description, which integrityCheck later requires.
     */
    void resolveSuperType(QtStaticModelInfo statInfo) {
        if (superComponentInfoList == null) {
            QtComponentInfo superComponentInfo = null;
            descr = statInfo.getDisplayDescStorage().create(this);
            // Components read from type descriptions are looked up by component ID, while
            // file-based ones go through their own imports.
            if (importResolver == null) {
                superComponentInfo = statInfo.getComponentInfoOrNullForComponentID(superTypeName);
            } else {
                superComponentInfo = (QtComponentInfo) importResolver.resolveComponentInfo(statInfo, superTypeName);
            }

            if (superComponentInfo != null) {
                // Resolves the super component first so the whole ancestor chain is linked before
                // this one is marked resolved.
                superComponentInfo.resolveSuperType(statInfo);
                superComponentInfoList = TypeUtil.immutableList(superComponentInfo);
            } else {
                superComponentInfoList = Collections.<QtComponentInfo> emptyList();
                // A null prototype means a root type and is accepted without a warning; an
                // unresolvable name gets an empty super list and a warning.
                if (superTypeName != null) {
                    QMLLogger.warning("Unknown prototype: " + superTypeName + " found in " + toString());
                }
            }
        }
    }

    /**
     * Requires resolveSuperType to have run; resolves every property, signal and method against
     * this component, applying the property patches along the way.
     */
    void resolve(QtStaticModelInfo statInfo, List<QtModelBuilder.PropertyPatch> propertyPatches) {
        if (superComponentInfoList != null) {
            for (QtPropertyInfo pInfo : properties) {
                pInfo.resolve(this, statInfo, propertyPatches);
            }

            for (QtSignalInfo sInfo : signals) {
                sInfo.resolve(this, statInfo);
            }

            for (QtMethodInfo mInfo : methods) {
                mInfo.resolve(this, statInfo);
            }

            // Exports and enums are replaced by TypeUtil.immutableList copies from here on.
            exports = TypeUtil.immutableList(exports, ExportInfo.class);

            enums = TypeUtil.immutableList(enums, QtEnumInfo.class);

            // The icon is keyed by the first export's component name, or by the component name
            // when there are no exports.
            iconDesc = StaticModelInfoLoader
                    .createComponentIconDesc(exports.isEmpty() ? name : exports.get(0).getComponentName());

            // The import resolver is only needed for super type lookup, so it is released once
            // resolution is done.
            importResolver = null;
        } else {
            throw QMLLogger.error("Super type must be resolved first.");
        }
    }

    /**
     * Note, doesn't do full inheritance (only properties, signals and functions). The
     * caller should do the rest.
     */
    void inherit(Stack<QtComponentInfo> processed, QtStaticModelInfo sInfo,
            List<IModelInfoContributor.IFactory> factories) {
        // Called from initialize after every super component has been initialized, so the super
        // lists already hold their inherited members.
        if (superComponentInfoList != null) {
            // Shared by the property, signal and method merges; the group-property check below
            // reads it right after the property merge.
            List<IPropertyInfo> removedList = new ArrayList<IPropertyInfo>();
            List<String> reportMessages = new ArrayList<String>();

            // properties (patches already applied)
            List<IPropertyInfo> allProperties = StaticModelInfoLoader.resolveSuperInfoList(name, superComponentInfoList,
                    removedList, properties, reportMessages, StaticModelInfoLoader.CALLBACK_PROPERTY);
            // The merged list is converted to a QtPropertyInfo array, so every entry returned by
            // the loader must be a QtPropertyInfo.
            properties = TypeUtil.immutableList(allProperties.toArray(new QtPropertyInfo[allProperties.size()]));

            // group property
            if (!removedList.isEmpty()) {
                // let's see whether there's some private "grouped" property
                // (from which the hidden one has been derived)
                for (IPropertyInfo rpInfo : removedList) {
                    // When a super type's grouped property was removed by the merge, the property
                    // with the same ID that replaced it here is forced to be a group property too.
                    if (rpInfo.isGroupedProperty()) {
                        QtPropertyInfo pInfo = (QtPropertyInfo) getPropertyInfoOrNullFor(rpInfo.getPropertyID());
                        if (pInfo != null) {
                            pInfo.forceGroupProperty();
                        }
                    }
                }
            }

            // default property
            if (defaultPropertyName != null) {
                // Searched in the merged list, so the default property may be declared by a super
                // type; when no ID matches it stays null.
                for (QtPropertyInfo p : properties) {
                    if (defaultPropertyName.equals(p.getPropertyID())) {
                        defaultProperty = p;
                        break;
                    }
                }
            }

            // signals
            List<ISignalInfo> allSignals = StaticModelInfoLoader.resolveSuperInfoList(name, superComponentInfoList,
                    removedList, signals, reportMessages, StaticModelInfoLoader.CALLBACK_SIGNAL);
            signals = TypeUtil.immutableList(allSignals.toArray(new QtSignalInfo[allSignals.size()]));

            // methods
            List<? extends IInvokableInfo> allMethods = StaticModelInfoLoader.resolveSuperInfoList(name,
                    superComponentInfoList, removedList, methods, reportMessages, StaticModelInfoLoader.CALLBACK_INVOKABLE);
            methods = TypeUtil.immutableList(allMethods.toArray(new QtMethodInfo[allMethods.size()]));

            // attached properties and signals
            String attachedPropertiesQMLName = HardCodedModelData.resolveAttachedPropertiesToInlineFor(name);
            // Filled only when HardCodedModelData names attached properties to inline for this
            // component; otherwise the semantic lists get no attached entries.
            List<IPropertyInfo> thisModelPropertyInfoList = new ArrayList<IPropertyInfo>();
            List<ISignalInfo> thisModelSignalInfoList = new ArrayList<ISignalInfo>();
            if (attachedPropertiesQMLName != null) {
                QtAttachedPropertyInfo attachedPropertyInfo = sInfo
                        .getAttachedPropertyInfoFor(attachedPropertiesQMLName);
                if (attachedPropertyInfo != null) {
                    resolveModelPropertiesAndSignals(attachedPropertyInfo, thisModelPropertyInfoList,
                            thisModelSignalInfoList);
                } else {
                    reportMessages
                            .add("Cannot find description for attached property: " + attachedPropertiesQMLName);
                }
            }

            // model properties and signals
            List<QtPropertyInfo> thisPropertyWithInlinedGroupPropertiesList = new ArrayList<QtPropertyInfo>(properties);
            List<QtSignalInfo> thisSignalWithInlinedGroupPropertiesList = new ArrayList<QtSignalInfo>(signals);
            for (QtPropertyInfo propertyInfo : properties) {
                // Grouped properties and those flagged by HardCodedModelData are expanded into
                // their members for the semantic model.
                if (propertyInfo.isGroupedProperty()
                        || HardCodedModelData.shouldBeInlindedAsGroupPropertyForSemanticModel(propertyInfo)) {

                    if ("parent".equals(propertyInfo.getPropertyID())) {
                        /*
                         * parent leads to infinite recursion, since it is type of one
                         * containing model object, which contains parent = that model
                         * object => infinite recursion! (e.g. Rectangle: parent is
                         * Rectangle, thus parent has parent which is Rectangle)
                         */
                        continue;
                    }

                    inlineGroupProperty(uid, thisPropertyWithInlinedGroupPropertiesList,
                            thisSignalWithInlinedGroupPropertiesList, propertyInfo, reportMessages, processed, sInfo,
                            factories);
                }
            }

            // semantic model properties/signals
            modelProperties = StaticModelInfoLoader.resolveSuperInfoList(uid, superComponentInfoList, removedList,
                    thisPropertyWithInlinedGroupPropertiesList, reportMessages,
                    new StaticModelInfoLoader.ModelPropertyCallback() {
                        @Override
                        public List<IPropertyInfo> getAttachedObjectList(String componentID) {
                            return thisModelPropertyInfoList;
                        }
                    });

            modelSignals = StaticModelInfoLoader.resolveSuperInfoList(uid, superComponentInfoList, removedList,
                    thisSignalWithInlinedGroupPropertiesList, reportMessages,
                    new StaticModelInfoLoader.ModelSignalCallback() {
                        @Override
                        public List<ISignalInfo> getAttachedObjectList(String componentID) {
                            return thisModelSignalInfoList;
                        }
                    });

            // All problems found during inheritance are collected and then reported together as
            // builder warnings.
            if (!reportMessages.isEmpty()) {
                for (String reportMsg : reportMessages) {
                    QtModelBuilder.warning(reportMsg);
                }
            }
        } else {
            throw QMLLogger.error("Super type must be resolved first.");
        }
    }

    /**
     * Note, this uses inheritance to do the job.
     */
    void initialize(Stack<QtComponentInfo> processed, QtStaticModelInfo sInfo,
            List<IModelInfoContributor.IFactory> factories) {
        // A non-null adapter list means this component is already initialized, which makes
        // repeated calls no-ops.
        if (adapterList == null) {
            // The stack holds the components currently being initialized; meeting this component
            // again means a cycle through super types or group-property types.
            if (processed.contains(this)) {
                QtModelBuilder.fail("Cycle detected at: " + Arrays.toString(processed.toArray()) + " contains " + this);
            } else {
                processed.add(this);
                try {
                    // Super components must be fully initialized first because inherit reads their
                    // merged member lists.
                    for (QtComponentInfo superInfo : superComponentInfoList) {
                        superInfo.initialize(processed, sInfo, factories);
                    }
                    inherit(processed, sInfo, factories);
                    // at this point all contributor instances, which we want to use,
                    // must be ready
                    adapterList = createAdapterList(factories);
                } finally {
                    // Popped in finally so the stack stays balanced even when initialization
                    // throws.
                    processed.pop();
                }
            }
        }
    }

    /**
     * Merges a second declaration of the same component into this one and returns whether anything
     * was added or made abstract.
     */
    boolean merge(QtComponentInfo cInfo) {
        boolean changed = false;

        // Exports are always combined; the other member kinds are combined only when either side
        // is mergeable and are otherwise just reported as conflicts.
        changed |= merge("Export", QtComponentInfo.this, exports, cInfo, cInfo.exports, true);
        changed |= merge("Enum", QtComponentInfo.this, enums, cInfo, cInfo.enums, false);
        changed |= merge("Property", QtComponentInfo.this, properties, cInfo, cInfo.properties, false);
        changed |= merge("Signal", QtComponentInfo.this, signals, cInfo, cInfo.signals, false);
        changed |= merge("Method", QtComponentInfo.this, methods, cInfo, cInfo.methods, false);

        // Non-creatable wins: if either declaration is abstract the merged component is abstract.
        if (!isAbstract() && cInfo.isAbstract()) {
            isCreatable = false;
            changed = true;
        }

        // A missing prototype is taken from the other declaration; two different prototypes are
        // only warned about and the existing one is kept.
        if (superTypeName == null) {
            superTypeName = cInfo.superTypeName;
        } else if (!safeEquals(superTypeName, cInfo.superTypeName)) {
            QtModelBuilder.warning("Different prototypes '" + superTypeName + "' x '" + cInfo.superTypeName + "' for "
                    + toString() + " x " + cInfo.toString());
        }

        if (changed) {
            // Once a mergeable declaration has been absorbed, this component also accepts later
            // conflicting merges.
            if (cInfo.canBeMerged) {
                canBeMerged = true; // for future merges
            }

            // The bracket part of the other uid is appended: "A[p1]" merged with "A[p2]" becomes
            // "A[p1,p2]", since the closing bracket is turned into a comma and the other path and
            // a new bracket follow.
            StringBuilder sb = new StringBuilder(uid);
            sb.setCharAt(sb.length() - 1, ',');
            int i = cInfo.uid.indexOf('[');
            sb.append(cInfo.uid.substring(i + 1, cInfo.uid.length() - 1));
            sb.append(']');
            uid = sb.toString();
        }

        return changed;
    }

    /**
     * Appends to l1 each entry of l2 that equals none of l1's entries; when merging is not allowed
     * and the lists differ, it logs a conflict and leaves l1 unchanged.
     */
    private static <T extends QtAtomInfo> boolean merge(String entityName, QtComponentInfo c1, List<T> l1,
            QtComponentInfo c2, List<T> l2, boolean isMergeAllowed) {
        boolean changed = false;

        if (!isEquivalent(l1, l2)) {
            if (isMergeAllowed || c1.canBeMerged || c2.canBeMerged) {
                // The size is taken before the loop, so entries from l2 are compared only against
                // l1's original entries and not against ones added in this loop.
                int size = l1.size();
                for (T ai2 : l2) {
                    boolean found = false;
                    for (int i = 0; i < size; i++) {
                        if (ai2.equals(l1.get(i))) {
                            found = true;
                            break;
                        }
                    }
                    if (!found) {
                        l1.add(ai2);
                        changed = true;
                    }
                }
            } else {
                QMLLogger.warning(entityName + " conflict: " + c1.uid + " " + c2.uid);
            }
        }

        return changed;
    }

    ImportResolver getComponentImportResolver() {
        return importResolver;
    }

    String getAttachedType() {
        return attachedType;
    }

    /**
     * Writes the component as an indented block: uid (when it differs from the name), name, direct
     * super component, then exports, enums, properties, signals and methods.
     */
    void dump(StreamDumper dumper) {
        dumper.println("Component {");
        dumper.increaseIndentation();
        if (!name.equals(uid)) {
            dumper.println(new StringBuilder("uid: \"").append(uid).append("\"").toString());
        }
        dumper.println(new StringBuilder("name: \"").append(name).append("\"").toString());
        // The super line is skipped before resolveSuperType and for root components, avoiding the
        // exception from getSuperComponentInfoList.
        if (superComponentInfoList != null && !superComponentInfoList.isEmpty()) {
            dumper.println(new StringBuilder("super: ").append(getSuperComponentInfoList().get(0).getComponentID())
                    .toString());
        }
        for (ExportInfo eInfo : exports) {
            eInfo.dump(dumper);
        }
        for (QtEnumInfo eInfo : enums) {
            eInfo.dump(dumper);
        }
        for (QtPropertyInfo pInfo : properties) {
            pInfo.dump(dumper);
        }
        for (QtSignalInfo sInfo : signals) {
            sInfo.dump(dumper);
        }
        for (QtMethodInfo mInfo : methods) {
            mInfo.dump(dumper);
        }
        dumper.decreaseIndentation();
        dumper.println("}");
    }

    public String getUID() {
        return uid;
    }

    /**
     * Asks each factory for an adapter for this component and keeps the non-null ones in factory
     * order, which is the order adapt searches.
     */
    private List<Object> createAdapterList(List<IModelInfoContributor.IFactory> factoryList) {
        List<Object> adapterList = new ArrayList<Object>();
        for (IModelInfoContributor.IFactory factory : factoryList) {
            Object adapter = factory.createAdapterForComponentInfo(this);
            if (adapter != null) {
                adapterList.add(adapter);
            }
        }
        return adapterList;
    }

    /**
     * Checks every member list and asserts that initialize (adapters) and resolveSuperType
     * (display description) have both run.
     */
    @Override
    void integrityCheck(QtStaticModelInfo sInfo) {
        integrityCheck(sInfo, methods);
        integrityCheck(sInfo, properties);
        integrityCheck(sInfo, signals);
        integrityCheck(sInfo, enums);

        QtModelBuilder.assertTrue(adapterList != null, "Adapter list cannot be null");
        QtModelBuilder.assertTrue(descr != null, "Display description cannot be null");
    }

    /**
     * Appends inlined copies of a group property's member properties and signals to the given
     * lists, recursing into nested group properties; problems go into reportMessages and
     * componentID only labels them.
     */
    private void inlineGroupProperty(String componentID, List<QtPropertyInfo> thisPropertyList,
            List<QtSignalInfo> thisSignalList, QtPropertyInfo groupedPropertyInfo, List<String> reportMessages,
            Stack<QtComponentInfo> processed, QtStaticModelInfo sInfo,
            List<IModelInfoContributor.IFactory> factories) {

        // Only a single object can be expanded into members, so array-typed group properties are
        // reported and skipped.
        if (groupedPropertyInfo.getTypeInfo().isArray()) {
            // report error - grouped property has to be non-array
            reportMessages.add(
                    "Grouped property has to be non-array property: Component: " + componentID + ", Group Property: "
                            + groupedPropertyInfo);
            return;
        }

        // writable group properties are left as they are
        if (!groupedPropertyInfo.isReadOnly()
                && !HardCodedModelData.shouldBeInlindedAsGroupPropertyForSemanticModel(groupedPropertyInfo)) {
            groupedPropertyInfo.isWritable();
        }

        ITypeInfo tInfo = groupedPropertyInfo.getTypeInfo();
        // Group properties of unknown type are skipped without a message.
        if (!tInfo.isUnknown()) {
            QtComponentInfo groupedPropertyComponentInfo = (QtComponentInfo) tInfo.getComponentInfo();
            if (groupedPropertyComponentInfo == null) {
                // report error
                reportMessages.add("Cannot find IComponentInfo for: " + tInfo);
                return;
            }

            // The type is already on the initialization stack, so expanding it here would recurse
            // into itself; the cycle is reported by initialize.
            if (processed.contains(groupedPropertyComponentInfo)) {
                // we can safely return, cycles are reported elsewhere
                return;
            }

            // The group property's type is initialized first so that its properties and signals
            // include inherited members.
            groupedPropertyComponentInfo.initialize(processed, sInfo, factories);

            // handle properties of type grouped property
            for (QtPropertyInfo propertyInfoToInline : groupedPropertyComponentInfo.properties) {
                // Members that are themselves inlined copies are skipped; they are rebuilt from
                // their own group property through the recursion below.
                if (propertyInfoToInline.getGroupedPropertyInfo() != null) {
                    continue;
                }

                // Skips a member whose ID matches the group property or any group property it is
                // nested in, for example a "font" member inside the "font" group.
                if (isOrIsDerivedFrom(groupedPropertyInfo, propertyInfoToInline)) {
                    continue;
                }

                if ("parent".equals(propertyInfoToInline.getPropertyID())) {
                    /*
                     * parent leads to infinite recursion, since it is type of one
                     * containing model object, which contains parent = that model object
                     * => infinite recursion! (e.g. Rectangle: parent is Rectangle, thus
                     * parent has parent which is Rectangle)
                     */
                    continue;
                }

                QtPropertyInfo inlinedPropertyInfo = QtPropertyInfo
                        .createInlinedPropertyInfo(propertyInfoToInline, groupedPropertyInfo);
                thisPropertyList.add(inlinedPropertyInfo);

                // group property in group property! (e.g. TextField: font -> text ->
                // rendering => we need render property too!)
                if (inlinedPropertyInfo.isGroupedProperty()) {
                    QtComponentInfo cInfo = (QtComponentInfo) inlinedPropertyInfo.getTypeInfo()
                            .getComponentInfoOrNull();
                    inlineGroupProperty(cInfo != null ? cInfo.uid : "null", thisPropertyList, thisSignalList,
                            inlinedPropertyInfo, reportMessages, processed, sInfo, factories);
                }
            }

            // handle signals of type grouped property
            for (QtSignalInfo signalInfoToInline : groupedPropertyComponentInfo.signals) {
                // Signals are inlined under the group property's ID, and signals already inlined
                // from a nested group are skipped.
                if (signalInfoToInline.getGroupedPropertyInfo() != null) {
                    continue;
                }

                QtSignalInfo inlinedSignalInfo = QtSignalInfo.createInlinedSignalInfo(signalInfoToInline,
                        groupedPropertyInfo.getPropertyID());
                thisSignalList.add(inlinedSignalInfo);
            }
        }
    }

    /**
     * Walks the chain of enclosing group properties starting at groupPropertyInfo and returns true
     * when any of them has the same property ID as propertyToInline.
     */
    private boolean isOrIsDerivedFrom(QtPropertyInfo groupPropertyInfo, QtPropertyInfo propertyToInline) {
        if (groupPropertyInfo.getPropertyID().equals(propertyToInline.getPropertyID())) {
            return true;
        }

        QtPropertyInfo pInfo = groupPropertyInfo.getGroupedPropertyInfo();
        if (pInfo != null) {
            return isOrIsDerivedFrom(pInfo, propertyToInline);
        }

        return false;
    }

    /**
     * Mirrors every property and signal of the attached component: properties are linked to the
     * attached property info, signals to its QML name, and both are added to the given lists.
     */
    private static void resolveModelPropertiesAndSignals(QtAttachedPropertyInfo attachedPropertyInfo,
            List<IPropertyInfo> modelPropertyInfoList, List<ISignalInfo> modelSignalInfoList) {
        String qmlName = attachedPropertyInfo.getQMLName();

        // create mirror properties
        for (QtPropertyInfo originalPropertyInfo : attachedPropertyInfo.getAttachedComponentInfo().properties) {
            QtPropertyInfo mirrorPropertyInfo = QtPropertyInfo.createInlinedPropertyInfo(originalPropertyInfo,
                    attachedPropertyInfo);
            modelPropertyInfoList.add(mirrorPropertyInfo);
        }

        // create mirror signals
        for (QtSignalInfo originalSignalInfo : attachedPropertyInfo.getAttachedComponentInfo().signals) {
            QtSignalInfo mirrorSignalInfo = QtSignalInfo.createInlinedSignalInfo(originalSignalInfo, qmlName);
            modelSignalInfoList.add(mirrorSignalInfo);
        }
    }

    @Override
    protected String getInfoId() {
        return name;
    }

    @Override
    public boolean isSingleton() {
        return false;
    }
}
