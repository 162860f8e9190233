/*
 * Builds a text tree line by line and renders it with ASCII branch prefixes, so that dumps stay
 * comparable between runs. Dumpable objects write themselves through printLine and move a cursor
 * with indent and unindent. toString then walks the stored nodes, sorts the children of marked
 * lines and prints each level's prefixes. Identity tags come either from a shared map that numbers
 * objects in first-seen order or from identity hash codes. Sets and maps are emitted in the sorted
 * order of their comparable strings or keys.
 */
package com.brarovia.tad.tools.qml.core.internal.util;

import com.brarovia.tad.tools.qml.core.internal.QMLLogger;
import com.brarovia.tad.tools.qml.core.util.TypeUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Helper class to dump structure in tree-like fashion.
 */
public final class Dumper {

    public interface Dumpable {
        void dump(Dumper d);
    }

    public interface DumpableComparable extends Dumpable {
        String dumpComparable(Dumper d);
    }

    public enum Level {
        /** Output without any ID, but normal tree. */
        NORMAL,
        /** Output with identity. */
        IDENTITY,
        /** Output suitable for detailed verification. */
        DETAIL,
        /** Most verbose output. */
        NOISE
    }

    /**
     * INDENT_MIDD or INDENT_LAST precedes a line depending on whether later siblings follow; its
     * children then get INDENT_LINE or INDENT_BIAS, so the vertical bar continues only while
     * siblings remain.
     */
    private static final String INDENT_LAST = " `- ", INDENT_MIDD = " |- ", INDENT_BIAS = "    ", INDENT_LINE = " |  ";
	
	/**
	 * Set only while dumpSet computes its sort keys, so that identity() returns "" for them when
	 * requested.
	 */
	private boolean disableIdentity = false;

    private final Level level;
    private final Map<Object, Long> identityMap;
    /**
     * Highest number handed out so far; identity() increments it for each object not yet in the
     * map.
     */
    private long lastIdentity;
    private final Dumper.DumpNode root;
    /**
     * Cursor node: printLine appends under it, and indent and unindent move it down and up.
     */
    private Dumper.DumpNode actual;

    public Dumper(Level level) {
        this(level, null);
    }

    public Dumper(Level level, Map<Object, Long> identityMap) {
        this.level = level;
        this.identityMap = identityMap;
        this.lastIdentity = 0L;
        this.root = new Dumper.DumpNode(null, null);
        this.actual = this.root;

        // Seeding from the existing values keeps a reused map issuing fresh numbers, e.g. values 3
        // and 7 make the next new object @8.
        if (identityMap != null) {
            for (Long l : identityMap.values()) {
                if (l != null && l > this.lastIdentity) {
                    lastIdentity = l;
                }
            }
        }
    }

    public Level getLevel() {
        return level;
    }

    // --------
    // Basic interactions.

    public void setSortChildren() {
        if (actual.children.isEmpty()) {
            throw new IllegalStateException("Cannot setSortChildren only empty line");
        }
        // Marks the most recently printed line, so its children, not the current level, are sorted
        // at render time.
        actual.children.get(actual.children.size() - 1).sortChildren = true;
    }

    public void indent() {
        // Indenting before any line first adds a text-less node, which prints nothing itself but
        // still indents its children.
        if (actual.children.isEmpty()) {
            printLine(null);
        }
        // Descends into the last printed line so the following printLine calls become its
        // children.
        actual = actual.children.get(actual.children.size() - 1);
    }

    public void unindent() {
        if (actual.parent == null) {
            // The root has no parent, so each unindent must pair with an earlier indent.
            throw QMLLogger.error("Cannot unindent from root");
        }
        actual = actual.parent;
    }

    public void printLine(String text) {
        actual.children.add(new Dumper.DumpNode(actual, text));
    }

    public void printMultiline(String text) {
        // The -1 limit keeps trailing empty pieces, so "a\n" prints "a" followed by an empty line.
        for (String line : text.split("\n", -1)) {
            printLine(line);
        }
    }

    // --------
    // Utility methods.

    /**
     * @return '@' + identity number, or "" on normal level or while identities are disabled.
     */
    public String identity(Object object) {
        if (level == Level.NORMAL || disableIdentity) {
            return "";
        } else if (identityMap != null) {
            // With a map, an object's number is fixed the first time it is seen and is shared by
            // every dump using the same map.
            Long l = identityMap.get(object);
            if (l == null) {
                l = ++lastIdentity;
                identityMap.put(object, l);
            }
            return "@" + l;
        } else {
            return "@" + TypeUtil.identityHexHashCode(object);
        }
    }

    /**
     * @return when normal or identity level, "", otherwise "*"/"_" based on living.
     */
    public String living(boolean living) {
        if (level == Level.NORMAL || level == Level.IDENTITY) {
            return "";
        }
        return living ? "*" : "_";
    }

    public void dump(Dumpable d) {
        if (d != null) {
            d.dump(this);
        }
    }

    public void dump(List<? extends Dumpable> list) {
        for (Dumpable d : list) {
            if (d != null) {
                d.dump(this);
            }
        }
    }

    /**
     * Dump the set in such a way so diffs are usable: all items are dumped
     * sorted by their comparable strings.
     */
    public void dump(Set<? extends DumpableComparable> set) {
        dumpSet(set, true, true);
    }

    public void dumpComparablesOnly(Set<? extends DumpableComparable> set) {
        dumpSet(set, false, true);
    }

    public void dumpComparablesWithIdentityOnly(Set<? extends DumpableComparable> set) {
        dumpSet(set, false, false);
    }
    
    private void dumpSet(Set<? extends DumpableComparable> set, boolean expand,boolean disableDumpId) {
    	// When disableDumpId is true, the keys omit identities; the flag is reset before output,
    	// so in non-expanded mode the printed comparable strings are recomputed with identities
    	// enabled.
    	this.disableIdentity = disableDumpId;
        Map<String, DumpableComparable> map = new HashMap<String, DumpableComparable>();
        for (DumpableComparable d : set) {
            if (d != null) {
                String comparable = d.dumpComparable(this);
                // Items with equal comparable strings collapse: the last one iterated replaces
                // earlier ones, so only one of them is dumped.
                map.put(comparable, d);
            }
        }
        this.disableIdentity = false;

        // order all comparable strings and dump the comparable
        List<String> ordered = new ArrayList<String>(map.keySet());
        // Sorting the keys makes output order independent of the set's iteration order.
        Collections.sort(ordered);
        for (String comparable : ordered) {
            DumpableComparable d = map.get(comparable);
            if (expand) {
                d.dump(this);
            } else {
                printLine(d.dumpComparable(this));
            }
        }
    }

    public void dump(Map<String, ? extends Dumpable> map) {
        List<String> ordered = new ArrayList<String>(map.keySet());
        // Sorted keys give a stable order; a null value prints nothing because dump(Dumpable)
        // skips null.
        Collections.sort(ordered);
        for (String key : ordered) {
            dump(map.get(key));
        }
    }

    // --------
    // Generate the output.

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        List<String> indent = new ArrayList<String>();
        // Rendering starts at the root with an empty prefix stack; marked children are sorted in
        // place here, so later calls see the sorted order.
        prnNode(sb, indent, false, root);
        return sb.toString();
    }

    /**
     * Example: root children A, with child B, and C render as " |- A", " |   `- B" and " `- C",
     * each ending in a newline.
     */
    private void prnNode(StringBuilder sb, List<String> indent, boolean last, Dumper.DumpNode node) {
        node.sortIfNeeded();

        // The root prints no line and pushes no prefix, so its children start at column zero.
        boolean notRootLevel = node != root;
        if (node.text != null && notRootLevel) {
            for (String i : indent) {
                sb.append(i);
            }
            sb.append(last ? INDENT_LAST : INDENT_MIDD);
            sb.append(node.text);
            sb.append("\n");
        }
        if (!node.children.isEmpty()) {
            if (notRootLevel) {
                // A prefix is pushed before the children and popped after them, so the stack depth
                // equals the node's depth below the root.
                indent.add(last ? INDENT_BIAS : INDENT_LINE);
            }
            int size = node.children.size();
            for (int i = 0; i < size; i++) {
                prnNode(sb, indent, i == (size - 1), node.children.get(i));
            }
            if (notRootLevel) {
                indent.remove(indent.size() - 1);
            }
        }
    }

    // --------
    // Generate whole dump.

    public static String toString(Dumpable d, Level level) {
        return toString(d, level, null);
    }

    public static String toString(Dumpable d, Level level, Map<Object, Long> identityMap) {
        // Each call uses a fresh Dumper; passing the same identityMap to several calls keeps
        // identity numbers consistent across them.
        Dumper dumper = new Dumper(level, identityMap);
        dumper.dump(d);
        return dumper.toString();
    }

    // --------
    // Internal nodes of tree we store.

    static final class DumpNode {
        final Dumper.DumpNode parent;
        final String text;
        final List<Dumper.DumpNode> children;
        /**
         * Set by setSortChildren and read by sortIfNeeded on each render.
         */
        boolean sortChildren;

        DumpNode(Dumper.DumpNode parent, String text) {
            this.parent = parent;
            this.text = text;
            this.children = new ArrayList<Dumper.DumpNode>();
        }

        public void sortIfNeeded() {
            if (sortChildren) {
                // Children are ordered by text, so their order is the same between runs.
                Collections.sort(children, new Comparator<Dumper.DumpNode>() {

                    @Override
                    public int compare(Dumper.DumpNode o1, Dumper.DumpNode o2) {
                        // a null text sorts as an empty one; equal texts keep their order
                        String t1 = o1.text == null ? "" : o1.text;
                        String t2 = o2.text == null ? "" : o2.text;
                        return t1.compareTo(t2);
                    }

                });
            }
        }
    }

}
