package com.brarovia.tad.tools.qml.core.uia;

import com.brarovia.tad.tools.qml.core.internal.uia.AnyDynamicSelector;
import com.brarovia.tad.tools.qml.core.internal.uia.AnyStaticSelector;
import com.brarovia.tad.tools.qml.core.internal.uia.Kind;

import java.io.Serializable;

/**
 * Representation of a UI Assets selector. A selector is part of the assets folder path.
 * 
 */
public interface Selector extends Serializable { 

	/**
	 * Shared instances standing for any static and any dynamic selector respectively; both are
	 * created once, when this interface is initialized.
	 */
	public static final Selector ANY_STATIC = new AnyStaticSelector();
	
	public static final Selector ANY_DYNAMIC = new AnyDynamicSelector();
	
	/**
	 * The same -1 that getPriority documents as the lowest priority.
	 */
	public static final int NO_PRIORITY = -1;
	
	Kind getKind();
	
	boolean isApplicable(String value);
	
	/**
	 * @return selector value as appearing in assets path i.e. first selector for folder /assets/l10n/zh.someuri/ won't include the dot
	 */
	String getValue();
	
	/**
	 * This method should only be called on dynamic selectors.
	 * 
	 * @return Can return null if selector has no dynamic prefix, i.e. selector is already "displayable".
	 */
	String getDisplayValue();
	
	/**
	 * @return the priority of the selector among selectors of the same concrete class. -1 is the lowest priority.
	 */
	public int getPriority();
	
	/**
	 * @return SystemID of selector. Can be null if selector is of dynamic type.
	 */
	public String getSystemID();
}
