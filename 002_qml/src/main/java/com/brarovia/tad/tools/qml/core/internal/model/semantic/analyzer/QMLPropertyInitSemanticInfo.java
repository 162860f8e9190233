/*
 * Annotates the name on the left of a property binding and uses the bound property's type to drive
 * lookup and completion on the right-hand side. Members of the property's type are resolved and
 * proposed through that type's context. The annotation is also its own proposal filter: property,
 * invokable and enum candidates pass only if their type matches the property type in JavaScript
 * scope. The latest outcome is kept in typeMatch for getLastTypeMatch, and a nested class supplies
 * a synthetic property description for id bindings.
 */
package com.brarovia.tad.tools.qml.core.internal.model.semantic.analyzer;

import com.brarovia.tad.tools.qml.core.IASTAssistHandler;
import com.brarovia.tad.tools.qml.core.internal.QMLLogger;
import com.brarovia.tad.tools.qml.core.internal.indexer.AbstractCustomPropertyInfo;
import com.brarovia.tad.tools.qml.core.model.IAtomInfo;
import com.brarovia.tad.tools.qml.core.model.IAtomLocation;
import com.brarovia.tad.tools.qml.core.model.IComponentInfo;
import com.brarovia.tad.tools.qml.core.model.IDisplayDesc;
import com.brarovia.tad.tools.qml.core.model.IEnumInfo;
import com.brarovia.tad.tools.qml.core.model.IInvokableInfo;
import com.brarovia.tad.tools.qml.core.model.IPropertyInfo;
import com.brarovia.tad.tools.qml.core.model.ITypeInfo;
import com.brarovia.tad.tools.qml.core.model.ITypeInfoRepository;
import com.brarovia.tad.tools.qml.core.model.Scope;
import com.brarovia.tad.tools.qml.parser.ast.ASTElement;
import com.brarovia.tad.tools.qml.parser.ast.ASTExpression;
import com.brarovia.tad.tools.qml.parser.ast.ASTName;
import com.brarovia.tad.tools.qml.parser.ast.ASTQMLNamedValue;
import com.brarovia.tad.tools.qml.parser.ast.ASTQMLObject;
import com.brarovia.tad.tools.qml.parser.ast.ASTQMLProperty;
import com.brarovia.tad.tools.qml.parser.ast.ASTQMLPropertyType;

public final class QMLPropertyInitSemanticInfo  extends QMLSemantics.SimpleAnnotation implements SemanticAnalyzer.Filter {
	
    public static final String PROP_PARENT = "parent"; 
    
	private final IPropertyInfo.Writable writable;
	private final IPropertyInfo pInfo;
	private final ITypeInfo typeInfo;
	private final QMLSemantics semantics;
	/**
	 * Outcome of the latest typed accept call. It is reset before each check, so it is null after
	 * kinds that return without matching, such as slots and signals.
	 */
	private ITypeInfoRepository.TypeMatch typeMatch = null;
	
	QMLPropertyInitSemanticInfo( SemanticInfo parentInfo, QMLSemantics semantics, ASTName name, IPropertyInfo pInfo )
	{
	    this( parentInfo, semantics, name, pInfo, Kind.PROPERTY_INIT );
	}

	QMLPropertyInitSemanticInfo( SemanticInfo parentInfo, QMLSemantics semantics, ASTName name, IPropertyInfo pInfo, Kind kind )
	{
		// The model decides which import the property requires, and that requirement goes to the
		// base annotation.
		super(parentInfo, name,kind, semantics.getModelInfo().getRequiredImportForProperty( pInfo ) );
		
		this.semantics = semantics;
		this.pInfo =  pInfo;
		this.typeInfo =pInfo != null ? pInfo.getTypeInfo() : null;
		this.writable = pInfo.isWritable();
	}

	/**
	 * Builds the annotation from a property declaration instead of model info. The declared type
	 * text is looked up in the QML domain and the property counts as writable. A declaration
	 * without type text is rejected by throwing the error built by QMLLogger.
	 */
	@Deprecated
	QMLPropertyInitSemanticInfo(SemanticInfo parentInfo, QMLSemantics semantics, ASTName name, ASTQMLProperty decl )
	{
		super(parentInfo, name, SemanticInfo.Kind.PROPERTY_INIT);
		
		this.semantics = semantics;
		writable = IPropertyInfo.Writable.YES;
		pInfo = null;
		ASTQMLPropertyType typeElem = decl.getPropertyType();
		String typeDecl = ASTQMLPropertyType.getTypeDeclaration(typeElem);
				
		if (typeDecl != null)
		{
		    typeInfo = semantics.getTypeRepository().getType(ITypeInfo.Domain.QML, typeDecl, semantics.getModelInfo() );
		}
		else
		{
			throw QMLLogger.error("No type found for " + decl);
		}
	}
	
	/**
	 * Only for the id binding: any other name throws IllegalAccessError. The type is the
	 * repository's QML id type, and the property info is a synthetic IDPropertyInfo for the given
	 * component.
	 */
	QMLPropertyInitSemanticInfo(SemanticInfo parentInfo, QMLSemantics semantics, ASTName name, IComponentInfo cInfo )
	{
		super(parentInfo, name, SemanticInfo.Kind.PROPERTY_INIT);
		
		this.semantics = semantics;		
		if (!"id".equals( name.getID() ))
		{
		    throw new IllegalAccessError();
		}
		writable = IPropertyInfo.Writable.YES;
		typeInfo = ITypeInfoRepository.QML_ID;
		pInfo = new IDPropertyInfo( cInfo, typeInfo );
	}
	
	@Override
	public SemanticInfo resolve( QMLSemantics semantics, SemanticInfo parentInfo, ASTName astName, int maxDistance, boolean includeStatic )
	{
		// Lookup happens in the property type's context with this annotation as parent, so for a
		// property of type Item a name after the dot is searched among Item's members.
		return typeInfo !=null ? typeInfo.getTypeContext().resolve(semantics, this, astName, maxDistance, includeStatic )  : null;
	}
	
	@Override
	public void addProposals( QMLSemantics semantics, IASTAssistHandler handler, SemanticAnalyzer.Filter filter, String[] excludeProperties, boolean includeStatic )
	{
	    if (typeInfo !=null )
	    {
	        typeInfo.getTypeContext().addProposals( semantics, handler, filter, excludeProperties, includeStatic );
	    }
	}
	
	@Override
	public IPropertyInfo.Writable getWritable()
	{
		return writable;
	}
	
	@Override
	public ITypeInfo getValueType() {
		return typeInfo;
	}

	@Override
	public SemanticAnalyzer.Filter getProposalFilter()
	{
		return this;
	}

	@Override
	public boolean accept( IPropertyInfo groupProperty, IAtomInfo info, ASTQMLObject qmlObj )
	{
		// With no known property type every candidate is accepted, and typeMatch keeps its
		// previous value.
		if (typeInfo == null)
		{
			return true;
		}
		
		typeMatch = null;
		ITypeInfoRepository types = semantics.getTypeRepository();
		ITypeInfo valueType = null;
		switch (info.getKind())
		{
			case CONTEXT_INVOKABLE_INFO:
			case INVOKABLE_INFO:
				valueType = ((IInvokableInfo)info).getReturnTypeInfo();
				// Invokables are judged by their return type: a function returning int is offered
				// for an int property only if the repository reports a match other than NONE.
				typeMatch = types.getTypeMatch(typeInfo,  valueType, true, Scope.JAVASCRIPT);
				return typeMatch != ITypeInfoRepository.TypeMatch.NONE ? true : false;
			case SLOT_INFO:
			case SIGNAL_INFO:
				return false;
			case CONTEXT_PROPERTY_INFO:
			case ATTACHED_PROPERTY_INFO:
				// When the property expects a component, context and attached properties are
				// rejected; otherwise control falls through to the ordinary property check below.
				if (typeInfo.getGroup() == ITypeInfo.Group.COMPONENT)
				{
					return false;
				}
			case PROPERTY_INFO:
			{
				IPropertyInfo pInfo = (IPropertyInfo) info;
				// If the object being completed already binds this candidate property, the type of
				// that bound expression is compared; otherwise the candidate's declared type is
				// used.
				if (qmlObj != null)
				{
					ASTQMLNamedValue nv = qmlObj.getNamedValue( pInfo.getQMLName() );
					if (nv != null)
					{
						ASTExpression value = nv.getValue();
						if (value != null)
						{
							valueType = semantics.getExpressionType( value );
						}
					}
				}
				if (valueType == null)
				{
					valueType = pInfo.getTypeInfo();
				}
				typeMatch = types.getTypeMatch(typeInfo,  valueType, true, Scope.JAVASCRIPT);
				return typeMatch != ITypeInfoRepository.TypeMatch.NONE ? true : false;
			}
        case ENUM_INFO:
            // The enum type is built in the same array form as the property type, so an array
            // property is compared against the array form of the enum.
            valueType = types.getTypeForEnumInfo(
                (IEnumInfo) info, typeInfo.isArray() );
			typeMatch = types.getTypeMatch(typeInfo,  valueType, true, Scope.JAVASCRIPT);
			return typeMatch != ITypeInfoRepository.TypeMatch.NONE ? true : false;
		default:
			return true;
		}
	}
	
	@Override
	public boolean accept( String text )
	{
		// Filters candidates by name text, and id itself is never proposed.
		if ("id".equals( text ))
		{
			return false;
		}
		
		// The annotated expression is treated as a name. If its enclosing named value holds a
		// name, a candidate is rejected only for an id binding whose value already spells it, as
		// in id: foo rejecting foo. Otherwise the property's own ID is rejected, so a property is
		// not proposed as its own value.
		ASTName name = (ASTName) expr;
		ASTElement value;
		if (name != null )
		{
			ASTQMLNamedValue nv= ASTElement.getParentNamedValueObject( name );
			if ( nv != null && (value = nv.getValue()) != null && ASTElement.isName(value) )
			{
				if( ("id".equals( name.getID() ) &&  text.equals( ((ASTName)value).getID() )  ))
				{
					return false;
				}
			}
			else if (pInfo != null && pInfo.getPropertyID().equals( text ))
			{
				return false;
			}
		}
		return true;
	}
	
	@Override
	public ITypeInfoRepository.TypeMatch getLastTypeMatch()
	{
		return typeMatch;
	}

    @Override
    public IAtomInfo getModelElementInfo()
    {
        return pInfo;
    }
    
    /**
     * Group-property names are ignored; the candidate goes through the same type check as any
     * other atom, with no group property.
     */
    @Override
    public boolean accept( String gpPropertyID, String gpQMLName, IAtomInfo propertyInfo, ASTQMLObject qmlObj )
    {
        return accept( null, propertyInfo, qmlObj );
    }

    /**
     * Synthetic description of the id property of component cInfo: readable, final and init-only,
     * with the supplied type, no declaration, no deprecation text, empty descriptions and a
     * not-implemented location. It serves as its own display description.
     */
    private static final class IDPropertyInfo extends AbstractCustomPropertyInfo implements IPropertyInfo, IDisplayDesc
    {
        private final IComponentInfo cInfo;       
        private final ITypeInfo typeInfo;

        private IDPropertyInfo( IComponentInfo cInfo, ITypeInfo typeInfo )
        {
            this.cInfo = cInfo;
            this.typeInfo = typeInfo;
        }
        
        @Override
        public IAtomInfo.Kind getKind()
        {
            return IAtomInfo.Kind.PROPERTY_INFO;
        }
        @Override
        public String getPropertyID()
        {
            return "id";
        }
        @Override
        public IDisplayDesc getDisplayDesc()
        {
            return this;
        }
        @Override
        public String getDeprecatedDescription()
        {
            return null;
        }
        @Override
        public String getQMLName()
        {
            return "id";
        }
        @Override
        public boolean isGroupedProperty()
        {
            return false;
        }
        @Override
        public IPropertyInfo getGroupedPropertyInfo()
        {
            return null;
        }
        @Override
        public IComponentInfo getDeclaringComponent()
        {
            return cInfo;
        }
        @Override
        public ITypeInfo getTypeInfo()
        {
            return typeInfo;
        }
        @Override
        public boolean isReadable()
        {
            return true;
        }
        @Override
        public Writable isWritable()
        {
            return Writable.INIT_ONLY;
        }
        @Override
        public boolean isFinal()
        {
            return true;
        }
        @Override
        public String getDisplayName()
        {
            return "id";
        }
        @Override
        public String getShortDesc()
        {
            return "";
        }
        @Override
        public String getLongDesc()
        {
            return "";
        }
        @Override
        public IAtomInfo.ILink getDeclaration()
        {
            return null;
        }
        @Override
        public IAtomLocation getLocation()
        {
            return IAtomLocation.NOT_IMPLEMENTED;
        }
    }
}
