/*
 * Collects static operations over whole syntax trees: parsing text into a tree, locating nodes by
 * character index, recognizing name contexts, reading the block comment before a node, checking a
 * tree's structure or its match with its source text, reformatting, and dumping for debugging.
 * Most of them walk the tree through getChildren and rely on children coming in source order, with
 * ranges nested inside their parent. The checking methods throw IllegalStateException at the first
 * problem. The lookups return null, or an empty string, when nothing fits.
 */
package com.brarovia.tad.tools.qml.parser.ast;

import com.brarovia.tad.tools.qml.parser.IIndentCallBack;
import com.brarovia.tad.tools.qml.parser.IQMLParserContext;
import com.brarovia.tad.tools.qml.parser.QMLParserUtil;
import com.brarovia.tad.tools.qml.parser.TextRange;

import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;

/**
 * Static helpers on ASTs.
 */
public final class ASTUtils
{
    private ASTUtils() {}

    /**
     * Parses the text of ctx. Always returns a tree; every syntax error is an ASTError node in it
     * and is added to errors.
     */
    public static ASTQML parse(IQMLParserContext ctx, List<ASTParserError> errors)
    {
        // A parse always yields a document, with errors held as nodes inside it. They are gathered
        // here only when a list is given, so passing null skips the collection walk.
        ASTQML qml = new QMLGrammar(ctx, ctx.getText()).parseDocument();
        if (errors != null) {
            QMLParserUtil.collectParsingErrors(qml, errors);
        }
        return qml;
    }

    public static IQMLParserContext createStringParserContext(String text)
    {
        // The text is copied into a new StringBuilder, so the context gets its own mutable buffer.
        return new StringBuilderParserContext(new StringBuilder(text));
    }

    /** Parses text with a throw-away context (for diagnostics); null for null. */
    public static ASTQML dummyQMLParse(String text)
    {
        // Errors are discarded. validateTextInSyncWithAST builds its reference tree this way.
        return text == null ? null : parse(createStringParserContext(text), null);
    }

    /** Gives every node of the sub-tree that has no identity yet a new one from its tree's context. */
    public static void createIdentityInDeep(ASTElement element)
    {
        ASTQML qml = element.getQML();
        final IQMLParserContext ctx = qml == null ? null : qml.getContext();
        // A node that is not attached to a document, or a document without a context, cannot get
        // identities and is left untouched.
        if (ctx == null) {
            return;
        }
        element.accept(new ASTVisitor.Adapter() {
            @Override
            public State visit(ASTElement e)
            {
                // Existing identities are kept, so calling this again after inserting a sub-tree
                // fills in only the new nodes.
                if (e.getUniqueID() == null) {
                    e.setUniqueID(ctx.createIdentity());
                }
                return State.CONTINUE;
            }
        });
    }

    /** The deepest node of element's sub-tree whose range holds index, or null. */
    public static ASTElement getElementAtIndex(ASTElement element, int index)
    {
        // Ranges are inclusive at both ends, so an index equal to the stop index still counts.
        if (!isInElemRange(element, index)) {
            return null;
        }
        // Children are searched before the node itself, and the first child holding the index
        // wins, so the result is the deepest match. Example: in width: 10, an index inside 10
        // returns the value node, not the binding.
        for (ASTElement child : element.getChildren()) {
            ASTElement found = getElementAtIndex(child, index);
            if (found != null) {
                return found;
            }
        }
        return element;
    }

    /** index lies within [start, stop] of element. */
    public static boolean isInElemRange(ASTElement element, int index)
    {
        // A negative start marks a node with no source position, and such a node never matches.
        return element != null && element.getStartCharIndex() >= 0 && element.getStartCharIndex() <= index
            && index <= element.getStopCharIndex();
    }

    /** inner is another node whose range lies within the range of outer. */
    public static boolean isElemIncluded(ASTElement outer, ASTElement inner)
    {
        // Both ends are inclusive, so two distinct nodes with identical ranges still count as
        // included.
        return outer != null && inner != null && outer != inner && inner.getStartCharIndex() >= 0
            && outer.getStartCharIndex() <= inner.getStartCharIndex() && inner.getStopCharIndex() <= outer.getStopCharIndex();
    }

    /** The name chain holding e (or e itself). */
    private static ASTElement nameChainOf(ASTElement e)
    {
        ASTElement cur = e;
        // Climbs while the parent is a qualified name, so the part b of a.b maps to the whole a.b.
        while (cur != null && cur.getParent() instanceof ASTQualifiedName) {
            cur = cur.getParent();
        }
        return cur;
    }

    /** e is (a part of) the right operand of instanceof. */
    public static boolean isInstanceofCtx(ASTElement e)
    {
        ASTElement cur = nameChainOf(e);
        ASTElement p = cur == null ? null : cur.getParent();
        // True only for the right operand. In x instanceof Foo.Bar, the part Bar climbs to
        // Foo.Bar, which is operand2, while x gives false.
        return p instanceof ASTBinaryExpression && ((ASTBinaryExpression) p).getType() == ASTNodeTypes.OP_INSTANCEOF
            && ((ASTBinaryExpression) p).getOperand2() == cur;
    }

    /** e is (a part of) the constructor of a new expression. */
    public static boolean isNewCtx(ASTElement e)
    {
        ASTElement cur = nameChainOf(e);
        ASTElement p = cur == null ? null : cur.getParent();
        // Matches only the node returned by getExpression of the new expression, not any other
        // child of it.
        return p instanceof ASTNewExpression && ((ASTNewExpression) p).getExpression() == cur;
    }

    /** member when it is a binding whose (possibly dotted) name is name, else null. */
    public static ASTQMLNamedValue isNamedValueMatchingName(ASTQMLMember member, String name)
    {
        if (member instanceof ASTQMLNamedValue) {
            ASTName n = ((ASTQMLNamedValue) member).getName();
            // An exact, case-sensitive match on the joined id, so "anchors" does not match
            // anchors.fill. Default-property values have a null name and never match.
            if (n != null && n.getID().equals(name)) {
                return (ASTQMLNamedValue) member;
            }
        }
        return null;
    }

    /** The object value of a default-property member, else null. */
    public static ASTQMLObject isASTQMLObjectValueInDefaultNamedValue(ASTQMLMember member)
    {
        // A named name: value binding never qualifies, even when its value is an object.
        if (member instanceof ASTQMLNamedValue && ((ASTQMLNamedValue) member).isDefault()
            && ((ASTQMLNamedValue) member).getValue() instanceof ASTQMLObject)
        {
            return (ASTQMLObject) ((ASTQMLNamedValue) member).getValue();
        }
        return null;
    }

    /**
     * The block comment right before element (only blanks between), without its comment marks and
     * leading '*' of its lines; "" when there is none.
     */
    public static String getResolvedBlockCommentForElement(ASTElement element)
    {
        ASTQML qml = element == null ? null : element.getQML();
        if (qml == null || element.getStartCharIndex() < 0) {
            return ""; //$NON-NLS-1$
        }
        String text = qml.getSourceText();
        int[] found = null;
        // Each entry is a start/stop pair. The last pair in list order whose stop lies at or
        // before the element start is kept.
        for (int[] c : qml.comments) {
            if (c[1] <= element.getStartCharIndex()) {
                found = c;
            }
        }
        // Line comments are rejected, and so is any comment separated from the element by anything
        // other than whitespace.
        if (found == null || !text.startsWith("/*", found[0]) //$NON-NLS-1$
            || !text.substring(found[1], element.getStartCharIndex()).trim().isEmpty())
        {
            return ""; //$NON-NLS-1$
        }
        // Strips the opening and closing marks. The max guard keeps the end from falling before
        // the start when a comment is too short to hold both marks.
        String body = text.substring(found[0] + 2, Math.max(found[0] + 2, found[1] - 2));
        if (body.startsWith("*")) { //$NON-NLS-1$
            body = body.substring(1);
        }
        StringBuilder sb = new StringBuilder();
        for (String line : body.split("\r\n|\r|\n")) { //$NON-NLS-1$
            String l = line.trim();
            if (l.startsWith("*")) { //$NON-NLS-1$
                l = l.substring(1).trim();
            }
            if (sb.length() > 0 || !l.isEmpty()) {
                sb.append(l).append('\n');
            }
        }
        return sb.toString().trim();
    }

    /**
     * Checks the structure of the tree: parents, ranges inside their parent and in source order;
     * with checkIdentities also that all identities are set and distinct.
     *
     * @throws IllegalStateException on the first inconsistency
     */
    public static void integrityCheck(ASTQML qml, final boolean checkIdentities)
    {
        if (qml == null) {
            return;
        }
        // An IdentityHashMap compares identity objects by reference, so two equal but distinct
        // identity objects do not count as duplicates.
        check(qml, checkIdentities ? new IdentityHashMap<Object, ASTElement>() : null);
    }

    private static void check(ASTElement e, Map<Object, ASTElement> identities)
    {
        if (identities != null) {
            // put returns the node already stored under that identity, so a non-null result means
            // two nodes share it.
            if (e.getUniqueID() == null || identities.put(e.getUniqueID(), e) != null) {
                throw new IllegalStateException("Missing or duplicate identity: " + e); //$NON-NLS-1$
            }
        }
        // Children may start at the parent's start, and each one must start at or after the
        // previous sibling's stop, so adjacent siblings may touch. No child may stop after its
        // parent.
        int last = e.getStartCharIndex();
        for (ASTElement c : e.getChildren()) {
            if (c.getParent() != e) {
                throw new IllegalStateException("Wrong parent of " + c + ": " + c.getParent() + " instead of " + e); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
            }
            if (c.getStartCharIndex() < last || c.getStopCharIndex() < c.getStartCharIndex()
                || c.getStopCharIndex() > e.getStopCharIndex())
            {
                throw new IllegalStateException("Range of " + c + " out of order in " + e); //$NON-NLS-1$ //$NON-NLS-2$
            }
            last = c.getStopCharIndex();
            check(c, identities);
        }
    }

    /**
     * Checks that qml describes exactly text: a fresh parse of text must give the same nodes
     * (classes, codes, ranges, names).
     *
     * @throws IllegalStateException on the first difference
     */
    public static void validateTextInSyncWithAST(String text, ASTQML qml)
    {
        if (qml == null) {
            return;
        }
        // A null text is checked as an empty source.
        ASTQML fresh = dummyQMLParse(text == null ? "" : text); //$NON-NLS-1$
        compare(fresh, qml);
    }

    private static void compare(ASTElement expected, ASTElement actual)
    {
        // Compares class, node code and both range ends. For names it also compares the id, and
        // for string, number and boolean literals their string value. Other nodes are compared
        // only by class, code and range.
        if (expected.getClass() != actual.getClass() || expected.getType() != actual.getType()
            || expected.getStartCharIndex() != actual.getStartCharIndex()
            || expected.getStopCharIndex() != actual.getStopCharIndex()
            || (expected instanceof ASTName && !((ASTName) expected).getID().equals(((ASTName) actual).getID()))
            || ((expected instanceof ASTString || expected instanceof ASTNumber || expected instanceof ASTBoolean)
                && !((ASTExpression) expected).getAsString().equals(((ASTExpression) actual).getAsString())))
        {
            throw new IllegalStateException("Text and AST differ: text has " + expected + ", AST has " + actual); //$NON-NLS-1$ //$NON-NLS-2$
        }
        List<ASTElement> ec = expected.getChildren();
        List<ASTElement> ac = actual.getChildren();
        // Child counts are compared before the recursion, so the pairwise walk below never runs
        // past either list.
        if (ec.size() != ac.size()) {
            throw new IllegalStateException("Text and AST differ in the children of " + actual); //$NON-NLS-1$
        }
        for (int i = 0; i < ec.size(); i++) {
            compare(ec.get(i), ac.get(i));
        }
    }

    /**
     * Reformats the lines of range (null: the whole document) of qml through its context: 4
     * blanks of indentation per nesting level, no blanks at line ends, "name: value" and
     * "Type {" with one blank. The tree stays in sync with the text.
     */
    public static void format(ASTQML qml, TextRange range)
    {
        if (qml != null) {
            // format and indent share reindent and differ only in the callback: null here, the
            // caller's own in indent.
            ASTEditSupport.reindent(qml, range, null);
        }
    }

    /**
     * Re-indents the lines of range (null: the whole document) of qml to their nesting level,
     * with the indentation callBack gives for it. The tree stays in sync with the text.
     */
    public static void indent(ASTQML qml, IIndentCallBack callBack, TextRange range)
    {
        if (qml != null) {
            ASTEditSupport.reindent(qml, range, callBack);
        }
    }

    /** A debug dump of the tree. */
    public static String toXML(ASTQML qml)
    {
        StringBuilder sb = new StringBuilder();
        if (qml == null) {
            sb.append("<null/>"); //$NON-NLS-1$
        } else {
            toXML(qml, sb, 0);
        }
        return sb.toString();
    }

    private static void toXML(ASTElement e, StringBuilder sb, int level)
    {
        for (int i = 0; i < level; i++) {
            sb.append("  "); //$NON-NLS-1$
        }
        // Each node prints its class, code and inclusive range. Names also print their id, written
        // as it is without escaping.
        sb.append('<').append(e.getClass().getSimpleName()).append(" type=\"").append(e.getType()) //$NON-NLS-1$
            .append("\" start=\"").append(e.getStartCharIndex()).append("\" stop=\"").append(e.getStopCharIndex()).append('"'); //$NON-NLS-1$ //$NON-NLS-2$
        if (e instanceof ASTName) {
            sb.append(" id=\"").append(((ASTName) e).getID()).append('"'); //$NON-NLS-1$
        }
        List<ASTElement> children = e.getChildren();
        // A leaf becomes a self-closing element. Any other node opens, lists its children two
        // blanks deeper, then closes.
        if (children.isEmpty()) {
            sb.append("/>\n"); //$NON-NLS-1$
            return;
        }
        sb.append(">\n"); //$NON-NLS-1$
        for (ASTElement c : children) {
            toXML(c, sb, level + 1);
        }
        for (int i = 0; i < level; i++) {
            sb.append("  "); //$NON-NLS-1$
        }
        sb.append("</").append(e.getClass().getSimpleName()).append(">\n"); //$NON-NLS-1$ //$NON-NLS-2$
    }
}
