/*
 * Factory that turns name text into a simple or qualified name node, depending on whether the text
 * contains a dot.
 */
package com.brarovia.tad.tools.qml.parser.ast;

/**
 * Builds name nodes from text.
 */
final class ASTNames
{
    private ASTNames() {}

    /** An ASTSimpleName, or an ASTQualifiedName for a dotted name. */
    static ASTName create(String name)
    {
        if (name.indexOf('.') < 0) {
            return new ASTSimpleName(name);
        }
        // split takes a regex, so the dot is escaped; "a.b.c" gives the parts a, b and c.
        return new ASTQualifiedName(name.split("\\.")); //$NON-NLS-1$
    }
}
