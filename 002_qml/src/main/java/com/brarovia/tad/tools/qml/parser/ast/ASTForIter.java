/*
 * For-in loop node with three adopted parts, namely the loop variable, the iterated expression and
 * the body, reported as children in that order, which a walk follows.
 */
package com.brarovia.tad.tools.qml.parser.ast;

import java.util.List;

/**
 * for (x in o) / for (var x in o). The initializer is a name (or other left-hand side) or an ASTVarDeclaration.
 */
public class ASTForIter extends ASTStatement
{
    /**
     * Typed as a plain ASTElement because it is either a left-hand expression or an
     * ASTVarDeclaration; callers must check its class before casting.
     */
    private final ASTElement initializer;
    private final ASTExpression iterable;
    private final ASTStatement bodyStatement;

    ASTForIter(ASTElement initializer, ASTExpression iterable, ASTStatement bodyStatement)
    {
        super(ASTNodeTypes.FOR_ITER);
        this.initializer = adopt(initializer);
        this.iterable = adopt(iterable);
        this.bodyStatement = adopt(bodyStatement);
    }

    public ASTElement getInitializer()
    {
        return initializer;
    }

    public ASTExpression getIterable()
    {
        return iterable;
    }

    public ASTStatement getBodyStatement()
    {
        return bodyStatement;
    }

    @Override
    void collectChildren(List<ASTElement> out)
    {
        // Null parts are skipped, so positions in getChildren are not fixed; use the getters to
        // reach a specific part.
        add(out, initializer, iterable, bodyStatement);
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
