package com.brarovia.tad.tools.qml.core.model;

import com.brarovia.tad.tools.qml.core.internal.QMLLogger;
import com.brarovia.tad.tools.qml.core.internal.model.semantic.analyzer.EnumTypeContext;
import com.brarovia.tad.tools.qml.core.internal.model.semantic.analyzer.QMLTypeContext;
import com.brarovia.tad.tools.qml.core.internal.model.semantic.analyzer.ResolutionContext;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Holds the static predefined types used in the model.
 */
public abstract class IStaticTypeInfoRepository
{

    /*
     * All of these types are in uppercase to avoid clashing with Java primitive types (void, int, boolean, etc.)
     */

    public static final TypeInfo CPP_VOID                      = new TypeInfo( Kind.CPP_VOID );
    public static final TypeInfo CPP_UNKNOWN                   = new TypeInfo( Kind.CPP_UNKNOWN );
    public static final TypeInfo CPP_QDECLARATIVE_COMPONENT    = new TypeInfo( Kind.CPP_QDECLARATIVE_COMPONENT );

    /*
     * JAVASCRIPT
     */

    public static final TypeInfo JS_OBJECT                     = new TypeInfo( Kind.JS_OBJECT );
    public static final TypeInfo JS_OBJECT_BOOLEAN             = new TypeInfo( Kind.JS_OBJECT_BOOLEAN );
    public static final TypeInfo JS_OBJECT_NUMBER              = new TypeInfo( Kind.JS_OBJECT_NUMBER );
    public static final TypeInfo JS_OBJECT_STRING              = new TypeInfo( Kind.JS_OBJECT_STRING );
    public static final TypeInfo JS_BOOLEAN                    = new TypeInfo( Kind.JS_PRIMITIVE_BOOLEAN );
    public static final TypeInfo JS_NUMBER                     = new TypeInfo( Kind.JS_PRIMITIVE_NUMBER );
    public static final TypeInfo JS_STRING                     = new TypeInfo( Kind.JS_PRIMITIVE_STRING );
    public static final TypeInfo JS_BOOLEAN_LITERAL            = new TypeInfo( Kind.JS_LITERAL_BOOLEAN );
    public static final TypeInfo JS_NUMBER_LITERAL             = new TypeInfo( Kind.JS_LITERAL_NUMBER );
    public static final TypeInfo JS_STRING_LITERAL             = new TypeInfo( Kind.JS_LITERAL_STRING );
    public static final TypeInfo JS_REGEXP                     = new TypeInfo( Kind.JS_REGEXP );
    public static final TypeInfo JS_FUNCTION                   = new TypeInfo( Kind.JS_FUNCTION );
    public static final TypeInfo JS_FUNCTION_SCOPE             = new TypeInfo( Kind.JS_FUNCTION_SCOPE );
    public static final TypeInfo JS_SIGNAL                     = new TypeInfo( Kind.JS_SIGNAL );
    public static final TypeInfo JS_ARRAY                      = new TypeInfo( Kind.JS_ARRAY );
    public static final TypeInfo JS_UNKNOWN                    = new TypeInfo( Kind.JS_UNKNOWN );
    public static final TypeInfo JS_NULL                       = new TypeInfo( Kind.JS_NULL );

    /*
     * QML
     */

    public static final TypeInfo QML_ID              = new TypeInfo( Kind.QML_OBJECT_ID );
    public static final TypeInfo QML_URL             = new TypeInfo( Kind.QML_URL );
    public static final TypeInfo QML_VARIANT         = new TypeInfo( Kind.QML_VARIANT );
    public static final TypeInfo QML_VAR             = new TypeInfo( Kind.QML_VAR );

    /*
     * All the predefined types.
     */

    protected final static TypeInfo TYPES[] = {
                                                CPP_VOID,
                                                CPP_UNKNOWN,
                                                CPP_QDECLARATIVE_COMPONENT,
                                                JS_OBJECT,
                                                JS_OBJECT_BOOLEAN,
                                                JS_OBJECT_NUMBER,
                                                JS_OBJECT_STRING,
                                                JS_BOOLEAN,
                                                JS_NUMBER,
                                                JS_STRING,
                                                JS_REGEXP,
                                                JS_FUNCTION,
                                                JS_FUNCTION_SCOPE,
                                                JS_SIGNAL,
                                                JS_ARRAY,
                                                JS_UNKNOWN,
                                                JS_STRING_LITERAL,
                                                JS_BOOLEAN_LITERAL,
                                                JS_NUMBER_LITERAL,
                                                JS_NULL,
                                                QML_ID,
                                                QML_URL,
                                                QML_VARIANT,
                                                QML_VAR,
    };

    /**
     * Looked up by resolve() to turn a type id that came without a kind into a predefined kind. An
     * id missing here falls through to the component lookup, then the enum lookup.
     */
    protected final static Map<String, Kind> KINDS = new HashMap<String, Kind>();

    /**
     * Subclasses map a type name to its type info.
     */
    public abstract ITypeInfo getType( String typeName );

    /******************************************************************************
     * Static class TypeInfo to represent simple types
     ******************************************************************************/

    public static class TypeInfo extends AbstractTypeInfo
    {
        /*
         * The model information loaded from the model.xml resources
         */

        protected IComponentInfo   cInfo;
        protected IEnumInfo        eInfo;
        protected List<ITypeInfo>  variants;
        /**
         * Set at the very start of resolve(), before any lookup. A second call on the same
         * instance, including one reached through its own variants, returns at once. Until this is
         * set, the checked getters throw.
         */
        protected boolean          isResolved = false;
        protected ResolutionContext context;          // some types may have specific/dynamic resolution context

        /**
         * Builds a type info with a given namespace/name id.
         *
         * @param typeID the id of the type presented as namespace/name.
         * @param isArray <code>true</code> for array of the given type ID, <code>false</code> otherwise
         */
        public TypeInfo( String typeID, boolean isArray )
        {
            // No kind yet: resolve() derives it from the type id. Such a type never carries
            // variants.
            super( null, typeID, isArray );
            variants = null;
        }

        /**
         * Builds a type info by a given model type kind.
         *
         * @param kind the kind of type this type info should represent.
         */
        TypeInfo( Kind kind )
        {
            // Predefined types use the kind's declaration name as id, have no variants and are
            // never arrays.
            this( kind, kind.getDeclarationName(), null, false );
        }

        /**
         * Builds a type info.
         *
         * @param kind the kind of this type;
         * @param typeID the id of this type presented as namespace/name;
         * @param variants the variant list for this type;
         * @param isArray a boolean flag indicating whether this type represents an array.
         */
        public TypeInfo( Kind kind, String typeID, List<ITypeInfo> variants, boolean isArray )
        {
            super( kind, typeID, isArray );
            // Invariant: a variant kind always has a non-null list (empty when none is given) and
            // any other kind always has null. The rest of the class treats "variants != null" as
            // "is a variant".
            if ( isVariant() )
            {
                // always initialize with the empty list instead of having to verify everywhere NPE
                if ( variants != null )
                {
                    this.variants = variants;
                }
                else
                {
                    // The shared empty list is immutable, so nothing may add to the variants of
                    // such a type.
                    this.variants = Collections.emptyList();
                }
            }
            else
            {
                if ( variants != null )
                {
                    // Variants passed for a non-variant kind are reported and then dropped, never
                    // stored.
                    TypeInfoRepository.assertFailed( "The type with kind " + kind + " cannot contain variants" );
                }
                this.variants = null;
            }
        }

        /**
         * @see com.brarovia.tad.tools.qml.core.model.AbstractTypeInfo#toString()
         */
        @Override
        public String toString()
        {
            // Before resolution the raw id is shown wrapped, so unresolved types stand out in
            // logs.
            if ( isResolved )
            {
                return typeId;
            }
            else
            {
                return String.format( "Unresolved[%s]", typeId ); //$NON-NLS-1$
            }
        }

        /**
         * @see com.brarovia.tad.tools.qml.core.model.ITypeInfo#getComponentInfoOrNull()
         */
        @Override
        public IComponentInfo getComponentInfoOrNull()
        {
            // Unlike getComponentInfo() this does not require resolution and hides cInfo for any
            // group other than COMPONENT.
            return kind.getGroup() == ITypeInfo.Group.COMPONENT ? cInfo : null;
        }

        /**
         * @see com.brarovia.tad.tools.qml.core.model.AbstractTypeInfo#get(int)
         */
        @Override
        public ITypeInfo get( int index )
        {
            // For variant types we are returning list of variants.
            if ( variants != null && variants.isEmpty() == false )
            {
                // An empty variant list falls through to the single-type behaviour, matching
                // size() below. An index outside the list throws from List.get.
                return variants.get( index );
            }
            // For any other type we have just one element - this type.
            return super.get( index );
        }

        /**
         * @see com.brarovia.tad.tools.qml.core.model.AbstractTypeInfo#size()
         */
        @Override
        public int size()
        {
            // For a variant type we are returning a number of variants.
            if ( variants != null )
            {
                // A variant with three variants has size 3. A variant with none, like a plain
                // type, has size 1.
                int size = variants.size();
                if ( size > 0 )
                {
                    return size;
                }
            }
            // For any other kind of types the size is always 1.
            return 1;
        }

        /**
         * @see com.brarovia.tad.tools.qml.core.model.ITypeInfo#getComponentInfo()
         */
        @Override
        public IBaseComponentInfo getComponentInfo()
        {
            // Throws until resolve() has run. Returns cInfo whatever the group.
            checkResolved();
            return cInfo;
        }

        /**
         * @see com.brarovia.tad.tools.qml.core.model.ITypeInfo#getEnumInfoOrNull()
         */
        @Override
        public IEnumInfo getEnumInfoOrNull()
        {
            checkResolved();
            return eInfo;
        }

        /**
         * @see com.brarovia.tad.tools.qml.core.model.ITypeInfo#getVariantTypeInfoList()
         */
        @Override
        public List<ITypeInfo> getVariantTypeInfoList()
        {
            // The list may be null for non-variant kinds, or the immutable empty list.
            checkResolved();
            return variants;
        }

        /**
         * @see com.brarovia.tad.tools.qml.core.model.ITypeInfo#getTypeContext()
         */
        @Override
        public ResolutionContext getTypeContext()
        {
            return context;
        }

        /**
         * Resolve the complex type components.
         *
         * @param gInfo the global model information.
         */
        protected void resolve( IGlobalModelInfo gInfo )
        {
            // Resolution runs at most once per instance. All fields set below are final after
            // that.
            if ( !(isResolved) )
            {
                isResolved = true;
                // A kind given at construction wins; only its backing component is looked up, and
                // that lookup may yield null.
                if ( this.kind != null )
                {
                    // Look up the component info backing this kind.
                    this.cInfo = gInfo.getComponentInfoOrNullForComponentID( kind.getComponentID() );
                    if ( variants != null )
                    {
                        // Every variant must be a TypeInfo, or the cast throws. Variants are
                        // resolved before the variant context is built from them.
                        for ( ITypeInfo tInfo: variants )
                        {
                            ((TypeInfo) tInfo).resolve( gInfo );
                        }
                        // build the variant context
                        this.context = VariantTypeInfo.createVariantTypeContext( this.cInfo, variants );
                    }
                }
                else
                {
                    // convert typeId to a known kind, or to a component or enum; otherwise mark it unknown
                    this.kind = KINDS.get( this.typeId );
                    // Lookup order is predefined kind, then component id, then enum id. An id
                    // known as both component and enum resolves as a component.
                    if ( this.kind != null )
                    {
                        this.cInfo = gInfo.getComponentInfoOrNullForComponentID( kind.getComponentID() );
                    }
                    if ( this.kind == null )
                    {
                        this.cInfo = gInfo.getComponentInfoOrNullForComponentID( this.typeId );
                        if ( this.cInfo == null )
                        {
                            this.eInfo = gInfo.getEnumInfoOrNullForEnumID( this.typeId );
                            if ( this.eInfo == null )
                            {
                                // Unknown ids are logged, not rejected, so loading continues.
                                TypeInfoRepository.warning( "Unknown type in model.xml: %s", this.typeId );
                                this.kind = Kind.CPP_UNKNOWN;
                                // Returns early, so the name is not rebuilt by the general path
                                // and resolveSimpleValueKind is skipped for unknown types.
                                this.typeId = constructUnknownTypeName( kind, this.typeId, isArray );
                                this.context = ResolutionContext.EMPTY_CONTEXT;
                                return;
                            }
                            this.kind = Kind.ENUMERATION;
                            this.context = new EnumTypeContext( eInfo );
                        }
                        else
                        {
                            // Component types split by whether the component extends QObject.
                            this.kind = TypeInfoRepository.isExtendingQObject( this.cInfo ) ? Kind.CPP_QOBJECT : Kind.CPP_OBJECT;
                        }
                    }
                }

                // finally reconstruct type name
                this.typeId = AbstractTypeInfo.constructTypeName( null, kind, isArray, this.cInfo != null ? this.cInfo : this.eInfo,
                        this.variants, false );

                // Runs after the kind and type name are final, since both are only settled above.
                resolveSimpleValueKind( null );

                // Only defaults the context when no branch above set one; variant and enum types
                // keep their own.
                if ( this.context == null )
                {
                    if ( this.cInfo != null )
                    {
                        this.context = new QMLTypeContext( this.cInfo );
                    }
                    else
                    {
                        this.context = ResolutionContext.EMPTY_CONTEXT;
                    }
                }
            }
        }

        /**
         * @see com.brarovia.tad.tools.qml.core.model.AbstractTypeInfo#constructTypeName(IModelInfo, boolean)
         */
        @Override
        protected String constructTypeName( IModelInfo mInfo, boolean isDisplay )
        {
            // Before resolution the name is never built from the model, only from the raw id.
            if ( this.isResolved )
            {
                return super.constructTypeName( mInfo, isDisplay );
            }
            return "Unresolved type: " + this.typeId;
        }

        /**
         * Throws if this type info has not been resolved yet.
         */
        private void checkResolved()
        {
            if ( isResolved == false )
            {
                // QMLLogger.error returns the exception that is thrown here.
                throw QMLLogger.error( "The type info " + typeId + " is not resolved yet." );
            }
        }
    }

}
