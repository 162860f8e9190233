package com.brarovia.tad.tools.qml.parser.ast;

/**
 * break [label]; or continue [label];
 */
public class ASTBranch extends ASTStatement
{
    private final String keyword;
    private final String label;

    ASTBranch(String keyword, String label)
    {
        super(ASTNodeTypes.BRANCH);
        this.keyword = keyword;
        this.label = label;
    }

    public boolean isBreak()
    {
        return "break".equals(keyword); //$NON-NLS-1$
    }

    /** The label, or null. */
    public String getLabel()
    {
        return label;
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
