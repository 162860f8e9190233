package com.brarovia.tad.tools.qml.core.model;

import com.brarovia.tad.tools.qml.core.internal.model.semantic.analyzer.ResolutionContext;

import java.util.List;

/**
 * Type information of the model.
 */
public abstract class ITypeInfo
{
    public enum Group
    {
        NUMBER, // double and int
        BOOLEAN,
        STRING,
        VARIANT,
        DATE,
        TIME,
        DATETIME,
        POINT,
        RECT,
        SIZE,
        COLOR,
        URL,
        LOCALE,
        ACTION,
        VECTOR2D,
        VECTOR3D,
        VECTOR4D,
        MATRIX4X4,
        QUATERNION,
        FONT,
        JAVASCRIPT_ERROR_OBJECT,
        VALUE_TYPE, // non primitive value type
        COMPONENT,
        ENUMERATION,
        VOID,
        UNKNOWN,
        V4FUNCTION, // JavaScript function and Signal
        NO_TYPE_CHECK, // disables the type checks on this property/type
        OTHER,
    }

    public enum Domain
    {
        QML, JAVASCRIPT, CPP,
    }

    /**
     * @return {T} <code>true</code> if this is array type
     */
    public abstract boolean isArray();

    /**
     * @return {T} <code>true</code> if this is unknown type, <code>false</code> otherwise
     */
    public abstract boolean isUnknown();

    /**
     * Checks if the type is "void".
     *
     * @return {T} <code>true</code> if this is void type, <code>false</code> otherwise
     */
    public abstract boolean isVoid();

    /**
     * @return {T} the group of this type
     */
    public abstract Group getGroup();

    /**
     * @return {T} a domain of this type
     */
    public abstract Domain getDomain();

    /**
     * @param mInfo the model that was used to load this type natural name.
     */
    public abstract String getDisplayName( IModelInfo mInfo );

    /**
     * @return the value kind assigned to this type. Will return SimpleValueKind.NOT_A_VALUE if type is not a group of simple types.
     *         NOTE: Depending on {@link Kind} type this value may refer to different numeric types or structures like int/double/date/etc.
     */
    public abstract SimpleValueKind getSimpleValueKind();

    /**
     * @return {T} <code>true</code> if this type is value type - object that is not any sort of a simple types; <code>false</code> otherwise
     */
    public abstract boolean isValueTypeWithMembers();

    /**
     * @return {T} <code>true</code> if this type is such we should not do the type matching on when doing the
     *             assignment - most varied type accepting any sort of assignments.
     */
    public boolean isTooGenericType()
    {
        // Decides which types skip assignment type matching.
        switch ( getGroup() )
        {
            case VARIANT:
            {
                // a variant without any variants accepts anything
                List<ITypeInfo> variants = getVariantTypeInfoList();
                // Only an empty variant list counts as "accepts anything". A null list returns
                // false. On an unresolved TypeInfo this call throws.
                if ( variants != null && variants.isEmpty() )
                {
                    return true;
                }
                return false;
            }
            case COMPONENT:
            {
                IComponentInfo cInfo = getComponentInfoOrNull();
                // Component-declaration kinds are never too generic, even when their component
                // info would be.
                if ( getKind() != Kind.CPP_QDECLARATIVE_COMPONENT && getKind() != Kind.CPP_QQML_COMPONENT
                        && HardCodedModelData.isTooGenericComponent( cInfo ) )
                {
                    return true;
                }
                break;
            }
            case UNKNOWN:
                // Unknown types always skip matching, so no type error is raised for them.
                return true;
            default:
                break;
        }
        return false;
    }

    /**
     * @return {T} <code>true</code> if this type is number type, <code>false</code> otherwise
     */
    public abstract boolean isNumber();

    /**
     * @return {T} <code>true</code> if this type is for boolean value or <code>false</code> otherwise
     */
    public abstract boolean isBoolean();

    /**
     * @return {T} <code>true</code> if this type is string type, <code>false</code> otherwise
     */
    public abstract boolean isString();

    /**
     * @return {T} <code>true</code> if this type is info type, <code>false</code> otherwise
     */
    public abstract boolean isInfo();

    /**
     * @return {T} <code>true</code> if this type is error type, <code>false</code> otherwise
     */
    public abstract boolean isError();

    /**
     * @return {T} <code>true</code> if this type is variant, <code>false</code> otherwise
     */
    public abstract boolean isVariant();

    /**
     * @return {T} <code>true</code> if this type is for an object or <code>false</code> otherwise
     */
    public abstract boolean isObject();

    /**
     * @return {T} <code>true</code> if this type is for a literal type or <code>false</code> otherwise
     */
    public final boolean isLiteral()
    {
        // Delegates to the kind, so getKind() must not be null here.
        return getKind().isLiteral();
    }

    /**
     * @return {T} <code>true</code> if literal is #null, <code>false</code> otherwise - returns <code>true</code> only for {@link Kind#JS_NULL}
     */
    public final boolean isNull()
    {
        // Calling equals on the constant keeps this false, with no exception, when getKind()
        // returns null.
        return Kind.JS_NULL.equals( getKind() );
    }

    /**
     *
     * Checks if component info is allowed for this type.
     *
     * In case type does not contain any component does not allow any components.
     *
     * @param cInfo a component info to check if allowed
     * @return {T} <code>true</code> if component info is allowed by this type; <code>false</code> otherwise
     */
    public abstract boolean isComponentInfoAllowed( IBaseComponentInfo cInfo );

    /**
     * @return {T} a list of type info that this type represents. For single type we always return single entry list, for variant we return list of
     *             all variants, for array we are returning the list of single item for item type and last for item type for rank 2 array type and so on...
     */
    public abstract List<ITypeInfo> getTypeInfoList();

    /**
     * @return {T} the component info this type represents if this type represents component (see Group.COMPONENT). Otherwise returns <code>null</code>
     */
    public abstract IComponentInfo getComponentInfoOrNull();

    /**
     * @return {T} the enum info this type represents if this type represents enum (see Group.ENUMERATION) or <code>null</code> otherwise.
     */
    public abstract IEnumInfo getEnumInfoOrNull();

    /**
     * Checks if the expected / target type is the same of being equivalent to this type.
     *
     * Two types are equivalent if they represent the same type information.
     *
     * @param expected the type this type should be equivalent of
     */
    public abstract boolean isEquivalentTo( ITypeInfo expected );

    /**
     * @return {T} a list of variants types of this type.
     */
    public abstract List<ITypeInfo> getVariantTypeInfoList();

    /**
     * Return the resolution context for this type.
     */
    public abstract ResolutionContext getTypeContext();

    /**
     * Return the component info for this type.
     *
     * @return the component info for this type, or null if this type is not Class based.
     */
    public abstract IBaseComponentInfo getComponentInfo();

    /**
     * May be null on a type info that has not resolved its kind yet.
     */
    protected abstract Kind getKind();

    protected abstract String getTypeID();

    /* Visible for inheritance only */

    protected ITypeInfo()
    {
        super();
    }
}
