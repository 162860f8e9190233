/*
 * Represents one case clause, or the default clause when the test is null, followed by its
 * statements. Statements are added in order through append. The children list holds the test
 * first, then the statements.
 */
package com.brarovia.tad.tools.qml.parser.ast;

import java.util.ArrayList;
import java.util.List;

/**
 * case test: statements, or default: statements (test null).
 */
public class ASTSwitchCase extends ASTElement
{
    private final ASTExpression test;
    final List<ASTStatement> statements = new ArrayList<>();

    ASTSwitchCase(ASTExpression test)
    {
        super(ASTNodeTypes.SWITCH_CASE);
        this.test = adopt(test);
    }

    void append(ASTStatement statement)
    {
        // Statements must arrive in source order, because integrityCheck rejects sibling ranges
        // that go backwards.
        statements.add(adopt(statement));
    }

    /** The case value, null for default. */
    public ASTExpression getTest()
    {
        return test;
    }

    public ReadIterable<ASTStatement> getStatements()
    {
        return new ReadList<>(statements);
    }

    @Override
    void collectChildren(List<ASTElement> out)
    {
        add(out, test);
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
