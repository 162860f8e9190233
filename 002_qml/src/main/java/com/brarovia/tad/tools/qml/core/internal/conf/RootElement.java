/*
 * Top of the config.pri tree, of kind ROOT and with a null name.
 */
package com.brarovia.tad.tools.qml.core.internal.conf;

/**
 * Unnamed top element of the config.pri tree.
 */
public class RootElement extends ParentElement {

	/**
	 * Constructor.
	 */
	public RootElement() {
		super(Type.ROOT, null);
	}

}
