/*
 * Annotates an expression that names a QML component type, either as a single type or as an array
 * type. The constructor turns the component info into a type through the type repository. Member
 * lookup and completion proposals then go through that type's context. With no component info
 * there is no type, so resolve yields null and addProposals adds nothing.
 */
package com.brarovia.tad.tools.qml.core.internal.model.semantic.analyzer;

import com.brarovia.tad.tools.qml.core.IASTAssistHandler;
import com.brarovia.tad.tools.qml.core.model.IAtomInfo;
import com.brarovia.tad.tools.qml.core.model.IComponentInfo;
import com.brarovia.tad.tools.qml.core.model.ITypeInfo;
import com.brarovia.tad.tools.qml.parser.ast.ASTExpression;
import com.brarovia.tad.tools.qml.parser.ast.ASTName;

final class QMLObjectTypeSemanticInfo extends QMLSemantics.SimpleAnnotation {
	private final ITypeInfo valueType;
	private final IComponentInfo cInfo;
	
	/**
	 * Keeps the caller's kind but always asks the repository for the non-array form of the type.
	 */
	QMLObjectTypeSemanticInfo( SemanticInfo parentInfo, QMLSemantics semantics, ASTExpression expression, IComponentInfo cInfo, Kind kind )
	{
		this( parentInfo, semantics, expression, cInfo, kind, false );
	}
    
    /**
     * Derives both the kind and the type form from one flag: true gives QML_TYPE_ARRAY and the
     * array type, false gives QML_TYPE and the plain type.
     */
    QMLObjectTypeSemanticInfo( SemanticInfo parentInfo, QMLSemantics semantics, ASTExpression expression, IComponentInfo cInfo, boolean isArray )
    { 
    	this( parentInfo, semantics, expression, cInfo, isArray ? Kind.QML_TYPE_ARRAY :  Kind.QML_TYPE, isArray );
    }
    
    private QMLObjectTypeSemanticInfo( SemanticInfo parentInfo, QMLSemantics semantics, ASTExpression expression, IComponentInfo cInfo, Kind kind, boolean isArray )
	{
		super(parentInfo, expression, kind);
		
		this.cInfo = cInfo;
		if (cInfo != null)
		{
		    this.valueType = semantics.getTypeRepository().getTypeForComponentInfo(cInfo, isArray);
		}
		else
		{
			this.valueType = null;
		}
	}

    @Override
    public SemanticInfo resolve( QMLSemantics semantics, SemanticInfo parentInfo, ASTName name, int maxDistance, boolean includeStatic )
    {
        // Passes this annotation, not the caller's parentInfo, as the parent of whatever the type
        // context resolves.
        return valueType != null ? valueType.getTypeContext().resolve( semantics, this, name, maxDistance, includeStatic ) : null;
    }

    @Override
    public void addProposals( QMLSemantics semantics, IASTAssistHandler handler, SemanticAnalyzer.Filter filter, String[] requestedGPProperties, boolean includeStatic )
    {
        if (valueType != null)
        {
            valueType.getTypeContext().addProposals( semantics, handler, filter, null, includeStatic );
        }
    }

    @Override
    public IAtomInfo getModelElementInfo()
    {
        return cInfo;
    }

    @Override
    public ITypeInfo getValueType()
    {
        return valueType;
    }
}
