/*
 * Holds the four parts of a classic three-part for loop as an AST node. The constructor adopts
 * each part as a child, the getters hand them back, and collectChildren reports them so generic
 * walks see them. visitBy and leaveBy dispatch to the ASTVisitor overloads for this class, which
 * lets a visitor react on entry and on exit.
 */
package com.brarovia.tad.tools.qml.parser.ast;

import java.util.List;

/**
 * for (init; condition; step) body. Each of the three heads may be null; init is an ASTVarDeclaration or an expression.
 */
public class ASTForStep extends ASTStatement
{
    private final ASTElement initializer;
    private final ASTExpression condition;
    private final ASTExpression step;
    private final ASTStatement bodyStatement;

    ASTForStep(ASTElement initializer, ASTExpression condition, ASTExpression step, ASTStatement bodyStatement)
    {
        super(ASTNodeTypes.FOR_STEP);
        this.initializer = adopt(initializer);
        this.condition = adopt(condition);
        this.step = adopt(step);
        this.bodyStatement = adopt(bodyStatement);
    }

    public ASTElement getInitializer()
    {
        return initializer;
    }

    public ASTExpression getCondition()
    {
        return condition;
    }

    public ASTExpression getStep()
    {
        return step;
    }

    public ASTStatement getBodyStatement()
    {
        return bodyStatement;
    }

    @Override
    void collectChildren(List<ASTElement> out)
    {
        // Children are listed in source order: initializer, condition, step, then body. A walker
        // relying on that order sees the whole loop head before the body.
        add(out, initializer, condition, step, bodyStatement);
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
