package com.brarovia.tad.tools.qml.parser.ast;

import com.brarovia.tad.tools.qml.parser.DocumentEdit;
import com.brarovia.tad.tools.qml.parser.IIndentCallBack;
import com.brarovia.tad.tools.qml.parser.IQMLParserContext;
import com.brarovia.tad.tools.qml.parser.TextRange;
import com.brarovia.tad.tools.qml.parser.internal.QMLLexer;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The write side of the AST: every structural change of a tree that has text rewrites that text.
 * <p>
 * A node's offsets refer to the text of its document (the ASTQML root and its context) or, for a
 * sub-tree taken out of a text, to the text it kept (see {@link Kept}): a moved sub-tree keeps its
 * source text, nodes and identities and is put back as it was written, re-indented. New nodes
 * (offsets -1) have no text; they get the source text a user would have typed when they are
 * inserted into a tree that has text. A change makes one {@link DocumentEdit} (offsets in the
 * text before the change), shifts the offsets of the nodes after it, places the inserted nodes
 * and, for a document, hands the edit, the identities of the removed nodes and the inserted
 * sub-tree to IQMLParserContext.applyEdits. Changes of new sub-trees touch no text.
 */
final class ASTEditSupport
{
    private static final String DEFAULT_UNIT = "    "; //$NON-NLS-1$

    private ASTEditSupport() {}

    /** The source text of a sub-tree taken out of its text; its offsets are relative to it. */
    static final class Kept
    {
        String text;
        /** Indentation of the line the sub-tree started on. */
        final String indent;
        final String delimiter;

        Kept(String text, String indent, String delimiter)
        {
            this.text = text;
            this.indent = indent;
            this.delimiter = delimiter;
        }
    }

    /** Takes element out of its current parent, if it has one. */
    static void detach(ASTElement element)
    {
        ASTElement p = element == null ? null : element.parent;
        if (p instanceof ASTList) {
            ((ASTList<?>) p).remove(element);
        } else if (p instanceof ASTArray) {
            ((ASTArray) p).remove((ASTExpression) element);
        } else if (p instanceof ASTQMLNamedValue && ((ASTQMLNamedValue) p).getValue() == element) {
            ((ASTQMLNamedValue) p).removeValue();
        } else if (p instanceof ASTQML && ((ASTQML) p).getRootObject() == element) {
            ((ASTQML) p).setRootObject(null);
        }
    }

    /** The text the offsets of e refer to, or null for a new node. */
    static String sourceOf(ASTElement e)
    {
        for (ASTElement n = e; n != null; n = n.parent) {
            if (n.kept != null) {
                return n.kept.text;
            }
            if (n.parent == null && n instanceof ASTQML) {
                return ((ASTQML) n).getSourceText();
            }
        }
        return null;
    }

    // ------------------------------------------------------------------
    // the text of a change
    // ------------------------------------------------------------------

    /** The text a change works on: a document or the kept text of a detached sub-tree. */
    private static final class Doc
    {
        final ASTElement holder;
        final String text;
        final String delimiter;
        final IQMLParserContext context;
        private String unit;

        Doc(ASTElement holder, String text, String delimiter, IQMLParserContext context)
        {
            this.holder = holder;
            this.text = text;
            this.delimiter = delimiter;
            this.context = context;
        }

        int lineStart(int p)
        {
            int i = p;
            while (i > 0 && text.charAt(i - 1) != '\n' && text.charAt(i - 1) != '\r') {
                i--;
            }
            return i;
        }

        /** Indentation of the line holding p. */
        String indentAt(int p)
        {
            int ls = lineStart(p);
            if (ls == 0 && holder.kept != null) {
                return holder.kept.indent;
            }
            int i = ls;
            while (i < text.length() && (text.charAt(i) == ' ' || text.charAt(i) == '\t')) {
                i++;
            }
            return text.substring(ls, i);
        }

        /** Only blanks stand between the start of its line and p. */
        boolean firstOnLine(int p)
        {
            return isBlank(lineStart(p), p) && (p > 0 || holder.kept == null);
        }

        boolean isBlank(int from, int to)
        {
            return text.substring(from, to).trim().isEmpty();
        }

        /** One indentation level, as the text uses it (4 blanks when it shows none). */
        String unit()
        {
            if (unit == null) {
                unit = detectUnit();
            }
            return unit;
        }

        private String detectUnit()
        {
            String prev = null;
            for (String line : text.split("\r\n|\r|\n")) { //$NON-NLS-1$
                if (line.trim().isEmpty()) {
                    continue;
                }
                String ind = line.substring(0, line.length() - line.replaceAll("^[ \t]+", "").length()); //$NON-NLS-1$ //$NON-NLS-2$
                if (prev != null && ind.length() > prev.length() && ind.startsWith(prev)) {
                    return ind.substring(prev.length());
                }
                prev = ind;
            }
            return DEFAULT_UNIT;
        }

        // ---- generated source text of new nodes ----

        /**
         * Appends the source text of e to out and sets the offsets of its sub-tree relative to
         * out. A kept sub-tree is copied and re-indented; indent is the indentation of the line e
         * starts on.
         */
        void render(ASTElement e, String indent, StringBuilder out)
        {
            if (e.kept != null) {
                appendKept(e, indent, out);
                return;
            }
            int start = out.length();
            if (e instanceof ASTSimpleName) {
                out.append(((ASTSimpleName) e).getID());
            } else if (e instanceof ASTQualifiedName) {
                for (ASTSimpleName part : ((ASTQualifiedName) e).parts) {
                    if (out.length() > start) {
                        out.append('.');
                    }
                    render(part, indent, out);
                }
            } else if (e instanceof ASTString) {
                out.append('"').append(((ASTString) e).getValue()).append('"');
            } else if (e instanceof ASTNumber || e instanceof ASTBoolean || e instanceof ASTNull) {
                out.append(((ASTExpression) e).getAsString());
            } else if (e instanceof ASTArray) {
                renderItems(((ASTArray) e).items, '[', ']', indent, out);
            } else if (e instanceof ASTMethodInvocation) {
                render(((ASTMethodInvocation) e).getMethod(), indent, out);
                render(((ASTMethodInvocation) e).getArgs(), indent, out);
            } else if (e instanceof ASTQMLObject) {
                render(((ASTQMLObject) e).getObjectID(), indent, out);
                out.append(' ');
                render(((ASTQMLObject) e).getMembers(), indent, out);
            } else if (e.getType() == ASTNodeTypes.QML_MEMBER_LIST) {
                out.append('{');
                for (ASTElement m : ((ASTList<?>) e).elements) {
                    out.append(delimiter).append(indent).append(unit());
                    render(m, indent + unit(), out);
                }
                out.append(delimiter).append(indent).append('}');
            } else if (e instanceof ASTList) {
                renderItems(((ASTList<?>) e).elements, '(', ')', indent, out);
            } else if (e instanceof ASTQMLNamedValue) {
                ASTQMLNamedValue nv = (ASTQMLNamedValue) e;
                if (nv.getName() != null) {
                    render(nv.getName(), indent, out);
                    out.append(": "); //$NON-NLS-1$
                }
                if (nv.getValue() != null) {
                    render(nv.getValue(), indent, out);
                }
            } else {
                throw new IllegalStateException("No source text for a new " + e.getClass().getSimpleName()); //$NON-NLS-1$
            }
            e.setRange(start, out.length());
        }

        /** a, b inline; QML objects each on a line of their own. */
        private void renderItems(List<? extends ASTElement> items, char open, char close, String indent, StringBuilder out)
        {
            boolean lines = false;
            for (ASTElement i : items) {
                lines |= i instanceof ASTQMLObject;
            }
            out.append(open);
            String itemIndent = lines ? indent + unit() : indent;
            for (int k = 0; k < items.size(); k++) {
                if (k > 0) {
                    out.append(',');
                }
                out.append(lines ? delimiter + itemIndent : k > 0 ? " " : ""); //$NON-NLS-1$ //$NON-NLS-2$
                render(items.get(k), itemIndent, out);
            }
            if (lines) {
                out.append(delimiter).append(indent);
            }
            out.append(close);
        }

        private void appendKept(ASTElement e, String indent, StringBuilder out)
        {
            Kept k = e.kept;
            e.kept = null;
            List<DocumentEdit> edits = new ArrayList<>();
            String t = k.text;
            if (!k.indent.equals(indent)) {
                for (int i = 0; i < t.length(); i++) {
                    char c = t.charAt(i);
                    if ((c == '\n' || (c == '\r' && (i + 1 >= t.length() || t.charAt(i + 1) != '\n'))) && t.startsWith(k.indent, i + 1)) {
                        edits.add(new DocumentEdit(i + 1, k.indent.length(), indent));
                    }
                }
            }
            remap(e, edits, null);
            shift(e, out.length());
            out.append(apply(t, edits));
        }
    }

    /** The text of the tree holding anchor, or null when anchor belongs to a new sub-tree. */
    private static Doc docOf(ASTElement anchor)
    {
        for (ASTElement n = anchor; n != null; n = n.parent) {
            if (n.kept != null) {
                return new Doc(n, n.kept.text, n.kept.delimiter, null);
            }
            if (n.parent == null && n instanceof ASTQML) {
                ASTQML qml = (ASTQML) n;
                IQMLParserContext ctx = qml.getContext();
                if (ctx != null) {
                    ctx.assertWriteAccess();
                }
                return new Doc(qml, qml.getSourceText(), ctx == null ? "\n" : ctx.getDefaultLineDelimiter(), ctx); //$NON-NLS-1$
            }
        }
        return null;
    }

    // ------------------------------------------------------------------
    // changes
    // ------------------------------------------------------------------

    /**
     * Inserts e as item index of container (a member list, an array or an argument list);
     * change links it. Members go on lines of their own, other items are separated by commas.
     */
    static void insertItem(ASTElement container, List<? extends ASTElement> items, int index, ASTElement e, Runnable change)
    {
        Doc doc = docOf(container);
        if (doc == null) {
            change.run();
            return;
        }
        int open = container.start;
        int close = container.stop - 1;
        String baseIndent = doc.indentAt(open);
        int offset;
        int length = 0;
        String prefix = ""; //$NON-NLS-1$
        String suffix = ""; //$NON-NLS-1$
        String indent;
        if (container.getType() == ASTNodeTypes.QML_MEMBER_LIST) {
            indent = baseIndent + doc.unit();
            for (ASTElement m : items) {
                if (doc.firstOnLine(m.start)) {
                    indent = doc.indentAt(m.start);
                    break;
                }
            }
            if (items.isEmpty()) {
                offset = open + 1;
                length = doc.isBlank(open + 1, close) ? close - open - 1 : 0;
                prefix = doc.delimiter + indent;
                suffix = length > 0 || open + 1 == close ? doc.delimiter + baseIndent : ""; //$NON-NLS-1$
            } else if (index < items.size()) {
                offset = items.get(index).start;
                suffix = doc.firstOnLine(offset) ? doc.delimiter + indent : "; "; //$NON-NLS-1$
            } else {
                ASTElement last = items.get(items.size() - 1);
                offset = last.stop;
                int p = offset;
                while (p < close && (doc.text.charAt(p) == ' ' || doc.text.charAt(p) == '\t')) {
                    p++;
                }
                if (doc.text.charAt(p) == ';') {
                    offset = p + 1;
                }
                prefix = doc.firstOnLine(last.start) ? doc.delimiter + indent : offset == last.stop ? "; " : " "; //$NON-NLS-1$ //$NON-NLS-2$
            }
        } else {
            boolean lines = items.isEmpty() ? e instanceof ASTQMLObject : doc.text.substring(open, items.get(0).start).contains("\n") //$NON-NLS-1$
                || doc.text.substring(open, items.get(0).start).contains("\r"); //$NON-NLS-1$
            indent = !lines ? baseIndent : items.isEmpty() ? baseIndent + doc.unit() : doc.indentAt(items.get(0).start);
            String separator = lines ? "," + doc.delimiter + indent : ", "; //$NON-NLS-1$ //$NON-NLS-2$
            if (items.isEmpty()) {
                offset = open + 1;
                length = doc.isBlank(open + 1, close) ? close - open - 1 : 0;
                prefix = lines ? doc.delimiter + indent : ""; //$NON-NLS-1$
                suffix = lines ? doc.delimiter + baseIndent : ""; //$NON-NLS-1$
            } else if (index < items.size()) {
                offset = items.get(index).start;
                suffix = separator;
            } else {
                offset = items.get(items.size() - 1).stop;
                prefix = separator;
            }
        }
        StringBuilder out = new StringBuilder(prefix);
        doc.render(e, indent, out);
        out.append(suffix);
        change.run();
        commit(doc, new DocumentEdit(offset, length, out.toString()), null, e, offset);
    }

    /** Removes item index of container with its text and separator; change unlinks it. */
    static void removeItem(ASTElement container, List<? extends ASTElement> items, int index, Runnable change)
    {
        Doc doc = docOf(container);
        ASTElement e = items.get(index);
        if (doc == null) {
            change.run();
            return;
        }
        int from;
        int to;
        if (container.getType() == ASTNodeTypes.QML_MEMBER_LIST) {
            from = e.start;
            to = e.stop;
            while (to < container.stop - 1 && (doc.text.charAt(to) == ' ' || doc.text.charAt(to) == '\t' || doc.text.charAt(to) == ';')) {
                to++;
            }
            boolean lineEnd = to >= doc.text.length() || doc.text.charAt(to) == '\n' || doc.text.charAt(to) == '\r';
            if (doc.firstOnLine(from) && lineEnd && doc.lineStart(from) > container.start) {
                from = doc.lineStart(from);
                to += doc.text.startsWith("\r\n", to) ? 2 : 1; //$NON-NLS-1$
            }
        } else if (items.size() == 1) {
            from = container.start + 1;
            to = container.stop - 1;
        } else if (index < items.size() - 1) {
            from = e.start;
            to = items.get(index + 1).start;
        } else {
            from = items.get(index - 1).stop;
            to = e.stop;
        }
        change.run();
        commit(doc, new DocumentEdit(from, to - from, ""), e, null, 0); //$NON-NLS-1$
    }

    /**
     * Replaces the value old (may be null) of a named value or the root object of an ASTQML by
     * newValue (may be null); change relinks them.
     */
    static void replace(ASTElement anchor, ASTElement old, ASTElement newValue, Runnable change)
    {
        Doc doc = docOf(anchor);
        if (doc == null || (old == null && newValue == null)) {
            change.run();
            return;
        }
        int offset;
        int length = 0;
        String prefix = ""; //$NON-NLS-1$
        String suffix = ""; //$NON-NLS-1$
        String indent;
        if (old != null) {
            offset = old.start;
            length = old.stop - old.start;
            indent = doc.indentAt(offset);
            if (anchor instanceof ASTQML && newValue == null && doc.isBlank(old.stop, doc.text.length())) {
                length = doc.text.length() - offset;
            }
        } else if (anchor instanceof ASTQML) {
            // the root object goes last, after one blank line
            offset = doc.text.length();
            indent = ""; //$NON-NLS-1$
            if (!doc.text.trim().isEmpty()) {
                String end = doc.text.substring(doc.text.replaceAll("[\\r\\n]+$", "").length()); //$NON-NLS-1$ //$NON-NLS-2$
                int breaks = end.length() - end.replace("\n", "").length(); //$NON-NLS-1$ //$NON-NLS-2$
                breaks = Math.max(breaks, end.length() - end.replace("\r", "").length()); //$NON-NLS-1$ //$NON-NLS-2$
                prefix = breaks >= 2 ? "" : breaks == 1 ? doc.delimiter : doc.delimiter + doc.delimiter; //$NON-NLS-1$
            }
            suffix = doc.delimiter;
        } else {
            offset = anchor.stop;
            indent = doc.indentAt(offset);
            if (offset > 0 && doc.text.charAt(offset - 1) == ':') {
                prefix = " "; //$NON-NLS-1$
            }
        }
        StringBuilder out = new StringBuilder(prefix);
        if (newValue != null) {
            doc.render(newValue, indent, out);
        }
        out.append(suffix);
        change.run();
        commit(doc, new DocumentEdit(offset, length, newValue == null ? "" : out.toString()), old, newValue, offset); //$NON-NLS-1$
    }

    /**
     * Sets the indentation of the lines of range (null: all) to their nesting depth: with
     * callBack as it tells, else (format) with 4 blanks per level, also dropping blanks at line
     * ends and writing "name: value" and "Type {" with one blank.
     */
    static void reindent(ASTQML qml, TextRange range, IIndentCallBack callBack)
    {
        Doc doc = docOf(qml);
        String t = doc.text;
        QMLLexer lexer = new QMLLexer(t);
        List<QMLLexer.Token> tokens = lexer.getTokens();
        List<int[]> skipped = new ArrayList<>(lexer.getComments());
        for (QMLLexer.Token tok : tokens) {
            skipped.add(new int[] { tok.start, tok.stop });
        }
        int from = range == null ? 0 : range.getOffset();
        int to = range == null ? t.length() : from + range.getLength();
        List<DocumentEdit> edits = new ArrayList<>();
        int depth = 0;
        int k = 0;
        for (int ls = doc.lineStart(from); ls <= t.length() && (ls < to || ls == doc.lineStart(from));) {
            while (tokens.get(k).kind != QMLLexer.EOF && tokens.get(k).start < ls) {
                depth += depthChange(tokens.get(k++));
                depth = Math.max(0, depth);
            }
            int le = ls;
            while (le < t.length() && t.charAt(le) != '\n' && t.charAt(le) != '\r') {
                le++;
            }
            if (!inside(skipped, ls)) {
                int f = ls;
                while (f < le && (t.charAt(f) == ' ' || t.charAt(f) == '\t')) {
                    f++;
                }
                int d = depth;
                for (int j = k; tokens.get(j).start < le && depthChange(tokens.get(j)) < 0; j++) {
                    d--;
                }
                String wanted = f == le ? "" : callBack != null ? callBack.getIndentString(Math.max(0, d)) : repeat(Math.max(0, d)); //$NON-NLS-1$
                if (!t.substring(ls, f).equals(wanted)) {
                    edits.add(new DocumentEdit(ls, f - ls, wanted));
                }
                int e = le;
                while (e > f && (t.charAt(e - 1) == ' ' || t.charAt(e - 1) == '\t')) {
                    e--;
                }
                if (callBack == null && e < le && f < le && !inside(skipped, le)) {
                    edits.add(new DocumentEdit(e, le - e, "")); //$NON-NLS-1$
                }
            }
            ls = le + (t.startsWith("\r\n", le) ? 2 : 1); //$NON-NLS-1$
        }
        if (callBack == null) {
            spaceOut(qml, doc, from, to, edits);
        }
        if (!edits.isEmpty()) {
            commit(doc, edits, null, null, 0);
        }
    }

    private static int depthChange(QMLLexer.Token t)
    {
        return t.is("{") || t.is("[") || t.is("(") ? 1 : t.is("}") || t.is("]") || t.is(")") ? -1 : 0; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$ //$NON-NLS-6$
    }

    private static boolean inside(List<int[]> ranges, int p)
    {
        for (int[] r : ranges) {
            if (r[0] < p && p < r[1]) {
                return true;
            }
        }
        return false;
    }

    private static String repeat(int n)
    {
        return String.join("", Collections.nCopies(n, DEFAULT_UNIT)); //$NON-NLS-1$
    }

    /** "name: value", "property T name: value" and "Type {" with one blank, within [from, to]. */
    private static void spaceOut(ASTElement e, Doc doc, int from, int to, List<DocumentEdit> edits)
    {
        ASTElement a = null;
        ASTElement b = null;
        String wanted = ": "; //$NON-NLS-1$
        if (e instanceof ASTQMLNamedValue && ((ASTQMLNamedValue) e).getName() != null) {
            a = ((ASTQMLNamedValue) e).getName();
            b = ((ASTQMLNamedValue) e).getValue();
        } else if (e instanceof ASTQMLProperty) {
            a = ((ASTQMLProperty) e).getPropertyName();
            b = ((ASTQMLProperty) e).getPropertyValue();
        } else if (e instanceof ASTQMLObject && ((ASTQMLObject) e).getOnTarget() == null) {
            a = ((ASTQMLObject) e).getObjectID();
            b = ((ASTQMLObject) e).getMembers();
            wanted = " "; //$NON-NLS-1$
        }
        if (a != null && b != null && !(b instanceof ASTError) && a.stop >= from && b.start <= to && b.start >= a.stop) {
            String between = doc.text.substring(a.stop, b.start);
            if (between.matches(wanted.equals(" ") ? "[ \t]*" : "[ \t]*:[ \t]*") && !between.equals(wanted)) { //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
                edits.add(new DocumentEdit(a.stop, b.start - a.stop, wanted));
            }
        }
        for (ASTElement c : e.getChildren()) {
            spaceOut(c, doc, from, to, edits);
        }
    }

    // ------------------------------------------------------------------
    // offsets
    // ------------------------------------------------------------------

    /**
     * Applies edits to the text of doc: removed (already unlinked) keeps its text, the nodes of
     * the text are shifted, inserted (already linked, offsets relative to its text in the edit)
     * is placed at insertedAt, and a document passes everything on to its context.
     */
    private static void commit(Doc doc, DocumentEdit edit, ASTElement removed, ASTElement inserted, int insertedAt)
    {
        commit(doc, Collections.singletonList(edit), removed, inserted, insertedAt);
    }

    private static void commit(Doc doc, List<DocumentEdit> edits, ASTElement removed, ASTElement inserted, int insertedAt)
    {
        if (removed != null) {
            removed.kept = new Kept(doc.text.substring(removed.start, removed.stop), doc.indentAt(removed.start), doc.delimiter);
            shift(removed, -removed.start);
        }
        remap(doc.holder, edits, inserted);
        String newText = apply(doc.text, edits);
        if (inserted != null) {
            shift(inserted, insertedAt);
            for (ASTElement a = inserted.parent; a != null; a = a.parent) {
                if (a.start >= 0) {
                    a.setRange(Math.min(a.start, inserted.start), Math.max(a.stop, inserted.stop));
                }
            }
        }
        doc.holder.setRange(0, newText.length());
        if (doc.holder.kept != null) {
            doc.holder.kept.text = newText;
            return;
        }
        if (doc.context != null) {
            List<Object> removedIdentities = null;
            if (removed != null) {
                removedIdentities = new ArrayList<>();
                collectIdentities(removed, removedIdentities);
            }
            doc.context.applyEdits(new ArrayList<>(edits), removedIdentities,
                inserted == null ? null : new ArrayList<>(Collections.singletonList(inserted)));
        }
        ((ASTQML) doc.holder).textChanged(newText);
    }

    private static String apply(String text, List<DocumentEdit> edits)
    {
        StringBuilder sb = new StringBuilder(text);
        DocumentEdit.applyAll(sb, edits);
        return sb.toString();
    }

    /**
     * Maps the offsets of the sub-tree of e (without skip) through edits made in its text. A
     * node starting where text is inserted moves behind it; a node ending there does not grow.
     */
    private static void remap(ASTElement e, List<DocumentEdit> edits, ASTElement skip)
    {
        if (e == skip) {
            return;
        }
        if (e.start >= 0) {
            int start = map(e.start, edits, false);
            e.setRange(start, Math.max(start, map(e.stop, edits, true)));
        }
        for (ASTElement c : e.getChildren()) {
            remap(c, edits, skip);
        }
    }

    private static int map(int p, List<DocumentEdit> edits, boolean stop)
    {
        int result = p;
        for (DocumentEdit d : edits) {
            if (d.getOffset() + d.getLength() <= p && (!stop || d.getOffset() < p)) {
                result += d.getText().length() - d.getLength();
            }
        }
        return result;
    }

    private static void shift(ASTElement e, int delta)
    {
        e.setRange(e.start + delta, e.stop + delta);
        for (ASTElement c : e.getChildren()) {
            shift(c, delta);
        }
    }

    private static void collectIdentities(ASTElement e, List<Object> out)
    {
        if (e.getUniqueID() != null) {
            out.add(e.getUniqueID());
        }
        for (ASTElement c : e.getChildren()) {
            collectIdentities(c, out);
        }
    }
}
