package com.brarovia.tad.tools.qml.core.internal.indexer.qml.descriptor;

import com.brarovia.tad.tools.qml.core.internal.indexer.qml.Util;
import com.brarovia.tad.tools.qml.core.internal.model.semantic.DisplayDesc;
import com.brarovia.tad.tools.qml.parser.ast.ASTName;
import com.brarovia.tad.tools.qml.parser.ast.ASTNodeTypes;
import com.brarovia.tad.tools.qml.parser.ast.ASTQML;
import com.brarovia.tad.tools.qml.parser.ast.ASTQMLFunction;
import com.brarovia.tad.tools.qml.parser.ast.ASTQMLMember;
import com.brarovia.tad.tools.qml.parser.ast.ASTQMLObject;
import com.brarovia.tad.tools.qml.parser.ast.ASTQMLProperty;
import com.brarovia.tad.tools.qml.parser.ast.ASTQMLSignal;
import com.brarovia.tad.tools.qml.parser.ast.ASTUtils;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.resources.IFile;

/**
 * Descriptor provides information for all kinds of QML components, regardless of their actual location in the file hierarchy (as opposed to {@link QMLFileDescriptor}).
 * 
 *
 */
public abstract class QMLAbstractComponentDescriptor 
{
	/**
	 * The component ID
	 */
	protected String componentID;
	/**
	 * The name of the QML component 
	 */
	protected String qmlName;
	/**
	 * The imports of this component
	 */
	protected List<QMLImportDescriptor> imports;
	/**
	 * The properties of this component
	 */
	 protected List<QMLPropertyDescriptor> properties;
	/**
	 * The signals of this component
	 */
	 protected List<QMLSignalDescriptor> signals;
	/**
	 * The functions of this component
	 */
	protected List<QMLFunctionDescriptor> functions;

	/**
	 * The name of the super QML component
	 */
	 protected String superComponent;
	
	/**
	 * Coordinates of the super component reference
	 */
	 protected int[] superComponentNameCoords = new int [] {-1, -1};
	
	/**
	 * Char offset of the super component reference
	 */
	 protected int superComponentNameOffset = -1;
	
	/**
	 * File that contains this component
	 */
	protected IFile file;

	/**
	 * Creates a new abstract component descriptor
	 */
	public QMLAbstractComponentDescriptor()
	{
		// imports is left null here; subclass constructors must assign it.
		properties = new ArrayList<QMLPropertyDescriptor>();
		signals = new ArrayList<QMLSignalDescriptor>();
		functions = new ArrayList<QMLFunctionDescriptor>();
	}
	
	/**
	 * Creates a copy of the descriptor with its own lists
	 * 
	 * @param qd the original descriptor 
	 */
	public QMLAbstractComponentDescriptor(QMLAbstractComponentDescriptor qd)
	{
		// qd.imports must be non-null for the list copy. Lists are copied so adding to one
		// descriptor does not change the other, but the element descriptors are shared.
		componentID = qd.componentID;
		qmlName = qd.qmlName;
		imports = new ArrayList<QMLImportDescriptor>(qd.imports);		
		properties = new ArrayList<QMLPropertyDescriptor>(qd.properties);
		signals = new ArrayList<QMLSignalDescriptor>(qd.signals );
		functions = new ArrayList<QMLFunctionDescriptor>(qd.functions);
		superComponent = qd.superComponent;
		// The coordinate pair is copied, not shared, so updating one descriptor's position leaves
		// the original alone.
		superComponentNameCoords = new int [] {qd.superComponentNameCoords[0], qd.superComponentNameCoords[1]};
		superComponentNameOffset = qd.superComponentNameOffset;
		file = qd.file;
	}
	
	@Override
	public boolean equals(Object obj)
	{
		if (obj instanceof QMLAbstractComponentDescriptor)
		{
			QMLAbstractComponentDescriptor qfd = (QMLAbstractComponentDescriptor) obj;
			// Name coordinates and offset are left out, so a super-component reference that only
			// moved still compares equal. List members compare by name only (see
			// QMLDescriptor.equals).
			if (Util.areEqual(componentID, qfd.componentID) &&
				Util.areEqual(qmlName, qfd.qmlName) &&
				Util.areEqual(imports, qfd.imports) &&
				Util.areEqual(properties, qfd.properties) &&
				Util.areEqual(signals, qfd.signals) &&
				Util.areEqual(functions, qfd.functions) &&
				Util.areEqual(superComponent, qfd.superComponent) &&
				Util.areEqual(file, qfd.file))
			{
				return true;
			}
		}		
		return false;
	}
	

	/**
	 * Initializes the QML descriptor from the root QML object
	 * 
	 * @param newFile the file that contains the component
	 * @param qml the parsed QML
	 * @param rootObj the root QML object of the component
	 * @param aliasResolver resolver for aliased properties
	 */
	protected void initializeFromRootObject(IFile newFile, ASTQML qml, ASTQMLObject rootObj, QMLPropertyDescriptor.AliasResolver aliasResolver)
	{		
		// A null root leaves superComponent null, so the component reports itself empty, and its
		// coordinates stay at -1.
		if (rootObj != null)
		{
			ASTName name = rootObj.getObjectID();
			if (name != null)
			{
				superComponent = name.getID();
				superComponentNameOffset = name.getStartCharIndex();
				// Fills superComponentNameCoords from the character offset of the root object's
				// ID.
				qml.getCoordinates(superComponentNameOffset, superComponentNameCoords);
			}
		}		
		else
		{
			return;
		}
						
		// Members of any type not handled below are ignored.
		for (Object member : rootObj.getMembers())
		{
			ASTQMLMember m = (ASTQMLMember) member;
			switch (m.getType())
			{
			// function declaration
			case ASTNodeTypes.QML_FUNCTION:
			{					
				ASTQMLFunction fce = (ASTQMLFunction) m;
				// Unnamed functions are skipped, because QMLDescriptor rejects a null name.
				if (Util.getFunctionName(fce) != null) 
				{
					functions.add(new QMLFunctionDescriptor(newFile, fce, new DisplayDesc(Util.getFunctionName(fce), "",ASTUtils.getResolvedBlockCommentForElement(fce))));
				}
				break;
			}
			// signal declaration
			case ASTNodeTypes.QML_SIGNAL:
			{
				ASTQMLSignal signal = (ASTQMLSignal) m;
				// Unnamed signals are skipped for the same reason.
				if (Util.getSignalName(signal) != null)
				{
					signals.add(new QMLSignalDescriptor(newFile, signal,new DisplayDesc(Util.getSignalName(signal), "",ASTUtils.getResolvedBlockCommentForElement(signal))));
				}
				break;
			}
			// property declarations
			case ASTNodeTypes.QML_DEFAULT_PROPERTY:
			case ASTNodeTypes.QML_PROPERTY:
			{
				ASTQMLProperty prop = (ASTQMLProperty) m;
				// Property name and its parsed type are both needed so that this property descriptor can be valid
				if (Util.getPropertyName(prop) != null && prop.getPropertyType() != null)
				{
					QMLPropertyDescriptor pd = new QMLPropertyDescriptor(newFile, prop, new DisplayDesc(Util.getPropertyName(prop), "",ASTUtils.getResolvedBlockCommentForElement(prop)), aliasResolver);
					properties.add(pd);					
				}
				break;
			}
			}
		}
	}
	
	/**
	 * Gets whether this component is empty. This is the case where there is no QML file root element identifier
	 * 
	 * @return if this component is empty
	 */
	public boolean isEmpty()
	{
		// Empty means the root object had no ID, either because there was no root object or
		// because its name node was missing.
		if (superComponent == null)
		{
			return true;
		}
		return false;
	}	

	/**
	 * Gets the name of the super QML component
	 * 
	 * @return the name of the super QML component
	 */
	public String getSuperComponent()
	{
		return superComponent;
	}

	/**
	 * Gets the list of imports
	 * 
	 * @return the list of imports
	 */
	public List<QMLImportDescriptor> getImportList()
	{
		return imports;
	}

	/**
	 * Gets all properties
	 * 
	 * @return all properties
	 */
	public List<QMLPropertyDescriptor> getProperties()
	{
		return properties;
	}

	/**
	 * Gets all signals
	 * 
	 * @return all signals
	 */
	public List<QMLSignalDescriptor> getSignals()
	{
		return signals;
	}

	/**
	 * Gets all functions
	 * 
	 * @return all functions
	 */
	public List<QMLFunctionDescriptor> getFunctions()
	{
		return functions;
	}

	/**
	 * Finds an element descriptor of the provided name in the provided list 
	 * 
	 * @param <T> type of the element 
	 * @param descriptors the list to search in 
	 * @param name the name of the element 
	 * @return the element descriptor or <code>null</code>
	 */
	protected <T extends QMLDescriptor> T find(List<T> descriptors, String name)
	{
		// name must be non-null. The first descriptor with that name wins, and null is returned if
		// none matches.
		for(T desc : descriptors)
		{
			if (name.equals(desc.getName()))
			{
				return desc;
			}
		}
		return null;
	}	
}
