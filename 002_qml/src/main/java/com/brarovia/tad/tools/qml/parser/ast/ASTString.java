package com.brarovia.tad.tools.qml.parser.ast;

/**
 * A string literal. {@link #getValue()} is the text between the quotes with escapes left as
 * written; {@link #decode(String)} resolves them.
 */
public class ASTString extends ASTExpression
{
    private final String value;

    ASTString(String rawValue)
    {
        super(ASTNodeTypes.STRING);
        this.value = rawValue;
    }

    /** A new string literal node holding the Java string s (quoted with ", escaped). */
    public static ASTString valueOf(String s)
    {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            switch (c) {
                case '"': sb.append("\\\""); break; //$NON-NLS-1$
                case '\\': sb.append("\\\\"); break; //$NON-NLS-1$
                case '\n': sb.append("\\n"); break; //$NON-NLS-1$
                case '\r': sb.append("\\r"); break; //$NON-NLS-1$
                case '\t': sb.append("\\t"); break; //$NON-NLS-1$
                default:
                    if (c < 0x20) {
                        sb.append(String.format("\\u%04x", (int) c)); //$NON-NLS-1$
                    } else {
                        sb.append(c);
                    }
            }
        }
        return new ASTString(sb.toString());
    }

    /** The content between the quotes, escapes not decoded. */
    public String getValue()
    {
        return value;
    }

    @Override
    public String getAsString()
    {
        return decode(value);
    }

    /** Resolves the escape sequences of string literal content. */
    public static String decode(String s)
    {
        if (s == null || s.indexOf('\\') < 0) {
            return s;
        }
        StringBuilder sb = new StringBuilder(s.length());
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            if (c != '\\' || i + 1 >= s.length()) {
                sb.append(c);
                continue;
            }
            char n = s.charAt(++i);
            switch (n) {
                case 'n': sb.append('\n'); break;
                case 't': sb.append('\t'); break;
                case 'r': sb.append('\r'); break;
                case 'b': sb.append('\b'); break;
                case 'f': sb.append('\f'); break;
                case 'v': sb.append('\u000b'); break;
                case '0':
                    sb.append('\0');
                    break;
                case 'x':
                case 'u': {
                    int len = n == 'x' ? 2 : 4;
                    if (isHex(s, i + 1, len)) {
                        sb.append((char) Integer.parseInt(s.substring(i + 1, i + 1 + len), 16));
                        i += len;
                    } else {
                        sb.append(n);
                    }
                    break;
                }
                case '\r':
                    if (i + 1 < s.length() && s.charAt(i + 1) == '\n') {
                        i++;
                    }
                    break;
                case '\n':
                    break;
                default:
                    sb.append(n);
            }
        }
        return sb.toString();
    }

    private static boolean isHex(String s, int from, int len)
    {
        if (from + len > s.length()) {
            return false;
        }
        for (int i = from; i < from + len; i++) {
            if (Character.digit(s.charAt(i), 16) < 0) {
                return false;
            }
        }
        return true;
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
