/*
 * Ordered container node whose elements are its children in list order. The parser fills it
 * through the package-private append, while outside callers edit it with add and remove, which
 * hand every change to ASTEditSupport. The iterator wraps the list with readOnly before iterating.
 * hasDupFunction scans the elements for IASTGenFunction members that share a name.
 */
package com.brarovia.tad.tools.qml.parser.ast;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * A container node: the members of a QML object (code 154), parameter and argument lists. The
 * elements are its children.
 */
public class ASTList<T extends ASTElement> extends ASTElement implements ReadIterable<T>
{
    /**
     * Package-private so code in this package can reach it; public edits go through add and
     * remove.
     */
    final List<T> elements = new ArrayList<>();

    public ASTList()
    {
        this(ASTNodeTypes.LIST);
    }

    ASTList(int type)
    {
        super(type);
    }

    void append(T element)
    {
        elements.add(adopt(element));
    }

    @Override
    public int size()
    {
        return elements.size();
    }

    @Override
    public T get(int index)
    {
        return elements.get(index);
    }

    @Override
    public boolean isEmpty()
    {
        return elements.isEmpty();
    }

    @Override
    public Iterator<T> iterator()
    {
        return readOnly(elements).iterator();
    }

    /** Position of the element (compared by identity), or -1. */
    public int indexOf(Object element)
    {
        for (int i = 0; i < elements.size(); i++) {
            // Compares by identity, not equals, so two structurally equal nodes at different
            // places are told apart.
            if (elements.get(i) == element) {
                return i;
            }
        }
        return -1;
    }

    /** Appends the elements. */
    @SafeVarargs
    public final void add(T... newElements)
    {
        add(elements.size(), newElements);
    }

    /** Inserts the elements at index (0..size). */
    @SafeVarargs
    public final void add(int index, T... newElements)
    {
        // Each element goes one slot past the previous one, so add(2, a, b) puts a at 2 and b at
        // 3, keeping the given order.
        int at = index;
        for (T e : newElements) {
            ASTEditSupport.detach(e);
            // The lambda needs a final copy of the running index, hence i. The actual list
            // insertion and adoption are passed to insertItem rather than done here directly.
            final int i = at++;
            ASTEditSupport.insertItem(this, elements, i, e, () -> elements.add(i, adopt(e)));
        }
    }

    public T remove(int index)
    {
        // The element is read before removal so it can be returned. An index out of range fails
        // here in ArrayList.get, before any edit starts.
        T e = elements.get(index);
        ASTEditSupport.removeItem(this, elements, index, () -> {
            elements.remove(index);
            // Clears the removed element's parent so it no longer points at this list.
            e.parent = null;
        });
        return e;
    }

    public boolean remove(Object element)
    {
        // Lookup is by identity through indexOf. A node not in this list gives false and nothing
        // changes.
        int i = indexOf(element);
        if (i < 0) {
            return false;
        }
        remove(i);
        return true;
    }

    /**
     * True when this list declares another function with the name of function.
     */
    public boolean hasDupFunction(IASTGenFunction function)
    {
        ASTSimpleName name = function.getName();
        // A nameless function cannot clash, so the method returns false at once.
        if (name == null) {
            return false;
        }
        for (T e : elements) {
            // Skips the function itself (by identity) and any non-function element; other nameless
            // functions are ignored too. Example: with two functions named f, either one gives
            // true; with one f and one g, both give false.
            if (e != function && e instanceof IASTGenFunction) {
                ASTSimpleName other = ((IASTGenFunction) e).getName();
                if (other != null && other.getID().equals(name.getID())) {
                    return true;
                }
            }
        }
        return false;
    }

    @Override
    void collectChildren(List<ASTElement> out)
    {
        out.addAll(elements);
    }

    @Override
    ASTVisitor.State visitBy(ASTVisitor visitor)
    {
        return visitor.visit(this);
    }

    @Override
    ASTVisitor.State leaveBy(ASTVisitor visitor)
    {
        return visitor.leave(this);
    }
}
