/*
 * A comment in the config.pri tree: the comment text serves as both name and content, and visiting
 * it hands only this leaf to the visitor.
 */
package com.brarovia.tad.tools.qml.core.internal.conf;

/**
 * Comment line; its name is the comment text.
 */
class CommentElement extends AbstractElement<String> {

	/**
	 * Constructor.
	 * @param comment Comment text
	 */
	CommentElement(final String comment) {
		// The base class receives only the COMMENT type and the text.
		super(Type.COMMENT, comment);
	}

	/* (non-Javadoc)
	 * @see com.brarovia.tad.tools.qml.core.internal.conf.Element#getContent()
	 */
	public String getContent() {
		return getName();
	}

	/* (non-Javadoc)
	 * @see com.brarovia.tad.tools.qml.core.internal.conf.Element#visit(com.brarovia.tad.tools.qml.core.internal.conf.ElementVisitor)
	 */
	public void visit(final ElementVisitor visitor) {
		visitor.accept(this);
	}

}
