/*
 * Annotates a QML object in the AST using the resolution context that the semantics keeps for that
 * object. Name resolution, proposal collection and the value type are all delegated to that
 * context. The model element is the component info read from the context when the annotation is
 * built, so the annotation has no lookup logic of its own.
 */
package com.brarovia.tad.tools.qml.core.internal.model.semantic.analyzer;

import com.brarovia.tad.tools.qml.core.IASTAssistHandler;
import com.brarovia.tad.tools.qml.core.model.IAtomInfo;
import com.brarovia.tad.tools.qml.core.model.IBaseComponentInfo;
import com.brarovia.tad.tools.qml.core.model.ITypeInfo;
import com.brarovia.tad.tools.qml.parser.ast.ASTName;
import com.brarovia.tad.tools.qml.parser.ast.ASTQMLObject;

final class QMLObjectSemanticInfo extends QMLSemantics.SimpleAnnotation {
    private final QMLObjectContext context;

    private final IBaseComponentInfo cInfo;
    
    QMLObjectSemanticInfo( SemanticInfo parentInfo, QMLSemantics semantics, ASTQMLObject qmlObj, Kind kind )
    {
        // The node returned by getObjectID, not the whole object, is handed to the base annotation
        // as the annotated element.
        super( parentInfo, qmlObj.getObjectID(), kind);
        this.context = semantics.getObjectContext( qmlObj );
        // Read once here, so getModelElementInfo returns this stored value while getValueType asks
        // the context on every call.
        this.cInfo = context.getComponentInfo();
    }
    
    @Override
    public SemanticInfo resolve( QMLSemantics semantics, SemanticInfo parentInfo, ASTName name, int maxDistance,
            boolean includeStatic )
    {
        return context.resolve( semantics, this, name, maxDistance, includeStatic );
    }

    @Override
    public void addProposals( QMLSemantics semantics, IASTAssistHandler handler, SemanticAnalyzer.Filter filter, String[] requestedGPProperties, boolean includeStatic )
    {
        context.addProposals( semantics, handler, filter, null, includeStatic );
    }

    @Override
    protected boolean isQMLObjectContext()
    {
        return true;
    }
    
    @Override
    public ResolutionContext getContext()
    {
        return context;
    }

    @Override
    public IAtomInfo getModelElementInfo()
    {
        return cInfo;
    }

    @Override
    public ITypeInfo getValueType()
    {
        return context.getTypeInfo();
    }
}
