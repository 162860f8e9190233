/*
 * Represents a call: the callee expression and an ASTList of argument expressions, both adopted as
 * children. The public varargs constructor builds calls from code, while the package-private one
 * takes a ready list. collectChildren reports the callee before the arguments.
 */
package com.brarovia.tad.tools.qml.parser.ast;

import java.util.List;

/**
 * A call callee(args). A callee that is a name chain is an ASTSimpleName or ASTQualifiedName.
 */
public class ASTMethodInvocation extends ASTExpression
{
    private final ASTExpression method;
    private final ASTList<ASTExpression> args;

    /** A new call node callee(a, b, ...). */
    public ASTMethodInvocation(ASTExpression method, ASTExpression... args)
    {
        // Starts from an empty list, so a call with no arguments still has a list and never null.
        // Each argument is then appended in order, so (f, a, b) yields args [a, b].
        this(method, new ASTList<ASTExpression>());
        for (ASTExpression a : args) {
            this.args.append(a);
        }
    }

    ASTMethodInvocation(ASTExpression method, ASTList<ASTExpression> args)
    {
        super(ASTNodeTypes.METHOD_INVOCATION);
        this.method = adopt(method);
        this.args = adopt(args);
    }

    public ASTExpression getMethod()
    {
        return method;
    }

    public ASTList<ASTExpression> getArgs()
    {
        return args;
    }

    @Override
    void collectChildren(List<ASTElement> out)
    {
        add(out, method, args);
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
