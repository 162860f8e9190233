/*
 * Turns QML source text into an ASTQML tree by recursive descent over a token list that the
 * constructor gets from QMLLexer in one pass. All parse methods share one cursor, pos: each reads
 * from it, builds its node and calls finish, which sets the range from its first token to the stop
 * of the last consumed token. Syntax errors are thrown as SyntaxError up to the nearest document,
 * member or statement loop, which turns them into ASTError nodes through recover and carries on.
 * noIn is the other shared state: parseFor sets it for its head, and each bracketed construct
 * saves, clears and restores it.
 */
package com.brarovia.tad.tools.qml.parser.ast;

import com.brarovia.tad.tools.qml.parser.IQMLParserContext;
import com.brarovia.tad.tools.qml.parser.internal.QMLLexer;
import com.brarovia.tad.tools.qml.parser.internal.QMLLexer.Token;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Recursive-descent parser of a QML document and the JavaScript in it.
 * <p>
 * Syntax errors do not stop the parse: the member, statement or document item where one occurs
 * ends in an ASTError that covers the skipped text (up to the next line, ';' or closing brace of
 * the same level), and parsing goes on after it.
 */
final class QMLGrammar
{
    /**
     * Carries the token where parsing failed, so recover can start the error range there; the
     * super flags turn off suppression and the stack trace, which keeps each throw cheap.
     */
    private static final class SyntaxError extends RuntimeException
    {
        private static final long serialVersionUID = 1L;
        final Token token;

        SyntaxError(Token token, String message)
        {
            super(message, null, false, false);
            this.token = token;
        }
    }

    /**
     * Words isIdentifier refuses as names, while word() still takes them after a '.'. QML words
     * such as import, property, signal, on and as are absent, so they can still serve as names.
     * parsePrimary matches this, true, false and null by their text before identifier() would
     * refuse them.
     */
    private static final Set<String> KEYWORDS = new HashSet<>(Arrays.asList("break", "case", "catch", "continue", //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
        "debugger", "default", "delete", "do", "else", "finally", "for", "function", "if", "in", "instanceof", "new", //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$ //$NON-NLS-6$ //$NON-NLS-7$ //$NON-NLS-8$ //$NON-NLS-9$ //$NON-NLS-10$ //$NON-NLS-11$ //$NON-NLS-12$
        "return", "switch", "this", "throw", "try", "typeof", "var", "void", "while", "with", "true", "false", "null")); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$ //$NON-NLS-6$ //$NON-NLS-7$ //$NON-NLS-8$ //$NON-NLS-9$ //$NON-NLS-10$ //$NON-NLS-11$ //$NON-NLS-12$ //$NON-NLS-13$

    /**
     * Checked only on PUNCT tokens by parseAssignment.
     */
    private static final Set<String> ASSIGN_OPS = new HashSet<>(Arrays.asList("=", "+=", "-=", "*=", "/=", "%=", "<<=", //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$ //$NON-NLS-6$ //$NON-NLS-7$
        ">>=", ">>>=", "&=", "^=", "|=")); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$

    /**
     * The word forms delete, void and typeof arrive as IDENT tokens, so parseUnary accepts both
     * token kinds.
     */
    private static final Set<String> UNARY_OPS = new HashSet<>(Arrays.asList("delete", "void", "typeof", "++", "--", "+", //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$ //$NON-NLS-6$
        "-", "~", "!")); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$

    /**
     * Precedence from loosest (index 0) to tightest; parseBinary(level) reads its operands at
     * level + 1, so a + b * c becomes +(a, *(b, c)), and a - b - c becomes -(-(a, b), c) because
     * each level loops left to right.
     */
    private static final String[][] BINARY_LEVELS = { { "||" }, { "&&" }, { "|" }, { "^" }, { "&" }, //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$
        { "==", "!=", "===", "!==" }, { "<", ">", "<=", ">=", "instanceof", "in" }, { "<<", ">>", ">>>" }, { "+", "-" }, //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$ //$NON-NLS-6$ //$NON-NLS-7$ //$NON-NLS-8$ //$NON-NLS-9$ //$NON-NLS-10$ //$NON-NLS-11$ //$NON-NLS-12$ //$NON-NLS-13$ //$NON-NLS-14$ //$NON-NLS-15$
        { "*", "/", "%" } }; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$

    private final IQMLParserContext context;
    private final String text;
    private final List<Token> tokens;
    /**
     * Comment positions from the lexer, passed on unchanged to the ASTQML root.
     */
    private final List<int[]> comments;
    /**
     * Index of the next unread token; only next() moves it forward, and parseImport steps it back
     * once.
     */
    private int pos;
    /** Inside the head of a for statement, where 'in' is no binary operator. */
    private boolean noIn;

    /**
     * The whole text is lexed here, before any parsing starts.
     */
    QMLGrammar(IQMLParserContext context, String text)
    {
        this.context = context;
        this.text = text;
        QMLLexer lexer = new QMLLexer(text);
        this.tokens = lexer.getTokens();
        this.comments = lexer.getComments();
    }

    // ------------------------------------------------------------------
    // tokens
    // ------------------------------------------------------------------

    private Token peek()
    {
        return tokens.get(pos);
    }

    private Token peek(int k)
    {
        // Clamps to the last token, so looking past the end returns that token instead of
        // throwing.
        return tokens.get(Math.min(pos + k, tokens.size() - 1));
    }

    private Token next()
    {
        Token t = tokens.get(pos);
        // pos never moves past an EOF token, so loops that keep calling next() at the end keep
        // seeing EOF and must test for it to stop.
        if (t.kind != QMLLexer.EOF) {
            pos++;
        }
        return t;
    }

    private int lastStop()
    {
        // The stop offset of the last consumed token, or 0 before any; finish and the error
        // helpers use it as the end of what was just read.
        return pos == 0 ? 0 : tokens.get(pos - 1).stop;
    }

    private boolean at(String s)
    {
        return peek().is(s);
    }

    private boolean atEOF()
    {
        return peek().kind == QMLLexer.EOF;
    }

    private boolean accept(String s)
    {
        if (at(s)) {
            next();
            return true;
        }
        return false;
    }

    private Token expect(String s)
    {
        if (!at(s)) {
            throw error("Expected '" + s + "'"); //$NON-NLS-1$ //$NON-NLS-2$
        }
        return next();
    }

    /**
     * Returns the exception for the caller to throw. A lexer ERROR token carries its own message,
     * which replaces the parser's. Otherwise the text found is added, e.g. "Expected ')', found
     * 'x'".
     */
    private SyntaxError error(String message)
    {
        Token t = peek();
        if (t.kind == QMLLexer.ERROR) {
            return new SyntaxError(t, t.error);
        }
        String found = t.kind == QMLLexer.EOF ? "end of file" : "'" + t.text + "'"; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
        return new SyntaxError(t, message + ", found " + found); //$NON-NLS-1$
    }

    private <T extends ASTElement> T finish(T node, int start)
    {
        // Math.max keeps the range from ending before it starts: with start 10 and lastStop() 8
        // the range is 10..10.
        node.setRange(start, Math.max(start, lastStop()));
        return node;
    }

    private boolean isIdentifier(Token t)
    {
        return t.kind == QMLLexer.IDENT && !KEYWORDS.contains(t.text);
    }

    private ASTSimpleName identifier()
    {
        if (!isIdentifier(peek())) {
            throw error("Expected an identifier"); //$NON-NLS-1$
        }
        return name(next());
    }

    /** Any word, keywords included (after a '.'). */
    private ASTSimpleName word()
    {
        if (peek().kind != QMLLexer.IDENT) {
            throw error("Expected a name"); //$NON-NLS-1$
        }
        return name(next());
    }

    private static ASTSimpleName name(Token t)
    {
        ASTSimpleName n = new ASTSimpleName(t.text);
        n.setRange(t.start, t.stop);
        return n;
    }

    /** a or a.b.c */
    private ASTName qualifiedName()
    {
        List<ASTSimpleName> parts = new ArrayList<>();
        parts.add(word());
        // A '.' is taken only when a name follows it, so in a.b. the last dot is left for the
        // caller.
        while (at(".") && peek(1).kind == QMLLexer.IDENT) { //$NON-NLS-1$
            next();
            parts.add(word());
        }
        // A single part is returned as the ASTSimpleName itself, not wrapped.
        return parts.size() == 1 ? parts.get(0) : new ASTQualifiedName(parts);
    }

    /**
     * Skips to the end of the broken item: the next ';' (taken), the next token on a new line,
     * or a closing brace (left), all on the level where the item started. At the top level a
     * stray closing brace is taken. The ASTError covers the skipped text from the offending token
     * on; when nothing is skipped it is empty and sits right after the text read so far.
     */
    private ASTError recover(SyntaxError e, boolean topLevel)
    {
        // The error range starts at the offending token, or at the current one if that comes
        // first.
        int start = Math.min(e.token.start, peek().start);
        int from = pos;
        // Counts brackets opened inside the skipped text, so a ';', a line break or a '}' inside
        // them does not end the skip.
        int depth = 0;
        // The first token is consumed even when it starts a new line, so recovery always moves
        // forward unless it stops at a '}'.
        boolean first = true;
        while (!atEOF()) {
            Token t = peek();
            // At top level a leading '}' is consumed, because parseDocument has no closing brace
            // of its own and would otherwise meet the same token again forever.
            if (depth == 0 && ((!first && t.newLineBefore) || (t.is("}") && !(first && topLevel)))) { //$NON-NLS-1$
                break;
            }
            next();
            first = false;
            if (t.is("{") || t.is("(") || t.is("[")) { //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
                depth++;
            } else if (t.is("}") || t.is(")") || t.is("]")) { //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
                // Surplus closing brackets cannot push depth below 0.
                depth = Math.max(0, depth - 1);
            } else if (depth == 0 && t.is(";")) { //$NON-NLS-1$
                break;
            }
        }
        ASTError err = new ASTError(e.getMessage());
        if (pos == from) {
            // nothing skipped: the error sits right after the text read so far
            start = Math.min(start, lastStop());
        }
        err.setRange(start, Math.max(start, lastStop()));
        return err;
    }

    private ASTError missing(String what)
    {
        // Used when EOF comes where a '}' is still owed; the error is empty and sits at the end of
        // the last token.
        ASTError err = new ASTError("Expected '" + what + "', found end of file"); //$NON-NLS-1$ //$NON-NLS-2$
        err.setRange(lastStop(), lastStop());
        return err;
    }

    // ------------------------------------------------------------------
    // QML
    // ------------------------------------------------------------------

    ASTQML parseDocument()
    {
        ASTQML qml = new ASTQML(context, text);
        // The lexer's comment positions go to the root unchanged.
        qml.comments.addAll(comments);
        // Every pass consumes at least one token, either by parsing an item or through recover at
        // top level, so the loop always reaches EOF.
        while (!atEOF()) {
            try {
                if (at("import")) { //$NON-NLS-1$
                    qml.append(parseImport());
                } else if (at("pragma")) { //$NON-NLS-1$
                    qml.append(parsePragma());
                } else if (qml.getRootObject() == null && isObjectStart()) {
                    qml.append(parseObject());
                } else {
                    throw error(qml.getRootObject() == null ? "Expected an import, a pragma or the root object" //$NON-NLS-1$
                        : "Unexpected text after the root object"); //$NON-NLS-1$
                }
            } catch (SyntaxError e) {
                qml.append(recover(e, true));
            }
        }
        return qml;
    }

    private ASTQMLImport parseImport()
    {
        int start = next().start;
        ASTElement path;
        // A quoted path becomes an ASTString; any other path becomes a possibly dotted name.
        if (peek().kind == QMLLexer.STRING) {
            path = string(next());
        } else {
            path = qualifiedName();
        }
        ASTQMLVersion version = null;
        // The version must be on the same line as the path.
        if (peek().kind == QMLLexer.NUMBER && !peek().newLineBefore) {
            Token t = next();
            try {
                version = new ASTQMLVersion(t.text);
            } catch (NumberFormatException e) {
                // Steps back so the error points at the version token itself, not at the token
                // after it.
                pos--;
                throw error("Expected a version major.minor"); //$NON-NLS-1$
            }
            version.setRange(t.start, t.stop);
        }
        ASTSimpleName as = null;
        // 'as' is no keyword, so it is matched by its text, and only on the same line.
        if (at("as") && !peek().newLineBefore) { //$NON-NLS-1$
            next();
            as = identifier();
        }
        // The node is finished before endOfItem, so a trailing ';' stays out of its range.
        ASTQMLImport imp = finish(new ASTQMLImport(path, version, as), start);
        endOfItem();
        return imp;
    }

    private ASTQMLPragma parsePragma()
    {
        int start = next().start;
        ASTExpression id = null;
        if (peek().kind == QMLLexer.IDENT && !peek().newLineBefore) {
            id = identifier();
        }
        ASTQMLPragma pragma = finish(new ASTQMLPragma(id), start);
        endOfItem();
        return pragma;
    }

    /** An item ends with ';', a line end, a closing brace or the end of file. */
    private void endOfItem()
    {
        // '}' and EOF are only checked, not consumed, so the enclosing loop still sees them. A
        // same-line extra token, as in import A 1.0 foo, fails here.
        if (!accept(";") && !at("}") && !atEOF() && !peek().newLineBefore) { //$NON-NLS-1$ //$NON-NLS-2$
            throw error("Expected ';' or a new line"); //$NON-NLS-1$
        }
    }

    /** Type { or a.b.Type { ahead. */
    private boolean isObjectStart()
    {
        // Look-ahead only; pos does not move. For Item.Rect { the loop moves k from 1 to 3 and
        // finds the '{'.
        if (!isIdentifier(peek())) {
            return false;
        }
        int k = 1;
        while (peek(k).is(".") && peek(k + 1).kind == QMLLexer.IDENT) { //$NON-NLS-1$
            k += 2;
        }
        return peek(k).is("{"); //$NON-NLS-1$
    }

    private ASTQMLObject parseObject()
    {
        int start = peek().start;
        ASTName id = qualifiedName();
        return parseObjectBody(id, start);
    }

    private ASTQMLObject parseObjectBody(ASTName id, int start)
    {
        // The list's range runs from '{' to '}', while the object's range starts at its type name.
        ASTList<ASTQMLMember> members = new ASTList<>(ASTNodeTypes.QML_MEMBER_LIST);
        int bodyStart = expect("{").start; //$NON-NLS-1$
        while (!at("}")) { //$NON-NLS-1$
            // At EOF an empty error member stands for the missing '}' and the loop stops.
            if (atEOF()) {
                members.append(errorMember(missing("}"))); //$NON-NLS-1$
                break;
            }
            try {
                // The member is appended before endOfItem runs. So width: 10 20 keeps the width
                // binding and adds a separate error member that covers 20.
                members.append(parseMember());
                endOfItem();
            } catch (SyntaxError e) {
                members.append(errorMember(recover(e, false)));
            }
        }
        // accept, not expect, because after the EOF case there is no '}'.
        accept("}"); //$NON-NLS-1$
        finish(members, bodyStart);
        return finish(new ASTQMLObject(id, members), start);
    }

    private static ASTQMLNamedValue errorMember(ASTError err)
    {
        // An error wrapped as a nameless default named value, so it fits the member list; its
        // range copies the error's.
        ASTQMLNamedValue nv = new ASTQMLNamedValue(ASTNodeTypes.QML_DEFAULT_NAMED_VALUE, null, err);
        nv.setRange(err.start, err.stop);
        return nv;
    }

    private ASTQMLMember parseMember()
    {
        int start = peek().start;
        // startsProperty looks ahead, so a plain binding named property or default, as in
        // property: 1, still reaches the binding path below.
        if ((at("default") || at("readonly") || at("property")) && startsProperty()) { //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
            return parseProperty();
        }
        // 'signal' counts only when an identifier follows, so a binding named signal still parses
        // as a binding.
        if (at("signal") && isIdentifier(peek(1))) { //$NON-NLS-1$
            next();
            ASTSimpleName name = identifier();
            ASTList<ASTParameter> params = null;
            // signal clicked leaves params null, while signal clicked() gives an empty list.
            if (at("(")) { //$NON-NLS-1$
                params = new ASTList<>();
                int ps = next().start;
                while (!at(")")) { //$NON-NLS-1$
                    int s = peek().start;
                    // Each parameter is a type and then a name, as in (int x, string label).
                    ASTSimpleName type = typeName();
                    params.append(finish(new ASTParameter(type, identifier()), s));
                    if (!at(")")) { //$NON-NLS-1$
                        expect(","); //$NON-NLS-1$
                    }
                }
                // Consumes the ')'.
                next();
                finish(params, ps);
            }
            return finish(new ASTQMLSignal(name, params), start);
        }
        if (at("function") && isIdentifier(peek(1))) { //$NON-NLS-1$
            next();
            ASTSimpleName name = identifier();
            ASTList<ASTSimpleName> params = parameterList();
            return finish(new ASTQMLFunction(name, params, parseBlock()), start);
        }
        // Everything else starts with a possibly dotted name: anchors.fill: parent, Item { } or
        // Behavior on x { }.
        ASTName name = qualifiedName();
        if (accept(":")) { //$NON-NLS-1$
            ASTExpression value;
            // The failure is recovered inside the member, so the member keeps its name and holds
            // the ASTError as its value.
            try {
                value = parseBindingValue(name);
            } catch (SyntaxError e) {
                value = recover(e, false);
            }
            return finish(new ASTQMLNamedValue(ASTNodeTypes.QML_NAMED_VALUE, name, value), start);
        }
        // A name followed directly by '{' is a child object, stored as a nameless default named
        // value.
        if (at("{")) { //$NON-NLS-1$
            ASTQMLObject obj = parseObjectBody(name, start);
            return finish(new ASTQMLNamedValue(ASTNodeTypes.QML_DEFAULT_NAMED_VALUE, null, obj), start);
        }
        if (at("on") && peek(1).kind == QMLLexer.IDENT) { //$NON-NLS-1$
            // Type on property { }: a member of its own kind; the object holds the target
            next();
            ASTName target = qualifiedName();
            ASTQMLObject obj = parseObjectBody(name, start);
            obj.setOnTarget(target);
            return finish(new ASTQMLNamedValue(ASTNodeTypes.QML_ON_NAMED_VALUE, null, obj), start);
        }
        throw error("Expected ':' or '{'"); //$NON-NLS-1$
    }

    private boolean startsProperty()
    {
        // Skips any run of default and readonly words, then needs property plus an identifier:
        // readonly property int x passes, default: 1 does not.
        int k = 0;
        while (peek(k).is("default") || peek(k).is("readonly")) { //$NON-NLS-1$ //$NON-NLS-2$
            k++;
        }
        return peek(k).is("property") && peek(k + 1).kind == QMLLexer.IDENT; //$NON-NLS-1$
    }

    private ASTQMLProperty parseProperty()
    {
        int start = peek().start;
        boolean isDefault = false;
        boolean readonly = false;
        // The loop ends because startsProperty has already checked that this run of words ends at
        // property; any word here other than default must be readonly.
        while (!at("property")) { //$NON-NLS-1$
            if (next().is("default")) { //$NON-NLS-1$
                isDefault = true;
            } else {
                readonly = true;
            }
        }
        next();
        ASTQMLPropertyType type;
        // list<Type> becomes an ASTQMLListType ranging from list to '>'; any other type is a
        // plain, possibly dotted, name.
        if (at("list") && peek(1).is("<")) { //$NON-NLS-1$ //$NON-NLS-2$
            int ts = next().start;
            next();
            ASTSimpleName param = typeName();
            expect(">"); //$NON-NLS-1$
            type = finish(new ASTQMLListType(param), ts);
        } else {
            type = typeName();
        }
        ASTSimpleName name = identifier();
        // Without ':' the property has no value, and value stays null.
        ASTExpression value = null;
        if (accept(":")) { //$NON-NLS-1$
            try {
                value = parseBindingValue(name);
            } catch (SyntaxError e) {
                value = recover(e, false);
            }
        }
        return finish(new ASTQMLProperty(isDefault, readonly, type, name, value), start);
    }

    /** A type name; a dotted one (Module.Type) is one name node holding the dotted text. */
    private ASTSimpleName typeName()
    {
        int start = peek().start;
        // Unlike qualifiedName, this joins the parts into one string: QtQuick.Item gives one
        // ASTSimpleName with that ID and a range over the whole text.
        StringBuilder sb = new StringBuilder(word().getID());
        while (at(".") && peek(1).kind == QMLLexer.IDENT) { //$NON-NLS-1$
            next();
            sb.append('.').append(next().text);
        }
        return finish(new ASTSimpleName(sb.toString()), start);
    }

    /**
     * The value of a binding: an object, an array of objects and expressions, a script block, an
     * object literal (only when a string or number key follows the '{', or for an empty {} that
     * is no signal handler) or an expression.
     */
    private ASTExpression parseBindingValue(ASTName name)
    {
        if (at("{")) { //$NON-NLS-1$
            // {"a": 1} or {1: x} is a literal. An empty {} is a literal too, except after a
            // handler name such as onClicked, where it is an empty block. {x: 1} is read as a
            // block whose x: is a label.
            boolean literal = (peek(1).kind == QMLLexer.STRING || peek(1).kind == QMLLexer.NUMBER) && peek(2).is(":") //$NON-NLS-1$
                || peek(1).is("}") && !isHandlerName(name); //$NON-NLS-1$
            if (literal) {
                return parseObjectLiteral();
            }
            // The block is wrapped so it can stand where an expression is expected.
            return new ASTStatementExpression(parseBlock());
        }
        // This comes before parseExpression, which would stop after the type name and leave its
        // '{' behind.
        if (isObjectStart()) {
            return parseObject();
        }
        if (at("[")) { //$NON-NLS-1$
            // Array items here may be objects, as in [State { }, State { }].
            return parseArray(true);
        }
        return parseExpression();
    }

    private static boolean isHandlerName(ASTName name)
    {
        // Only the last part is tested, so onClicked and a.onClicked count as handler names, while
        // on, once and onclick do not: the name must be longer than 2 characters with an
        // upper-case third letter.
        String last = name.getPartAsString(name.getPartNum() - 1);
        return last.length() > 2 && last.startsWith("on") && Character.isUpperCase(last.charAt(2)); //$NON-NLS-1$
    }

    // ------------------------------------------------------------------
    // JavaScript statements
    // ------------------------------------------------------------------

    private ASTBlock parseBlock()
    {
        ASTBlock block = new ASTBlock();
        int start = expect("{").start; //$NON-NLS-1$
        while (!at("}")) { //$NON-NLS-1$
            // As with object bodies, EOF leaves an empty error for the missing '}'.
            if (atEOF()) {
                block.append(errorStatement(missing("}"))); //$NON-NLS-1$
                break;
            }
            // Each statement is recovered on its own, so one bad line keeps the rest of the block.
            block.append(parseStatementRecovering());
        }
        accept("}"); //$NON-NLS-1$
        return finish(block, start);
    }

    private ASTStatement parseStatementRecovering()
    {
        try {
            return parseStatement();
        } catch (SyntaxError e) {
            return errorStatement(recover(e, false));
        }
    }

    private static ASTStatement errorStatement(ASTError err)
    {
        // Puts the ASTError in an expression statement so it can sit in statement lists.
        ASTExpressionStatement st = new ASTExpressionStatement(err);
        st.setRange(err.start, err.stop);
        return st;
    }

    private void semicolon()
    {
        // A statement may end without ';' before '}', at EOF, or where the next token starts a new
        // line; a = 1 b = 2 on one line fails here.
        if (!accept(";") && !at("}") && !atEOF() && !peek().newLineBefore) { //$NON-NLS-1$ //$NON-NLS-2$
            throw error("Expected ';'"); //$NON-NLS-1$
        }
    }

    private ASTStatement parseStatement()
    {
        int start = peek().start;
        Token t = peek();
        // At statement start '{' is always a block, never an object literal.
        if (t.is("{")) { //$NON-NLS-1$
            return parseBlock();
        }
        if (t.is(";")) { //$NON-NLS-1$
            next();
            return finish(new ASTEmptyStatement(), start);
        }
        // Keywords come as IDENT tokens, so the switch is on their text.
        if (t.kind == QMLLexer.IDENT) {
            switch (t.text) {
                case "var": { //$NON-NLS-1$
                    ASTVarDeclaration decl = parseVar();
                    // parseVar leaves the semicolon to its caller because parseFor reuses it in a
                    // for head.
                    semicolon();
                    return decl;
                }
                case "if": { //$NON-NLS-1$
                    next();
                    expect("("); //$NON-NLS-1$
                    ASTExpression cond = parseExpression();
                    expect(")"); //$NON-NLS-1$
                    ASTStatement then = parseStatement();
                    // An else binds to the nearest if, because the inner if's parseStatement takes
                    // it first.
                    ASTStatement otherwise = accept("else") ? parseStatement() : null; //$NON-NLS-1$
                    return finish(new ASTIf(cond, then, otherwise), start);
                }
                case "for": //$NON-NLS-1$
                    return parseFor();
                case "while": { //$NON-NLS-1$
                    next();
                    expect("("); //$NON-NLS-1$
                    ASTExpression cond = parseExpression();
                    expect(")"); //$NON-NLS-1$
                    return finish(new ASTWhile(cond, parseStatement()), start);
                }
                case "do": { //$NON-NLS-1$
                    next();
                    ASTStatement body = parseStatement();
                    expect("while"); //$NON-NLS-1$
                    expect("("); //$NON-NLS-1$
                    ASTExpression cond = parseExpression();
                    expect(")"); //$NON-NLS-1$
                    // The ';' after do-while is optional and is not checked by semicolon().
                    accept(";"); //$NON-NLS-1$
                    return finish(new ASTDoWhile(body, cond), start);
                }
                case "continue": //$NON-NLS-1$
                case "break": { //$NON-NLS-1$
                    next();
                    String label = null;
                    // A label must be on the same line; a name on the next line starts a new
                    // statement.
                    if (isIdentifier(peek()) && !peek().newLineBefore) {
                        label = next().text;
                    }
                    semicolon();
                    // t still holds the keyword token, so the branch records break or continue.
                    return finish(new ASTBranch(t.text, label), start);
                }
                case "return": { //$NON-NLS-1$
                    next();
                    ASTExpression value = null;
                    // A return at the end of a line returns nothing, and the next line is a
                    // separate statement.
                    if (!at(";") && !at("}") && !atEOF() && !peek().newLineBefore) { //$NON-NLS-1$ //$NON-NLS-2$
                        value = parseExpression();
                    }
                    semicolon();
                    return finish(new ASTReturn(value), start);
                }
                case "throw": { //$NON-NLS-1$
                    next();
                    ASTExpression value = parseExpression();
                    semicolon();
                    return finish(new ASTThrow(value), start);
                }
                case "with": { //$NON-NLS-1$
                    next();
                    expect("("); //$NON-NLS-1$
                    ASTExpression obj = parseExpression();
                    expect(")"); //$NON-NLS-1$
                    return finish(new ASTWith(obj, parseStatement()), start);
                }
                case "switch": //$NON-NLS-1$
                    return parseSwitch();
                case "try": //$NON-NLS-1$
                    return parseTry();
                case "debugger": //$NON-NLS-1$
                    next();
                    semicolon();
                    return finish(new ASTDebugger(), start);
                case "function": //$NON-NLS-1$
                    // Only a named function is a declaration; an anonymous one leaves the switch
                    // and is parsed as an expression below.
                    if (isIdentifier(peek(1))) {
                        return parseFunction();
                    }
                    break;
                default:
                    // Any other identifier followed by ':' is a label, as in outer: for (...).
                    if (isIdentifier(t) && peek(1).is(":")) { //$NON-NLS-1$
                        next();
                        next();
                        return finish(new ASTLabelled(t.text, parseStatement()), start);
                    }
            }
        }
        ASTExpression e = parseExpression();
        // Finished before semicolon(), so the ';' stays out of the statement's range.
        ASTExpressionStatement st = finish(new ASTExpressionStatement(e), start);
        semicolon();
        return st;
    }

    private ASTVarDeclaration parseVar()
    {
        // Consumes the 'var'.
        int start = next().start;
        ASTVarDeclaration decl = new ASTVarDeclaration();
        do {
            int s = peek().start;
            ASTSimpleName name = identifier();
            // parseAssignment rather than parseExpression, so the ',' in var a = 1, b = 2
            // separates fragments instead of forming a sequence.
            ASTExpression init = accept("=") ? parseAssignment() : null; //$NON-NLS-1$
            decl.append(finish(new ASTVarDeclarationFragment(name, init), s));
        } while (accept(",")); //$NON-NLS-1$
        return finish(decl, start);
    }

    private ASTStatement parseFor()
    {
        int start = next().start;
        expect("("); //$NON-NLS-1$
        ASTElement init = null;
        // noIn covers only the first part of the head, so for (x in o) stops that expression
        // before 'in'; finally clears the flag even when a syntax error escapes.
        noIn = true;
        try {
            if (at("var")) { //$NON-NLS-1$
                init = parseVar();
            } else if (!at(";")) { //$NON-NLS-1$
                init = parseExpression();
            }
        } finally {
            noIn = false;
        }
        // A following 'in' makes a for-in: for (var k in obj) gives ASTForIter with the
        // declaration, obj and the body.
        if (init != null && accept("in")) { //$NON-NLS-1$
            ASTExpression iterable = parseExpression();
            expect(")"); //$NON-NLS-1$
            return finish(new ASTForIter(init, iterable, parseStatement()), start);
        }
        // Otherwise this is the three-part form; each part may be empty, as in for (;;).
        expect(";"); //$NON-NLS-1$
        ASTExpression cond = at(";") ? null : parseExpression(); //$NON-NLS-1$
        expect(";"); //$NON-NLS-1$
        ASTExpression step = at(")") ? null : parseExpression(); //$NON-NLS-1$
        expect(")"); //$NON-NLS-1$
        return finish(new ASTForStep(init, cond, step, parseStatement()), start);
    }

    private ASTStatement parseSwitch()
    {
        int start = next().start;
        expect("("); //$NON-NLS-1$
        ASTSwitch sw = new ASTSwitch(parseExpression());
        expect(")"); //$NON-NLS-1$
        expect("{"); //$NON-NLS-1$
        // accept consumes the closing '}'. At EOF the loop reaches the error below, since EOF is
        // neither case nor default.
        while (!accept("}")) { //$NON-NLS-1$
            int cs = peek().start;
            ASTExpression test = null;
            if (accept("case")) { //$NON-NLS-1$
                test = parseExpression();
            } else if (!accept("default")) { //$NON-NLS-1$
                throw error("Expected 'case', 'default' or '}'"); //$NON-NLS-1$
            }
            expect(":"); //$NON-NLS-1$
            ASTSwitchCase c = new ASTSwitchCase(test);
            // Statements are collected up to the next case, default, '}' or EOF, so a case may
            // hold none and fall through.
            while (!at("case") && !at("default") && !at("}") && !atEOF()) { //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
                c.append(parseStatementRecovering());
            }
            sw.append(finish(c, cs));
        }
        return finish(sw, start);
    }

    private ASTStatement parseTry()
    {
        int start = next().start;
        ASTBlock tryBlock = parseBlock();
        ASTSimpleName var = null;
        ASTBlock catchBlock = null;
        ASTBlock finallyBlock = null;
        if (accept("catch")) { //$NON-NLS-1$
            expect("("); //$NON-NLS-1$
            // The catch clause takes exactly one identifier.
            var = identifier();
            expect(")"); //$NON-NLS-1$
            catchBlock = parseBlock();
        }
        if (accept("finally")) { //$NON-NLS-1$
            finallyBlock = parseBlock();
        }
        // Reported at the token after the try block.
        if (catchBlock == null && finallyBlock == null) {
            throw error("Expected 'catch' or 'finally'"); //$NON-NLS-1$
        }
        return finish(new ASTTryCatch(tryBlock, var, catchBlock, finallyBlock), start);
    }

    /** function [name](params) { body } */
    private ASTFunction parseFunction()
    {
        int start = next().start;
        // The name is optional, so this also parses the anonymous functions passed on by
        // parsePrimary.
        ASTSimpleName name = isIdentifier(peek()) ? identifier() : null;
        ASTList<ASTSimpleName> params = parameterList();
        return finish(new ASTFunction(name, params, parseBlock()), start);
    }

    private ASTList<ASTSimpleName> parameterList()
    {
        ASTList<ASTSimpleName> params = new ASTList<>();
        int start = expect("(").start; //$NON-NLS-1$
        // Names only; after a ',' the loop checks for ')' again, so (a,) is accepted.
        while (!at(")")) { //$NON-NLS-1$
            params.append(identifier());
            if (!at(")")) { //$NON-NLS-1$
                expect(","); //$NON-NLS-1$
            }
        }
        next();
        return finish(params, start);
    }

    // ------------------------------------------------------------------
    // JavaScript expressions
    // ------------------------------------------------------------------

    private ASTExpression parseExpression()
    {
        int start = peek().start;
        ASTExpression first = parseAssignment();
        // A single expression is returned as it is; only a ',' wraps it, so a, b, c gives one
        // sequence of three.
        if (!at(",")) { //$NON-NLS-1$
            return first;
        }
        ASTSequence seq = new ASTSequence();
        seq.expressions.add(seq.adopt(first));
        while (accept(",")) { //$NON-NLS-1$
            seq.expressions.add(seq.adopt(parseAssignment()));
        }
        return finish(seq, start);
    }

    private ASTExpression parseAssignment()
    {
        int start = peek().start;
        ASTExpression lhs = parseConditional();
        // Right recursion makes a = b = c parse as a = (b = c).
        if (peek().kind == QMLLexer.PUNCT && ASSIGN_OPS.contains(peek().text)) {
            String op = next().text;
            return finish(new ASTAssignment(op, lhs, parseAssignment()), start);
        }
        return lhs;
    }

    private ASTExpression parseConditional()
    {
        int start = peek().start;
        ASTExpression cond = parseBinary(0);
        if (!accept("?")) { //$NON-NLS-1$
            return cond;
        }
        // 'in' is allowed again between '?' and ':', where the ':' closes the branch; the outer
        // flag is restored before the else branch.
        boolean outerNoIn = noIn;
        noIn = false;
        ASTExpression then = parseAssignment();
        noIn = outerNoIn;
        expect(":"); //$NON-NLS-1$
        return finish(new ASTConditionalExpression(cond, then, parseAssignment()), start);
    }

    private String binaryOperator(int level)
    {
        Token t = peek();
        // Only PUNCT and IDENT tokens can be operators; IDENT covers instanceof and in.
        if (t.kind != QMLLexer.PUNCT && t.kind != QMLLexer.IDENT) {
            return null;
        }
        for (String op : BINARY_LEVELS[level]) {
            // 'in' is refused while noIn is set, which leaves it for parseFor.
            if (op.equals(t.text) && !(noIn && op.equals("in"))) { //$NON-NLS-1$
                return op;
            }
        }
        return null;
    }

    private ASTExpression parseBinary(int level)
    {
        // Past the tightest level, the operand is a unary expression.
        if (level == BINARY_LEVELS.length) {
            return parseUnary();
        }
        int start = peek().start;
        ASTExpression left = parseBinary(level + 1);
        String op;
        while ((op = binaryOperator(level)) != null) {
            next();
            // Each node in a left-leaning chain gets the same start, so the outer node of a - b -
            // c spans the whole text.
            left = finish(new ASTBinaryExpression(op, left, parseBinary(level + 1)), start);
        }
        return left;
    }

    private ASTExpression parseUnary()
    {
        Token t = peek();
        int start = t.start;
        if ((t.kind == QMLLexer.PUNCT || t.kind == QMLLexer.IDENT) && UNARY_OPS.contains(t.text)) {
            next();
            // Only when the digits touch the '-': -1 becomes one ASTNumber "-1", while - 1 becomes
            // a unary minus over 1.
            if (t.text.equals("-") && peek().kind == QMLLexer.NUMBER && peek().start == t.stop) { //$NON-NLS-1$
                // a negative number literal, as in .qmltypes enum values
                Token n = next();
                return finish(new ASTNumber("-" + n.text), start); //$NON-NLS-1$
            }
            // Prefix operators nest by recursion, as in !!x.
            return finish(new ASTUnaryExpression(t.text, false, parseUnary()), start);
        }
        ASTExpression e = parseLeftHandSide();
        // Postfix ++ or -- must be on the operand's line; on a new line it starts the next
        // statement.
        if ((at("++") || at("--")) && !peek().newLineBefore) { //$NON-NLS-1$ //$NON-NLS-2$
            return finish(new ASTUnaryExpression(next().text, true, e), start);
        }
        return e;
    }

    private ASTExpression parseLeftHandSide()
    {
        int start = peek().start;
        ASTExpression e;
        boolean nameChain;
        if (at("new")) { //$NON-NLS-1$
            next();
            // The callee is read without calls, so the first '(' gives new its arguments: new
            // Foo(1).bar() is (new Foo(1)).bar().
            ASTExpression callee = parseMemberChain(false);
            ASTList<ASTExpression> args = at("(") ? arguments() : null; //$NON-NLS-1$
            e = finish(new ASTNewExpression(callee, args), start);
            nameChain = false;
        } else {
            // Only a bare identifier or this can start a name chain.
            nameChain = isIdentifier(peek()) || at("this"); //$NON-NLS-1$
            e = parsePrimary();
        }
        return parseChain(e, start, nameChain, true);
    }

    /** The operand of new: a primary (or nested new) with '.' and '[ ]' but without calls. */
    private ASTExpression parseMemberChain(boolean calls)
    {
        int start = peek().start;
        if (at("new")) { //$NON-NLS-1$
            next();
            // Nested new: in new new X()(), the first argument list goes to the inner new.
            ASTExpression callee = parseMemberChain(false);
            ASTList<ASTExpression> args = at("(") ? arguments() : null; //$NON-NLS-1$
            return parseChain(finish(new ASTNewExpression(callee, args), start), start, false, calls);
        }
        boolean nameChain = isIdentifier(peek()) || at("this"); //$NON-NLS-1$
        return parseChain(parsePrimary(), start, nameChain, calls);
    }

    /**
     * Member accesses, indexes and calls after e. While e is a pure chain of names, '.name'
     * extends it to an ASTQualifiedName; on any other receiver it is an ASTFieldAccess.
     */
    private ASTExpression parseChain(ASTExpression e, int start, boolean nameChain, boolean calls)
    {
        while (true) {
            if (at(".")) { //$NON-NLS-1$
                next();
                ASTSimpleName field = word();
                // While nameChain holds, e comes from identifier() or name(), so it is an
                // ASTSimpleName or an ASTQualifiedName built here, and the cast holds. a.b.c thus
                // becomes one name [a, b, c].
                if (nameChain) {
                    List<ASTSimpleName> parts = new ArrayList<>();
                    if (e instanceof ASTQualifiedName) {
                        parts.addAll(((ASTQualifiedName) e).parts);
                    } else {
                        parts.add((ASTSimpleName) e);
                    }
                    parts.add(field);
                    e = new ASTQualifiedName(parts);
                } else {
                    // After a call or an index the receiver is no plain name, so foo().x and
                    // a[0].b become field accesses.
                    e = finish(new ASTFieldAccess(e, field), start);
                }
            } else if (at("[")) { //$NON-NLS-1$
                next();
                boolean outerNoIn = noIn;
                // 'in' is allowed inside the brackets.
                noIn = false;
                ASTExpression index = parseExpression();
                noIn = outerNoIn;
                expect("]"); //$NON-NLS-1$
                e = finish(new ASTArrayAccess(e, index), start);
                nameChain = false;
            } else if (calls && at("(")) { //$NON-NLS-1$
                e = finish(new ASTMethodInvocation(e, arguments()), start);
                nameChain = false;
            } else {
                return e;
            }
        }
    }

    private ASTList<ASTExpression> arguments()
    {
        ASTList<ASTExpression> args = new ASTList<>();
        int start = expect("(").start; //$NON-NLS-1$
        boolean outerNoIn = noIn;
        noIn = false;
        while (!at(")")) { //$NON-NLS-1$
            // parseAssignment, so ',' separates the arguments; 'in' is allowed inside the
            // parentheses.
            args.append(parseAssignment());
            if (!at(")")) { //$NON-NLS-1$
                expect(","); //$NON-NLS-1$
            }
        }
        noIn = outerNoIn;
        // Consumes the ')'.
        next();
        return finish(args, start);
    }

    private ASTExpression parsePrimary()
    {
        Token t = peek();
        int start = t.start;
        switch (t.kind) {
            case QMLLexer.NUMBER:
                next();
                return finish(new ASTNumber(t.text), start);
            case QMLLexer.STRING:
                return string(next());
            case QMLLexer.REGEXP:
                next();
                return finish(new ASTRegExp(t.text), start);
            case QMLLexer.IDENT:
                switch (t.text) {
                    case "this": //$NON-NLS-1$
                        // this comes back as a name node, so this.x extends a name chain just like
                        // a.x.
                        return name(next());
                    case "true": //$NON-NLS-1$
                    case "false": //$NON-NLS-1$
                        next();
                        return finish(new ASTBoolean(t.text.equals("true")), start); //$NON-NLS-1$
                    case "null": //$NON-NLS-1$
                        next();
                        return finish(new ASTNull(), start);
                    case "function": //$NON-NLS-1$
                        return new ASTStatementExpression(parseFunction());
                    default:
                        return identifier();
                }
            case QMLLexer.PUNCT:
                if (t.is("(")) { //$NON-NLS-1$
                    next();
                    boolean outerNoIn = noIn;
                    noIn = false;
                    ASTExpression e = parseExpression();
                    noIn = outerNoIn;
                    expect(")"); //$NON-NLS-1$
                    // Parentheses create no node: (a + b) returns the binary expression, whose
                    // range ends at b, not at the ')'.
                    return e;
                } else if (t.is("[")) { //$NON-NLS-1$
                    return parseArray(false);
                } else if (t.is("{")) { //$NON-NLS-1$
                    // '{' here is always an object literal, since parseStatement handles a leading
                    // '{' before it reaches expressions.
                    return parseObjectLiteral();
                }
                break;
            default:
                break;
        }
        throw error("Expected an expression"); //$NON-NLS-1$
    }

    private ASTString string(Token t)
    {
        // Drops the first and last character, the quotes, so "abc" gives abc; the range still
        // covers the quotes.
        ASTString s = new ASTString(t.text.substring(1, t.text.length() - 1));
        s.setRange(t.start, t.stop);
        return s;
    }

    /** [a, , b]; in QML binding values the items may be QML objects. */
    private ASTArray parseArray(boolean qmlObjects)
    {
        ASTArray array = new ASTArray();
        int start = next().start;
        boolean outerNoIn = noIn;
        noIn = false;
        while (!at("]")) { //$NON-NLS-1$
            // Commas with nothing between them add no item: [a, , b] yields two items.
            if (accept(",")) { //$NON-NLS-1$
                continue;
            }
            // QML objects are allowed only for binding values.
            array.append(qmlObjects && isObjectStart() ? parseObject() : parseAssignment());
            if (!at("]")) { //$NON-NLS-1$
                expect(","); //$NON-NLS-1$
            }
        }
        noIn = outerNoIn;
        next();
        return finish(array, start);
    }

    /** {key: value, ...} with names, strings or numbers as keys. */
    private ASTObject parseObjectLiteral()
    {
        ASTObject obj = new ASTObject();
        int start = next().start;
        boolean outerNoIn = noIn;
        noIn = false;
        while (!at("}")) { //$NON-NLS-1$
            int ms = peek().start;
            Token k = peek();
            ASTExpression key;
            if (k.kind == QMLLexer.STRING) {
                key = string(next());
            } else if (k.kind == QMLLexer.NUMBER) {
                next();
                key = finish(new ASTNumber(k.text), ms);
            } else {
                // word() lets keywords serve as keys, as in {default: 1}.
                key = word();
            }
            expect(":"); //$NON-NLS-1$
            ASTMember m = finish(new ASTMember(key, parseAssignment()), ms);
            obj.members.add(obj.adopt(m));
            // After a ',' the loop checks for '}' again, so {a: 1,} is accepted.
            if (!at("}")) { //$NON-NLS-1$
                expect(","); //$NON-NLS-1$
            }
        }
        noIn = outerNoIn;
        next();
        return finish(obj, start);
    }
}
