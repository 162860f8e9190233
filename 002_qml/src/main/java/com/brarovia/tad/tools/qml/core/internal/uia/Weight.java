/*
 * Ranks the selectors matching an asset so that assets can be ordered through compareTo. Each
 * selector's priority sets one bit in a BitSet, and the selector is appended to the order list;
 * selectors with priority -1 go into neither. Comparison prefers more set bits, then the lower
 * first differing bit, and then lower priorities position by position in the order list.
 */
package com.brarovia.tad.tools.qml.core.internal.uia;

import com.brarovia.tad.tools.qml.core.internal.QMLLogger;
import com.brarovia.tad.tools.qml.core.uia.Selector;

import java.util.ArrayList;
import java.util.BitSet;
import java.util.Collection;

public class Weight implements Comparable<Weight> {
    BitSet selectors;
    ArrayList<Selector> order;

    public Weight() {
        selectors = new BitSet(16);
        order = new ArrayList<Selector>();
    }

    public Weight(Weight source) {
        // The bits are cloned and the list copied, so changes to the new weight leave the source
        // unchanged.
        selectors = (BitSet) source.selectors.clone();
        order = new ArrayList<Selector>(source.order);
    }

    public boolean isExclusive() {
        // A repeated priority sets one bit but adds two list entries: priorities 2, 2 and 5 give
        // cardinality 2 and size 3.
        if (selectors.cardinality() != order.size()) {
            return true;
        }
        return false;
    }

    public void addSelector(final Selector s) {
        int priority = s.getPriority();
        if (priority != -1)
        {
            selectors.set(priority);
            order.add(s);
        }
    }

    public boolean intersects(Weight w) {
        return selectors.intersects(w.selectors);
    }

    public int compareTo(Weight w) {
        if (selectors.cardinality() != w.selectors.cardinality()) {
            return selectors.cardinality() > w.selectors.cardinality() ? 1
                    : -1; // larger is larger
        }

        // Finds the first position where the next set bits differ: comparing {1,4} with {2,4}, at
        // i=0 the next bits are 1 and 2, so this weight ranks higher.
        int length = Math.max(selectors.length(), w.selectors.length());
        for (int i = 0; i < length; i++) {
            if (selectors.nextSetBit(i) != w.selectors.nextSetBit(i)) {
                return selectors.nextSetBit(i) < w.selectors.nextSetBit(i) ? 1
                        : -1; // lower value is higher priority
                              // and is higher then
            }
        }

        // Equal bits with different list sizes can only come from repeated priorities; that case
        // is logged and treated as equal.
        if (order.size() != w.order.size()) {
            QMLLogger.error("Some of compared assets has more selectors of the same type: "
                            + order + " X " + w.order);
            return 0;
        }
        for (int i = 0; i < order.size(); i++) {
            if (order.get(i).getPriority() != w.order.get(i)
                    .getPriority()) {
                return order.get(i).getPriority() < w.order.get(i)
                        .getPriority() ? 1 : -1;
            }
        }

        return 0; // can not say for this selector
        // set priority
    }

    public static Weight computeWeight(final Selector[] base) {
        Weight result = new Weight();
        for (final Selector s : base) {
            result.addSelector(s);
        }
        return result;
    }

    public static Weight computeWeight(final Collection<Selector> base) {
        Weight result = new Weight();
        for (final Selector s : base) {
            result.addSelector(s);
        }
        return result;
    }
}
