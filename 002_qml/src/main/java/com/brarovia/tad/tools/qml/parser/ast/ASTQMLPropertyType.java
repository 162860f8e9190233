/*
 * Common view of the two shapes a declared property type takes, a plain name or a list of an
 * element type. Its static helpers turn either shape into a lookup key or a name node.
 */
package com.brarovia.tad.tools.qml.parser.ast;

/**
 * The type of a property declaration: a simple type name or list&lt;T&gt;.
 */
public interface ASTQMLPropertyType
{
    /** The type text, e.g. "int" or "list&lt;Item&gt;". */
    String getAsString();

    boolean isListType();

    /** The type id for the type repository ("int", "list&lt;Item&gt;"); null for null. */
    static String getTypeDeclaration(ASTQMLPropertyType type)
    {
        if (type == null) {
            return null;
        }
        if (type.isListType()) {
            ASTSimpleName p = ((ASTQMLListType) type).getParameter();
            return ASTQMLListType.toString(p == null ? "" : p.getID()); //$NON-NLS-1$
        }
        // Any type that is not a list must be an ASTSimpleName, or this cast fails.
        return ((ASTSimpleName) type).getID();
    }

    /** The name of the type (of the element type for a list); null-safe. */
    static ASTName getTypeName(ASTQMLPropertyType type)
    {
        if (type instanceof ASTQMLListType) {
            return ((ASTQMLListType) type).getParameter();
        }
        // A null input fails both instanceof tests and returns null. A list whose parameter is
        // missing also gives null.
        return type instanceof ASTName ? (ASTName) type : null;
    }
}
