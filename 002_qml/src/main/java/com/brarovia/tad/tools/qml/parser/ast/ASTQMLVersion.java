/*
 * Parses and orders a major.minor version number. compareTo ranks by major first and uses minor
 * only to break ties.
 */
package com.brarovia.tad.tools.qml.parser.ast;

/**
 * A version major.minor.
 */
public class ASTQMLVersion extends ASTElement implements Comparable<ASTQMLVersion>
{
    private final int major;
    private final int minor;

    /** Reads "major.minor" (or "major"). */
    public ASTQMLVersion(String version)
    {
        super(ASTNodeTypes.QML_VERSION);
        // Trimming first keeps surrounding blanks from making parseInt fail. A null version throws
        // NullPointerException.
        String v = version.trim();
        int dot = v.indexOf('.');
        this.major = Integer.parseInt(dot < 0 ? v : v.substring(0, dot));
        // A missing or empty minor part defaults to 0: "2" and "2." both give 2.0, while "2.15"
        // gives 2.15. Non-numeric text throws NumberFormatException.
        this.minor = dot < 0 || dot == v.length() - 1 ? 0 : Integer.parseInt(v.substring(dot + 1));
    }

    public int getMajor()
    {
        return major;
    }

    public int getMinor()
    {
        return minor;
    }

    @Override
    public int compareTo(ASTQMLVersion o)
    {
        // Versions compare as numbers, not text: 2.15 against 2.9 is positive, since minor 15 > 9.
        return major != o.major ? Integer.compare(major, o.major) : Integer.compare(minor, o.minor);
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
