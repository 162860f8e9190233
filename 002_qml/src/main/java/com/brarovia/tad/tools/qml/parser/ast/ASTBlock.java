package com.brarovia.tad.tools.qml.parser.ast;

import java.util.ArrayList;
import java.util.List;

/**
 * { statements }; the statements are its direct children.
 */
public class ASTBlock extends ASTStatement
{
    final List<ASTStatement> statements = new ArrayList<>();

    ASTBlock()
    {
        super(ASTNodeTypes.BLOCK);
    }

    void append(ASTStatement statement)
    {
        statements.add(adopt(statement));
    }

    public ReadIterable<ASTStatement> getStatements()
    {
        return new ReadList<>(statements);
    }

    @Override
    void collectChildren(List<ASTElement> out)
    {
        out.addAll(statements);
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
