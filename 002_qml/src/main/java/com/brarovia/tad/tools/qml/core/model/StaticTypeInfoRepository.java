/*
 * Builds and caches the TypeInfo objects for the type declarations that component definitions use,
 * on top of a set of predefined types. createType rewrites each declaration's type names through a
 * version-specific mapper. getContainerType then strips container wrappers such as QList<...> or
 * "[]" and leaves the inner name in the shared field innerStrType, which createType reads. Each
 * result is stored under a normalized name and also under the exact declaration text.
 * resolveAndLock must be called once after all createType calls; it resolves every type, re-keys
 * non-minimal repositories by type id for getType, and rejects later createType calls.
 */
package com.brarovia.tad.tools.qml.core.model;

import com.brarovia.tad.tools.qml.core.internal.QMLCoreOptions;
import com.brarovia.tad.tools.qml.core.internal.QMLLogger;
import com.brarovia.tad.tools.qml.core.internal.model.semantic.CompDefVersion2TypeConverter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The repository of information about types used in the project components.
 * They correspond to standard QML type System.
 */
public final class StaticTypeInfoRepository extends IStaticTypeInfoRepository {
    /**
     * Joins a declaration and its variant list into one raw key, e.g. "QVariant" with "A,B" is
     * cached under "QVariant@A,B".
     */
    private static final String VARIANT_SEPARATOR = "@";

    private static final String QDECLARATIVE_LIST_PROPERTY_PREFIX = "QDeclarativeListProperty<";
    private static final String QDECLARATIVE_LIST_PROPERTY_SUFFIX = ">";

    private static final String QLIST_PREFIX = "QList<";
    private static final String QLIST_SUFFIX = ">";

    private static final String QFLAGS_PREFIX = "QFlags<";
    private static final String QFLAGS_SUFFIX = ">";

    private static final String QVARIANT_LIST = "QVariantList";
    private static final String QSTRING_LIST = "QStringList";

    /**
     * Outer wrapper found by getContainerType; QDECLARATIVE_LIST_PROPERTY, QLIST and ARRAY make a
     * type an array, QFLAGS and NONE do not.
     */
    private enum ContainerType {
        QDECLARATIVE_LIST_PROPERTY, QLIST, QFLAGS, ARRAY, NONE;
    }

    /**
     * Rewrites one type name into the spelling the repository keys on; the component definition
     * version decides which mapper is used.
     */
    private static interface TypeNameCompatibilityMapper {
        String processType(String typeName);
    }

    /**
     * Table-driven mapper for definitions older than version 2: a name found in the table is
     * replaced, and any other name passes through unchanged. The table holds the entries below
     * plus the basic types that CompDefVersion2TypeConverter adds.
     */
    private static final TypeNameCompatibilityMapper VERSION_1 = new TypeNameCompatibilityMapper() {
        private final Map<String, String> types = new HashMap<>();
        {
            types.put("QDeclarativeComponent", "QObject");
            types.put("QVariantMap", "QVariant");
            types.put("QVariantList", "QList<QVariant>");
            types.put("QStringList", "QList<QString>");
            types.put("real", "#qml::real");
            types.put("rect", "#qml::rect");
            types.put("bool", "#qml::bool");
            types.put("size", "#qml::size");
            CompDefVersion2TypeConverter.processBasicTypes(types);
        }

        @Override
        public String processType(String typeName) {
            String newTypeName = types.get(typeName);
            return newTypeName != null ? newTypeName : typeName;
        }
    };

    private static final TypeNameCompatibilityMapper VERSION_2 = new TypeNameCompatibilityMapper() {
        @Override
        public String processType(String typeName) {
            return CompDefVersion2TypeConverter.processType(typeName);
        }
    };



    /**
     * The minimal static type repository holding the predefined types.
     */
    public static final StaticTypeInfoRepository MINIMAL = new StaticTypeInfoRepository(null);

    /**
     * True only for MINIMAL, which keeps its registration keys when resolved, while other
     * repositories are re-keyed by resolved type id.
     */
    private final boolean isMinimal;


    /**
     * Keyed by normalized name (for example "Foo[]" or "QVariant@A,B") until resolveAndLock, then
     * by type id in non-minimal repositories; rawTypeMap is keyed by the declaration text exactly
     * as passed in and acts as a first-level cache.
     */
    private Map<String, TypeInfo> typeMap = new HashMap<String, TypeInfo>();
    private Map<String, TypeInfo> rawTypeMap = new HashMap<String, TypeInfo>();
    private boolean isLocked = false;

    /**
     * Starts from a copy of MINIMAL's two maps, so the predefined types are found without
     * registering them again; the TypeInfo objects themselves are shared with MINIMAL.
     */
    public StaticTypeInfoRepository() {
        this(MINIMAL);
    }

    private StaticTypeInfoRepository(StaticTypeInfoRepository common) {
        if (common == null) {
            isMinimal = true;
            TypeInfoRepository.log("Creating common static type repository ...");
            for (TypeInfo type : TYPES) {
                registerType(type);
            }
        }
        else {
            isMinimal = false;
            TypeInfoRepository.log("Creating static type repository ...");
            typeMap.putAll(common.typeMap);
            rawTypeMap.putAll(common.rawTypeMap);
        }
    }

    /**
     * Registers a predefined type under its kind's full declaration name in both maps; on a
     * duplicate name a warning is logged and the later type replaces the earlier one.
     */
    private void registerType(TypeInfo tInfo) {
        String typeId = tInfo.getKind().getFullDeclarationName();
        if (typeMap.put(typeId, tInfo) != null) {
            QMLLogger.warning("Duplicate type declaration name: " + typeId);
        }
        rawTypeMap.put(typeId, tInfo);
    }

    /**
     * Versions 2 and above use the converter-based mapper; any lower value, including zero or a
     * negative number, uses the table mapper.
     */
    public ITypeInfo createType(String typeDeclaration, String variants, int componentsDefinitionVersion) {
        return createType(typeDeclaration, variants,
                componentsDefinitionVersion >= 2 ? VERSION_2 : VERSION_1);
    }

    /**
     * Returns one shared TypeInfo per normalized name, creating it on first request, and fails
     * once the repository is locked.
     */
    private ITypeInfo createType(String typeDecl, String variants, TypeNameCompatibilityMapper typeMapper) {
        if (isLocked) {
            throw QMLLogger.error("Static type info repository has been resolved and locked already.");
        }

        TypeInfo tInfo;
        String rawType = variants != null && !variants.isEmpty() ? typeDecl + VARIANT_SEPARATOR + variants : typeDecl;
        // A repeated declaration with the same variant text returns the cached object without
        // being parsed again.
        if ((tInfo = rawTypeMap.get(rawType)) != null)
                return tInfo;

        ContainerType ct;
        // A malformed declaration yields a marker type for its text instead of a registered
        // TypeInfo, and nothing is cached.
        if ((ct = getContainerType(typeDecl, typeMapper)) == null) {
            return TypeInfoRepository.getMarkerTypeInfo(innerStrType, true);
        }

        boolean isArray = false;
        String tuid;
        String varSpecs[] = null;

        // With variants, the key lists each mapped variant, so "QVariant" with "A, B" becomes
        // "QVariant@A',B'", where A' and B' are the mapped names; isArray stays false in this
        // branch even for a list container.
        if (variants != null && !variants.isEmpty()) {
            StringBuilder sb = new StringBuilder();
            sb.append(innerStrType).append(VARIANT_SEPARATOR);
            varSpecs = variants.split(",");
            String sep = "";
            for (int i = 0; i < varSpecs.length; i++) {
                sb.append(sep).append(typeMapper.processType(varSpecs[i].trim()));
                sep = ",";
            }
            tuid = sb.toString();
        }
        else {
            // Without variants, list-like containers get a "[]" suffix: "Foo[]", whose element
            // name stays "Foo" after mapping, is keyed as "Foo[]" with isArray true, while
            // "QFlags<Foo>" is keyed as plain "Foo".
            switch (ct) {
            case QDECLARATIVE_LIST_PROPERTY:
            case QLIST:
            case ARRAY:
                tuid = innerStrType + "[]";
                isArray = true;
                break;
            default:
                tuid = innerStrType;
                break;
            }
        }

        // Different declarations that normalize to the same key share one TypeInfo; the raw
        // declaration is cached alongside it.
        if ((tInfo = typeMap.get(tuid)) == null) {
            Kind kind = null;
            if (innerStrType.equals("QVariant")) {
                kind = Kind.CPP_VARIANT;
            }
            else if (innerStrType.equals("Variant")) {
                kind = Kind.QML_VARIANT;
            }

            // Only the element names QVariant and Variant produce variant kinds; each variant spec
            // is built through a recursive createType call without variants, and a variant type
            // with no specs gets an empty list.
            if (kind != null) {
                // the nested createType calls overwrite innerStrType
                String variantTypeName = innerStrType;
                List<ITypeInfo> variantList;
                if (varSpecs != null) {
                    variantList = new ArrayList<ITypeInfo>(varSpecs.length);
                    for (String varSpec : varSpecs) {
                        variantList.add(createType(varSpec.trim(), null, typeMapper));
                    }
                }
                else {
                    variantList = Collections.emptyList();
                }
                tInfo = new TypeInfo(kind, variantTypeName, variantList, isArray);
            }
            else {
                tInfo = new TypeInfo(innerStrType, isArray);
            }
            typeMap.put(tuid, tInfo);
            rawTypeMap.put(rawType, tInfo);
        }

        return tInfo;
    }

    protected String innerStrType;

    /**
     * Strips one container wrapper per pass and maps the inner name; the loop repeats only when
     * the mapper changed the name, so a mapped result such as a QList<...> form is unwrapped
     * again. It returns the container of the last pass, or null when the first pass finds a known
     * prefix with no closing ">". innerStrType ends up holding the final element name.
     */
    private ContainerType getContainerType(String typeDecl, TypeNameCompatibilityMapper typeMapper) {
        ContainerType ct = null;
        String typeName = null;
        innerStrType = typeDecl;

        do {
            if (innerStrType.endsWith("[]")) {
                typeName = innerStrType.substring(0, innerStrType.length() - "[]".length());
                ct = ContainerType.ARRAY;
            } else if (innerStrType.startsWith(QDECLARATIVE_LIST_PROPERTY_PREFIX)) {
                int i = innerStrType.indexOf(QDECLARATIVE_LIST_PROPERTY_SUFFIX,
                        QDECLARATIVE_LIST_PROPERTY_PREFIX.length());
                if (i != -1) {
                    typeName = innerStrType.substring(QDECLARATIVE_LIST_PROPERTY_PREFIX.length(), i).trim();
                    ct = ContainerType.QDECLARATIVE_LIST_PROPERTY;
                }
            } else if (innerStrType.startsWith(QLIST_PREFIX)) {
                int i = innerStrType.indexOf(QLIST_SUFFIX, QLIST_PREFIX.length());
                if (i != -1) {
                    typeName = innerStrType.substring(QLIST_PREFIX.length(), i).trim();
                    ct = ContainerType.QLIST;
                }
            } else if (innerStrType.startsWith(QFLAGS_PREFIX)) {
                int i = innerStrType.indexOf(QFLAGS_SUFFIX, QFLAGS_PREFIX.length());
                if (i != -1) {
                    typeName = innerStrType.substring(QFLAGS_PREFIX.length(), i).trim();
                    ct = ContainerType.QFLAGS;
                }
            } else {
                typeName = innerStrType;
                ct = ContainerType.NONE;
            }

            if (ct != null) {
                innerStrType = typeMapper.processType(typeName);
            }
            else {
                QMLLogger.warning("Error in type declaration: " + innerStrType);
                return ct;
            }
        }
        while (innerStrType.equals(typeName) == false);

        return ct;
    }

    /**
     * Always uses the version 1 mapper and, as a side effect, overwrites innerStrType.
     */
    protected boolean isArray(String typeDecl) {
        ContainerType ct = getContainerType(typeDecl, VERSION_1);

        return ct == ContainerType.ARRAY || ct == ContainerType.QDECLARATIVE_LIST_PROPERTY || ct == ContainerType.QLIST;
    }

    /**
     * The lock is set before resolving, so any createType reached from resolve fails instead of
     * changing typeMap during the iteration; a second call throws.
     */
    public void resolveAndLock(IGlobalModelInfo gInfo) {
        if (isLocked) {
            throw QMLLogger.error("Static type info repository has been resolved and locked already.");
        }

        isLocked = true;
        TypeInfoRepository.log("Resolving static repository #" + hashCode());

        Map<String, TypeInfo> types = new HashMap<String, TypeInfo>(typeMap.size());
        for (TypeInfo tInfo : typeMap.values()) {
            tInfo.resolve(gInfo);
            // Two types that resolve to the same id are reported through assertFailed, and the
            // later one is kept in the new map.
            if (!isMinimal && types.put(tInfo.getTypeID(), tInfo) != null) {
                TypeInfoRepository.assertFailed("Type id collision:" + tInfo);
            }
        }
        if (!isMinimal) {
            typeMap = types;
        }

        // Lists each raw declaration with the type it maps to, only when type-system logging is
        // enabled.
        if (QMLCoreOptions.OPTION_TYPE_SYSTEM_LOG_ENABLED) {
            StringBuilder sb = new StringBuilder();
            for (Map.Entry<String, TypeInfo> type : rawTypeMap.entrySet()) {
                sb.append("\t").append(type.getKey()).append(" -> ").append(type.getValue()).append("\n");
            }
            TypeInfoRepository.log("Static type mappings: %s", sb.toString());
        }
    }

    @Override
    public ITypeInfo getType(String typeID) {
        return typeMap.get(typeID);
    }
    
    public String getTypeId(ITypeInfo typeInfo) {
        return ((TypeInfo) typeInfo).typeId;
    }

    static {
        // Fills KINDS with every Kind, keyed by its full declaration name.
        for (Kind kind : Kind.values()) {
            KINDS.put(kind.getFullDeclarationName(), kind);
        }
    }
}
