package com.brarovia.tad.tools.qml.parser;

import com.brarovia.tad.tools.qml.parser.ast.ASTElement;

/**
 * An immutable (offset, length) range of a document.
 */
public final class TextRange
{
    public static final TextRange EMPTY = new TextRange(0, 0);

    private final int offset;
    private final int length;

    private TextRange(int offset, int length)
    {
        this.offset = offset;
        this.length = length;
    }

    public static TextRange forOffsetLength(int offset, int length)
    {
        return new TextRange(offset, length);
    }

    /** The range of the node, or EMPTY for null or a node that has no text yet. */
    public static TextRange forASTElement(ASTElement element)
    {
        if (element == null || element.getStartCharIndex() < 0) {
            return EMPTY;
        }
        return new TextRange(element.getStartCharIndex(), element.getStopCharIndex() - element.getStartCharIndex());
    }

    public int getOffset()
    {
        return offset;
    }

    public int getLength()
    {
        return length;
    }

    @Override
    public boolean equals(Object obj)
    {
        return obj instanceof TextRange && ((TextRange) obj).offset == offset && ((TextRange) obj).length == length;
    }

    @Override
    public int hashCode()
    {
        return offset * 31 + length;
    }

    @Override
    public String toString()
    {
        return "[" + offset + "," + length + "]"; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
    }
}
