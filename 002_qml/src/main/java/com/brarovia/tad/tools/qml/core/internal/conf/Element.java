/*
 * Generic node of the config.pri tree, typed by the content it yields; every node has a kind, an
 * optional name, a parent link and visitor support, and reports whether it has anything to write.
 */
package com.brarovia.tad.tools.qml.core.internal.conf;

/**
 * One element of the config.pri tree: the root, a section, a comment or a variable.
 */
public interface Element<V> {

	/**
	 * Kind of element; the writer prints each kind in its own form.
	 */
	enum Type {
		ROOT, SECTION, COMMENT, VARIABLE
	}

	/**
	 * @return Element type
	 */
	Type getType();

	/**
	 * @return Element name (section condition, variable name or comment text), may be null
	 */
	String getName();

	/**
	 * @return Parent element, null if not attached
	 */
	Element<?> getParent();

	/**
	 * @return Element content
	 */
	V getContent();

	/**
	 * Passes this element (and, for containers, its children) to the visitor.
	 * @param visitor Visitor to accept
	 */
	void visit(ElementVisitor visitor);

	/**
	 * @return true if the element has nothing to write
	 */
	boolean isContentEmpty();

}
