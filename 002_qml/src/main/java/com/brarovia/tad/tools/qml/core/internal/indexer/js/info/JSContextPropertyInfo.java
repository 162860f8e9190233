/*
 * Represents the alias that a QML file gives to an imported JavaScript file as a read-only context
 * property. The name, display description and declaration link are copied from the import
 * descriptor at construction. The type is held as a string until resolveType looks it up in the
 * snapshot's QML type repository. The object serves as its own display description and forwards
 * each text to the import's descriptor.
 */
package com.brarovia.tad.tools.qml.core.internal.indexer.js.info;

import com.brarovia.tad.tools.qml.core.internal.QMLLogger;
import com.brarovia.tad.tools.qml.core.internal.indexer.AbstractCustomPropertyInfo;
import com.brarovia.tad.tools.qml.core.internal.indexer.IndexerSnapshot;
import com.brarovia.tad.tools.qml.core.internal.indexer.base.info.ICustomContextPropertyInfo;
import com.brarovia.tad.tools.qml.core.internal.indexer.qml.descriptor.QMLImportAsDescriptor;
import com.brarovia.tad.tools.qml.core.model.IAtomInfo;
import com.brarovia.tad.tools.qml.core.model.IAtomLocation;
import com.brarovia.tad.tools.qml.core.model.IBaseComponentInfo;
import com.brarovia.tad.tools.qml.core.model.IDisplayDesc;
import com.brarovia.tad.tools.qml.core.model.IPropertyInfo;
import com.brarovia.tad.tools.qml.core.model.ITypeInfo;
import com.brarovia.tad.tools.qml.core.model.TypeInfoRepository;

/**
 * {@link IContextPropertyInfo} that is defined from the inclusion of a
 * JavaScript file in QML
 */
public class JSContextPropertyInfo extends AbstractCustomPropertyInfo
        implements ICustomContextPropertyInfo, IDisplayDesc {

    protected final String name;

    protected final String strType;

    protected final IDisplayDesc displayDesc;

    /**
     * Null until resolveType runs, and set only once.
     */
    protected ITypeInfo typeInfo;

    protected final IAtomInfo.ILink link;

    public JSContextPropertyInfo(QMLImportAsDescriptor desc, String type) {
        // The import's alias is used as both the property ID and the QML name.
        this.name = desc.getAs();
        this.strType = type;
        this.displayDesc = desc.getDisplayDesc();
        this.link = desc.getLink();
    }

    @Override
    public IAtomInfo.Kind getKind() {
        return IAtomInfo.Kind.CONTEXT_PROPERTY_INFO;
    }

    @Override
    public String getPropertyID() {
        return this.name;
    }

    @Override
    public IDisplayDesc getDisplayDesc() {
        // Returns itself; the IDisplayDesc methods below forward to the display description taken
        // from the import.
        return this;
    }

    @Override
    public String getDeprecatedDescription() {
        return null;
    }

    @Override
    public String getQMLName() {
        return this.name;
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
        return this.typeInfo;
    }

    @Override
    public boolean isReadable() {
        return true;
    }

    /**
     * Reported as readable but never writable.
     */
    @Override
    public IPropertyInfo.Writable isWritable() {
        return IPropertyInfo.Writable.NO;
    }

    @Override
    public boolean isFinal() {
        return false;
    }

    @Override
    public String getDisplayName() {
        return this.displayDesc.getDisplayName();
    }

    @Override
    public String getShortDesc() {
        return this.displayDesc.getShortDesc();
    }

    @Override
    public String getLongDesc() {
        return this.displayDesc.getLongDesc();
    }

    boolean isDefault() {
        return false;
    }

    @Override
    public IBaseComponentInfo getDeclaringComponent() {
        return null;
    }

    @Override
    public synchronized void resolveType(IndexerSnapshot is,
            TypeInfoRepository.TypeNameResolver resolver) {
        // Resolves only once: the first call looks up strType in the QML domain, and a second call
        // throws the error returned by QMLLogger instead of replacing the type.
        if (this.typeInfo == null) {
            typeInfo = is.getGlobalModelInfo().getTypeInfoRepository()
                    .getType(ITypeInfo.Domain.QML, this.strType, resolver);
        } else {
            throw QMLLogger.error("Type is already resolved"); //$NON-NLS-1$
        }
    }

    @Override
    public IAtomInfo.ILink getDeclaration() {
        return this.link;
    }

    @Override
    public IAtomLocation getLocation() {
        // No location is provided; navigation uses the link returned by getDeclaration instead.
        return IAtomLocation.NOT_IMPLEMENTED;
    }

    @Override
    public String toString() {
        return this.name;
    }

    @Override
    public boolean isSingleton() {
        return false;
    }
}
