/*
 * Resolves QML, JavaScript and C++ type declarations into shared type descriptors, and decides
 * whether a value type can be assigned or proposed for an expected type. Every factory helper
 * first looks in the parent static repository and then in a local map, all under a lock on that
 * map, and builds and stores a new descriptor only on a miss. getType strips list or array
 * markers, matches simple kinds by declaration name, then asks the caller's import resolver for
 * component info per domain, and falls back to an uncached unknown type. getTypeMatch either tests
 * assignability directly or searches recursively through array items, variant members and
 * component properties, tracking depth in an instance counter. Static helpers cover QObject
 * inheritance checks, literal removal and option-gated logging.
 */
package com.brarovia.tad.tools.qml.core.model;

import com.brarovia.tad.tools.qml.core.internal.QMLCoreOptions;
import com.brarovia.tad.tools.qml.core.internal.QMLLogger;
import com.brarovia.tad.tools.qml.core.internal.indexer.qml.info.QMLAliasedAnonymousComponentInfo;
import com.brarovia.tad.tools.qml.core.internal.model.semantic.GlobalModelInfo;
import com.brarovia.tad.tools.qml.parser.codecomp.ICodeCompletionProposal;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * <p/>
 * Repository cares about consistency of types.
 * Encapsulates operations over all types of TypeInfo with value caching.
 */
public final class TypeInfoRepository implements ITypeInfoRepository {

    /**
     * Prefix of component IDs of JavaScript types.
     */
    public static final String DOMAIN_PREFIX_JS = "#js::";

    static final String QVARIANT = "QVariant";
    static final String VARIANT = "Variant";
    static final String ALIAS = "alias";
    /**
     * Appended to the type IDs of array forms of simple types, and stripped from preprocessed
     * declarations in getType, so "Foo[]" is read as an array of "Foo".
     */
    static final String ARRAY_SUFFIX = "[]";

    /**
     * A shared unknown QML object type whose type name is built from an empty string.
     */
    static final ITypeInfo QML_UNKNOWN = new UnknownTypeInfo(Kind.QML_OBJECT, "");
    /**
     * Filled once by the static initializer below and consulted only by isBasicQMLType.
     */
    private static final Set<String> QML_BASIC_TYPES = new HashSet<String>();
    private final IStaticTypeInfoRepository parent;
    /**
     * Local cache keyed by type ID, read only after the parent repository misses; every
     * read-then-insert in the factory helpers holds this map's monitor.
     */
    private final Map<String, ITypeInfo> typeMap = new HashMap<String, ITypeInfo>();
    /**
     * The GlobalModelInfo given to the constructor; it supplies component info by component ID and
     * the unknown component used in object assignability.
     */
    private final TypeNameResolver typeResolver;

    static {
        // The declaration name of every QML-domain kind counts as a basic QML type.
        for (Kind kind : Kind.values()) {
            if (kind.getDomain() == ITypeInfo.Domain.QML) {
                QML_BASIC_TYPES.add(kind.getDeclarationName());
            }
        }
        // "enumeration" is a basic type only when the code-completion enum option is on, while
        // "list" and "alias" always are.
        if (ICodeCompletionProposal.OPTION_CODE_COMPLETION_ENUM_SUPPORT) {
            QML_BASIC_TYPES.add("enumeration");
        }
        QML_BASIC_TYPES.add("list");
        QML_BASIC_TYPES.add(ALIAS);
    }

    /**
     * Recursion depth for implCanBeProposedFor. It is reset to 0 by each indirect getTypeMatch,
     * raised on every entry, and lowered only when a call ends with NONE. Because it is instance
     * state rather than a parameter, a matching call leaves it at the depth where the match was
     * found.
     */
    private int level;

    /**
     * Construct repository of QML Types.
     */
    public TypeInfoRepository(final IStaticTypeInfoRepository parent, final GlobalModelInfo gInfo) {
        // Both arguments are required; QMLLogger.error returns the exception that is thrown here.
        if (parent == null || gInfo == null) {
            throw QMLLogger.error("Null parameter is not allowed");
        }
        this.parent = parent;
        // GlobalModelInfo is stored as the TypeNameResolver used for component lookups that do not
        // depend on a file's imports.
        this.typeResolver = gInfo;
    }

    /**
     * Shorthand for the non-array form of a simple or variant kind.
     */
    ITypeInfo getSimpleType(final Kind kind) {
        return getSimpleType(kind, false);
    }

    /**
     * The cache key is the enum constant's name, so CPP_INT gives "CPP_INT", or "CPP_INT[]" when
     * array is set. Only the three variant kinds and kinds reporting isSimple are accepted;
     * anything else, including null, throws.
     */
    ITypeInfo getSimpleType(final Kind kind, final boolean array) {
        if (kind != null && (kind == Kind.CPP_VARIANT || kind == Kind.QML_VARIANT || kind.isSimple())) {
            String typeID = kind.name();
            if (array) {
                typeID += ARRAY_SUFFIX;
            }
            return getSimpleType(kind, typeID, array);
        }
        throw QMLLogger.error("Simple type kind or variant is required: " + kind);
    }

    /**
     * Turns a declaration string into a type descriptor for one domain. For example, QML
     * "list<Rectangle>" sets array and typeID "Rectangle". If no QML kind has that declaration
     * name, the import resolver is asked for that QML name, giving a cached QML_OBJECT array type,
     * or an unknown type if it is not found.
     */
    public ITypeInfo getType(final ITypeInfo.Domain domain, final String typeDeclaration, final TypeNameResolver importResolver) {
        if (domain == null) {
            throw QMLLogger.error("No domain given");
        }
        if (typeDeclaration == null || typeDeclaration.isEmpty()) {
            throw QMLLogger.error("No type declaration given");
        }
        boolean array = false;
        String typeID = null;
        // Only the QML domain recognizes the list<...> form, and it removes exactly the "list<"
        // prefix and the final ">".
        if (domain == ITypeInfo.Domain.QML && typeDeclaration.startsWith("list<") && typeDeclaration.endsWith(">")) {
            array = true;
            typeID = typeDeclaration.substring("list<".length(), typeDeclaration.length() - ">".length());
        }
        if (typeID == null) {
            // Otherwise the parent decides whether the declaration is an array.
            // StaticTypeInfoRepository reports it through isArray and leaves the inner type in
            // innerStrType, which must be read right after that call. Any other parent must be a
            // QtStaticTypeInfoRepository, because of the cast below.
            if (parent instanceof StaticTypeInfoRepository) {
                array = ((StaticTypeInfoRepository) parent).isArray(typeDeclaration);
                typeID = array ? ((StaticTypeInfoRepository) parent).innerStrType : typeDeclaration;

            } else {
                typeID = ((QtStaticTypeInfoRepository) parent).preprocessTypeName(typeDeclaration, null, null);
                // For example, a preprocessed name "Foo[]" becomes typeID "Foo" with array set.
                if (typeID.endsWith(ARRAY_SUFFIX)) {
                    array = true;
                    typeID = typeID.substring(0, typeID.length() - ARRAY_SUFFIX.length());
                }
            }
        }
        // handle simple types
        for (Kind kind : Kind.values()) {
            // Only kinds of the requested domain are compared, and the first kind in enum order
            // whose declaration name equals typeID wins.
            if (domain != null && kind.getDomain() != domain) {
                continue;
            }
            String declName = kind.getDeclarationName();
            if (typeID.equals(declName)) {
                // The simple type is cached under the declaration-derived typeID here, not under
                // the kind's constant name.
                return getSimpleType(kind, typeID, array);
            }
        }
        // handle complex types
        Kind kind = null;
        switch (domain) {
            case QML: {
                // A QML "alias" property has no fixed type, so it becomes a QML variant with no
                // member list.
                if (ALIAS.equals(typeID)) {
                    return getVariantType(Kind.QML_VARIANT, null, array);
                }
                // QML names go through the caller's import resolver, so the same name can resolve
                // differently in different files.
                IBaseComponentInfo cInfo = importResolver.getComponentInfoOrNullForQMLName(typeID);
                if (cInfo != null) {
                    return getComponentType(Kind.QML_OBJECT, cInfo, array);
                }
                kind = Kind.QML_UNKNOWN;
                break;
            }
            case JAVASCRIPT: {
                // JavaScript types are looked up by component ID, built from the prefix and the
                // full original declaration rather than typeID. For example, "Date" becomes
                // "#js::Date".
                String jsTypeID = DOMAIN_PREFIX_JS + typeDeclaration;
                IBaseComponentInfo cInfo = importResolver.getComponentInfoOrNullForComponentID(jsTypeID);
                if (cInfo != null) {
                    return getComponentType(Kind.JS_TYPE, cInfo, array);
                }
                kind = Kind.JS_UNKNOWN;
                break;
            }
            case CPP: {
                // A qualified C++ name is tried first as a component ID using the original
                // declaration, then as a QML name using the processed typeID. An unqualified name
                // is tried only as a QML name.
                if (typeDeclaration.indexOf("::") != -1) {
                    IBaseComponentInfo cInfo = importResolver.getComponentInfoOrNullForComponentID(typeDeclaration);
                    if (cInfo != null || (cInfo = importResolver.getComponentInfoOrNullForQMLName(typeID)) != null) {
                        // The kind depends on isExtendingQObject, which answers false only for
                        // "bb::" components without a QObject ancestor.
                        return getComponentType(isExtendingQObject(cInfo) ? Kind.CPP_QOBJECT : Kind.CPP_OBJECT, cInfo,
                                array);
                    }
                } else {
                    IBaseComponentInfo cInfo = importResolver.getComponentInfoOrNullForQMLName(typeID);
                    if (cInfo != null) {
                        return getComponentType(isExtendingQObject(cInfo) ? Kind.CPP_QOBJECT : Kind.CPP_OBJECT, cInfo,
                                array);
                    }
                }
                kind = Kind.CPP_UNKNOWN;
                break;
            }
        }
        // Unknown types are never cached; each miss builds a fresh descriptor that keeps the
        // original declaration text.
        return new UnknownTypeInfo(kind, typeDeclaration);
    }

    @Override
    public ITypeInfo getArrayType(final ITypeInfo itemType) {
        if (itemType == null) {
            throw QMLLogger.error("Null type is not allowed");
        }
        return getType(itemType, true);
    }

    @Override
    public ITypeInfo getArrayItemType(final ITypeInfo arrayType) {
        if (arrayType == null) {
            throw QMLLogger.error("Null type is not allowed");
        }
        if (arrayType.isArray()) {
            return getType(arrayType, false);
        }
        switch (arrayType.getKind()) {
        case JS_PRIMITIVE_OBJECT:
        case JS_ARRAY:
            return getSimpleType(Kind.JS_PRIMITIVE_OBJECT);

        case JS_OBJECT:
            return getSimpleType(Kind.JS_OBJECT);

        case CPP_QBYTEARRAY:
            return getSimpleType(Kind.CPP_BYTE);

        case CPP_VARIANT:
        case QML_VARIANT:
            List<ITypeInfo> variants = arrayType.getVariantTypeInfoList();
            if (variants == null || variants.isEmpty()) {
                return arrayType;
            }
            // Each member is handled recursively, so a variant containing a QByteArray yields
            // CPP_BYTE.
            for (ITypeInfo specType : arrayType.getVariantTypeInfoList()) {
                ITypeInfo itemType = getArrayItemType(specType);
                if (itemType != null) {
                    return itemType;
                }
            }
            break;
        }
        return null;
    }

    @Override
    public TypeMatch getTypeMatch(final ITypeInfo expectedType, final ITypeInfo valueType, final boolean indirect, final Scope scope) {
        // An indirect search starts at depth 0 with a fresh visited set and the direct flag set
        // for the top-level call.
        if (indirect) {
            level = 0;
            return implCanBeProposedFor(expectedType, valueType, new HashSet<String>(), true, scope);
        }
        return canBeAssignedWith(expectedType, valueType, scope) ? TypeMatch.DIRECT : TypeMatch.NONE;
    }

    /**
     * The parent is consulted first, so a type the static repository defines always shadows a
     * local entry with the same ID.
     */
    private ITypeInfo getCachedType(final String typeID) {
        if (parent != null) {
            ITypeInfo tInfo = parent.getType(typeID);
            if (tInfo != null) {
                return tInfo;
            }
        }
        return typeMap.get(typeID);
    }

    /**
     * When the types are assignable, the result is DIRECT only in the top-level call, for
     * equivalent types, and when the expected type is not a variant, has the same ID, or is a
     * variant with an empty member list. Otherwise it is FIRST_INDIRECT if equivalent at depth 3
     * or less, else INDIRECT. For example, with expected int and a value component having an int
     * property, the top call at depth 1 fails; the property call at depth 2, no longer direct,
     * returns FIRST_INDIRECT.
     */
    private TypeMatch implCanBeProposedFor(final ITypeInfo expectedType, final ITypeInfo valueType, final Set<String> visitedTypes,
            final boolean direct, final Scope scope) {
        level++;
        if (canBeAssignedWith(expectedType, valueType, scope)) {
            boolean sameType = valueType != null && expectedType != null && valueType.getTypeID().equals(expectedType.getTypeID());
            boolean eq = valueType != null && expectedType != null && expectedType.isEquivalentTo(valueType);
            return direct && eq && (expectedType == null || sameType || !expectedType.isVariant() || expectedType.getVariantTypeInfoList() != null
                    && expectedType.getVariantTypeInfoList().size() == 0) ? TypeMatch.DIRECT : level <= 3 && eq ? TypeMatch.FIRST_INDIRECT
                            : TypeMatch.INDIRECT;
        }
        // An array expectation is retried against its item type with the same direct flag; this
        // frame's increment of level is not undone on this path.
        if (expectedType.isArray()) {
            return implCanBeProposedFor(getArrayItemType(expectedType), valueType, visitedTypes, direct, scope);
        }
        // For variant values, the first member that matches decides. A variant with no member list
        // matches anything, giving DIRECT at the top level and INDIRECT below it.
        if (valueType.isVariant()) {
            List<ITypeInfo> variants = valueType.getVariantTypeInfoList();
            if (variants != null && !variants.isEmpty()) {
                for (ITypeInfo type : variants) {
                    TypeMatch tm = implCanBeProposedFor(expectedType, type, visitedTypes, false, scope);
                    if (tm != TypeMatch.NONE) {
                        return tm;
                    }
                }
            } else {
                return direct ? TypeMatch.DIRECT : TypeMatch.INDIRECT;
            }
        } else {
            // Non-variant values are searched through the properties of their component; arrays
            // use the JS array component. visitedTypes stops the recursion from entering a
            // component ID twice, which ends cycles such as a component with a property of its own
            // type.
            IBaseComponentInfo cInfo = getTypeDefinition(valueType);
            if (cInfo != null && visitedTypes.add(cInfo.getComponentID())) {
                for (IPropertyInfo pInfo : cInfo.getPropertyInfoList()) {
                    ITypeInfo type = pInfo.getTypeInfo();
                    if (type != null) {
                        TypeMatch tm = implCanBeProposedFor(expectedType, type, visitedTypes, false, scope);
                        if (tm != TypeMatch.NONE) {
                            return tm;
                        }
                    }
                }
            }
        }
        // Only calls that find no match lower the depth counter again.
        level--;
        return TypeMatch.NONE;
    }

    /**
     *
     * Logic of operation:
     * <li>expected: Target type that needs to be checked for compatibility.
     * <li>value type which is assigned or proposed to the expected type.
     * <li>Kind represents the type domain.
     * <li>Group represents assignability of sub-type domain.
     */
    private boolean canBeAssignedWith(final ITypeInfo expectedType, final ITypeInfo valueType, final Scope scope) {
        // Null on either side throws when assert checking is on; otherwise it logs a warning and
        // counts as assignable.
        if (expectedType == null || valueType == null) {
            assertFailed("Null type found: " + expectedType + ", " + valueType);
            return true;
        }
        // Void is tested before unknown, so void against an unknown type is still rejected.
        if (valueType.isVoid() || expectedType.isVoid()) {
            return false;
        }
        if (valueType.isUnknown() || expectedType.isUnknown()) {
            return true;
        }
        if (expectedType.isEquivalentTo(valueType)) {
            return true;
        }
        // A non-null value variant list decides the result on its own. An empty list accepts, and
        // otherwise some non-variant member must be assignable.
        List<ITypeInfo> valueVariants = valueType.getVariantTypeInfoList();
        if (valueVariants != null) {
            if (valueVariants.isEmpty()) {
                return true;
            }
            for (ITypeInfo type : valueVariants) {
                if (type.isVariant()) {
                    assertFailed("The variant is not supposed to contain another variant: " + valueType);
                    continue;
                }
                if (canBeAssignedWith(expectedType, type, scope)) {
                    return true;
                }
            }
            return false;
        }
        Kind kind = expectedType.getKind();
        Kind valueTypeKind = valueType.getKind();
        // A NO_TYPE_CHECK group on either side accepts before any kind-specific rule runs.
        if (valueTypeKind.getGroup() == ITypeInfo.Group.NO_TYPE_CHECK || kind.getGroup() == ITypeInfo.Group.NO_TYPE_CHECK) {
            return true;
        }
        // The remaining rules are chosen by the expected kind and list the value kinds it accepts.
        switch (kind) {
        case CPP_BYTE:
            // A C++ byte accepts strings, numbers and booleans.
            return valueType.isString() || valueType.isNumber() || valueType.isBoolean();

        case CPP_QTIME:
            switch (valueTypeKind) {
            case JS_PRIMITIVE_STRING:
            case JS_LITERAL_STRING:
            case JS_OBJECT_STRING:
            case JS_STRING:
            case CPP_QTIME:
            case QML_STRING:
                return true;
            default:
                return false;
            }

        case CPP_QDATETIME:
            switch (valueTypeKind) {
            case JS_PRIMITIVE_STRING:
            case JS_LITERAL_STRING:
            case JS_OBJECT_STRING:
            case JS_STRING:
            case JS_DATE:
            case CPP_QDATETIME:
            case QML_STRING:
            case QML_DATE:
                return true;
            default:
                return false;
            }

        case JS_PRIMITIVE_OBJECT:
        case JS_OBJECT:
        case JS_UNKNOWN:
        case CPP_UNKNOWN:
        case QML_UNKNOWN:
            return true;

        // Numeric kinds return before the group comparison at the end, so a different numeric kind
        // passes only through the earlier equivalence or NO_TYPE_CHECK tests. Strings are accepted
        // in JavaScript scope, or elsewhere only when not a literal; for example, a string literal
        // in a QML binding is rejected.
        case JS_PRIMITIVE_NUMBER:
        case JS_LITERAL_NUMBER:
        case JS_OBJECT_NUMBER:
        case JS_NUMBER:
        case CPP_UCHAR:
        case CPP_INT:
        case CPP_UINT:
        case CPP_UNSIGNED_INT:
        case CPP_QINT32:
        case CPP_QUINT32:
        case CPP_QINT64:
        case CPP_QUINT64:
        case CPP_LONG:
        case CPP_QLONGLONG:
        case CPP_QULONGLONG:
        case CPP_FLOAT:
        case CPP_QREAL:
        case CPP_DOUBLE:
        case QML_INT:
        case QML_REAL:
        case QML_DOUBLE:
            return valueTypeKind == Kind.ENUMERATION || valueType.isString() && (scope == Scope.JAVASCRIPT || !valueType.isLiteral());

        case JS_PRIMITIVE_BOOLEAN:
        case JS_LITERAL_BOOLEAN:
        case JS_OBJECT_BOOLEAN:
        case JS_BOOLEAN:
        case CPP_QBOOL:
        case QML_BOOL:
            // Booleans follow the same string rule as numbers, and enumeration values are not
            // accepted here.
            return valueType.isString() && (scope == Scope.JAVASCRIPT || !valueType.isLiteral());

        case JS_PRIMITIVE_STRING:
        case JS_LITERAL_STRING:
        case JS_OBJECT_STRING:
        case JS_STRING:
        case QML_STRING:
        case QML_OBJECT_ID:
            // String targets accept any value except a JS error.
            return valueTypeKind != Kind.JS_ERROR;

        // A C++ string also rejects JS string objects.
        case CPP_STRING:
            if (valueTypeKind == Kind.JS_OBJECT_STRING) {
                return false;
            }
            return valueTypeKind != Kind.JS_ERROR;

        case CPP_URL:
        case QML_URL:
            switch (valueTypeKind) {
            case JS_PRIMITIVE_STRING:
            case JS_LITERAL_STRING:
            case JS_OBJECT_STRING:
            case JS_STRING:
            case CPP_STRING:
            case CPP_URL:
            case QML_STRING:
            case QML_URL:
                return true;
            default:
                return false;
            }

        // An empty expected member list accepts anything; otherwise the value must fit some
        // non-variant member. Nested variants here only log a warning rather than going through
        // assertFailed.
        case CPP_VARIANT:
        case QML_VARIANT:
        case QML_VAR:
            List<ITypeInfo> expectedVariants = expectedType.getVariantTypeInfoList();
            if (expectedVariants.isEmpty()) {
                return true;
            }
            for (ITypeInfo type : expectedVariants) {
                if (type.isVariant()) { // should never happen
                    QMLLogger.warning( "The variant is not supposed to contain another variant: " + valueType);
                    continue;
                }
                if (canBeAssignedWith(type, valueType, scope)) {
                    return true;
                }
            }
            return false;

        case CPP_QDECLARATIVE_COMPONENT:
        case CPP_QQML_COMPONENT: {
            // Component-holder kinds accept any value whose component passes isExtendingQObject.
            return isExtendingQObject(valueType.getComponentInfo());
        }

        case ENUMERATION: {
            if (valueType.getKind() == Kind.ENUMERATION) {
                // One enumeration fits another only if the enum info reports the same enum or
                // flag; a non-enum value fits if it is a number.
                return valueType.getEnumInfoOrNull().isSameEnumOrFlag(expectedType.getEnumInfoOrNull());
            }
            return valueType.isNumber();
        }

        case CPP_QMATRIX4X4:
        case CPP_QQUATERNION:
        case CPP_QVECTOR2D:
        case CPP_QVECTOR3D:
        case CPP_QVECTOR4D:
        case QML_VECTOR2D:
        case QML_VECTOR3D:
        case QML_VECTOR4D:
        case QML_MATRIX4X4:
        case QML_QUATERNION:
            // Vector, matrix and quaternion kinds fit any value kind in the same group.
            return valueTypeKind.getGroup() == kind.getGroup();

        case CPP_QBYTEARRAY:
            return valueTypeKind == Kind.CPP_QBYTEARRAY || valueType.isString();

        case CPP_QOBJECT:
        case CPP_OBJECT:
        case QML_OBJECT: {
            // Object targets take only object kinds or JS null. An object value fits if it derives
            // from the resolver's unknown component or from the expected component.
            if (valueTypeKind != Kind.QML_OBJECT && valueTypeKind != Kind.CPP_OBJECT && valueTypeKind != Kind.CPP_QOBJECT) {
                return valueTypeKind == Kind.JS_NULL;
            }
            IBaseComponentInfo valueCInfo = valueType.getComponentInfo();
            return valueCInfo.isOrIsDerivedFrom(typeResolver.getUnknownComponentInfo())
                    || valueCInfo.isOrIsDerivedFrom(expectedType.getComponentInfo());
        }

        default:
            break;
        }
        // The fallback for all other kinds is a shared group or any string value.
        return valueTypeKind.getGroup() == kind.getGroup() || valueType.isString();
    }

    @Override
    public ITypeInfo getTypeForComponentInfo(final IBaseComponentInfo cInfo, final boolean array) {
        if (cInfo == null) {
            throw QMLLogger.error("Null component info is not allowed");
        }
        // The kind is always QML_OBJECT, whatever the component's origin.
        return getComponentType(Kind.QML_OBJECT, cInfo, array);
    }

    @Override
    public ITypeInfo getTypeForEnumInfo(final IEnumInfo eInfo, final boolean array) {
        if (eInfo == null) {
            throw QMLLogger.error("Null enum info is not allowed");
        }
        return getEnumType(Kind.ENUMERATION, eInfo, array);
    }

    @Override
    public ITypeInfo getTypeForVariant(final List<ITypeInfo> variantTypes, final boolean array) {
        return getVariantType(Kind.QML_VARIANT, variantTypes, array);
    }

    @Override
    public ITypeInfo getVariantTypeForBase(final IBaseComponentInfo base) {
        // This is not cached: each call builds a JS_OBJECT variant whose ID is the base's
        // component ID, with the base attached and no members.
        return new VariantTypeInfo(Kind.JS_OBJECT, base.getComponentID(), base, null, false);
    }

    @Override
    public ITypeInfo getTypeForMarker(final String msg, final boolean error) {
        // Markers are never cached.
        return new MarkerTypeInfo(msg, error);
    }

    @Override
    public ITypeInfo getTypeForAtomInfo(final IAtomInfo aInfo) {
        // Atoms are checked by type in this order: properties yield their declared type,
        // invokables their return type, and components and enums their non-array type.
        if (aInfo instanceof IPropertyInfo) {
            return ((IPropertyInfo) aInfo).getTypeInfo();
        }
        if (aInfo instanceof IInvokableInfo) {
            return ((IInvokableInfo) aInfo).getReturnTypeInfo();
        }
        if (aInfo instanceof IBaseComponentInfo) {
            return getTypeForComponentInfo((IBaseComponentInfo) aInfo, false);
        }
        if (aInfo instanceof IEnumInfo) {
            return getTypeForEnumInfo((IEnumInfo) aInfo, false);
        }
        // An enum value's type ID is the enum ID, a dot and the value, for example "Color.Red" for
        // value Red of enum Color. It is built only if an enumeration type is already cached under
        // ENUMERATION's unique ID followed by the enum ID; otherwise null is returned, as it is
        // for any other atom kind.
        if (aInfo instanceof IEnumValueInfo) {
            ITypeInfo evi = null;
            IEnumValueInfo enumValueInfo = (IEnumValueInfo) aInfo;
            String enumID = enumValueInfo.getEnumInfo().getEnumID();
            String vtID = enumID + "." + enumValueInfo.getEnumValue();
            synchronized (typeMap) {
                // search existing EnumValue type
                if ((evi = getCachedType(vtID)) == null) {
                    // search existing Enumeration type
                    String etID = Kind.ENUMERATION.getUniqueID() + enumID;
                    ITypeInfo eti;
                    IEnumInfo ei;
                    if ((eti = getCachedType(etID)) != null && (ei = eti.getEnumInfoOrNull()) != null) {
                        evi = new EnumTypeInfo(Kind.ENUM_VALUE, vtID, ei, false);
                        typeMap.put(vtID, evi);
                    }
                }
            }
            return evi;
        }
        return null;
    }

    /**
     * This converts between array and non-array forms. If the type already has the requested form,
     * a request for an array wraps it once more as a JS_ARRAY variant with the type as its only
     * member, which is not cached. Otherwise the descriptor is rebuilt through the matching
     * factory, keeping its kind and its members, enum info or component info. For example, a
     * simple int becomes the cached type at its unique ID followed by "[]".
     */
    private ITypeInfo getType(final ITypeInfo tInfo, final boolean array) {
        if (tInfo.isUnknown()) {
            return tInfo;
        }
        if (tInfo.isArray() == array) {
            return array
                    ? new VariantTypeInfo(Kind.JS_ARRAY, tInfo.getTypeID() + ARRAY_SUFFIX, null, Arrays.asList(tInfo), array)
                    : tInfo;
        }
        final Kind kind = tInfo.getKind();
        if (kind.isSimple()) {
            String typeID = kind.getUniqueID();
            if (array) {
                typeID += ARRAY_SUFFIX;
            }
            return getSimpleType(kind, typeID, array);
        }
        switch (kind) {
        case CPP_VARIANT:
        case QML_VARIANT:
            return getVariantType(kind, tInfo.getVariantTypeInfoList(), array);

        case ENUMERATION:
            return getEnumType(kind, tInfo.getEnumInfoOrNull(), array);

        default:
            return getComponentType(kind, tInfo.getComponentInfo(), array);
        }
    }

    /**
     * A cached entry is reused only when its array flag matches; otherwise a new one is built and
     * stored under typeID, with "[]" appended when array is set. Variant kinds get a
     * VariantTypeInfo with no members, and other kinds get a ComponentTypeInfo. Either one carries
     * the component info when the kind names a component ID.
     */
    private ITypeInfo getSimpleType(final Kind kind, final String typeID, final boolean array) {
        ITypeInfo tInfo;
        synchronized (typeMap) {
            if ((tInfo = getCachedType(typeID)) == null || tInfo.isArray() != array) {
                IComponentInfo cInfo = null;
                String componentID;
                if ((componentID = kind.getComponentID()) != null) {
                    cInfo = typeResolver.getComponentInfoOrNullForComponentID(componentID);
                }
                if (kind == Kind.QML_VARIANT || kind == Kind.QML_VAR || kind == Kind.CPP_VARIANT) {
                    tInfo = new VariantTypeInfo(kind, typeID, cInfo, null, array);
                } else {
                    tInfo = new ComponentTypeInfo(kind, typeID, cInfo, array);
                }
                typeMap.put(typeID + (array ? "[]" : ""), tInfo);
            }
        }
        return tInfo;
    }

    private ITypeInfo getVariantType(final Kind kind, final List<ITypeInfo> variants, final boolean array) {
        // The ID comes from the kind, the array flag and the member list, so calls producing the
        // same name share one cached instance.
        final String typeID = AbstractTypeInfo.constructTypeName(null, kind, array, null, variants, false);
        ITypeInfo tInfo;
        synchronized (typeMap) {
            if ((tInfo = getCachedType(typeID)) == null) {
                IComponentInfo cInfo = null;
                String componentID;
                if ((componentID = kind.getComponentID()) != null) {
                    cInfo = typeResolver.getComponentInfoOrNullForComponentID(componentID);
                }
                tInfo = new VariantTypeInfo(kind, typeID, cInfo, variants, array);
                typeMap.put(typeID, tInfo);
            }
        }
        return tInfo;
    }

    private ITypeInfo getEnumType(final Kind kind, final IEnumInfo eInfo, final boolean array) {
        // The key is built from the kind, array flag and enum info, so each enum and array form
        // has one cached instance.
        final String typeID = AbstractTypeInfo.constructTypeName(null, kind, array, eInfo, false);
        ITypeInfo tInfo;
        synchronized (typeMap) {
            if ((tInfo = getCachedType(typeID)) == null) {
                tInfo = new EnumTypeInfo(kind, typeID, eInfo, array);
                typeMap.put(typeID, tInfo);
            }
        }
        return tInfo;
    }

    private ITypeInfo getComponentType(final Kind kind, final IBaseComponentInfo cInfo, final boolean array) {
        // The key is built from the kind, array flag and component, so the same component under
        // different kinds, for example CPP_OBJECT and QML_OBJECT, is cached separately.
        final String typeID = AbstractTypeInfo.constructTypeName(null, kind, array, cInfo, false);
        ITypeInfo tInfo;
        synchronized (typeMap) {
            if ((tInfo = getCachedType(typeID)) == null) {
                tInfo = new ComponentTypeInfo(kind, typeID, cInfo, array);
                typeMap.put(typeID, tInfo);
            }
        }
        return tInfo;
    }

    @Override
    public ITypeInfo getAliasType(QMLAliasedAnonymousComponentInfo cInfo) {
        // Alias types are keyed by the aliased component's own ID and are always non-array QML
        // objects.
        final String typeID = cInfo.getComponentID();
        ITypeInfo tInfo;
        synchronized (typeMap) {
            if ((tInfo = getCachedType(typeID)) == null) {
                tInfo = new ComponentTypeInfo(Kind.QML_OBJECT, typeID, cInfo, false);
                typeMap.put(typeID, tInfo);
            }
        }
        return tInfo;
    }

    public static ITypeInfo getMarkerTypeInfo(final String msg, final boolean error) {
        return new MarkerTypeInfo(msg, error);
    }

    public static boolean isLoggingEnabled() {
        return QMLCoreOptions.OPTION_TYPE_SYSTEM_LOG_ENABLED;
    }

    public static boolean isAssertCheckingEnabled() {
        return QMLCoreOptions.OPTION_TYPE_SYSTEM_ASSERT_ENABLED;
    }

    public static void log(final String msg) {
        if (isLoggingEnabled()) {
            QMLLogger.note(msg);
        }
    }

    public static void warning(final String format, final Object... args) {
        if (QMLCoreOptions.OPTION_TYPE_SYSTEM_LOG_ENABLED) {
            QMLLogger.warning(String.format(format, args));
        }
    }

    public static void log(final String format, final Object... args) {
        if (QMLCoreOptions.OPTION_TYPE_SYSTEM_LOG_ENABLED) {
            QMLLogger.note(String.format(format, args));
        }
    }

    /**
     * Null and unlisted names return false.
     */
    public static boolean isBasicQMLType(final String id) {
        if (id != null && QML_BASIC_TYPES.contains(id)) {
            return true;
        }
        return false;
    }

    /**
     * Check type compatibility for type specialization.
     *
     */
    public static boolean isTypeAllowed(final IBaseComponentInfo expectedCInfo, final IBaseComponentInfo valueCInfo) {
        // An expected QDeclarativeComponent or QQmlComponent accepts any QObject-extending value;
        // otherwise the value must be or derive from the expected component.
        if (isQtQmlComponent(expectedCInfo)) {
            return isExtendingQObject(valueCInfo);
        }
        return valueCInfo.isOrIsDerivedFrom(expectedCInfo);
    }

    private static boolean isQtQmlComponent(final IBaseComponentInfo cInfo) {
        // These match the C++ class name exactly.
        if (!is(cInfo, "QDeclarativeComponent") && !is(cInfo, "QQmlComponent")) {
            return false;
        }
        return true;
    }

    private static boolean is(final IBaseComponentInfo cInfo, final String componentName) {
        return componentName.equals(cInfo.getCPPClassName());
    }

    /**
     * This returns false only for components without a QObject ancestor whose component ID starts
     * with "bb::"; every other component returns true, even without QObject. cInfo must not be
     * null, because its component ID is read when no QObject ancestor is found.
     */
    public static boolean isExtendingQObject(final IBaseComponentInfo cInfo) {
        boolean result = isExtending("QObject", cInfo);
        if (!result && cInfo.getComponentID().startsWith("bb::")) {
            return false;
        }
        return true;
    }

    public static boolean isExtendingValueType(final IBaseComponentInfo cInfo) {
        if (!isExtending("QDeclarativeValueType", cInfo) && !isExtending("QQmlValueType", cInfo)) {
            return false;
        }
        return true;
    }

    /**
     * A depth-first search through the super components, matching the C++ class name at each
     * level; null returns false.
     */
    private static boolean isExtending(final String componentName, final IBaseComponentInfo cInfo) {
        if (cInfo != null) {
            if (is(cInfo, componentName)) {
                return true;
            }
            List<? extends IComponentInfo> superList = cInfo.getSuperComponentInfoList();
            if (superList != null) {
                for (IComponentInfo superInfo : superList) {
                    if (isExtending(componentName, superInfo)) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * Raises an error if assert checking is enabled, otherwise logs a warning.
     */
    public static void assertFailed(final String msg) {
        if (isAssertCheckingEnabled()) {
            throw QMLLogger.error(msg);
        } else {
            QMLLogger.warning(msg);
        }
    }

    /**
     * Used in two roles: as the model-wide resolver given to the constructor, and as the per-call
     * import resolver passed to getType.
     */
    public interface TypeNameResolver {
        IComponentInfo getUnknownComponentInfo();

        IComponentInfo getComponentInfoOrNullForQMLName(final String qmlName);

        IComponentInfo getComponentInfoOrNullForComponentID(final String componentID);
    }

    /**
     * The name comes from constructUnknownTypeName, and constructTypeName returns that stored ID
     * whatever its arguments are.
     */
    private static final class UnknownTypeInfo extends AbstractTypeInfo {

        private UnknownTypeInfo(final Kind kind, final String typeName) {
            super(kind, constructUnknownTypeName(kind, typeName, false), false);
        }

        @Override
        public boolean isUnknown() {
            return true;
        }

        @Override
        protected String constructTypeName(final IModelInfo mInfo, final boolean extended) {
            return typeId;
        }
    }

    private static final class MarkerTypeInfo extends AbstractTypeInfo {

        private MarkerTypeInfo(final String msg, final boolean error) {
            // The kind is ERROR or INFO, and the ID carries the message; for example, msg "x" with
            // error set gives "Type error: x".
            super(error ? Kind.ERROR : Kind.INFO, "Type " + (error ? "error: " : "info: ") + msg, false);
        }

        @Override
        protected String constructTypeName(final IModelInfo mInfo, final boolean extended) {
            return typeId;
        }
    }

    /**
     * Arrays are described by the JS array component, so property searches on an array value look
     * at that component's properties.
     */
    static IBaseComponentInfo getTypeDefinition(final ITypeInfo tInfo) {
        if (tInfo.isArray()) {
            return ITypeInfoRepository.JS_ARRAY.getComponentInfo();
        }
        return tInfo.getComponentInfo();
    }

    /**
     * Literal numbers, booleans and strings collapse to the shared JS number, boolean and string
     * types; non-literals and literals of other groups are returned unchanged.
     */
    public static ITypeInfo removeLiteral(final ITypeInfo tInfo) {
        if (tInfo.isLiteral()) {
            switch (tInfo.getGroup()) {
            case NUMBER:
                return ITypeInfoRepository.JS_NUMBER;
            case BOOLEAN:
                return ITypeInfoRepository.JS_BOOLEAN;
            case STRING:
                return ITypeInfoRepository.JS_STRING;
            default:
                break;
            }
        }
        return tInfo;
    }
    
    public static boolean isQMLObjectIDKind(ITypeInfo typeInfo){
    	if(typeInfo.getKind() == Kind.QML_OBJECT_ID){
    		return true;
    	}
    	return false;
    }
}
