package com.brarovia.tad.tools.qml.core.model;

/**
 * Interface for objects describing QML properties as used in QML.
 */
public interface IPropertyInfo extends IAtomInfo {

    /**
     * Returns the name of the property.
     */
    public String getQMLName();

    /**
     * Returns the property name used in the global model infos
     */
    public String getPropertyID();

    /**
     * Returns true if this property is a group property
     */
    public boolean isGroupedProperty();

    /**
     * Returns the used property info in case this is a semantic model property info.
     */
    @Deprecated
    public IPropertyInfo getGroupedPropertyInfo();

    /**
     * Returns the BaseComponentInfo which declares this property.
     */
    public IBaseComponentInfo getDeclaringComponent();

    /**
     * Returns information the type of the property data.
     * The method never returns null but the type name will be empty if this is the case.
     */
    public ITypeInfo getTypeInfo();

    /**
     * Returns true if this property has a getter
     */
    public boolean isReadable();

    /**
     * Returns the property has a writable accessor.
     * INIT_ONLY indicates a read-only property subsequently declared writable in QML2.
     * YES indicates a writbale QML property
     * NO indicates a property w/o a setter in Qt or a read-only property in QML
     */
    public enum Writable {
        NO,
        INIT_ONLY,
        YES
    }

    /**
     * Despite the is-prefix this returns a three-valued Writable, not a boolean. A test for YES
     * alone misses INIT_ONLY, which covers read-only properties later declared writable in QML2,
     * so check both values where writing in QML matters.
     */
    public Writable isWritable();

    /**
     * Returns true if this property is final.
     */
    public boolean isFinal();

    /**
     * Returns true if this property infos are generated on demand and not really there.
     */
    public boolean isVirtual();

}
