package com.brarovia.tad.tools.qml.core.model;

import com.brarovia.tad.tools.qml.core.internal.indexer.qml.info.QMLAliasedAnonymousComponentInfo;

import java.util.List;

/**
 * Access to the types registered from the #model.xml resource files.
 */
public interface ITypeInfoRepository {

    /*
     * All of these types are in uppercase to avoid clashing with Java primitive
     * types (void, int, boolean, etc.)
     */

    public static final ITypeInfo CPP_VOID = IStaticTypeInfoRepository.CPP_VOID;
    /**
     * These constants are the same instances as in IStaticTypeInfoRepository, so identity
     * comparisons hold across both.
     */
    public static final ITypeInfo CPP_UNKNOWN = IStaticTypeInfoRepository.CPP_UNKNOWN;

    /*
     * JAVASCRIPT
     */

    public static final ITypeInfo JS_OBJECT = IStaticTypeInfoRepository.JS_OBJECT;
    public static final ITypeInfo JS_BOOLEAN = IStaticTypeInfoRepository.JS_BOOLEAN;
    public static final ITypeInfo JS_STRING = IStaticTypeInfoRepository.JS_STRING;
    public static final ITypeInfo JS_BOOLEAN_LITERAL = IStaticTypeInfoRepository.JS_BOOLEAN_LITERAL;
    public static final ITypeInfo JS_NUMBER_LITERAL = IStaticTypeInfoRepository.JS_NUMBER_LITERAL;
    public static final ITypeInfo JS_STRING_LITERAL = IStaticTypeInfoRepository.JS_STRING_LITERAL;
    public static final ITypeInfo JS_REGEXP = IStaticTypeInfoRepository.JS_REGEXP;
    public static final ITypeInfo JS_NUMBER = IStaticTypeInfoRepository.JS_NUMBER;
    public static final ITypeInfo JS_UNKNOWN = IStaticTypeInfoRepository.JS_UNKNOWN;
    public static final ITypeInfo JS_FUNCTION = IStaticTypeInfoRepository.JS_FUNCTION;
    public static final ITypeInfo JS_FUNCTION_SCOPE = IStaticTypeInfoRepository.JS_FUNCTION_SCOPE;
    public static final ITypeInfo JS_SIGNAL = IStaticTypeInfoRepository.JS_SIGNAL;
    public static final ITypeInfo JS_ARRAY = IStaticTypeInfoRepository.JS_ARRAY;
    public static final ITypeInfo JS_NULL = IStaticTypeInfoRepository.JS_NULL;

    /*
     * QML
     */
    public static final ITypeInfo QML_ID = IStaticTypeInfoRepository.QML_ID;
    public static final ITypeInfo QML_URL = IStaticTypeInfoRepository.QML_URL;
    public static final ITypeInfo QML_VARIANT = IStaticTypeInfoRepository.QML_VARIANT;
    public static final ITypeInfo QML_VAR = IStaticTypeInfoRepository.QML_VAR;
    /**
     * Unlike the others, this one is taken from TypeInfoRepository.
     */
    public static final ITypeInfo QML_UNKNOWN = TypeInfoRepository.QML_UNKNOWN;

    /**
     * Marker for varargs type for JavaScript calls
     */
    public static final String JS_VARARGS = "#js::varargs"; //$NON-NLS-1$

    /**
     * matchOrder rises from DIRECT (1) to NONE (4). Sorting candidates by ascending matchOrder
     * puts the closest match first, with FIRST_INDIRECT ranked ahead of INDIRECT.
     */
    public static enum TypeMatch {
        // We match by exact matching - e.g. int to int
        DIRECT(1),
        // We match by indirect matching - First actual value type might need to be converted to primitive
        // and then primitive type can be converted to expected type.
        FIRST_INDIRECT(2),
        // We match by indirect matching - e.g. int to double
        INDIRECT(3),
        // No match - types are not compatible.
        NONE(4);

        /**
         * Order priority for match
         */
        public final int matchOrder;

        /**
         * The order values are fixed per constant; changing them changes match ranking.
         */
        private TypeMatch(int matchOrd) {
            this.matchOrder = matchOrd;
        }
    }

    /**
     * Checks if the assignment from the given <code>actual</code> to the given <code>expected</code> type is possible and if so checks if the
     * direct match could be done using @{link TypeMatch#DIRECT} or only indirect matching is possible using {@link TypeMatch#INDIRECT}.
     *
     * @param expected the expected (required) type of for the assignment
     * @param actual the type of the value that will be assigned to the expected
     * @param jsCompatible if the actual should be considered as #JS types
     * @param scope the scope used for resolving the types, may be <code>null</code>.
     * @return {T} {@link TypeMatch#NONE} if assignment <code>actual</code>-><code>expected</code> is not compatible. Otherwise return one of
     *         {@link TypeMatch#DIRECT}, {@link TypeMatch#INDIRECT}, {@link TypeMatch#FIRST_INDIRECT}.
     */
    TypeMatch getTypeMatch(ITypeInfo expected, ITypeInfo actual, boolean jsCompatible, Scope scope);

    /**
     * Returns the array type that is using the given item type.
     *
     * @param itemType
     * @return T an array type using the given type as an item of the array
     */
    public ITypeInfo getArrayType(ITypeInfo itemType);

    /**
     * Return the item type for the given array type info <code>arrayType</code>.
     *
     * @param arrayType
     * @return T the item type for the given array type.
     */
    public ITypeInfo getArrayItemType(ITypeInfo arrayType);

    /**
     * Build the ITypeInfo for the given component info
     *
     * @param componentInfo
     * @param isArray boolean flag indicating if the new type should be of array type.
     * @return T {@link ITypeInfo} for the class type of the given <code>componentInfo</code>.
     *         The <code>componentInfo</code> must not be <code>null</code>.
     */
    public ITypeInfo getTypeForComponentInfo(IBaseComponentInfo componentInfo, boolean isArray);

    /**
     * Build the {@link ITypeInfo} for the given {@link IEnumInfo}.
     *
     * @param eInfo the enumeration info to return the type for
     * @param isArray indicate whether to build array type for the give enumeration info
     * @return T {@link ITypeInfo} for the enumeration type of the given <code>eInfo</code>.
     */
    public ITypeInfo getTypeForEnumInfo(IEnumInfo eInfo, boolean isArray);

    /**
     * Build the {@link ITypeInfo} for the given list of variant types
     *
     * @param variants the list of variants
     * @param isArray indicate whether to build array type for the give list of variant types.
     * @return T {@link ITypeInfo} for the variant type of the given <code>variants</code>.
     */
    public ITypeInfo getTypeForVariant(List<ITypeInfo> variants, boolean isArray);

    /**
     * Return a type info to represent the given alias.
     *
     * @param aliasInfo the alias to return the type for
     * @return a type info to represent the type of the given alias.
     */
    public ITypeInfo getAliasType(QMLAliasedAnonymousComponentInfo aliasInfo);

    /**
     * Returns the type info for variant type for the base of the given component info.
     *
     * @param commonBase the basse component info
     * @return T The variant type for the given main base.
     */
    public ITypeInfo getVariantTypeForBase(IBaseComponentInfo commonBase);

    /**
     * Build the ITypeInfo for the given type marker
     *
     * @param marker the type marker
     * @param isArray boolean flag indicating if the new type should be of array type.
     * @return T this is {@link ITypeInfo} for the type of the given <code>marker</code>.
     */
    public ITypeInfo getTypeForMarker(String marker, boolean isArray);

    /**
     * Build the ITypeInfo for the given atom info
     *
     * @param aInfo
     * @return T this is {@link ITypeInfo} for the type described for the given <code>aInfo</code>.
     *         The <code>aInfo</code> must not be <code>null</code>.
     */
    public ITypeInfo getTypeForAtomInfo(IAtomInfo aInfo);

}
