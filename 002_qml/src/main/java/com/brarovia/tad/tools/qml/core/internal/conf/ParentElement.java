package com.brarovia.tad.tools.qml.core.internal.conf;

import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.ListIterator;

/**
 * Element holding a list of child elements.
 */
public class ParentElement extends AbstractElement<List<Element<?>>> implements List<Element<?>> {

	/**
	 * List of elements as content.
	 */
	protected List<Element<?>> content;

	/**
	 * Constructor.
	 */
	protected ParentElement(final Type type, final String name) {
		super(type, name);
		content = new LinkedList<Element<?>>();
	}

	/* (non-Javadoc)
	 * @see com.brarovia.tad.tools.qml.core.internal.conf.Element#getContent()
	 */
	public List<Element<?>> getContent() {
		// Callers get a read-only view, so children can only be changed through this class's
		// methods, which keep each child's parent reference in step.
		return Collections.unmodifiableList(content);
	}

	/* (non-Javadoc)
	 * @see com.brarovia.tad.tools.qml.core.internal.conf.Element#visit(com.brarovia.tad.tools.qml.core.internal.conf.ElementVisitor)
	 */
	public void visit(final ElementVisitor visitor) {
		// Each child is visited in turn, so this call reaches every element below this one.
		if (visitor.accept(this)) {
			for (Element<?> element : content) {
				element.visit(visitor);
			}
		}
	}

	/* (non-Javadoc)
	 * @see java.util.List#size()
	 */
	public int size() {
		return content.size();
	}

	/* (non-Javadoc)
	 * @see java.util.List#isEmpty()
	 */
	public boolean isEmpty() {
		return content.isEmpty();
	}

	/* (non-Javadoc)
	 * @see java.util.List#contains(java.lang.Object)
	 */
	public boolean contains(Object o) {
		return content.contains(o);
	}

	/* (non-Javadoc)
	 * @see java.util.List#iterator()
	 */
	public Iterator<Element<?>> iterator() {
		// Goes through the read-only view, so Iterator.remove cannot skip the parent bookkeeping.
		return getContent().iterator();
	}

	/* (non-Javadoc)
	 * @see java.util.List#toArray()
	 */
	public Object[] toArray() {
		return content.toArray(new Element[content.size()]);
	}

	/* (non-Javadoc)
	 * @see java.util.List#toArray(T[])
	 */
	public <T> T[] toArray(T[] a) {
		return content.toArray(a);
	}

	/* (non-Javadoc)
	 * @see java.util.List#add(java.lang.Object)
	 */
	public boolean add(final Element<?> element) {
		// Null is rejected with false. The parent is set only for AbstractElement instances.
		if (element != null) {
			boolean added = content.add(element);
			if (added && element instanceof AbstractElement) {
				AbstractElement<?> abstractElement = (AbstractElement<?>) element;
				abstractElement.setParent(this);
			}
			return added;
		} else {
			return false;
		}
	}

	/* (non-Javadoc)
	 * @see java.util.List#remove(java.lang.Object)
	 */
	public boolean remove(final Object o) {
		boolean removed = content.remove(o);
		if (removed && o instanceof AbstractElement) {
			((AbstractElement<?>)o).setParent(null);
		}
		return removed;
	}

	/**
	 * This overload is chosen for Element arguments and has the same effect as remove(Object),
	 * with an explicit null check.
	 */
	public boolean remove(final Element<?> element) {
		if (element != null) {
			boolean remove = content.remove(element);
			if (remove && element instanceof AbstractElement) {
				AbstractElement<?> abstractElement = (AbstractElement<?>) element;
				abstractElement.setParent(null);
			}
			return remove;
		} else {
			return false;
		}
	}

	/* (non-Javadoc)
	 * @see java.util.List#containsAll(java.util.Collection)
	 */
	public boolean containsAll(Collection<?> c) {
		return content.containsAll(c);
	}

	/* (non-Javadoc)
	 * @see java.util.List#addAll(java.util.Collection)
	 */
	public boolean addAll(Collection<? extends Element<?>> c) {
		boolean result = false;
		Iterator<? extends Element<?>> iterator = c.iterator();
		while (iterator.hasNext()) {
			// Each element goes through add, so nulls are skipped and parents are set.
			result |= add(iterator.next());
		}
		return result;
	}

	/* (non-Javadoc)
	 * @see java.util.List#addAll(int, java.util.Collection)
	 */
	public boolean addAll(int index, Collection<? extends Element<?>> c) {
		// Inserting from the last element to the first at the same index keeps the original order:
		// inserting [a, b] at 0 puts b first, then a in front of it. Nulls are inserted too, and
		// the result is true whenever c is not empty.
		boolean result = false;
		List<? extends Element<?>> list = new LinkedList<Element<?>>(c);
		ListIterator<? extends Element<?>> iterator = list.listIterator(list.size());
		while (iterator.hasPrevious()) {
			add(index, iterator.previous());
			result = true;
		}
		return result;
	}

	/* (non-Javadoc)
	 * @see java.util.List#removeAll(java.util.Collection)
	 */
	public boolean removeAll(Collection<?> c) {
		boolean result = false;
		Iterator<?> iterator = c.iterator();
		while (iterator.hasNext()) {
			result |= remove(iterator.next());
		}
		return result;
	}

	/* (non-Javadoc)
	 * @see java.util.List#retainAll(java.util.Collection)
	 */
	public boolean retainAll(Collection<?> c) {
		throw new UnsupportedOperationException("Retain all is not supported on this collection.");
	}

	/* (non-Javadoc)
	 * @see java.util.List#clear()
	 */
	public void clear() {
		// Unlike the remove methods, this leaves each removed child's parent reference unchanged.
		content.clear();
	}

	/* (non-Javadoc)
	 * @see java.util.List#get(int)
	 */
	public Element<?> get(int index) {
		return content.get(index);
	}

	/* (non-Javadoc)
	 * @see java.util.List#set(int, java.lang.Object)
	 */
	public Element<?> set(int index, final Element<?> element) {
		Element<?> set = content.set(index, element);
		// The replaced child is detached before the new one is attached.
		if (set != null && set instanceof AbstractElement) {
			AbstractElement<?> abstractElement = (AbstractElement<?>) set;
			abstractElement.setParent(null);
		}
		if (element != null && element instanceof AbstractElement) {
			((AbstractElement<?>)element).setParent(this);
		}
		return set;
	}

	/* (non-Javadoc)
	 * @see java.util.List#add(int, java.lang.Object)
	 */
	public void add(int index, final Element<?> element) {
		content.add(index, element);
		if (element != null && element instanceof AbstractElement) {
			((AbstractElement<?>)element).setParent(this);
		}
	}

	/* (non-Javadoc)
	 * @see java.util.List#remove(int)
	 */
	public Element<?> remove(int index) {
		final Element<?> element = content.remove(index);
		if (element != null && element instanceof AbstractElement) {
			((AbstractElement<?>)element).setParent(null);
		}
		return element;
	}

	/* (non-Javadoc)
	 * @see java.util.List#indexOf(java.lang.Object)
	 */
	public int indexOf(Object o) {
		return content.indexOf(o);
	}

	/* (non-Javadoc)
	 * @see java.util.List#lastIndexOf(java.lang.Object)
	 */
	public int lastIndexOf(Object o) {
		return content.lastIndexOf(o);
	}

	/* (non-Javadoc)
	 * @see java.util.List#listIterator()
	 */
	public ListIterator<Element<?>> listIterator() {
		return getContent().listIterator();
	}

	/* (non-Javadoc)
	 * @see java.util.List#listIterator(int)
	 */
	public ListIterator<Element<?>> listIterator(int index) {
		return getContent().listIterator(index);
	}

	/* (non-Javadoc)
	 * @see java.util.List#subList(int, int)
	 */
	public List<Element<?>> subList(int fromIndex, int toIndex) {
		return getContent().subList(fromIndex, toIndex);
	}

	/**
	 * Creates named section in the file.
	 * @param name Name of the section
	 * @param parent Parent element to add section to
	 * @return Created section
	 */
	public static ParentElement createNamedSection(final Element<?> parent, final String name) {
		// The section is attached only if the parent is a ParentElement; otherwise, including for
		// null, it is returned without a parent.
		final ParentElement element = new ParentElement(Type.SECTION, name);
		if (parent instanceof ParentElement) {
			((ParentElement) parent).add(element);
		}
		return element;
	}

	/**
	 * Creates debugSection section in the file.
	 * @param parent Parent element to add section to
	 * @return Created section
	 */
	public static ParentElement createDebugSection(final Element<?> parent) {
		return createNamedSection(parent, "CONFIG(debug, debug|release)");
	}

	/**
	 * Creates releaseSection section in the file.
	 * @param parent Parent element to add section to
	 * @return Created section
	 */
	public static ParentElement createReleaseSection(final Element<?> parent) {
		return createNamedSection(parent, "CONFIG(release, debug|release)");
	}

	/* (non-Javadoc)
	 * @see com.brarovia.tad.tools.qml.core.internal.conf.AbstractElement#isQuote()
	 */
	public boolean isQuote() {
		// Sections are never quoted, whatever setQuote was given.
		return false;
	}

    /* (non-Javadoc)
     * @see com.brarovia.tad.tools.qml.core.internal.conf.AbstractElement#isContentEmpty()
     */
    public boolean isContentEmpty() {
        // An element with no children counts as empty, and nested sections are checked
        // recursively.
        for (Element<?> element : content) {
            if (!element.isContentEmpty()) {
                return false;
            }
        }
        return true;
    }

}
