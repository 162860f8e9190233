/*
 * An indexed sequence whose first, last and emptiness checks are all derived from size and get.
 */
package com.brarovia.tad.tools.qml.parser.ast;

/**
 * A read-only, indexed sequence of AST nodes.
 */
public interface ReadIterable<T> extends Iterable<T>
{
    int size();

    T get(int index);

    /** The first element, or null when empty. */
    default T getFirst()
    {
        // Checking size first yields null instead of letting get(0) fail on an empty sequence.
        return size() == 0 ? null : get(0);
    }

    /** The last element, or null when empty. */
    default T getLast()
    {
        return size() == 0 ? null : get(size() - 1);
    }

    default boolean isEmpty()
    {
        return size() == 0;
    }
}
