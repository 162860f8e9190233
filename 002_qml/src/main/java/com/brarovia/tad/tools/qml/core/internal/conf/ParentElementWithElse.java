package com.brarovia.tad.tools.qml.core.internal.conf;

import java.util.LinkedList;
import java.util.List;

/**
 * Parent element that also holds the content of an else branch.
 */
public class ParentElementWithElse extends ParentElement {

	/**
	 * List of elements as content in else branch.
	 */
	protected List<Element<?>> elseContent;

	/**
	 * Constructor.
	 */
	protected ParentElementWithElse(final Type type, final String name) {
		super(type, name);
		// Kept apart from content, so size, iteration, visit and isContentEmpty do not see
		// elements in the else branch.
		elseContent = new LinkedList<Element<?>>();
	}

	/**
	 * Creates named section in the file.
	 * @param name Name of the section
	 * @param parent Parent element to add section to
	 * @return Created section
	 */
	public static ParentElementWithElse createNamedSectionWithElse(final Element<?> parent, final String name) {
		final ParentElementWithElse element = new ParentElementWithElse(Type.SECTION, name);
		if (parent instanceof ParentElement) {
			((ParentElement) parent).add(element);
		}
		return element;
	}

	/**
	 * Adds element to else branch.
	 * @return true on success, false otherwise
	 */
	public boolean addToElseBranch(Element<?> element) {
		// Null is rejected with false; an added AbstractElement gets this element as its parent.
		if (element != null) {
			boolean added = elseContent.add(element);
			if (added && element instanceof AbstractElement) {
				AbstractElement<?> abstractElement = (AbstractElement<?>) element;
				abstractElement.setParent(this);
			}
			return added;
		} else {
			return false;
		}
	}

	/**
	 * Returns elements as else branch.
	 * @return Content of the else branch
	 */
	public List<Element<?>> getElseBranch() {
		// Returns the live list; elements added to it directly do not get their parent set.
		return elseContent;
	}

}
