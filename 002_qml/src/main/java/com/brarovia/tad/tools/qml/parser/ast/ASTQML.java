/*
 * Root node of a parsed document. It keeps its top-level items in source order, remembers the
 * first QML object among them as root, and holds the source text with a lazily built table of line
 * starts. textChanged refreshes the text and comments and drops that table, so getCoordinates
 * rebuilds it on the next call. getImports and getPragmas filter the items by class each time, and
 * setRootObject swaps the root in place through ASTEditSupport.
 */
package com.brarovia.tad.tools.qml.parser.ast;

import com.brarovia.tad.tools.qml.parser.IQMLParserContext;
import com.brarovia.tad.tools.qml.parser.internal.QMLLexer;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The root of a parsed document: imports and pragmas, the root object and, after syntax errors,
 * ASTError nodes for text that belongs nowhere, all in source order. It knows the context it was
 * parsed with, the text and the comments.
 */
public class ASTQML extends ASTElement
{
    /**
     * All top-level children, including the root object. rootObject points into this list and must
     * stay in step with it.
     */
    final List<ASTElement> items = new ArrayList<>();
    private ASTQMLObject rootObject;
    private final IQMLParserContext context;
    private String sourceText;
    /**
     * The offset of the first character of each line, in ascending order; null until
     * getCoordinates first needs it.
     */
    private int[] lineStarts;
    final List<int[]> comments = new ArrayList<>();

    ASTQML(IQMLParserContext context, String sourceText)
    {
        super(ASTNodeTypes.QML);
        this.context = context;
        this.sourceText = sourceText;
        // The root always spans the whole text, from 0 to its length.
        setRange(0, sourceText.length());
    }

    void append(ASTElement item)
    {
        items.add(adopt(item));
        // Only the first QML object becomes the root; a later one stays an ordinary item.
        if (item instanceof ASTQMLObject && rootObject == null) {
            rootObject = (ASTQMLObject) item;
        }
    }

    public IQMLParserContext getContext()
    {
        return context;
    }

    /** The document text the offsets of this tree refer to. */
    String getSourceText()
    {
        return sourceText;
    }

    /** Called after text edits: the text is read from the context again (text without one). */
    void textChanged(String text)
    {
        // With a context, the text comes from the context and the argument is ignored; text is
        // used only when there is no context.
        sourceText = context == null ? text : context.getText();
        // Clearing the line table forces getCoordinates to rebuild it. Keeping the old table would
        // map offsets against the old lines.
        lineStarts = null;
        comments.clear();
        // Comments are lexed again from the new text rather than patched.
        comments.addAll(new QMLLexer(sourceText).getComments());
    }

    public ReadIterable<ASTQMLImport> getImports()
    {
        // Each call builds a new filtered list through select, so later changes to the items do
        // not show in it.
        return new ReadList<>(select(ASTQMLImport.class));
    }

    public ReadIterable<ASTQMLPragma> getPragmas()
    {
        return new ReadList<>(select(ASTQMLPragma.class));
    }

    private <T> List<T> select(Class<T> c)
    {
        // Keeps source order; c.isInstance skips anything of another class, including error items.
        List<T> result = new ArrayList<>();
        for (ASTElement e : items) {
            if (c.isInstance(e)) {
                result.add(c.cast(e));
            }
        }
        return result;
    }

    /** The root object, or null. */
    public ASTQMLObject getRootObject()
    {
        return rootObject;
    }

    /** Replaces the root object, or removes it with null. */
    public void setRootObject(ASTQMLObject newRoot)
    {
        // newRoot is passed to detach before the swap, and the swap itself runs as a lambda handed
        // to ASTEditSupport.replace.
        ASTEditSupport.detach(newRoot);
        ASTQMLObject old = rootObject;
        ASTEditSupport.replace(this, old, newRoot, () -> {
            // The index is taken before removal, so the new root takes the old root's place; with
            // no old root, the new one is appended at the end. A null newRoot just removes the old
            // root and leaves rootObject null.
            int index = old == null ? items.size() : items.indexOf(old);
            if (old != null) {
                items.remove(index);
                old.parent = null;
            }
            if (newRoot != null) {
                items.add(index, adopt(newRoot));
            }
            rootObject = newRoot;
        });
    }

    /**
     * The line (1-based) and column (0-based) of offset. Fills and returns coords when it is not
     * null, else a new array.
     */
    public int[] getCoordinates(int offset, int[] coords)
    {
        if (lineStarts == null) {
            List<Integer> starts = new ArrayList<>();
            starts.add(0);
            String t = sourceText;
            for (int i = 0; i < t.length(); i++) {
                char c = t.charAt(i);
                // A line break is \n, or a \r not followed by \n, so \r\n counts once, at the \n.
                // For "ab\ncd" the line starts are 0 and 3.
                if (c == '\n' || (c == '\r' && (i + 1 >= t.length() || t.charAt(i + 1) != '\n'))) {
                    starts.add(i + 1);
                }
            }
            int[] a = new int[starts.size()];
            for (int i = 0; i < a.length; i++) {
                a[i] = starts.get(i);
            }
            lineStarts = a;
        }
        int line = Arrays.binarySearch(lineStarts, offset);
        if (line < 0) {
            // Math.max keeps offsets before 0 on the first line.
            line = Math.max(0, -line - 2);
        }
        // Passing coords reuses the caller's array, which needs at least two slots.
        int[] result = coords == null ? new int[2] : coords;
        result[0] = line + 1;
        result[1] = offset - lineStarts[line];
        return result;
    }

    @Override
    void collectChildren(List<ASTElement> out)
    {
        out.addAll(items);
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
