package com.brarovia.tad.tools.qml.parser.internal;

import java.util.ArrayList;
import java.util.List;

/**
 * Hand-written lexer for QML documents and the JavaScript they embed. The whole text is split into
 * tokens at once; comments are kept aside (start/stop offsets) for documentation look-up.
 * <p>
 * Offsets are 0-based, stop offsets are exclusive. Words (identifiers and keywords alike) are
 * {@link #IDENT} tokens: QML allows most keywords as names, the parser decides by text.
 */
public final class QMLLexer
{
    public static final int EOF = 0;
    public static final int IDENT = 1;
    public static final int NUMBER = 2;
    public static final int STRING = 3;
    public static final int REGEXP = 4;
    public static final int PUNCT = 5;
    /** A character or literal the lexer cannot read (unknown character, unterminated string). */
    public static final int ERROR = 6;

    public static final class Token
    {
        public final int kind;
        public final String text;
        public final int start;
        public final int stop;
        /** A line terminator (or a comment holding one) stands between the previous token and this one. */
        public final boolean newLineBefore;
        /** Why an {@link QMLLexer#ERROR} token is wrong. */
        public final String error;

        Token(int kind, String text, int start, int stop, boolean newLineBefore, String error)
        {
            this.kind = kind;
            this.text = text;
            this.start = start;
            this.stop = stop;
            this.newLineBefore = newLineBefore;
            this.error = error;
        }

        public boolean is(String punctOrWord)
        {
            return (kind == PUNCT || kind == IDENT) && text.equals(punctOrWord);
        }

        @Override
        public String toString()
        {
            return text + "@" + start; //$NON-NLS-1$
        }
    }

    private static final String[] PUNCTUATORS = {
        ">>>=", "===", "!==", ">>>", "<<=", ">>=", "&&", "||", "++", "--", "==", "!=", "<=", ">=", "+=", "-=", "*=",
        "/=", "%=", "&=", "|=", "^=", "<<", ">>", "{", "}", "(", ")", "[", "]", ";", ",", "<", ">", "+", "-", "*", "/",
        "%", "&", "|", "^", "!", "~", "?", ":", "=", "." };

    /** Words after which a '/' starts a regular expression rather than a division. */
    private static final String[] REGEXP_AFTER_WORDS = {
        "return", "typeof", "instanceof", "in", "new", "delete", "void", "throw", "case", "do", "else" };

    private final String text;
    private final List<Token> tokens = new ArrayList<>();
    private final List<int[]> comments = new ArrayList<>();

    public QMLLexer(CharSequence text)
    {
        this.text = text.toString();
        scan();
    }

    public List<Token> getTokens()
    {
        return tokens;
    }

    /** Comments as {start, stop} offsets, in source order. */
    public List<int[]> getComments()
    {
        return comments;
    }

    private void scan()
    {
        final int len = text.length();
        int i = 0;
        boolean nl = false;
        while (true) {
            // blanks, line terminators and comments
            while (i < len) {
                char c = text.charAt(i);
                if (c == '\n' || c == '\r' || c == '\u2028' || c == '\u2029') {
                    nl = true;
                    i++;
                } else if (Character.isWhitespace(c) || c == '\u00a0' || c == '\ufeff') {
                    i++;
                } else if (c == '/' && i + 1 < len && text.charAt(i + 1) == '/') {
                    int s = i;
                    while (i < len && text.charAt(i) != '\n' && text.charAt(i) != '\r') {
                        i++;
                    }
                    comments.add(new int[] { s, i });
                } else if (c == '/' && i + 1 < len && text.charAt(i + 1) == '*') {
                    int s = i;
                    int e = text.indexOf("*/", i + 2); //$NON-NLS-1$
                    i = e < 0 ? len : e + 2;
                    if (text.substring(s, i).indexOf('\n') >= 0) {
                        nl = true;
                    }
                    comments.add(new int[] { s, i });
                } else {
                    break;
                }
            }
            if (i >= len) {
                tokens.add(new Token(EOF, "", len, len, true, null)); //$NON-NLS-1$
                return;
            }
            final int s = i;
            final char c = text.charAt(i);
            int kind;
            String error = null;
            if (Character.isJavaIdentifierStart(c) || c == '\\') {
                i++;
                while (i < len && Character.isJavaIdentifierPart(text.charAt(i)) && text.charAt(i) != '\u0000') {
                    i++;
                }
                kind = IDENT;
            } else if (isDigit(c) || (c == '.' && i + 1 < len && isDigit(text.charAt(i + 1)))) {
                i = scanNumber(i);
                kind = NUMBER;
            } else if (c == '"' || c == '\'') {
                i++;
                kind = ERROR;
                error = "Unterminated string literal"; //$NON-NLS-1$
                while (i < len) {
                    char d = text.charAt(i);
                    if (d == c) {
                        i++;
                        kind = STRING;
                        error = null;
                        break;
                    } else if (d == '\\' && i + 1 < len) {
                        i += text.charAt(i + 1) == '\r' && i + 2 < len && text.charAt(i + 2) == '\n' ? 3 : 2;
                    } else if (d == '\n' || d == '\r') {
                        break;
                    } else {
                        i++;
                    }
                }
            } else if (c == '/' && regexpAllowed()) {
                i = scanRegExp(i);
                if (i < 0) {
                    i = s + 1;
                    kind = PUNCT;
                } else {
                    kind = REGEXP;
                }
            } else {
                kind = ERROR;
                error = "Unexpected character '" + c + "'"; //$NON-NLS-1$ //$NON-NLS-2$
                for (String p : PUNCTUATORS) {
                    if (text.startsWith(p, i)) {
                        kind = PUNCT;
                        error = null;
                        i += p.length();
                        break;
                    }
                }
                if (kind == ERROR) {
                    i++;
                }
            }
            tokens.add(new Token(kind, text.substring(s, i), s, i, nl, error));
            nl = false;
        }
    }

    private static boolean isDigit(char c)
    {
        return c >= '0' && c <= '9';
    }

    private int scanNumber(int i)
    {
        final int len = text.length();
        if (text.charAt(i) == '0' && i + 1 < len && (text.charAt(i + 1) == 'x' || text.charAt(i + 1) == 'X')) {
            i += 2;
            while (i < len && Character.digit(text.charAt(i), 16) >= 0) {
                i++;
            }
            return i;
        }
        while (i < len && isDigit(text.charAt(i))) {
            i++;
        }
        if (i < len && text.charAt(i) == '.') {
            i++;
            while (i < len && isDigit(text.charAt(i))) {
                i++;
            }
        }
        if (i < len && (text.charAt(i) == 'e' || text.charAt(i) == 'E')) {
            int j = i + 1;
            if (j < len && (text.charAt(j) == '+' || text.charAt(j) == '-')) {
                j++;
            }
            if (j < len && isDigit(text.charAt(j))) {
                i = j;
                while (i < len && isDigit(text.charAt(i))) {
                    i++;
                }
            }
        }
        return i;
    }

    /** @return the end of the regular expression literal at i, or -1 when the line ends first */
    private int scanRegExp(int i)
    {
        final int len = text.length();
        boolean inClass = false;
        i++;
        while (i < len) {
            char c = text.charAt(i);
            if (c == '\n' || c == '\r') {
                return -1;
            } else if (c == '\\') {
                i += 2;
                continue;
            } else if (c == '[') {
                inClass = true;
            } else if (c == ']') {
                inClass = false;
            } else if (c == '/' && !inClass) {
                i++;
                while (i < len && Character.isJavaIdentifierPart(text.charAt(i))) {
                    i++;
                }
                return i;
            }
            i++;
        }
        return -1;
    }

    private boolean regexpAllowed()
    {
        if (tokens.isEmpty()) {
            return true;
        }
        Token prev = tokens.get(tokens.size() - 1);
        switch (prev.kind) {
            case NUMBER:
            case STRING:
            case REGEXP:
                return false;
            case IDENT:
                for (String w : REGEXP_AFTER_WORDS) {
                    if (w.equals(prev.text)) {
                        return true;
                    }
                }
                return false;
            case PUNCT:
                return !(prev.text.equals(")") || prev.text.equals("]")); //$NON-NLS-1$ //$NON-NLS-2$
            default:
                return true;
        }
    }
}
