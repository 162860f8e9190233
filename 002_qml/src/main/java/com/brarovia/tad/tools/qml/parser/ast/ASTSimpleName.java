/*
 * Represents a single identifier and also serves as a non-list property type. It behaves as a name
 * with exactly one part, so code that walks parts treats it the same way as a qualified name.
 */
package com.brarovia.tad.tools.qml.parser.ast;

/**
 * An identifier (also 'this' and simple type names).
 */
public class ASTSimpleName extends ASTName implements ASTQMLPropertyType
{
    private final String id;

    public ASTSimpleName(String id)
    {
        super(ASTNodeTypes.SIMPLE_NAME);
        this.id = id;
    }

    @Override
    public String getID()
    {
        return id;
    }

    @Override
    public int getPartNum()
    {
        return 1;
    }

    @Override
    public String getPartAsString(int index)
    {
        if (index != 0) {
            // Only index 0 exists. Any other index throws, just as a one-element list would.
            throw new IndexOutOfBoundsException(String.valueOf(index));
        }
        return id;
    }

    @Override
    public boolean isSimple()
    {
        return true;
    }

    @Override
    public boolean isListType()
    {
        // This false makes getTypeDeclaration use the id directly as the type key.
        return false;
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
