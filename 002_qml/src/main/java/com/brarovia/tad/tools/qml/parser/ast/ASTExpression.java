/*
 * Common base for expression nodes; the base getAsString returns getText(this), so it is null
 * while the node has no range or source.
 */
package com.brarovia.tad.tools.qml.parser.ast;

/**
 * Base of all expressions.
 */
public abstract class ASTExpression extends ASTElement
{
    ASTExpression(int type)
    {
        super(type);
    }

    /**
     * The plain value text: the content of a string literal, the (dotted) identifier of a name,
     * the literal text of numbers and booleans, the source text of other expressions.
     */
    public String getAsString()
    {
        return getText(this);
    }
}
