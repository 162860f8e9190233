/*
 * Gives every word of the QML and JavaScript reserved-word tables its own integer token kind. It
 * also tests whether a text is exactly one such word, and parses a context's text into a tree that
 * it keeps. The tables are filled as the class initialises: each kinds call looks its words up in
 * WORD_KINDS and allocates the next kind for new ones. isSymbol runs QMLLexer over the text and
 * maps a word token through getWordKind before matching the given sets. parse delegates to
 * ASTUtils and stores the tree that getAST returns.
 */
package com.brarovia.tad.tools.qml.parser.internal;

import com.brarovia.tad.tools.qml.parser.IQMLParserContext;
import com.brarovia.tad.tools.qml.parser.ast.ASTParserError;
import com.brarovia.tad.tools.qml.parser.ast.ASTQML;
import com.brarovia.tad.tools.qml.parser.ast.ASTUtils;

import java.io.IOException;
import java.io.StringReader;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The QML/JavaScript parser of one context, plus the token-kind tables of the reserved words.
 * <p>
 * Every word of the tables below has its own token kind; {@link #isSymbol(String, int[][])}
 * tells whether a text is exactly one such word.
 */
public final class QMLParser
{
    /**
     * This map must be declared, and so initialised, before the tables below, because static
     * initialisers run in source order and kinds would otherwise meet a null map.
     */
    private static final Map<String, Integer> WORD_KINDS = new HashMap<>();
    /**
     * The counter starts at 100, clear of the lexer's kinds 0 to 6, so a word kind never equals
     * EOF, IDENT or any other QMLLexer kind.
     */
    private static int nextKind = 100;

    public static final int[] JS_KEYWORDS = kinds("break", "case", "catch", "continue", "debugger", "default", //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$ //$NON-NLS-6$
        "delete", "do", "else", "finally", "for", "function", "if", "in", "instanceof", "new", "return", "switch", //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$ //$NON-NLS-6$ //$NON-NLS-7$ //$NON-NLS-8$ //$NON-NLS-9$ //$NON-NLS-10$ //$NON-NLS-11$ //$NON-NLS-12$
        "this", "throw", "try", "typeof", "var", "void", "while", "with"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$ //$NON-NLS-6$ //$NON-NLS-7$ //$NON-NLS-8$

    /** The words that start a literal expression. */
    public static final int[] JS_START_KEYWORDS = kinds("true", "false", "null"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$

    public static final int[] QML_KEYWORDS = kinds("import", "property", "signal", "readonly", "alias", "as", "on", //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$ //$NON-NLS-6$ //$NON-NLS-7$
        "pragma", "id"); //$NON-NLS-1$ //$NON-NLS-2$

    public static final int[] QML_TYPES = kinds("action", "bool", "color", "date", "double", "enumeration", "font", //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$ //$NON-NLS-6$ //$NON-NLS-7$
        "int", "list", "point", "real", "rect", "size", "string", "time", "url", "variant", "vector3d"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$ //$NON-NLS-6$ //$NON-NLS-7$ //$NON-NLS-8$ //$NON-NLS-9$ //$NON-NLS-10$ //$NON-NLS-11$

    public static final int[] RESERVED_WORDS = kinds("class", "const", "enum", "export", "extends", "super"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$ //$NON-NLS-6$

    public static final int[] FUTURE_RESERVED_WORDS = kinds("implements", "interface", "let", "package", "private", //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$
        "protected", "public", "static", "yield"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$

    /** Type names that are not words of the tables above but cannot be ids either. */
    public static final String[] ADDITIONAL_QML_TYPES = { "vector2d", "vector4d", "quaternion", "matrix4x4" }; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$

    /**
     * A word already in the map keeps its first kind, so a word listed in two tables shares one
     * kind. A new word takes nextKind, which then rises by one. With the tables in this order,
     * break gets 100 and case gets 101.
     */
    private static int[] kinds(String... words)
    {
        int[] result = new int[words.length];
        for (int i = 0; i < words.length; i++) {
            Integer k = WORD_KINDS.get(words[i]);
            if (k == null) {
                k = nextKind++;
                WORD_KINDS.put(words[i], k);
            }
            result[i] = k;
        }
        return result;
    }

    /** The token kind of a word: its own kind for a reserved word, {@link QMLLexer#IDENT} otherwise. */
    public static int getWordKind(String word)
    {
        // Words outside the tables, including ADDITIONAL_QML_TYPES, fall back to IDENT.
        Integer k = WORD_KINDS.get(word);
        return k == null ? QMLLexer.IDENT : k;
    }

    /**
     * @return true when text is exactly one token whose kind is in one of the arrays
     */
    public static boolean isSymbol(String text, int[][] kindSets) throws IOException
    {
        StringBuilder sb = new StringBuilder();
        try (StringReader reader = new StringReader(text)) {
            int c;
            while ((c = reader.read()) >= 0) {
                sb.append((char) c);
            }
        }
        List<QMLLexer.Token> tokens = new QMLLexer(sb).getTokens();
        // The lexer always ends with an EOF token, so a single word gives two tokens. For example,
        // var yields [var, EOF] and goes on, while a b (three tokens) or an empty text (one token)
        // returns false.
        if (tokens.size() != 2) {
            return false;
        }
        QMLLexer.Token t = tokens.get(0);
        // Only IDENT tokens are mapped to a word kind. Other kinds such as PUNCT stay below 100
        // and never match a table, and myId maps to IDENT, which is in no table.
        int kind = t.kind == QMLLexer.IDENT ? getWordKind(t.text) : t.kind;
        for (int[] set : kindSets) {
            for (int k : set) {
                if (k == kind) {
                    return true;
                }
            }
        }
        return false;
    }

    private final IQMLParserContext context;
    /**
     * Replaced on every parse and null until the first one; the context's text-sync check reads it
     * through getAST.
     */
    private ASTQML lastAST;

    public QMLParser(IQMLParserContext context)
    {
        this.context = context;
    }

    /**
     * Parses the context's text. Always returns a tree; syntax errors become ASTError nodes and
     * are added to errors.
     */
    public ASTQML parse(List<ASTParserError> errors)
    {
        lastAST = ASTUtils.parse(context, errors);
        return lastAST;
    }

    /** The tree of the last {@link #parse(List)}, kept for the context's own checks. */
    public ASTQML getAST()
    {
        return lastAST;
    }
}
