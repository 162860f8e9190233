package com.brarovia.tad.tools.qml.core.internal.indexer.qml.descriptor;

import com.brarovia.tad.tools.qml.core.internal.QMLLogger;
import com.brarovia.tad.tools.qml.core.internal.indexer.ComponentID;
import com.brarovia.tad.tools.qml.core.internal.indexer.IndexedFile;
import com.brarovia.tad.tools.qml.core.internal.indexer.qml.ImportResolver;
import com.brarovia.tad.tools.qml.core.internal.indexer.qml.info.QMLAliasedAnonymousComponentInfo;
import com.brarovia.tad.tools.qml.parser.ast.ASTQML;
import com.brarovia.tad.tools.qml.parser.ast.ASTQMLObject;

import java.util.List;

import org.eclipse.core.resources.IFile;

/**
 * Descriptor of a QML inner (nested) component, referred to by an alias ID.
 *
 */
public final class QMLAliasedAnonymousComponentDescriptor extends QMLAbstractComponentDescriptor
{
	/**
	 * Creates a new QML inner component descriptor.
	 * 
	 * @param newFile the file that contains the component
	 * @param qml the parsed QML
	 * @param parentQmlName the name of the enclosing QML component
	 * @param status update status that will be registered to
	 * @param rootObj the nested QML component object
	 * @param aliasResolver alias resolved used specifically to resolve aliased declared using 'property alias' keyword that are accessed via the alias ID of this nested QML component
	 * @param componentID the component ID of this nested QML component
	 * @param imports the imports of this component
	 */
	public QMLAliasedAnonymousComponentDescriptor(IFile newFile, ASTQML qml, String parentQmlName, IndexedFile.UpdateStatus status, ASTQMLObject rootObj, QMLPropertyDescriptor.AliasResolver aliasResolver, String componentID, List<QMLImportDescriptor> imports)
	{		
		// The imports list is stored by reference, not copied.
		this.imports = imports;
		this.componentID = componentID;
		this.file = newFile;
		// Inner components are reached by their alias ID, never by a QML name.
		this.qmlName = null;
		// Read access to the parse context is checked before the AST is walked.
		qml.getContext().assertReadAccess();
		initializeFromRootObject(newFile, qml, rootObj, aliasResolver);
		
		// status may be null. Only a component with a root ID flags an update.
		if (status != null && !isEmpty()) 
		{
			status.setUpdateIsNeeded();
		}
	}
		
	/**
	 * Creates a component ID for an aliased inner QML component
	 * 
	 * @param newFile file of the inner QML component
	 * @param id component/alias ID
	 * @return aliased component ID
	 */
	public static String toAliasedComponentID(IFile newFile, String id)
	{
		// The file's component ID and the alias ID are joined by '$'. For example, a file ID of X
		// and alias "header" give "X$header".
		StringBuilder sb = new StringBuilder();		
		sb.append(ComponentID.toComponentID(newFile));
		sb.append('$');
		sb.append(id);
		return sb.toString();
	}

	/**
	 * Creates a new info for this QML inner component
	 * 
	 * @param importResolver the resolver of the imports
	 * @return the new component info, or <code>null</code> if there is no component ID
	 */
	public QMLAliasedAnonymousComponentInfo createComponentInfo(ImportResolver importResolver)
	{		
		// Without an ID the info could not be looked up, so this logs a warning and returns null,
		// and callers must handle that.
		if (componentID == null || componentID.isEmpty())
		{
			QMLLogger.warning("Could not create QML component for inner component '" + file);
			return null;
		}
		return new QMLAliasedAnonymousComponentInfo(importResolver, componentID, superComponent, properties, signals, functions);
	}
	
	/**
	 * Appends a textual dump of this component into the provided string builder
	 * 
	 * @param sb the string builder to contain the dump
	 * @param prefix the indentation prefix of each line
	 */
	public void dump(StringBuilder sb, StringBuilder prefix)
	{		
		// A null super component is written as an empty attribute.
		sb.append(String.format("%s<anonymouscinfo id=\"%s\"  super=\"%s\">\n",prefix,componentID,superComponent != null ? superComponent : ""));
		
		for (QMLPropertyDescriptor pInfo : properties)
		{
			sb.append(String.format("%s\t<property name=\"%s\" type=\"%s\"/>\n",prefix,pInfo.name,pInfo.getType()));
		}		

		for (QMLSignalDescriptor sInfo : signals)
		{
			sb.append(String.format("%s\t<signal name=\"%s\" params=\"",prefix,sInfo.getName()));
			// The separator is set after the first parameter, so names are joined as "a,b" with no
			// leading or trailing comma.
			String sep = "";
			for (String param : sInfo.parameterNames)
			{
				sb.append(sep);
				sep = ",";
				sb.append(param);
			}			
			sb.append(String.format("\"/>\n"));
		}	
		
		for (QMLFunctionDescriptor iInfo : functions)
		{
			sb.append(String.format("%s\t<function name=\"%s\" params=\"",prefix,iInfo.getName()));
			String sep = "";
			for (String param : iInfo.getParameterNames())
			{
				sb.append(sep);
				sep = ",";
				sb.append(param);
			}		
			sb.append(String.format("\"/>\n"));
		}	
		
		sb.append(prefix).append("</anonymousinfo>\n");
	}
}
