/*
 * Central table of integer node codes, which the node classes here pass to their super
 * constructors and which getType hands back for callers to switch on. The first block holds values
 * that outside code compares literally. The second block starts at 200, above the largest fixed
 * value, so codes there never collide with the fixed ones. forOperator maps operator text to the
 * shared operator codes.
 */
package com.brarovia.tad.tools.qml.parser.ast;

/**
 * The node codes returned by {@link ASTElement#getType()}. Callers compare some of them as plain
 * numbers, so these values must not change. Operator nodes carry the code of their operator;
 * unary and binary forms of one operator share it.
 */
public final class ASTNodeTypes
{
    /**
     * No instances; the class only holds constants and forOperator.
     */
    private ASTNodeTypes() {}

    /**
     * These are fixed values: changing one breaks outside code that tests the number itself rather
     * than the constant.
     */
    public static final int OP_PLUS = 4;
    public static final int OP_MINUS = 33;
    public static final int OP_MULTIPLY = 115;
    public static final int OP_DIVIDE = 117;
    public static final int OP_REMAINDER = 190;
    public static final int OP_INCREMENT = 30;
    public static final int OP_DECREMENT = 67;
    public static final int OP_NOT = 124;
    /** == and === */
    public static final int OP_EQUAL = 45;
    /** != and !== */
    public static final int OP_NOT_EQUAL = 122;
    public static final int OP_GREATER = 59;
    public static final int OP_GREATER_EQUAL = 60;
    public static final int OP_LESS = 111;
    public static final int OP_LESS_EQUAL = 112;

    /**
     * Non-operator fixed codes. Each must stay distinct from the operator codes above, since
     * getType returns a single int for both kinds.
     */
    public static final int BLOCK = 11;
    public static final int FIELD_ACCESS = 16;
    public static final int ARRAY_ACCESS = 17;
    public static final int METHOD_INVOCATION = 19;
    public static final int FOR_ITER = 55;
    public static final int ARRAY = 77;
    public static final int FUNCTION = 86;
    public static final int NEW_EXPRESSION = 91;
    public static final int RETURN = 94;
    public static final int VAR_DECLARATION = 99;
    public static final int NULL = 126;
    public static final int BOOLEAN = 143;
    /**
     * The code ASTQML passes for the document root node.
     */
    public static final int QML = 144;
    public static final int QML_FUNCTION = 145;
    public static final int SIMPLE_NAME = 147;
    public static final int QML_IMPORT = 148;
    public static final int QML_DEFAULT_PROPERTY = 152;
    public static final int QML_DEFAULT_NAMED_VALUE = 153;
    public static final int QML_MEMBER_LIST = 154;
    /** {@code Type on property { }}: a named value without name holding the object, which knows the target. */
    public static final int QML_ON_NAMED_VALUE = 155;
    public static final int QML_PROPERTY = 156;
    public static final int QML_NAMED_VALUE = 157;
    public static final int QML_SIGNAL = 158;
    public static final int NUMBER = 159;
    public static final int QML_OBJECT = 160;
    public static final int QUALIFIED_NAME = 164;
    public static final int STRING = 165;
    public static final int REGEXP = 176;
    public static final int STATEMENT_EXPRESSION = 188;

    // codes no caller compares: free values above the fixed ones
    public static final int OP_AND = 200;
    public static final int OP_OR = 201;
    public static final int OP_BIT_AND = 202;
    public static final int OP_BIT_OR = 203;
    public static final int OP_BIT_XOR = 204;
    public static final int OP_SHIFT_LEFT = 205;
    public static final int OP_SHIFT_RIGHT = 206;
    public static final int OP_SHIFT_RIGHT_UNSIGNED = 207;
    public static final int OP_INSTANCEOF = 208;
    public static final int OP_IN = 209;
    public static final int OP_TYPEOF = 210;
    public static final int OP_VOID = 211;
    public static final int OP_DELETE = 212;
    public static final int OP_BIT_NOT = 213;
    /**
     * Assignment has no entry in forOperator; "=" and compound forms return -1 there.
     */
    public static final int ASSIGNMENT = 214;
    public static final int CONDITIONAL = 215;
    public static final int SEQUENCE = 216;
    public static final int OBJECT = 217;
    public static final int MEMBER = 218;
    public static final int ERROR = 219;
    /**
     * The default code an ASTList gets from its no-argument constructor. The int constructor lets
     * other container kinds pass their own code.
     */
    public static final int LIST = 220;
    public static final int EXPRESSION_STATEMENT = 221;
    public static final int TRY_CATCH = 222;
    public static final int FOR_STEP = 223;
    public static final int LABELLED = 224;
    public static final int BRANCH = 225;
    public static final int DEBUGGER = 226;
    public static final int IF = 227;
    public static final int WHILE = 228;
    public static final int DO_WHILE = 229;
    public static final int SWITCH = 230;
    public static final int SWITCH_CASE = 231;
    public static final int THROW = 232;
    public static final int EMPTY_STATEMENT = 233;
    public static final int WITH = 234;
    public static final int VAR_DECLARATION_FRAGMENT = 235;
    public static final int PARAMETER = 236;
    public static final int QML_LIST_TYPE = 237;
    public static final int QML_VERSION = 238;
    /**
     * The highest code in use. A new code needs a fresh value such as 240, not one taken from
     * either block.
     */
    public static final int QML_PRAGMA = 239;

    /** The code of a unary or binary operator, or -1. */
    public static int forOperator(String op)
    {
        // A Java switch on a String, so a null op throws NullPointerException. Matching is exact
        // and case-sensitive: "Instanceof" or " + " give -1.
        switch (op) {
            // Unary and binary forms share one code: -x and a - b both map to OP_MINUS, so the
            // code alone does not tell the two forms apart.
            case "+": return OP_PLUS; //$NON-NLS-1$
            case "-": return OP_MINUS; //$NON-NLS-1$
            case "*": return OP_MULTIPLY; //$NON-NLS-1$
            case "/": return OP_DIVIDE; //$NON-NLS-1$
            case "%": return OP_REMAINDER; //$NON-NLS-1$
            case "++": return OP_INCREMENT; //$NON-NLS-1$
            case "--": return OP_DECREMENT; //$NON-NLS-1$
            case "!": return OP_NOT; //$NON-NLS-1$
            // Strict and loose equality share one code, so a node of type OP_EQUAL does not say
            // which of the two was written.
            case "==": case "===": return OP_EQUAL; //$NON-NLS-1$ //$NON-NLS-2$
            case "!=": case "!==": return OP_NOT_EQUAL; //$NON-NLS-1$ //$NON-NLS-2$
            case ">": return OP_GREATER; //$NON-NLS-1$
            case ">=": return OP_GREATER_EQUAL; //$NON-NLS-1$
            case "<": return OP_LESS; //$NON-NLS-1$
            case "<=": return OP_LESS_EQUAL; //$NON-NLS-1$
            // Codes from here on come from the free block at 200 and up.
            case "&&": return OP_AND; //$NON-NLS-1$
            case "||": return OP_OR; //$NON-NLS-1$
            case "&": return OP_BIT_AND; //$NON-NLS-1$
            case "|": return OP_BIT_OR; //$NON-NLS-1$
            case "^": return OP_BIT_XOR; //$NON-NLS-1$
            case "<<": return OP_SHIFT_LEFT; //$NON-NLS-1$
            case ">>": return OP_SHIFT_RIGHT; //$NON-NLS-1$
            case ">>>": return OP_SHIFT_RIGHT_UNSIGNED; //$NON-NLS-1$
            case "instanceof": return OP_INSTANCEOF; //$NON-NLS-1$
            case "in": return OP_IN; //$NON-NLS-1$
            case "typeof": return OP_TYPEOF; //$NON-NLS-1$
            case "void": return OP_VOID; //$NON-NLS-1$
            case "delete": return OP_DELETE; //$NON-NLS-1$
            case "~": return OP_BIT_NOT; //$NON-NLS-1$
            // Anything else, including assignment operators and "?", yields -1.
            default: return -1;
        }
    }
}
