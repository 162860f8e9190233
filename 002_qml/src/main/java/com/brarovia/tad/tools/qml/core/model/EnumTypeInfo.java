/*
 * Type description for a Qt enum type. The constructor requires enum info and builds an
 * EnumTypeContext from it, which name resolution and completion obtain through getTypeContext. The
 * simple value kind is resolved once at construction.
 */
package com.brarovia.tad.tools.qml.core.model;

import com.brarovia.tad.tools.qml.core.internal.QMLLogger;
import com.brarovia.tad.tools.qml.core.internal.model.semantic.analyzer.EnumTypeContext;
import com.brarovia.tad.tools.qml.core.internal.model.semantic.analyzer.ResolutionContext;

/**
 * Description of a Qt enum type.
 * 
 */
final class EnumTypeInfo extends AbstractTypeInfo {

    /**
     * Enum information for this type.
     */
    private final IEnumInfo enumInfo;
    
    private final ResolutionContext context;
    
    EnumTypeInfo(Kind kind, String typeID, IEnumInfo enumInfo, boolean isArray) {
        super(kind, typeID, isArray);
        // A null enumInfo fails construction, so getEnumInfoOrNull never returns null for this
        // class.
        if (enumInfo == null) {
            throw QMLLogger.error("EnumInfo cannot be null.");
        }
        this.enumInfo = enumInfo;
        // The context is built after the null check because EnumTypeContext receives enumInfo
        // directly.
        this.context = new EnumTypeContext(enumInfo);
        
        // Make sure to resolve the SimpleValueKind here
        this.resolveSimpleValueKind(null);
    }
    
    @Override
    public IEnumInfo getEnumInfoOrNull() {
        return enumInfo;
    }
    
    @Override
    public ResolutionContext getTypeContext() {
        return context;
    }
}
