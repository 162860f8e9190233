/*
 * Abstract base for identifier nodes. Subclasses supply the full text through getID and the dotted
 * parts through getPartNum and getPartAsString, and getAsString reuses getID.
 */
package com.brarovia.tad.tools.qml.parser.ast;

/**
 * An identifier or a dotted chain of identifiers.
 */
public abstract class ASTName extends ASTExpression
{
    ASTName(int type)
    {
        super(type);
    }

    /** The identifier; the whole dotted text for a qualified name. */
    public abstract String getID();

    public abstract int getPartNum();

    public abstract String getPartAsString(int index);

    public boolean isSimple()
    {
        // False here; a subclass has to override it to report a simple name.
        return false;
    }

    @Override
    public String getAsString()
    {
        return getID();
    }

    public static boolean isQualifiedName(ASTElement e)
    {
        // An instanceof test, so null and any other node give false.
        return e instanceof ASTQualifiedName;
    }
}
