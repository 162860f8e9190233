/*
 * Immutable value holding one syntax error: a start offset and a stop offset into the parsed text,
 * plus a message. It is no AST node, so it has no parent or children and takes no part in visitor
 * walks.
 */
package com.brarovia.tad.tools.qml.parser.ast;

/**
 * A syntax error record (not a node): its range in the text and its message.
 */
public class ASTParserError
{
    private final int startOffset;
    private final int stopOffset;
    private final String message;

    public ASTParserError(int startOffset, int stopOffset, String message)
    {
        this.startOffset = startOffset;
        this.stopOffset = stopOffset;
        this.message = message;
    }

    public int getStartOffset()
    {
        return startOffset;
    }

    public int getStopOffset()
    {
        return stopOffset;
    }

    public String getMessage()
    {
        return message;
    }

    @Override
    public String toString()
    {
        // Prints the message followed by the range, for example "unexpected token [12,15]"; the
        // offsets appear as given, unchecked.
        return message + " [" + startOffset + "," + stopOffset + "]"; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
    }
}
