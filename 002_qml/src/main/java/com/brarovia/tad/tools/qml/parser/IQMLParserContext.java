package com.brarovia.tad.tools.qml.parser;

import com.brarovia.tad.tools.qml.parser.ast.ASTElement;
import com.brarovia.tad.tools.qml.parser.internal.QMLParser;

import java.util.List;

/**
 * The document an AST is parsed from and written back to. The tree reaches it through
 * ASTQML.getContext().
 */
public interface IQMLParserContext
{
    /** Slot where the parser of this context keeps itself. */
    QMLParser getParser();

    void setParser(QMLParser parser);

    void assertReadAccess();

    /** Called by every AST mutation. */
    void assertWriteAccess();

    void assertUpdateAccess();

    /** A new unique identity for an AST node. */
    IIdentity createIdentity();

    String getDefaultLineDelimiter();

    /** The whole document text. */
    String getText();

    /**
     * Sink of the text edits an AST mutation produced. removedIdentities are the identities of
     * the nodes that left the tree; newTopLevelElements the roots of the inserted sub-trees. The
     * last two arguments may be null.
     */
    void applyEdits(List<DocumentEdit> edits, List<Object> removedIdentities, List<ASTElement> newTopLevelElements);

    /** Throws IllegalStateException when the AST does not describe the text exactly. */
    void validateTextInSyncWithAST();

    void reset();
}
