package com.brarovia.tad.tools.qml.core.internal.conf;

/**
 * ElementVisitor.
 */
public interface ElementVisitor {

	/**
	 * Method that pre visits every element and performs actions.
	 * @param element Element to pre visit
	 * @return Return true to continue processing the visited element, false otherwise
	 */
	boolean accept(Element<?> element);

}
