package com.brarovia.tad.tools.qml.core.internal.uia;

import com.brarovia.tad.tools.qml.core.uia.IAsset;
import com.brarovia.tad.tools.qml.core.uia.Selector;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public final class CommonUtil {

    /**
     * Returns a key built from the selectors sorted by their string form.
     */
    public static String getSelectorsKey(List<Selector> selectors) {
        // Comparing by string form makes the key independent of list order, so [b, a] and [a, b]
        // give the same key.
        Comparator<Selector> comparator = new Comparator<Selector>() {
            @Override
            public int compare(Selector o1, Selector o2) {
                return o1.toString().compareTo(o2.toString());
            }
        };
        // Sorts a copy, so the caller's list is left unchanged.
        List<Selector> sortSelectors = new ArrayList<Selector>(selectors.size());
        sortSelectors.addAll(selectors);
        Collections.sort(sortSelectors, comparator);
        String result = sortSelectors.toString();
        return result;
    }

    /**
     * Returns new collection which items are set intersection of two
     * specified collections.
     * @param selectorsClasses1
     * @param selectorsClasses2
     * @return
     */
    public static Set<Selector> intersectSelectorsClasses(
            Collection<Selector> selectorsClasses1,
            Collection<Selector> selectorsClasses2) {
        // pre-size set for faster computation
        Set<Selector> result = new HashSet<Selector>(
                selectorsClasses1.size() + selectorsClasses1.size());

        result.addAll(selectorsClasses1);
        // Keeps only items also in the second collection; matching follows Selector equals and
        // hashCode.
        result.retainAll(selectorsClasses2);

        return result;
    }

    /**
     * Returns new collection which items are set difference of two
     * specified collections.
     * @param selectorsClasses1
     * @param selectorsClasses2
     * @return
     */
    public static Set<Selector> diffSelectorsClasses(
            Collection<Selector> selectorsClasses1,
            Collection<Selector> selectorsClasses2) {
        // pre-size set for faster computation
        Set<Selector> result = new HashSet<Selector>(
                selectorsClasses1.size() + selectorsClasses1.size());

        result.addAll(selectorsClasses1);
        // Removes every item found in the second collection; items only in the second one are
        // ignored.
        result.removeAll(selectorsClasses2);

        return result;
    }

    // helper just for weight comparison
    public static class FileWeight {
        IAsset file;
        Weight weight;

        public FileWeight(IAsset file,
                           Weight score) {
            this.file = file;
            this.weight = score;
        }

        public int compareTo(FileWeight w) {
            return weight.compareTo(w.weight);
        }

        public IAsset getFile() {
            return file;
        }
    }
}
