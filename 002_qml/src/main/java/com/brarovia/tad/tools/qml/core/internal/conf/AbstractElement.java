package com.brarovia.tad.tools.qml.core.internal.conf;

/**
 * Abstract element implementation for reuse.
 */
public abstract class AbstractElement<V> implements Element<V> {

	/**
	 * Element type.
	 */
	protected final Type type;

	/**
	 * Element name (if any).
	 */
	private final String name;

	/**
	 * Parent element.
	 */
	private Element<?> parent;

	/**
	 * True if content should be enclosed in double quotes, false otherwise.
	 */
	private boolean quote = true;

	/**
	 * True if content is multiline, false otherwise.
	 */
	private boolean multiline;

	/**
	 * Constructor.
	 * @param type Element type
	 * @param name Element name
	 */
	protected AbstractElement(final Type type, final String name) {
		// The name may be null for unnamed elements; it is stored once and never changed.
		this.type = type;
		this.name = name;
	}

	/*
	 * (non-Javadoc)
	 * @see com.brarovia.tad.tools.qml.core.internal.conf.Element#getType()
	 */
	public Type getType() {
		return type;
	}

	/*
	 * (non-Javadoc)
	 * @see com.brarovia.tad.tools.qml.core.internal.conf.Element#getName()
	 */
	public String getName() {
		return name;
	}

	/*
	 * (non-Javadoc)
	 * @see com.brarovia.tad.tools.qml.core.internal.conf.Element#getParent()
	 */
	public Element<?> getParent() {
		return parent;
	}

	/**
	 * Sets parent element.
	 * @param parent New parent element
	 */
	protected void setParent(final Element<?> parent) {
		// Protected so that only containers update it; ParentElement sets it on add and clears it
		// on remove, keeping it equal to the list that holds this element.
		this.parent = parent;
	}

	/**
	 * Generates comment element.
	 * @return Generated comment element
	 */
	public static Element<String> comment(final String comment) {
		return new CommentElement(comment);
	}

	/**
	 * @return the quote
	 */
	public boolean isQuote() {
		return quote;
	}

	/**
	 * @return the multiline
	 */
	public boolean isMultiline() {
		return multiline;
	}

	/**
	 * @param quote the quote to set
	 */
	public void setQuote(final boolean quote) {
		// Defaults to true; subclasses may override isQuote and ignore this value, as
		// ParentElement does.
		this.quote = quote;
	}

	/**
	 * @param multiline the multiline to set
	 */
	public void setMultiline(final boolean multiline) {
		this.multiline = multiline;
	}

    /* (non-Javadoc)
     * @see com.brarovia.tad.tools.qml.core.internal.conf.Element#isContentEmpty()
     */
    public boolean isContentEmpty() {
        // Leaf elements count as non-empty by default; containers override this to check their
        // children.
        return false;
    }

}
