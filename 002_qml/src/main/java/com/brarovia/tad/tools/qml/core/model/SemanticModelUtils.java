package com.brarovia.tad.tools.qml.core.model;

import com.brarovia.tad.tools.qml.core.IQMLModelContext;
import com.brarovia.tad.tools.qml.core.internal.QMLLogger;
import com.brarovia.tad.tools.qml.core.internal.model.semantic.write.WriteUtil;
import com.brarovia.tad.tools.qml.parser.ast.ASTElement;
import com.brarovia.tad.tools.qml.parser.ast.ASTName;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * A Utility class for dealing with various common operations involving a
 * SemanticModel and an IModel
 */
public class SemanticModelUtils
{
	/**
	 *  Perform an addition to the root of an empty model from a palette item.
	 *  The palette item then creates the body of the added component.
	 */
	public static final /*API*/ InsertionResult addPaletteItemToRoot( IQMLModelContext context,
			final IPaletteItemInfo paletteItem,
			final InsertionAction insertionAction)
	{
		// Root insertion uses the visible-or-first choice. Visibility is checked again in
		// addComponentInfoToRoot.
		IComponentInfo componentInfoToInstantiate = PaletteItemInfoUtil.getFirstVisibleOrFirst(context.getModelInfo(), paletteItem);
		final InsertionResult result = addComponentInfoToRoot( context, componentInfoToInstantiate, insertionAction );
		final IComponent createdComponent = result.getCreatedComponent();
		// Under CHECK, or when refused, the result carries no object, so no body is built.
		if( createdComponent!=null )
		{
			paletteItem.createBody(createdComponent);
		}
		return result;
	}

	/**
	 *  Perform an addition to the root of an empty or otherwise un-root-able object.
	 */
	public static final /*API*/ InsertionResult addComponentInfoToRoot( IQMLModelContext context, IComponentInfo compInfo,
			final InsertionAction insertionAction )
	{
		//----- Early-Out Return Here -----
		final IModelInfo modelInfo = context.getModelInfo();
		// Check for invalid environment pre-conditions
		if( modelInfo ==null || context.hasAnyUnrecoverableError() ||
				! modelInfo.isVisibleComponentInfo( compInfo, Scope.QML ) ||
				! compInfo.isOrIsDerivedFrom( modelInfo.getRootBaseComponentInfo() ) )
		{
			return InsertionResult.NOT_ALLOWED;
		}
		final IModel model = context.getModel();
		// A model that already has a root is refused even under CHECK.
		if( model.getRootComponent() != null)
		{
			// The input file already has at least a root component
			return InsertionResult.NOT_ALLOWED;
		}

		// All checks done. Now check or add.
		if( insertionAction == InsertionAction.CHECK_AND_ADD )
		{
			// This is reached only for an empty model, so the new component becomes the single
			// root.
			final IComponent addedComponent = model.setRootComponent( compInfo );
			return new InsertionResult( true /*allowedToCreate*/, addedComponent );
		}
		else
		{
			return InsertionResult.ALLOWED_BUT_NOT_CREATED;
		}
	}

		
	/**
	 * Perform an addition to a component or some palette item.
	 */
	public static final /*API*/ InsertionResult addPaletteItemToComponent(
			final IComponent targetComponent,	// addition to this target
			IPaletteItemInfo paletteItem, 		// description of what we want to add
			final AllowanceKind allowedPropertyType,
			final InsertionAction insertionAction )
	{
		InsertionResult result = null;
		if( paletteItem.getLocation().getAssetType() == IAtomLocation.AssetType.IMAGE )
		{
			result = addImageToComponent( targetComponent	/*targetComponent*/, 
					allowedPropertyType /*allowedPropertyType*/, 
					insertionAction /*insertionAction*/ );
		}
		// Images are tried first. Component insertion is tried only when the image route is
		// refused. A CHECK result that allows the image never falls through, because
		// ALLOWED_BUT_NOT_CREATED reports true.
		if( result == null || result.isAllowedToCreate()==false )
		{
			IComponentInfo componentInfoToInstantiate = 
					PaletteItemInfoUtil.getFirstVisibleOrFirst(targetComponent.getModel().getModelInfo(), paletteItem );
			result = addComponentInfoToComponent(
					targetComponent		/*targetComponent*/, 
					componentInfoToInstantiate /*compInfo to add*/, 
					allowedPropertyType/*allowedPropertyType*/, 
					insertionAction /*insertionAction*/ );
		}

		// Create body
		final IAtom createdObject = result.getCreatedObject();
		if( createdObject!=null )
		{
			paletteItem.createBody(createdObject);
		}	
		return result;
	}

	// ----- Mechanics -----

	/**
	 *  Perform an addition to a component.
	 */
	public static final /*API*/ InsertionResult addImageToComponent(final IComponent targetComponent,
			final AllowanceKind allowedPropertyType,
			final InsertionAction insertionAction )
	{
		// We can only add this if the parent have url type property..
		List<IProperty> properties = getPropertiesThatAcceptImageURL( targetComponent, allowedPropertyType );
		// The first URL property in the component's property order is taken when several accept
		// images.
		if( properties.size()>0 )
		{			
			//TODO: Add a method for checking a particular property that can be dropped at.
			// Note that we should check on the array when data is being dropped when the
			// property itself is NOT an array
			final IProperty property = properties.get(0);
			if( insertionAction == InsertionAction.CHECK_AND_ADD )
			{
				// For images nothing new is created: the first matching URL property becomes the
				// result object. getCreatedComponent then reports that property's owner.
				return new InsertionResult( true /*allowedToCreate*/, property);
			}
			else
			{
				return InsertionResult.ALLOWED_BUT_NOT_CREATED;
			}
		}
		else
		{
			return InsertionResult.NOT_ALLOWED;
		}
	}

	/**
	 * Gets the array value of the component's array based default property, if there is one
	 */
	private static final IArrayValue getArrayValeOfComponent(IComponent targetComponent) {
		for(IProperty property : targetComponent.getPropertyList())
		{
			// The first default, array-value-based property in list order wins. The cast relies on
			// array-value-based properties holding an IArrayValue.
			if(property.isArrayValueBased() && property.isDefaultProperty()) {
				return (IArrayValue) property.getValue();
			}
		}
		return null;
	}
	
	/**
	 *  Perform an addition to a component.
	 */
	public static final /*API*/ InsertionResult addComponentInfoToComponent(
			final IComponent targetComponent,
			final IComponentInfo compInfo,
			final AllowanceKind allowedPropertyType,
			final InsertionAction insertionAction )
	{
		// An invisible component info is refused before any property is looked at.
		if( targetComponent.getModel().getContext().getModelInfo().isVisibleComponentInfo(compInfo, Scope.QML)==false )
		{
			return InsertionResult.NOT_ALLOWED;
		}

		// This refuses a component that would contain, directly or through inheritance, the
		// component of the file being edited.
		if( isOrIsDerived( compInfo, targetComponent.getModel().getContext() ) )
		{
			return InsertionResult.NOT_ALLOWED;
		}

		List<IProperty> properties = 
			getPropertiesThatAcceptComponentInfo( targetComponent, compInfo, 
					allowedPropertyType );
		// The loop returns on the first property able to take the component. An array-value-based
		// property that is neither array-typed nor default is skipped, and the search continues.
		for( IProperty property : properties )
		{
			if( property.isArrayValueBased() )
			{
				ITypeInfo tInfo = property.getPropertyInfo().getTypeInfo();
				if( tInfo.isArray() || property.isDefaultProperty() )
				{
					if( insertionAction == InsertionAction.CHECK_AND_ADD )
					{
						IArrayValue arrayValue = 
								(IArrayValue)property.getValue();
						// A default property that is not an array holds a single component,
						// so its current content is removed before the new component is added.
						if( (! tInfo.isArray() 	) && property.isDefaultProperty()	&& 
								(arrayValue.getValueCount()!=0) )
						{
							// This clearing happens only under CHECK_AND_ADD, so a CHECK never
							// changes the property's content.
							arrayValue.removeAll();
						}
						final IComponent addedComponent = 
							arrayValue.addComponentValue(compInfo);
						return new InsertionResult( true /*allowedToCreate*/, addedComponent );
					}
					else
					{
						return InsertionResult.ALLOWED_BUT_NOT_CREATED;
					}
				}
			}
			else
			{
				if( insertionAction == InsertionAction.CHECK_AND_ADD )
				{
					final IComponent addedComponent = property.setComponentValue(compInfo);
					return new InsertionResult( true /*allowedToCreate*/, addedComponent );
				}
				else
				{
					return InsertionResult.ALLOWED_BUT_NOT_CREATED;
				}
			}
		}
		// Component URL properties are used only when no property accepts the component info
		// itself.
		properties = getPropertiesThatAcceptComponentURL( targetComponent, allowedPropertyType );
		for( IProperty property : properties )
		{
			if( insertionAction == InsertionAction.CHECK_AND_ADD )
			{
				return new InsertionResult( true /*allowedToCreate*/, property);
			}
			else
			{
				return InsertionResult.ALLOWED_BUT_NOT_CREATED;
			}
		}
		return InsertionResult.NOT_ALLOWED;
	}

	public static boolean isOrIsDerived(final IComponentInfo compInfo, final IQMLModelContext context)
	{
		// Don't allow circular references: a custom component that is or derives from the component of the edited file
		if( compInfo!=null )
		{
			// Only custom components can create such a cycle. A null or non-custom component info
			// is always allowed.
			if(compInfo.isCustomComponent())
			{
				IComponentInfo fCInfo = context.getModelInfo().getComponentInfoOrNullForFile(context.getInputFile().getWorkspaceFile());
				// When the edited file has no component info of its own, there is nothing to cycle
				// back to, and the result is false.
				if(fCInfo !=null && compInfo.isOrIsDerivedFrom(fCInfo))
				{
					return true;
				}
			}
			else
			{
				return false;
			}
		}
		return false;
	}
	
	/**
	 *  Returns a list of properties that can accept image URLs.
	 */
	public static final /*API*/ List<IProperty> getPropertiesThatAcceptImageURL(
			final IComponent targetComponent, final AllowanceKind allowedProperty )
	{
		final ArrayList<IProperty> allowedProperties = new ArrayList<IProperty>();
		for( IProperty property : targetComponent.getPropertyList() )
		{
			final IPropertyInfo propertyInfo = property.getPropertyInfo();
			if( isImageAllowedInPropertyInfo( propertyInfo, allowedProperty ) )
			{
				allowedProperties.add(property);
			}
		}
		return allowedProperties;
	}

	public static final /*API*/ List<IProperty> getPropertiesOfURLType(final IComponent targetComponent)
	{
		final ArrayList<IProperty> allowedProperties = new ArrayList<IProperty>();
		for( IProperty property : targetComponent.getPropertyList() )
		{
			if( isURLType( property.getPropertyInfo() ) )
			{
				allowedProperties.add(property);
			}
		}
		return allowedProperties;
	}

	/**
	 * Returns a list of properties that can accept componentInfo.
	 */
	public static final /*API*/ List<IProperty> getPropertiesThatAcceptComponentInfo(
			final IComponent targetComponent, final IComponentInfo compInfo, 
			final AllowanceKind allowedProperty )
	{
		final ArrayList<IProperty> allowedProperties = new ArrayList<IProperty>();
		for( IProperty property : targetComponent.getPropertyList() )
		{
			final IPropertyInfo propertyInfo = property.getPropertyInfo();
			if( isComponentInfoAllowedInPropertyInfo( propertyInfo, compInfo, 
					allowedProperty ) )
			{
				allowedProperties.add(property);
			}
		}
		return allowedProperties;
	}

	/**
	 * Returns a list of properties that can accept componentURL.
	 */
	public static final /*API*/ List<IProperty> getPropertiesThatAcceptComponentURL(
			final IComponent targetComponent, final AllowanceKind allowedProperty )
	{
		final ArrayList<IProperty> allowedProperties = new ArrayList<IProperty>();
		for( IProperty property : targetComponent.getPropertyList() )
		{
			final IPropertyInfo propertyInfo = property.getPropertyInfo();
			if( isComponentURLAllowedInPropertyInfo( propertyInfo, allowedProperty ) )
			{
				allowedProperties.add(property);
			}
		}
		return allowedProperties;
	}

	/**
	 * Perform an addition to a component property.
	 * The insertToDefaultProperty flag is passed on as the preference for inserting
	 * to the property itself when a component is added.
	 */
	public static final /*API*/ InsertionResult addPaletteItemToProperty(
			IProperty targetProperty,	// addition to this property
			boolean insertToDefaultProperty,
			IPaletteItemInfo paletteItem, 		// description of what we want to add
			final InsertionAction insertionAction )
	{
		InsertionResult result = null;
		if( paletteItem.getLocation().getAssetType() == IAtomLocation.AssetType.IMAGE )
		{
			result = addImageToProperty(targetProperty, insertToDefaultProperty, insertionAction );
		}
		if( result == null || !result.isAllowedToCreate() )
		{
			IComponentInfo componentInfoToInstantiate = 
				PaletteItemInfoUtil.getFirstVisibleOrFirst( targetProperty.getModel().getModelInfo(), paletteItem );
			result = addComponentInfoToProperty(targetProperty, insertToDefaultProperty, componentInfoToInstantiate, insertionAction);
		}
		// Create body
		final IAtom createdObject = result.getCreatedObject();
		if( createdObject!=null )
		{
			paletteItem.createBody(createdObject);
		}	
		return result;
	}
	public static final /*API*/ InsertionResult addPaletteItemToProperty(
			IProperty targetProperty,	// addition to this property
			IPaletteItemInfo paletteItem, 		// description of what we want to add
			final InsertionAction insertionAction )
	{
		// This overload never prefers inserting to the property.
		return addPaletteItemToProperty(targetProperty, false, paletteItem, insertionAction);
	}
	
	/**
	 * Perform an addition to a component property.
	 */
	public static final /*API*/ InsertionResult addComponentInfoToProperty(IProperty property, IComponentInfo compInfo,
			final InsertionAction insertionAction )
	{
		// This overload never prefers inserting to the property.
		return addComponentInfoToProperty(property, false, compInfo, insertionAction);
	}
	
	public static final /*API*/ InsertionResult addImageToProperty(IProperty property,
			boolean preferInsertionToProperty, final InsertionAction insertionAction )
	{
		final IPropertyInfo propertyInfo = property.getPropertyInfo();
		if( isImageAllowedInPropertyInfo( propertyInfo, AllowanceKind.ALL ) )
		{
			if( insertionAction == InsertionAction.CHECK_AND_ADD )
			{
				return new InsertionResult( true /*allowedToCreate*/, property);
			}
			else
			{
				return InsertionResult.ALLOWED_BUT_NOT_CREATED;
			}
		}
		return InsertionResult.NOT_ALLOWED;
	}

	public static final /*API*/ InsertionResult addComponentInfoToProperty(IProperty property, 
			boolean preferInsertionToProperty, IComponentInfo compInfo, 
			final InsertionAction insertionAction )
	{
		final IPropertyInfo propertyInfo = property.getPropertyInfo();
		if( isComponentInfoAllowedInPropertyInfo( propertyInfo, compInfo, 
				AllowanceKind.ALL ) )
		{
			if(property.getModel().getContext().getModelInfo().isVisibleComponentInfo(compInfo, Scope.QML)==false )
			{
				return InsertionResult.NOT_ALLOWED;
			}
			
			if(isOrIsDerived(compInfo,property.getModel().getContext()))
			{
				return InsertionResult.NOT_ALLOWED;
			}

			if( property.isArrayValueBased() )
			{
				ITypeInfo tInfo = property.getPropertyInfo().getTypeInfo();
				if( tInfo.isArray() || property.isDefaultProperty() )
				{
					if( insertionAction == InsertionAction.CHECK_AND_ADD )
					{
						IArrayValue arrayValue = 
								(IArrayValue)property.getValue();
						// A default property that is not an array holds a single component,
						// so its current content is removed before the new component is added.
						if( (! tInfo.isArray() 	) && property.isDefaultProperty()	&& 
								(arrayValue.getValueCount()!=0) )
						{
							arrayValue.removeAll();
						}
						final IComponent addedComponent = 
							arrayValue.addComponentValue( compInfo, preferInsertionToProperty);
						return new InsertionResult( true /*allowedToCreate*/, addedComponent );
					}
					else
					{
						return InsertionResult.ALLOWED_BUT_NOT_CREATED;
					}
				}
			}
			else
			{
				if( insertionAction == InsertionAction.CHECK_AND_ADD )
				{
					final IComponent addedComponent = property.setComponentValue(compInfo);
					return new InsertionResult( true /*allowedToCreate*/, addedComponent );
				}
				else
				{
					return InsertionResult.ALLOWED_BUT_NOT_CREATED;
				}
			}
		}
		if( isComponentURLAllowedInPropertyInfo( propertyInfo, AllowanceKind.ALL ) )
		{
			if( insertionAction == InsertionAction.CHECK_AND_ADD )
			{
				return new InsertionResult( true /*allowedToCreate*/, property);
			}
			else
			{
				return InsertionResult.ALLOWED_BUT_NOT_CREATED;
			}
		}
		return InsertionResult.NOT_ALLOWED;
	}

	/**
	 *  Get the array value that owns the component supplied
	 */
	public static final /*API*/ IArrayValue getOwnerArrayValue( IComponent component )
	{
		if( component!=null )
		{
			IComponentOwner componentOwner = component.getOwner();
			// The owner chain is component, then IComponentValue, then either an IArrayValue or an
			// IProperty.
			if( componentOwner instanceof IComponentValue )
			{
				IComponentValue componentValue = (IComponentValue)componentOwner;
				IValueOwner valueOwner = componentValue.getOwner();
				if( valueOwner instanceof IArrayValue )
				{
					return (IArrayValue)valueOwner;
				}
				else if( valueOwner instanceof IProperty )
				{
					// A component held directly by a property resolves to the default array-value
					// property of that property's owning component. That can be a different
					// property from the one holding the component.
					IProperty property = (IProperty)valueOwner;
					return getArrayValeOfComponent(property.getOwner());
				}
			}
		}
		return null;
	}

	// ------------------------------
	//   Insertion relative to components
	// ------------------------------

	/**
	 *  For cases where we wish to insert some object to both some parent array, and also with
	 *  some position preference of before a new object relative to an existing one.
	 */
	public static final /*API*/ InsertionResult addPaletteItemBeforeTargetComponent(
			final IComponent addBeforeThisComponent,
			boolean preferInsertionToProperty,
			IPaletteItemInfo paletteItem, 
			final InsertionAction insertionAction)
	{
		return addPaletteItemRelativeToTargetComponent(addBeforeThisComponent, preferInsertionToProperty,
				paletteItem, insertionAction, true );
	}
	public static final /*API*/ InsertionResult addPaletteItemBeforeTargetComponent(
			final IComponent addBeforeThisComponent,
			IPaletteItemInfo paletteItem, 
			final InsertionAction insertionAction)
	{
		// This overload defaults the insert-to-property preference to false.
		return addPaletteItemRelativeToTargetComponent(addBeforeThisComponent, 
				paletteItem, insertionAction, true );
	}
	/**
	 *  For cases where we wish to insert some object to both some parent array, and also with
	 *  some position preference of after a new object relative to an existing one.
	 */
	public static final /*API*/ InsertionResult addPaletteItemAfterTargetComponent(
			final IComponent addAfterThisComponent,
			IPaletteItemInfo paletteItem, 
			final InsertionAction insertionAction)
	{
		return addPaletteItemRelativeToTargetComponent(addAfterThisComponent, paletteItem, insertionAction, false );
	}

	private static InsertionResult addPaletteItemRelativeToTargetComponent(
			final IComponent addRelativeToThisComponent,
			boolean preferInsertionToProperty,
			IPaletteItemInfo paletteItem, 
			final InsertionAction insertionAction,
			boolean before
			)
	{
		//----- Early-Out Return Here -----
		IComponentInfo compInfo = PaletteItemInfoUtil.getFirstVisibleOnly( addRelativeToThisComponent.getModel().getModelInfo(), paletteItem );
		// Relative insertion needs a visible component info. A palette item with none is refused
		// rather than falling back to a non-visible one.
		if( compInfo==null )
		{
			return InsertionResult.NOT_ALLOWED;
		}
		if(isOrIsDerived(compInfo, addRelativeToThisComponent.getModel().getContext()))
		{
			return InsertionResult.NOT_ALLOWED;
		}
		
		IArrayValue arrayValue = getOwnerArrayValue(addRelativeToThisComponent);
		if( arrayValue==null || addRelativeToThisComponent==null )
		{
			return InsertionResult.NOT_ALLOWED;
		}
		// This cast assumes the owning array value belongs to a property. Any other owner fails
		// the cast.
		IProperty property = (IProperty)arrayValue.getOwner();
		// Only properties whose type is an array take positional inserts. A non-array default
		// property is array-value based too, but it holds a single component, so it is refused
		// here.
		if( ! property.getPropertyInfo().getTypeInfo().isArray() ||
				! isComponentInfoAllowedInPropertyInfo( property.getPropertyInfo(), compInfo,
						AllowanceKind.ALL) )
		{
			return InsertionResult.NOT_ALLOWED;
		}

		// Find position to insert new component in relation to the one we are inserting relative to.
		ArrayList<IValue> list = new ArrayList<IValue>(arrayValue.getValueList());
		// The search is for the component's owning value, not the component itself, because the
		// array lists IValues. A target not found in the array makes the insertion go to the
		// front.
		int index = list.indexOf( addRelativeToThisComponent.getOwner() );
		if( index<0 )
		{
			index = 0;
		}
		else
		{
			// Example: with three values and the target at index 1, "before" inserts at 1 and
			// "after" at 2. After the last entry (index 2) it inserts at 3, which appends.
			index = (before==true)? index: index + 1;
		}
		// All checks done. Now check or add.
		if( insertionAction == InsertionAction.CHECK_AND_ADD )
		{
			IComponent droppedComponent = 
				arrayValue.insertComponentValue(index, compInfo, preferInsertionToProperty);
			if( paletteItem!=null )
			{
				paletteItem.createBody(droppedComponent);		
			}
			return new InsertionResult( true, droppedComponent );
		}
		else
		{
			return InsertionResult.ALLOWED_BUT_NOT_CREATED;
		}
	}

	private static InsertionResult addPaletteItemRelativeToTargetComponent(
			final IComponent addRelativeToThisComponent,
			IPaletteItemInfo paletteItem, 
			final InsertionAction insertionAction,
			boolean before
			)
	{
		// This overload defaults the insert-to-property preference to false.
		return addPaletteItemRelativeToTargetComponent(addRelativeToThisComponent, false, paletteItem, insertionAction, before);
	}

	/**
	 *  Returns a list of components in the hierarchy from this atom up to the root
	 *  component. The first entry is the topmost (the Root itself) and the last entry
	 *  is the atom. If the atom supplied is not a component, then it is 
	 *  excluded from the list.
	 */
	public static List<IComponent> gatherComponentsUpToRoot( IAtom atom )
	{
		final List<IComponent> list = new ArrayList<IComponent>();
		// Owners that are not components are walked through but left out of the list.
		for( IAtom scan = atom; scan!=null; scan=scan.getOwner() )
		{
			if( scan instanceof IComponent )
			{
				list.add( (IComponent)scan );
			}
		}
		// The walk collects entries from the atom upward, so reversing puts the root first.
		Collections.reverse(list); // list is now from top of hierarchy (root) to down to the atom
		return list;
	}

	// ------------------------------
	// Small Utilities
	// ------------------------------

	public static IComponent resolveComponentFor( IAtom atom )
	{
		// The atom itself counts when it is a component.
		for( IAtom up = atom; up!=null ; up=up.getOwner() )
		{
			if( up instanceof IComponent )
			{
				return (IComponent)up;
			}
		}
		return null;
	}

	/**
	 * Check if an ID is valid string for use as instance names without quotes
	 */
	public static boolean isValidInstanceID(String instanceID)
	{
		return WriteUtil.isValidInstanceID(instanceID);
	}

	/**
	 * Check if an image can be dropped in a particular property
	 */
	public static boolean isImageAllowedInPropertyInfo(final IPropertyInfo targetPropertyInfo,
			final AllowanceKind allowedProperty )
	{
		// This depends entirely on the property's ITypeInfo.
		
		switch( allowedProperty )
		{
			case ALL:
			{
				// Any writability other than NO counts as writable.
				if( isURLType(targetPropertyInfo) &&
						targetPropertyInfo.isWritable()!=IPropertyInfo.Writable.NO )
				{
					return true;
				}
				return false;
			}
			case TOO_GENERIC_NOT_ALLOWED:
			{
				if( (! isTooGenericType( targetPropertyInfo )) && 
						isURLType(targetPropertyInfo) &&
						targetPropertyInfo.isWritable()!=IPropertyInfo.Writable.NO )
				{
					return true;
				}
				return false;
			}
			case ATTACHED_OBJECTS_ONLY:
			{
				if( ATTACHED_OBJECTS_ID.equals( targetPropertyInfo.getPropertyID() ) &&
						isURLType( targetPropertyInfo ) &&
						targetPropertyInfo.isWritable()!=IPropertyInfo.Writable.NO )
				{
					return true;
				}
				return false;
			}
		}
		// This is reached only by an AllowanceKind constant that has no case above.
		throw QMLLogger.error("Unknown AllowedProperty enum value: " + allowedProperty );
	}

	/**
	 *  Check if a ComponentInfo can be dropped in a particular property without
	 *  having to first check whether or not we have a singular or multiple associated
	 *  components with a single IPaletteItemInfo.
	 */
	public static /*API*/ boolean isComponentInfoAllowedInPropertyInfo(final IPropertyInfo targetPropertyInfo, 
			final IComponentInfo componentInfoToInsert,
			final AllowanceKind allowedProperty )
	{
		// This depends entirely on the property's ITypeInfo.
		
		switch( allowedProperty )
		{
			case ALL:
			{
				if( targetPropertyInfo.getTypeInfo().isComponentInfoAllowed( componentInfoToInsert ) &&
						targetPropertyInfo.isWritable()!=IPropertyInfo.Writable.NO )
				{
					return true;
				}
				return false;
			}
			case TOO_GENERIC_NOT_ALLOWED:
			{
				if( (! isTooGenericType( targetPropertyInfo )) && 
						targetPropertyInfo.getTypeInfo().isComponentInfoAllowed( componentInfoToInsert ) &&
						targetPropertyInfo.isWritable()!=IPropertyInfo.Writable.NO )
				{
					return true;
				}
				return false;
			}
			case ATTACHED_OBJECTS_ONLY:
			{
				if( ATTACHED_OBJECTS_ID.equals( targetPropertyInfo.getPropertyID() ) &&
						targetPropertyInfo.getTypeInfo().isComponentInfoAllowed( componentInfoToInsert ) &&
						targetPropertyInfo.isWritable()!=IPropertyInfo.Writable.NO )
				{
					return true;
				}
				return false;
			}
		}
		
		throw QMLLogger.error("Unknown AllowedProperty enum value: " + allowedProperty );
	}

	/**
	 * Check if a component URL can be dropped in a particular property.
	 * Image source properties are excluded.
	 */
	public static boolean isComponentURLAllowedInPropertyInfo(final IPropertyInfo targetPropertyInfo,
			final AllowanceKind allowedProperty )
	{
		// This depends entirely on the property's ITypeInfo.
		
		switch( allowedProperty )
		{
			case ALL:
			{
				// Properties whose ID starts with "imageSource" or ends with "ImageSource" are
				// kept for images. For example, "imageSource" and "defaultImageSource" both fail
				// this test.
				if( isURLType(targetPropertyInfo) &&
						!targetPropertyInfo.getPropertyID().startsWith("imageSource") &&
						!targetPropertyInfo.getPropertyID().endsWith("ImageSource") &&
						targetPropertyInfo.isWritable()!=IPropertyInfo.Writable.NO )
				{
					return true;
				}
				return false;
			}
			case TOO_GENERIC_NOT_ALLOWED:
			{
				if( (! isTooGenericType( targetPropertyInfo )) && 
						isURLType(targetPropertyInfo) &&
						!targetPropertyInfo.getPropertyID().startsWith("imageSource") &&
						!targetPropertyInfo.getPropertyID().endsWith("ImageSource") &&
						targetPropertyInfo.isWritable()!=IPropertyInfo.Writable.NO )
				{
					return true;
				}
				return false;
			}
			case ATTACHED_OBJECTS_ONLY:
			{
				if( ATTACHED_OBJECTS_ID.equals( targetPropertyInfo.getPropertyID() ) &&
						isURLType(targetPropertyInfo) &&
						!targetPropertyInfo.getPropertyID().startsWith("imageSource") &&
						!targetPropertyInfo.getPropertyID().endsWith("ImageSource") &&
						targetPropertyInfo.isWritable()!=IPropertyInfo.Writable.NO )
				{
					return true;
				}
				return false;
			}
		}
		
		throw QMLLogger.error("Unknown AllowedProperty enum value: " + allowedProperty );
	}

	/**
	 * Shortcut for checking if property info that has Group URL
	 */
	public static boolean isURLType(final IPropertyInfo pInfo)
	{
		return pInfo.getTypeInfo().getGroup()==ITypeInfo.Group.URL;
	}

	/**
	 * Get first encountered component info or null
	 */
	public static IComponentInfo getFirstBaseComponentInfo(ITypeInfo tInfo)
	{
		if( tInfo!=null )
		{
			for( ITypeInfo ti : tInfo.getTypeInfoList() )
			{
				IComponentInfo ci = ti.getComponentInfoOrNull();
				if( ci!=null )
				{
					return ci;
				}
			}
		}		
		return null;
	}
	
	/**
	 * Get first encountered enum info or null
	 */
	public static IEnumInfo getFirstEnumInfo(ITypeInfo tInfo)
	{
		if( tInfo!=null )
		{
			for( ITypeInfo ti : tInfo.getTypeInfoList() )
			{
				IEnumInfo ei = ti.getEnumInfoOrNull();
				if( ei!=null )
				{
					return ei;
				}
			}
		}		
		return null;
	}
	
	public static boolean isReferenceAllowed(ITypeInfo tInfo)
	{
		IComponentInfo compInfo = getFirstBaseComponentInfo( tInfo );
		if( compInfo!=null )
		{
			return true;
		}
		return false;
	}
	
	/**
	 * Check if an EnumInfo is allowed by the ITypeInfo
	 */
	public static boolean isEnumInfoAllowed( ITypeInfo tInfo, IEnumInfo eInfo)
	{
		if( tInfo==null || eInfo==null )
		{
			return false;
		}
		if( eInfo.equals( tInfo.getEnumInfoOrNull() ) )
		{
			return true;
		}
		List<ITypeInfo> variants = tInfo.getVariantTypeInfoList();
		if( variants!=null )
		{
			for( ITypeInfo ti : variants )
			{
				IEnumInfo ei = ti.getEnumInfoOrNull();
				if( ei!=null && eInfo.equals( ei ))
				{
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * Check if a simple value kind is allowed by the ITypeInfo
	 */
	public static boolean isSimpleValueAllowed( ITypeInfo tInfo, SimpleValueKind simpleValueKind )
	{
		if( tInfo==null || simpleValueKind==null )
		{
			return false;
		}
		// The requested kind decides whether the type's own kind is acceptable.
		if( simpleValueKind.isAllowed( tInfo.getSimpleValueKind() ) )
		{
			return true;
		}
		List<ITypeInfo> variants = tInfo.getVariantTypeInfoList();
		if( variants!=null )
		{
			// A non-null but empty variant list accepts any simple value kind. A null list does
			// not.
			if( variants.isEmpty() )
			{
				return true;
			}
			for( ITypeInfo ti : variants )
			{
				if( simpleValueKind.isAllowed( ti.getSimpleValueKind() ) )
				{
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * Shortcut for checking if property info that type can be anything
	 */
	public static boolean isTooGenericType(final IPropertyInfo pInfo)
	{
		return pInfo.getTypeInfo().isTooGenericType();
	}
	
	/**
	 * Check if a simple value kind is allowed by the ITypeInfo
	 */
	public static boolean isSimpleValueAllowed( IPropertyInfo propertyInfo, SimpleValueKind kind )
	{
		// Array types are refused, so plain text in an array editor is not taken as a single
		// simple value.
		ITypeInfo tInfo = propertyInfo.getTypeInfo();
		// Avoid array ones (so we can type things like "one", "two" etc in an array editor)
		if( ! tInfo.isArray() && isSimpleValueAllowed( tInfo, kind ) )
		{
			return true;
		}
		return false;
	}
	
	/**
	 * Get all component infos associated with a particular ITypeInfo
	 */
	public static List<IComponentInfo> getBaseComponentInfoList(ITypeInfo tInfo)
	{
		List<IComponentInfo> compList = null;
		if( tInfo!=null )
		{
			for( ITypeInfo ti : tInfo.getTypeInfoList() )
			{
				IComponentInfo ci = ti.getComponentInfoOrNull();
				if( ci!=null )
				{
					if( compList==null )
					{
						// The list is created only once a component info is found, with room for
						// the usual single entry.
						compList = new ArrayList<IComponentInfo>(1);
					}
					compList.add(ci);
				}
			}
		}
		if( compList!=null )
		{
			return compList;
		}
		// When nothing is found, the list returned is the immutable shared empty list, so callers
		// must not add to it.
		return Collections.emptyList();
	}
	
	/**
	 * Search a list of IPropertyInfos searching for and returning the specified ID. If not found, then
	 * null is returned.
	 */
	public static IPropertyInfo findPropertyInfoByPropertyIDOrNull(List<? extends IPropertyInfo> propertyInfoList, String propertyID)
	{
		for( IPropertyInfo propertyInfo: propertyInfoList )
		{
			// propertyID must not be null. The first match in list order is returned.
			if( propertyID.equals( propertyInfo.getPropertyID() ) )
			{
				return propertyInfo;
			}
		}
		return null;
	}
	/**
	 * Which properties are considered when checking whether something can be inserted.
	 */
	public static /*API*/ enum AllowanceKind
	{
		/**
		 * Allow anything
		 */
		ALL,
		/**
		 * Not properties whose ITypeInfo represented too generic a property.
		 * Some ITypeInfos are too generic. These are excluded.
		 */
		TOO_GENERIC_NOT_ALLOWED,
		/**
		 * Allow only properties whose IPropertyInfo ID is attachedObjects.
		 */
		ATTACHED_OBJECTS_ONLY
		;
	}

	/**
	 * Check only or both check and creation.
	 */
	public static /*API*/ enum InsertionAction
	{
		CHECK,
		/**
		 * The instance will also be created as part of the check operation
		 */
		CHECK_AND_ADD,
		;
	}

	/**
	 * <p>More information than was used than the "boolean" from a successful match
	 * or not. Additionally the object that was located or created is also returned
	 */
	public static /*API*/ final class InsertionResult
	{
		/**
		 * These shared results carry no created object. Every CHECK that passes returns the same
		 * instance.
		 */
		public static final /*API*/ InsertionResult ALLOWED_BUT_NOT_CREATED = new InsertionResult( true, null );
		public static final /*API*/ InsertionResult NOT_ALLOWED = new InsertionResult( false, null );
		
		final boolean allowedToCreate;
		// The object that was in the end created. Could be a UI component or a property value.
		final IAtom createdObject;
		
		private InsertionResult(final boolean allowedToCreate, 	final IAtom createdObject )
		{
			this.allowedToCreate = allowedToCreate;
			this.createdObject = createdObject;
		}
		
		public /*API*/ boolean isAllowedToCreate()
		{
			return allowedToCreate;
		}
		/**
		 * Report the created component or null. 
		 */
		public /*API*/ IComponent getCreatedComponent()
		{
			IComponent comp = null;
			// For a property result, the reported component is the property's owner, not a new
			// component.
			if( createdObject instanceof IProperty )
			{
				comp = ((IProperty)createdObject).getOwner();
			}
			else if( createdObject instanceof IComponent )
			{
				comp = (IComponent)createdObject;
			}					
			return comp;
		}
		
		public /*API*/ IAtom getCreatedObject()
		{
			return createdObject;
		}
		
		/**
		 *  Select the created object if it is a component and return the AST of the created object.
		 *  @param selectionSourceID as a unique selection source ID
		 *  @return ASTElement of the created object, null if there is none
		 */
		public /*API*/ ASTElement selectCreatedObject( String selectionSourceID )
		{
			if( createdObject!=null )
			{
				IQMLModelContext context = createdObject.getModel().getContext();
				ASTElement astElement = context.getASTElementFor(createdObject);
				// Without an AST element, null is returned and nothing is selected, even though an
				// object exists.
				if( astElement!=null )
				{
					// Only components are selected. A property result still returns its AST
					// element.
					if( createdObject instanceof IComponent )
					{
						final IComponent component = (IComponent)createdObject;
						context.getModel().setSelectedComponents(selectionSourceID, new IComponent[] { component } );
					}
					return astElement;
				}
			}
			return null;
		}
	}


	
	/**
	 * This ID is shared by the ATTACHED_OBJECTS_ONLY checks and isAttachedObjects.
	 */
	private static String ATTACHED_OBJECTS_ID = "attachedObjects";
	
	/**
	 *  From an ASTName see if we are talking about the name of the container of the attached objects.
	 */
	public static boolean isAttachedObjects( ASTName name )
	{
		return ATTACHED_OBJECTS_ID.equals(name.getID() );
	}

}
