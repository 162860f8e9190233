/*
 * Error node carrying the parser's message; being an expression, it can stand wherever an
 * expression is expected, and having no children, a walk only visits and leaves it.
 */
package com.brarovia.tad.tools.qml.parser.ast;

/**
 * Stands where the parser found a syntax error; its range covers the text it skipped.
 * QMLParserUtil.collectParsingErrors turns these nodes into ASTParserErrors.
 */
public class ASTError extends ASTExpression
{
    private final String message;

    ASTError(String message)
    {
        super(ASTNodeTypes.ERROR);
        this.message = message;
    }

    public String getMessage()
    {
        return message;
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
