/*
 * Represents a try statement with an optional catch clause and an optional finally block. The
 * catch variable and catch block sit directly under this node, not inside a separate clause node.
 * The children are try block, catch variable, catch block and finally block, in source order.
 * Absent parts are null; a try with only a finally block has a null variable and a null catch
 * block.
 */
package com.brarovia.tad.tools.qml.parser.ast;

import java.util.List;

/**
 * try block [catch (variable) catchBlock] [finally finallyBlock]. The catch variable and block are direct children.
 */
public class ASTTryCatch extends ASTStatement
{
    private final ASTBlock tryBlock;
    private final ASTSimpleName variableName;
    private final ASTBlock catchBlock;
    private final ASTBlock finallyBlock;

    ASTTryCatch(ASTBlock tryBlock, ASTSimpleName variableName, ASTBlock catchBlock, ASTBlock finallyBlock)
    {
        super(ASTNodeTypes.TRY_CATCH);
        this.tryBlock = adopt(tryBlock);
        this.variableName = adopt(variableName);
        this.catchBlock = adopt(catchBlock);
        this.finallyBlock = adopt(finallyBlock);
    }

    public ASTBlock getTryBlock()
    {
        return tryBlock;
    }

    public ASTSimpleName getVariableName()
    {
        return variableName;
    }

    public ASTBlock getCatchBlock()
    {
        return catchBlock;
    }

    public ASTBlock getFinallyBlock()
    {
        return finallyBlock;
    }

    @Override
    void collectChildren(List<ASTElement> out)
    {
        add(out, tryBlock, variableName, catchBlock, finallyBlock);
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
