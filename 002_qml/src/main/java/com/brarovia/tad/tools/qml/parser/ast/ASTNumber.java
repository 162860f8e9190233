/*
 * Keeps a number literal as its source text and converts it on demand. getNumberValue parses
 * decimal, float, exponent or hex forms, and getInteger builds on it. The int and double
 * constructors write the text back, so nodes made in code print like parsed ones.
 */
package com.brarovia.tad.tools.qml.parser.ast;

/**
 * A number literal; {@link #getValue()} is its text (decimal, float, exponent or hex).
 */
public class ASTNumber extends ASTExpression
{
    private final String value;

    ASTNumber(String literal)
    {
        super(ASTNodeTypes.NUMBER);
        this.value = literal;
    }

    public ASTNumber(int value)
    {
        // Uses Integer.toString, so 42 becomes "42" and -7 becomes "-7".
        this(Integer.toString(value));
    }

    /** Written in its shortest form: 1 rather than 1.0. */
    public ASTNumber(double value)
    {
        // Whole values below 1e15 in magnitude go through long: 3.0 becomes "3" and -0.0 becomes
        // "0". Other values use Double.toString: 2.5 stays "2.5", 1e20 becomes "1.0E20", and NaN
        // or infinities give their Double names.
        this(value == Math.rint(value) && Math.abs(value) < 1e15 ? Long.toString((long) value) : Double.toString(value));
    }

    /** The literal text. */
    public String getValue()
    {
        return value;
    }

    @Override
    public String getAsString()
    {
        return value;
    }

    /** The value, or null when the text is no number. */
    public Double getNumberValue()
    {
        String v = value.trim();
        // A leading minus is stripped so the hex test sees the 0x prefix, then applied again at
        // the end, so "-0x10" gives -16.0.
        boolean negative = v.startsWith("-"); //$NON-NLS-1$
        String digits = negative ? v.substring(1) : v;
        try {
            double d;
            if (digits.startsWith("0x") || digits.startsWith("0X")) { //$NON-NLS-1$ //$NON-NLS-2$
                // Hex goes through long, so "0x1F" gives 31.0. A value above Long.MAX_VALUE, or no
                // digits after 0x, throws and yields null.
                d = Long.parseLong(digits.substring(2), 16);
            } else {
                d = Double.parseDouble(digits);
            }
            return negative ? -d : d;
        } catch (NumberFormatException e) {
            return null;
        }
    }

    /** The value as an int (fractions cut off); 0 when the text is no number. */
    public int getInteger()
    {
        Double d = getNumberValue();
        // The cast truncates toward zero and clamps to the int range: "-2.7" gives -2, and "1e12"
        // gives Integer.MAX_VALUE.
        return d == null ? 0 : (int) d.doubleValue();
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
