package com.brarovia.tad.tools.qml.core.internal.indexer.qml;

import com.brarovia.tad.tools.qml.parser.ast.ASTName;
import com.brarovia.tad.tools.qml.parser.ast.ASTQMLFunction;
import com.brarovia.tad.tools.qml.parser.ast.ASTQMLProperty;
import com.brarovia.tad.tools.qml.parser.ast.ASTQMLSignal;

/**
 * Utility methods for the QML file indexer
 *
 */
public final class Util
{
	
	private Util() {}
					
	/**
	 * Null-safe check for equality
	 * 
	 * @param o1 object 1
	 * @param o2 object 2
	 * @return if <code>o1</code> is equal to <code>o2</code>
	 */
	public static boolean areEqual(Object o1, Object o2)
	{
		// Two nulls count as equal. A non-null first argument decides through its own equals.
		if (o1 != null)
		{
			return o1.equals(o2);			
		}
		else if (o2 != null)
		{
			return false;
		}
		else 
		{
			return true;
		}
	}
	
	/**
	 * Gets the parsed QML property name, <code>null</code> if it has not been parsed
	 * 
	 * @param prop the property
	 * @return the parsed property name or <code>null</code>
	 */
	public static String getPropertyName(ASTQMLProperty prop)
	{
		// Null is returned if the property, its name node or the ID is missing, so callers need
		// only one null check.
		if (prop != null)
		{
			ASTName name = prop.getPropertyName();
			if (name != null)
			{
				String id = name.getID();
				if (id != null)
				{
					return id;
				}
			}
		}
		return null;
	}
	
	/**
	 * Gets the parsed QML signal name
	 * 
	 * @param signal the signal
	 * @return the parsed signal name or <code>null</code>
	 */
	public static String getSignalName(ASTQMLSignal signal) 
	{
		// Null is returned if the signal, its name node or the ID is missing.
		if (signal != null)
		{
			ASTName name = signal.getName(); 				
			if (name  != null)
			{
				String id = name.getID(); 
				if (id != null)
				{
					return id;
				}
			}
		}
		return null;
	}

	/**
	 * Gets the parsed QML function name
	 * 
	 * @param fce the function
	 * @return the parsed function name or <code>null</code>
	 */
	public static String getFunctionName(ASTQMLFunction fce) 
	{
		// Null is returned if the function, its name node or the ID is missing.
		if (fce != null)
		{
			ASTName name = fce.getName(); 				
			if (name  != null)
			{
				String id = name.getID(); 
				if (id != null)
				{
					return id;
				}
			}
		}
		return null;
	}

	
}
