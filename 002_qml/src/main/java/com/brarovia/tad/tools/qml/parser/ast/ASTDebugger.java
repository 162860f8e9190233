package com.brarovia.tad.tools.qml.parser.ast;

/**
 * debugger;
 */
public class ASTDebugger extends ASTStatement
{

    ASTDebugger()
    {
        super(ASTNodeTypes.DEBUGGER);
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
