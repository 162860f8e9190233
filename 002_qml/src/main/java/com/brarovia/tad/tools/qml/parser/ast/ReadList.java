/*
 * Exposes a list through ReadIterable without copying it, so later changes the owner makes to the
 * list show through.
 */
package com.brarovia.tad.tools.qml.parser.ast;

import java.util.Collections;
import java.util.Iterator;
import java.util.List;

/**
 * Read-only view of a node's child list.
 */
final class ReadList<T> implements ReadIterable<T>
{
    private final List<T> list;

    ReadList(List<T> list)
    {
        this.list = list;
    }

    @Override
    public int size()
    {
        return list.size();
    }

    @Override
    public T get(int index)
    {
        return list.get(index);
    }

    @Override
    public Iterator<T> iterator()
    {
        // Iterating the unmodifiable wrapper makes the iterator's remove throw, so the list cannot
        // be edited through this view.
        return Collections.unmodifiableList(list).iterator();
    }
}
