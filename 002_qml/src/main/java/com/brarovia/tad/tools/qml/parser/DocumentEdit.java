package com.brarovia.tad.tools.qml.parser;

import java.util.List;

/**
 * One text replacement: length characters at offset are replaced by text.
 * <p>
 * The edits of one list do not overlap and their offsets refer to the text before the whole list
 * is applied; {@link #applyAll(StringBuilder, List)} applies them from the last to the first.
 */
public final class DocumentEdit
{
    private final int offset;
    private final int length;
    private final String text;

    public DocumentEdit(int offset, int length, String text)
    {
        this.offset = offset;
        this.length = length;
        this.text = text == null ? "" : text; //$NON-NLS-1$
    }

    public int getOffset()
    {
        return offset;
    }

    public int getLength()
    {
        return length;
    }

    public String getText()
    {
        return text;
    }

    public void apply(StringBuilder sb)
    {
        sb.replace(offset, offset + length, text);
    }

    public static void applyAll(StringBuilder sb, List<DocumentEdit> edits)
    {
        DocumentEdit[] sorted = edits.toArray(new DocumentEdit[0]);
        java.util.Arrays.sort(sorted, (a, b) -> Integer.compare(b.offset, a.offset));
        for (DocumentEdit e : sorted) {
            e.apply(sb);
        }
    }

    @Override
    public String toString()
    {
        return "DocumentEdit[" + offset + "," + length + ",\"" + text + "\"]"; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
    }
}
