/*
 * Holds a document's text in the caller's StringBuilder and serves it to a QMLParser. The parser
 * is attached through setParser, edits are written straight into the builder, and new top-level
 * elements get identities from a per-context counter.
 */
package com.brarovia.tad.tools.qml.parser.ast;

import com.brarovia.tad.tools.qml.parser.DocumentEdit;
import com.brarovia.tad.tools.qml.parser.IIdentity;
import com.brarovia.tad.tools.qml.parser.IQMLParserContext;
import com.brarovia.tad.tools.qml.parser.internal.QMLParser;

import java.util.List;

/**
 * A standalone parser context over a StringBuilder, for files parsed outside an editor. Edits
 * are applied to the builder; there is no access control.
 */
public class StringBuilderParserContext implements IQMLParserContext
{
    /**
     * The builder is kept, not copied, so applied edits change the caller's StringBuilder and
     * getText reflects them.
     */
    private final StringBuilder text;
    private QMLParser parser;
    /**
     * Last number handed out; it starts at 0, so the first identity is #1 and each later one is
     * one higher.
     */
    private int lastIdentity;

    public StringBuilderParserContext(StringBuilder text)
    {
        this.text = text;
    }

    @Override
    public QMLParser getParser()
    {
        return parser;
    }

    @Override
    public void setParser(QMLParser parser)
    {
        this.parser = parser;
    }

    @Override
    public void assertReadAccess()
    {
    }

    @Override
    public void assertWriteAccess()
    {
    }

    @Override
    public void assertUpdateAccess()
    {
    }

    @Override
    public IIdentity createIdentity()
    {
        return new Identity(++lastIdentity);
    }

    @Override
    public String getDefaultLineDelimiter()
    {
        return "\n"; //$NON-NLS-1$
    }

    @Override
    public String getText()
    {
        // Each call builds a new String snapshot, so later edits do not change a string already
        // returned.
        return text.toString();
    }

    @Override
    public void applyEdits(List<DocumentEdit> edits, List<Object> removedIdentities, List<ASTElement> newTopLevelElements)
    {
        // Text edits go first; a null list means the text is unchanged.
        if (edits != null) {
            DocumentEdit.applyAll(text, edits);
        }
        // Only the new top-level elements are walked, each down through its children, to give them
        // identities; a null list is skipped.
        if (newTopLevelElements != null) {
            for (ASTElement e : newTopLevelElements) {
                ASTUtils.createIdentityInDeep(e);
            }
        }
    }

    @Override
    public void validateTextInSyncWithAST()
    {
        // Before setParser is called there is no tree to compare with, so the check is skipped.
        if (parser != null) {
            ASTUtils.validateTextInSyncWithAST(getText(), parser.getAST());
        }
    }

    @Override
    public void reset()
    {
    }

    private static final class Identity implements IIdentity
    {
        private final int id;

        Identity(int id)
        {
            this.id = id;
        }

        @Override
        public String toString()
        {
            return "#" + id; //$NON-NLS-1$
        }
    }
}
