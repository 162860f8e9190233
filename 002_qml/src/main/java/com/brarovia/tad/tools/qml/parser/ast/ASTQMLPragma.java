package com.brarovia.tad.tools.qml.parser.ast;

import java.util.List;

/**
 * pragma Id.
 */
public class ASTQMLPragma extends ASTElement
{
    private final ASTExpression pragmaId;

    ASTQMLPragma(ASTExpression pragmaId)
    {
        super(ASTNodeTypes.QML_PRAGMA);
        // The field stores what adopt returns, not the argument as passed.
        this.pragmaId = adopt(pragmaId);
    }

    /** Normally an ASTSimpleName; null when missing. */
    public ASTExpression getPragmaId()
    {
        return pragmaId;
    }

    @Override
    void collectChildren(List<ASTElement> out)
    {
        add(out, pragmaId);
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
