package com.brarovia.tad.tools.qml.core.model;

import com.brarovia.tad.tools.qml.core.internal.QMLLogger;
import com.brarovia.tad.tools.qml.core.internal.indexer.qml.ImportResolver;
import com.brarovia.tad.tools.qml.core.internal.model.semantic.analyzer.EnumTypeContext;
import com.brarovia.tad.tools.qml.core.internal.model.semantic.analyzer.QMLTypeContext;
import com.brarovia.tad.tools.qml.core.internal.model.semantic.analyzer.ResolutionContext;
import com.brarovia.tad.tools.qml.core.internal.qtindexer.model.QtComponentInfo;
import com.brarovia.tad.tools.qml.core.internal.qtindexer.model.QtEnumInfo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Repository of Qt and C++ types keyed by typeID. A map value is either a single TypeInfo or, once
 * several raw type names share one typeID, a list of them whose first entry is the one originally
 * created.
 */
public final class QtStaticTypeInfoRepository
        extends IStaticTypeInfoRepository {

    /**
     * A TypeInfo that also remembers the unprocessed name it was requested under, so entries
     * sharing a typeID can still be told apart.
     */
    public final static class QtTypeInfo
            extends TypeInfo {


        // ########## Instance fields

        /**
         * The raw name of the type as it is encountered in the model. This field removes some of the C++ eccentrities
         * that are encoded in the typeId field (i.e. "const foo*&").
         */
        private String rawTypeName;

        // ########## Constructors

        /**
         * Constructor, which creates a type from its preprocessed name and resolves it right away against the model.
         *
         * @param rawTypeName the raw type name
         * @param typeName    the preprocessed type name used as typeID
         * @param gInfo       the global model used for resolution
         */
        protected QtTypeInfo(String rawTypeName, String typeName, IGlobalModelInfo gInfo) {
            this(rawTypeName, typeName, false);
            // Resolution runs right after the fields are set, so a type built this way is never
            // handed out unresolved.
            resolve(gInfo);
        }

        /**
         * Constructor, which copies the resolved state of an existing type under a different raw type name.
         *
         * @param rawTypeName the raw type name
         * @param tInfo       the type info object to base this object on
         */
        protected QtTypeInfo(String rawTypeName, TypeInfo tInfo) {
            // The resolved state is shared by reference rather than re-resolved, so this entry
            // behaves exactly like tInfo apart from its raw name.
            this(rawTypeName, tInfo.typeId, tInfo.isArray);
            this.cInfo = tInfo.cInfo;
            this.eInfo = tInfo.eInfo;
            this.kind = tInfo.kind;
            this.context = tInfo.context;
            this.variants = tInfo.variants;

            isResolved = true;
        }

        /**
         * Constructor, which is called when a C++ type is found during resolution phase
         *
         * @param rawTypeName the raw type name
         * @param cInfo       the component that corresponds to the c++ type
         */
        protected QtTypeInfo(String rawTypeName, IComponentInfo cInfo) {
            this(rawTypeName, cInfo.getComponentID(), false);
            this.cInfo = cInfo;
            this.kind = TypeInfoRepository.isExtendingQObject(cInfo) ? Kind.CPP_QOBJECT : Kind.CPP_OBJECT;

            this.isResolved = true;
        }

        /**
         * Constructor, which is called to construct a non-resolved type
         *
         * @param rawTypeName the raw type name
         * @param typeId      the typeID associated with this type
         * @param isArray     flag to force array status on type
         */
        private QtTypeInfo(String rawTypeName, String typeId, boolean isArray) {
            super(typeId, isArray);
            this.rawTypeName = rawTypeName;
        }

        // ########## Instance state

        @Override
        protected void resolve(IGlobalModelInfo mInfo) {
            // Marked resolved up front: even when nothing below matches, the type ends up resolved
            // as QML_UNKNOWN.
            isResolved = true;

            // Always resolve simple valued kinds first.  This allows us to early exit typeID resolution if necessary
            String simpleValueKindID = null;
            if (typeId != null) {
                // If there is an extended kind like $$ then split out the kind
                String baseType = typeId;
                int i;
                // The kind suffix is split off before the array suffix is checked, so
                // "QString[]$$url" gives kind "url", base "QString" and array true. createType
                // appends in that same order.
                if ((i = baseType.indexOf(SIMPLE_VALUE_KIND_SEPARATOR)) != -1) {
                    simpleValueKindID = baseType.substring(i + SIMPLE_VALUE_KIND_SEPARATOR.length());
                    baseType = baseType.substring(0, i);
                }

                // Strip off the array suffix of "[]" if it exists and set the array flag accordingly
                if (baseType.endsWith("[]")) {
                    baseType = baseType.substring(0, baseType.length() - "[]".length());
                    isArray = true;
                }

                // Next match if the type matches static kind
                for (final Kind k : Kind.values()) {
                    if (baseType.equals(k.getDeclarationName()) || baseType.equals(k.getComponentID())) {
                        this.kind = k;

                        // Given that the type is static, now attempt to associate with a resolution context.
                        final String cid = k.getComponentID();
                        // Kinds without a component ID get an empty context and leave cInfo null.
                        if (cid == null) {
                            context = ResolutionContext.EMPTY_CONTEXT;
                        } else {
                            // do a simple resolution straight off the root scope as these are always important types.
                            cInfo = mInfo.getComponentInfoOrNullForComponentID(cid);
                            // A missing component is only logged; the context below is still
                            // built, with a null cInfo.
                            if (cInfo == null) {
                                QMLLogger.warning("Could not find type: " + cid);
                            }

                            if (isVariant()) {
                                this.variants = Collections.emptyList();
                                this.context = VariantTypeInfo.createVariantTypeContext(cInfo, null);
                            } else {
                                this.context = new QMLTypeContext(cInfo);
                            }
                        }
                        break;
                    }
                }

                // This runs only when no static kind matched. A component is tried before an
                // enumeration, so a name that is both resolves as a component.
                if (this.kind == null) {
                    // check for a known C++ type, then for an enumeration
                    cInfo = mInfo.getComponentInfoOrNullForComponentID(baseType);
                    if (cInfo != null) {
                        this.kind =
                                TypeInfoRepository.isExtendingQObject(cInfo) ? Kind.CPP_QOBJECT : Kind.CPP_OBJECT;
                        this.context = new QMLTypeContext(cInfo);
                    } else {
                        eInfo = mInfo.getEnumInfoOrNullForEnumID(baseType);
                        if (eInfo != null) {
                            this.kind = Kind.ENUMERATION;
                            this.context = new EnumTypeContext(eInfo);
                        }
                    }
                }
            }

            // This also covers a null typeId, which skips all matching above.
            if (this.kind == null) {
                this.kind = Kind.QML_UNKNOWN;
                this.context = ResolutionContext.EMPTY_CONTEXT;
            }

            // override array status
            if (isArray) {
                // For arrays the JS array context replaces any context chosen above, while kind,
                // cInfo and eInfo keep describing the element type.
                this.context = TypeInfoRepository.JS_ARRAY.getTypeContext();
            }

            // resolve the simple valued kind as the last step
            resolveSimpleValueKind(simpleValueKindID);
        }

        public final boolean isResolved() {
            return isResolved;
        }

        @Override
        public String getRawTypeName() {
            return rawTypeName;
        }

    }

    // ########## Constants

    /**
     * The separator used by the Qt Core/UI models for separating C++ namespaces
     */
    public final static String CPP_NAMESPACE_SEPARATOR = "::";
    private static final String QLIST_PREFIX = "QList<";
    private static final String QLIST_SUFFIX = ">";
    private static final String QVECTOR_PREFIX = "QVector<";
    private static final String QVECTOR_SUFFIX = ">";
    private static final String QQMLLISTPROPERTY_PREFIX = "QQmlListProperty<";
    private static final String QQMLLISTPROPERTY_SUFFIX = ">";
    private static final String QDECLARATIVELISTPROPERTY_PREFIX = "QDeclarativeListProperty<";
    private static final String QDECLARATIVELISTPROPERTY_SUFFIX = ">";
    private static final String QSHAREDPOINTER_PREFIX = "QSharedPointer<";
    private static final String QSHAREDPOINTER_SUFFIX = ">";
    private static final String CONST_PREFIX = "const ";

    /**
     * Mappings of basic C++ type names to the type names they are modeled as.
     */
    public static final Map<String, String> TYPE_MAPPER = new HashMap<String, String>();

    static {
        TYPE_MAPPER.put("QVariantList", "QVariant[]");
        TYPE_MAPPER.put("QStringList", "QString[]");
        // private exported q class
        TYPE_MAPPER.put("QQuickWindowQmlImpl", "QQuickWindow");
    }

    /**
     * Mappings of placeholder JavaScript type names to JavaScript builtin types.
     */
    @Deprecated
    private static final Map<String, String> TYPE_MAPPER_TEMP = new HashMap<String, String>();

    static {
        TYPE_MAPPER_TEMP.put("#js::String", "string");
        TYPE_MAPPER_TEMP.put("#js::Number", "number");
        TYPE_MAPPER_TEMP.put("#js::Boolean", "boolean");
        TYPE_MAPPER_TEMP.put("#js::object", "object");
        TYPE_MAPPER_TEMP.put("#js::unknown", "unknown");
    }

    /**
     * A suffixed marker that distinguishes a simple valued kind from a regular typeID.
     */
    private static final String SIMPLE_VALUE_KIND_SEPARATOR = "$$";

    // ########## Instance state

    /**
     * TypeInfo object map, which maps typeID to a TypeInfo instance or a list of TypeInfo instances.
     */
    private final Map<String, Object> typeMap = new HashMap<String, Object>();

    // ########## Constructors

    /**
     * Constructor, which uses the specified model to resolve and track the C++ types that are being requested by proxy
     * of a call to create object.
     *
     * @param gInfo global model used to resolve the predefined types
     */
    public QtStaticTypeInfoRepository(IGlobalModelInfo gInfo) {
        // initialize the repository with the predefined types
        for (TypeInfo type : TYPES) {
            // Each predefined type is stored under its own typeId before being resolved against
            // gInfo.
            typeMap.put(type.typeId, type);
            type.resolve(gInfo);
        }
    }

    // ########## IStaticTypeInfoRepository

    @Override
    public ITypeInfo getType(String typeID) {
        Object elem = typeMap.get(typeID);
        if (elem != null) {
            ITypeInfo tInfo;
            if (elem instanceof ITypeInfo) {
                tInfo = (ITypeInfo) elem;
            } else {
                // For a shared typeID the first list entry is returned, which is the one created
                // before any other raw name was added.
                tInfo = ((List<ITypeInfo>) elem).get(0);
            }
            return tInfo;
        }
        return null;
    }

    // ########## hook access for validation

    /**
     * Reports the unresolved types held by this repository. For debug use only, whilst troubleshooting sparsely
     * modeled elements.
     *
     * @param msg buffer receiving one line per unknown type
     * @return unknown count
     */
    public int hook_reportUnknown(StringBuilder msg) {
        int count = 0;
        for (Object obj : typeMap.values()) {
            List<TypeInfo> types;
            if (obj instanceof TypeInfo) {
                types = Collections.singletonList((TypeInfo) obj);
            } else {
                types = (List<TypeInfo>) obj;
            }

            for (TypeInfo tInfo : types) {
                // The two predefined unknown types and the typeID "unknown" (the target of
                // "#js::unknown") are unknown by design and are not reported.
                if (tInfo.isUnknown() && tInfo != CPP_UNKNOWN && tInfo != JS_UNKNOWN &&
                        !"unknown".equals(tInfo.getTypeID())) {
                    msg.append(tInfo.toString());
                    msg.append("\n");
                    count++;
                }
            }
        }
        return count;
    }

    // ########## Strategy

    /**
     * Helper method for converting a raw C++ typeName into something more readable.
     *
     * @param rawTypeName     the raw type name
     * @param contextComponent the contextInfo containing the symbolic type
     * @param gInfo         the model being resolved
     * @return a preprocessed typeName
     */
    String preprocessTypeName(String rawTypeName, QtComponentInfo contextComponent, IGlobalModelInfo gInfo) {
        // remove const and other C++ qualifiers.  All modeled types are passed by copy so this probably wont
        // matter much.
        if (rawTypeName.startsWith(CONST_PREFIX)) {
            // Only one leading "const " and one trailing '*' or '&' are removed per call. "const
            // Foo*&" becomes "Foo*", which is why createType repeats this until the name stops
            // changing.
            rawTypeName = rawTypeName.substring(CONST_PREFIX.length());
        }
        if (rawTypeName.endsWith("*") || rawTypeName.endsWith("&")) {
            rawTypeName = rawTypeName.substring(0, rawTypeName.length() - 1);
        }

        // enum hack - attempt to find enumID represented by the typeName.  if found, return an enum declaration
        // using the parent component as the scope.
        {
            QtComponentInfo cInfo = contextComponent;
            String eName = rawTypeName;

            // An enumeration named "Type" (i.e. foo::Type) may be qualified with the containing namespace
            // rather than the component, so look up the component directly and then within the namespace of
            // the context component.
            if (rawTypeName.endsWith("::Type") && gInfo != null) {
                // For "Foo::Type", cid is "Foo". eName becomes "Type" only when a component is
                // found; otherwise the full raw name is searched for in the context component.
                String cid = rawTypeName.substring(0, rawTypeName.length() - "::Type".length());
                IComponentInfo componentInfo = gInfo.getComponentInfoOrNullForComponentID(cid);
                if (componentInfo instanceof QtComponentInfo) {
                    cInfo = (QtComponentInfo) componentInfo;
                    eName = "Type";
                } else if (contextComponent != null) {
                    // resolve further
                    String contextID = contextComponent.getComponentID();
                    int i = contextID.lastIndexOf(CPP_NAMESPACE_SEPARATOR);
                    if (i != -1) {
                        // This qualifies cid with the context component's namespace. With context
                        // "ns::Bar", "Foo" becomes "ns::Foo".
                        cid = contextID.substring(0, i + CPP_NAMESPACE_SEPARATOR.length()) + cid;
                        componentInfo = gInfo.getComponentInfoOrNullForComponentID(cid);
                        if (componentInfo instanceof QtComponentInfo) {
                            cInfo = (QtComponentInfo) componentInfo;
                            eName = "Type";
                        }
                    }
                }
            }

            // walk up the first super component until a matching enumeration is found
            search:
            while (cInfo != null) {
                // Only the first super component is followed at each level. A matching declared
                // name is replaced by its enumID.
                for (QtEnumInfo eInfo : cInfo.getEnumInfoList()) {
                    if (eName.equals(eInfo.getDeclaredName())) {
                        rawTypeName = eInfo.getEnumID();
                        break search;
                    }
                }

                List<QtComponentInfo> simple = cInfo.getSuperComponentInfoList();

                if (!simple.isEmpty()) {
                    // loop
                    cInfo = simple.get(0);
                } else {
                    cInfo = null;
                }
            }
        }

        // mapper resolution.  Convert container typedefs into generalized types (i.e. QStringList => QString[])
        String mapped;

        // TYPE_MAPPER takes precedence, and the temporary map is consulted only when it has no
        // entry. Mapped results still go through the template unwrapping below.
        if ((mapped = TYPE_MAPPER.get(rawTypeName)) != null) {
            rawTypeName = mapped;
        } else if ((mapped = TYPE_MAPPER_TEMP.get(rawTypeName)) != null) {
            // apply the temporary map
            rawTypeName = mapped;
        }

        // process the template types - first the standard Qt items.
        if (rawTypeName.startsWith(QLIST_PREFIX) && rawTypeName.endsWith(QLIST_SUFFIX)) {
            // Each list wrapper is replaced by its recursively preprocessed element type plus "[]". For
            // example, "QList<Foo*>" becomes "Foo[]". Inner whitespace such as "QList<Bar<Foo> >"
            // is trimmed before recursing.
            rawTypeName = preprocessTypeName(rawTypeName.substring(QLIST_PREFIX.length(),
                    rawTypeName.length() - QLIST_SUFFIX.length()).trim(), contextComponent, gInfo) + "[]";
        }
        if (rawTypeName.startsWith(QVECTOR_PREFIX) && rawTypeName.endsWith(QVECTOR_SUFFIX)) {
            rawTypeName = preprocessTypeName(rawTypeName.substring(QVECTOR_PREFIX.length(),
                    rawTypeName.length() - QVECTOR_SUFFIX.length()).trim(), contextComponent, gInfo) + "[]";
        }
        if (rawTypeName.startsWith(QQMLLISTPROPERTY_PREFIX) && rawTypeName.endsWith(QQMLLISTPROPERTY_SUFFIX)) {
            rawTypeName = preprocessTypeName(rawTypeName.substring(QQMLLISTPROPERTY_PREFIX.length(),
                    rawTypeName.length() - QQMLLISTPROPERTY_SUFFIX.length()).trim(), contextComponent, gInfo) + "[]";
        }
        if (rawTypeName.startsWith(QDECLARATIVELISTPROPERTY_PREFIX) &&
                rawTypeName.endsWith(QDECLARATIVELISTPROPERTY_SUFFIX)) {
            rawTypeName = preprocessTypeName(rawTypeName.substring(QDECLARATIVELISTPROPERTY_PREFIX.length(),
                    rawTypeName.length() - QDECLARATIVELISTPROPERTY_SUFFIX.length()).trim(), contextComponent, gInfo) +
                    "[]";
        }
        if (rawTypeName.startsWith(QSHAREDPOINTER_PREFIX) && rawTypeName.endsWith(QSHAREDPOINTER_SUFFIX)) {
            rawTypeName = preprocessTypeName(rawTypeName.substring(QSHAREDPOINTER_PREFIX.length(),
                    rawTypeName.length() - QSHAREDPOINTER_SUFFIX.length()).trim(), contextComponent, gInfo);
        }

        return rawTypeName;
    }

    /**
     * Factory strategy method for creating a new type from this repository. Each new type created, will have the
     * model instance passed as the root to validate the raw typeName that is passed to this method.
     *
     * @param rawTypeName     the raw type name that is being instantiated. This is the name
     *                        of the symbolic type that is represented by this object.
     * @param simpleValueKind the simple valued kind to apply against this type
     * @param contextComponent    the context component that is used to resolve the type
     * @param gInfo         the global model used to resolve the type's context and throughout its lifetime.
     * @param importResolver the type resolver used to resolve import aliases to project local types
     * @param isPointer pointer flag, passed on when the lookup is retried
     * @param isList whether to make this type an array
     * @return the type representing the specified raw type
     */
    public ITypeInfo createType(String rawTypeName, String simpleValueKind, QtComponentInfo contextComponent,
            IGlobalModelInfo gInfo, ImportResolver importResolver, boolean isPointer, boolean isList) {

        String typeName = rawTypeName;
        String prevName;
        IComponentInfo cInfo = null;

        // This repeats preprocessing to a fixed point, since one pass strips only one layer.
        // "const Foo*&" becomes "Foo*", then "Foo", then stays "Foo".
        do {
            // keep searching as the rawTypeName will be changing throughout preprocessing.
            prevName = typeName;
            typeName = preprocessTypeName(typeName, contextComponent, gInfo);
        } while (!typeName.equals(prevName));

        // resolve import aliases to the qualified project type if found.
        if (importResolver != null) {
            cInfo = importResolver.resolveComponentInfo(gInfo, typeName);
            if (cInfo != null) {
                // An import alias replaces the name with the project component's UID. That cInfo
                // is then used directly, without going through resolve.
                typeName = ((QtComponentInfo) cInfo).getUID();
            }
        }

        // lists are modeled as arrays; make sure both names carry the array suffix
        if (isList) {
            // Both names get "[]" so the map key and the stored raw name agree on array status,
            // and the check avoids adding a second suffix.
            if (!typeName.endsWith("[]")) {
                typeName = typeName.concat("[]");
            }
            if (!rawTypeName.endsWith("[]")) {
                rawTypeName = rawTypeName.concat("[]");
            }
        }

        // adjust the typeName to include the simple kind value
        if (simpleValueKind != null) {
            // "$$kind" goes after any "[]" because resolve splits on "$$" before stripping "[]".
            // The map key therefore includes the simple kind.
            typeName = typeName.concat(SIMPLE_VALUE_KIND_SEPARATOR).concat(simpleValueKind);
        }

        Object elem = typeMap.get(typeName);

        TypeInfo tInfo = null;
        if (elem == null) {
            if (cInfo == null) {
                tInfo = new QtTypeInfo(rawTypeName, typeName, gInfo);
                // this parameter is hinted at from multiple providers. do a secondary sanity lookup here
                if (tInfo.isUnknown() && !typeName.contains(CPP_NAMESPACE_SEPARATOR) && contextComponent != null) {
                    String cid = contextComponent.getComponentID();
                    int i = cid.lastIndexOf(CPP_NAMESPACE_SEPARATOR);
                    if (i != -1) {
                        // retry with the type qualified by the namespace of the context component
                        String qualifiedName = cid.substring(0, i + CPP_NAMESPACE_SEPARATOR.length()) + typeName;
                        cInfo = gInfo.getComponentInfoOrNullForComponentID(qualifiedName);
                        if (cInfo != null) {
                            return createType(qualifiedName, simpleValueKind, contextComponent, gInfo,
                                    importResolver, isPointer, isList);
                        }
                    }
                }
            } else {
                tInfo = new QtTypeInfo(rawTypeName, cInfo);
            }
            typeMap.put(typeName, tInfo);
        } else if (!(elem instanceof TypeInfo)) {
            // this typeID is shared by several raw type names; find the one matching the raw type name
            List<TypeInfo> types = (List<TypeInfo>) elem;

            // Within a shared typeID the entry is chosen by exact raw name. Otherwise a new entry
            // copies the resolved state of the first entry.
            for (TypeInfo type : types) {
                if (rawTypeName.equals(type.getRawTypeName())) {
                    tInfo = type;
                    break;
                }
            }

            if (tInfo == null) {
                tInfo = new QtTypeInfo(rawTypeName, types.get(0));
                types.add(tInfo);
            }
        } else {
            TypeInfo exists = (TypeInfo) elem;
            // there does exist a TypeInfo.  See if the rawTypeName is the same, if not invoke slow version
            if (!exists.getRawTypeName().equals(rawTypeName)) {
                // Type not same.  Slow path.  Promote to list
                List<TypeInfo> types = new ArrayList<TypeInfo>();
                types.add(exists);
                tInfo = new QtTypeInfo(rawTypeName, exists);
                types.add(tInfo);

                typeMap.put(typeName, types);
            } else {
                tInfo = exists;
            }
        }

        return tInfo;
    }

}
