/*
 * Represents a JS property, variable or constant found by the indexer as a QML property. It is
 * built from a field descriptor and its owning component, and uses the field's name as both
 * property ID and QML name. Every instance reports itself as readable, writable, non-grouped and
 * non-final, and acts as its own display description by forwarding to the descriptor's one. The
 * type starts as unknown JS and is settled by a single resolveType call.
 */
package com.brarovia.tad.tools.qml.core.internal.indexer.js.info;

import com.brarovia.tad.tools.qml.core.internal.QMLLogger;
import com.brarovia.tad.tools.qml.core.internal.indexer.AbstractCustomPropertyInfo;
import com.brarovia.tad.tools.qml.core.internal.indexer.IndexerSnapshot;
import com.brarovia.tad.tools.qml.core.internal.indexer.js.descriptor.JSFieldDescriptor;
import com.brarovia.tad.tools.qml.core.model.IAtomInfo;
import com.brarovia.tad.tools.qml.core.model.IAtomLocation;
import com.brarovia.tad.tools.qml.core.model.IBaseComponentInfo;
import com.brarovia.tad.tools.qml.core.model.IDisplayDesc;
import com.brarovia.tad.tools.qml.core.model.IPropertyInfo;
import com.brarovia.tad.tools.qml.core.model.ITypeInfo;
import com.brarovia.tad.tools.qml.core.model.ITypeInfoRepository;
import com.brarovia.tad.tools.qml.core.model.TypeInfoRepository;

/**
 * This class represents JS properties, variables, constants, etc.. in the JS system.
 * 
 */
public class JSPropertyInfo extends AbstractCustomPropertyInfo implements IPropertyInfo, IDisplayDesc {
    protected final String name;
    protected ITypeInfo typeInfo;
    /**
     * Guards resolveType: it is set once under the instance lock and never cleared, so a second
     * resolution always fails.
     */
    private boolean typeResolved;
    protected final IBaseComponentInfo component;
    protected final IDisplayDesc displayDesc;
    protected final ILink location;

    /**
     * propDescr must be non-null because its getters are called at once; cInfo is stored as the
     * declaring component without any check.
     */
    public JSPropertyInfo(JSFieldDescriptor propDescr, IBaseComponentInfo cInfo) {
        super(); 
        name = propDescr.getName();
        component = cInfo;
        location = propDescr.getLink();
        displayDesc = propDescr.getDisplayDesc();
        typeInfo = ITypeInfoRepository.JS_UNKNOWN;    //we don't know this now
    }

    @Override
    public Kind getKind() {
        return Kind.PROPERTY_INFO;
    }

    @Override
    public String getPropertyID() {
        return name;
    }

    @Override
    public IDisplayDesc getDisplayDesc() {
        // Returns this rather than the descriptor's object, so callers go through the three
        // display methods below; a null displayDesc from the descriptor surfaces there as a
        // NullPointerException.
        return this;
    }

    @Override
    public String getDeprecatedDescription() {
        return null;
    }

    @Override
    public String getQMLName() {
        return name;
    }

    @Override
    public boolean isGroupedProperty() {
        return false;
    }

    @Override
    public IPropertyInfo getGroupedPropertyInfo() {
        return null;
    }

    @Override
    public ITypeInfo getTypeInfo() {
        // Until resolveType runs, this still holds the JS_UNKNOWN set in the constructor.
        return typeInfo;
    }

    @Override
    public boolean isReadable() {
        return true;
    }

    @Override
    public Writable isWritable() {
        return Writable.YES;
    }

    @Override
    public boolean isFinal() {
        return false;
    }

    @Override
    public String getDisplayName() {
        return displayDesc.getDisplayName();
    }

    @Override
    public String getShortDesc() {
        return displayDesc.getShortDesc();
    }

    @Override
    public String getLongDesc() {
        return displayDesc.getLongDesc();
    }

    boolean isDefault() {
        return false;
    }

    @Override
    public IBaseComponentInfo getDeclaringComponent() {
        return component;
    }

    /**
     * The type can be set only once, under the instance lock. The first call sets JS_UNKNOWN, and
     * any later call throws the error that QMLLogger.error returns.
     */
    public synchronized void resolveType(IndexerSnapshot is, TypeInfoRepository.TypeNameResolver resolver) {
       if(!typeResolved) {
         typeResolved = true;
         typeInfo = ITypeInfoRepository.JS_UNKNOWN;
       } else
            throw QMLLogger.error("Type is already resolved");
    }

    // ================= ILoc =====================================
    @Override
    public IAtomLocation getLocation() {
        // No source position is kept here; the declaration link from the descriptor is returned by
        // getDeclaration instead.
        return IAtomLocation.NOT_IMPLEMENTED;
    }

    @Override
    public IAtomInfo.ILink getDeclaration() {
        return location;
    }

    public String toString() {
        // Only the bare name is printed, with no type or component.
        return name;
    }
}
