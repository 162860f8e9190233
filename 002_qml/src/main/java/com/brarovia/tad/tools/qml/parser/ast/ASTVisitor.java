/*
 * Runs a depth-first walk over the AST by calling back into each node's visitBy and leaveBy, which
 * pick the overload for the node's exact class. The default overloads then forward up the class
 * hierarchy by casting, so one override covers a whole family of node classes. The walk's only
 * state is the aborted flag and the nesting depth. Both are shared by every walk run on one
 * instance, including walks started from inside visit or leave.
 */
package com.brarovia.tad.tools.qml.parser.ast;

/**
 * Walks an AST (see {@link ASTElement#accept(ASTVisitor)}): visit(node), then the children in
 * source order when visit returned CONTINUE, then leave(node), also after SKIP. ABORT from visit
 * or leave ends the whole walk, including walks started by {@link #acceptElement(ASTElement)}
 * inside it.
 * <p>
 * There is a visit and a leave for each node class. By default each one hands the node on to the
 * overload of its superclass, up to visit(ASTElement)/leave(ASTElement), which return CONTINUE.
 * Overriding an overload therefore replaces the more general ones for that node class.
 */
public abstract class ASTVisitor
{
    public enum State
    {
        CONTINUE, SKIP, ABORT
    }

    /**
     * Set by the first ABORT and checked after each visit and each child, so every enclosing level
     * returns at once; only a walk entered at depth 0 clears it.
     */
    private boolean aborted;
    /**
     * Number of walk calls now active on this visitor, nested acceptElement walks included; 0
     * means no walk is running.
     */
    private int depth;

    /** Walks element (null is ignored) with this visitor. */
    public void acceptElement(ASTElement element)
    {
        if (element != null) {
            element.accept(this);
        }
    }

    final void walk(ASTElement element)
    {
        // Only the outermost call resets the flag, so a reused visitor starts fresh. A second
        // nested walk started after an abort only visits its root node and then stops.
        if (depth == 0) {
            aborted = false;
        }
        // The finally block lowers depth again even when visit or leave throws, so the next
        // top-level walk still resets the flag.
        depth++;
        try {
            // Double dispatch: the node calls the overload for its own class, so an ASTWhile ends
            // up in visit(ASTWhile).
            State state = element.visitBy(this);
            if (state == State.ABORT) {
                aborted = true;
            }
            // Testing the flag rather than state means an abort raised by a nested walk inside
            // this visit also ends this walk; leave is then not called for this node.
            if (aborted) {
                return;
            }
            // SKIP skips this block and goes straight to leave, so the children are neither
            // visited nor left.
            if (state == State.CONTINUE) {
                for (ASTElement child : element.getChildren()) {
                    walk(child);
                    // Example: if a while's visit returns CONTINUE and its condition's visit
                    // returns ABORT, the body is never visited, leave(ASTWhile) is never called,
                    // and every ancestor returns here too.
                    if (aborted) {
                        return;
                    }
                }
            }
            // CONTINUE and SKIP from leave act alike; only ABORT matters, and it stops the parent
            // before the next sibling.
            if (element.leaveBy(this) == State.ABORT) {
                aborted = true;
            }
        } finally {
            depth--;
        }
    }

    /**
     * All overload chains end here; returning CONTINUE means a bare Adapter walks the whole tree
     * and does nothing.
     */
    public State visit(ASTElement element)
    {
        return State.CONTINUE;
    }

    public State leave(ASTElement element)
    {
        return State.CONTINUE;
    }

    /**
     * Every expression class below forwards here, so an override of visit(ASTExpression) sees all
     * expressions that no more specific override catches.
     */
    public State visit(ASTExpression node)
    {
        // The cast makes the compiler choose the more general overload; without it the call would
        // resolve to this same method and recurse without end.
        return visit((ASTElement) node);
    }

    public State leave(ASTExpression node)
    {
        return leave((ASTElement) node);
    }

    /**
     * Statement classes forward here, in the same way as the expression ones.
     */
    public State visit(ASTStatement node)
    {
        return visit((ASTElement) node);
    }

    public State leave(ASTStatement node)
    {
        return leave((ASTElement) node);
    }

    /**
     * The four QML member kinds forward here before reaching ASTElement.
     */
    public State visit(ASTQMLMember node)
    {
        return visit((ASTElement) node);
    }

    public State leave(ASTQMLMember node)
    {
        return leave((ASTElement) node);
    }

    /**
     * This class and the others up to ASTSwitchCase forward straight to ASTElement, so overrides
     * of visit(ASTExpression) or visit(ASTStatement) never see them.
     */
    public State visit(ASTQMLListType node)
    {
        return visit((ASTElement) node);
    }

    public State leave(ASTQMLListType node)
    {
        return leave((ASTElement) node);
    }

    public State visit(ASTMember node)
    {
        return visit((ASTElement) node);
    }

    public State leave(ASTMember node)
    {
        return leave((ASTElement) node);
    }

    /**
     * A fragment is no statement: visit(ASTStatement) sees the enclosing ASTVarDeclaration but not
     * its fragments.
     */
    public State visit(ASTVarDeclarationFragment node)
    {
        return visit((ASTElement) node);
    }

    public State leave(ASTVarDeclarationFragment node)
    {
        return leave((ASTElement) node);
    }

    public State visit(ASTParameter node)
    {
        return visit((ASTElement) node);
    }

    public State leave(ASTParameter node)
    {
        return leave((ASTElement) node);
    }

    public State visit(ASTQMLImport node)
    {
        return visit((ASTElement) node);
    }

    public State leave(ASTQMLImport node)
    {
        return leave((ASTElement) node);
    }

    public State visit(ASTQMLVersion node)
    {
        return visit((ASTElement) node);
    }

    public State leave(ASTQMLVersion node)
    {
        return leave((ASTElement) node);
    }

    public State visit(ASTQMLPragma node)
    {
        return visit((ASTElement) node);
    }

    public State leave(ASTQMLPragma node)
    {
        return leave((ASTElement) node);
    }

    public State visit(ASTQML node)
    {
        return visit((ASTElement) node);
    }

    public State leave(ASTQML node)
    {
        return leave((ASTElement) node);
    }

    /**
     * Generic types are erased at run time, so this one overload serves every ASTList, whatever it
     * holds.
     */
    public State visit(ASTList<?> node)
    {
        return visit((ASTElement) node);
    }

    public State leave(ASTList<?> node)
    {
        return leave((ASTElement) node);
    }

    public State visit(ASTSwitchCase node)
    {
        return visit((ASTElement) node);
    }

    public State leave(ASTSwitchCase node)
    {
        return leave((ASTElement) node);
    }

    /**
     * Names go through one more level. visit(ASTSimpleName) goes to visit(ASTName), then
     * visit(ASTExpression), then visit(ASTElement): three hops before the default CONTINUE.
     */
    public State visit(ASTName node)
    {
        return visit((ASTExpression) node);
    }

    public State leave(ASTName node)
    {
        return leave((ASTExpression) node);
    }

    public State visit(ASTString node)
    {
        return visit((ASTExpression) node);
    }

    public State leave(ASTString node)
    {
        return leave((ASTExpression) node);
    }

    public State visit(ASTNumber node)
    {
        return visit((ASTExpression) node);
    }

    public State leave(ASTNumber node)
    {
        return leave((ASTExpression) node);
    }

    public State visit(ASTBoolean node)
    {
        return visit((ASTExpression) node);
    }

    public State leave(ASTBoolean node)
    {
        return leave((ASTExpression) node);
    }

    public State visit(ASTNull node)
    {
        return visit((ASTExpression) node);
    }

    public State leave(ASTNull node)
    {
        return leave((ASTExpression) node);
    }

    public State visit(ASTRegExp node)
    {
        return visit((ASTExpression) node);
    }

    public State leave(ASTRegExp node)
    {
        return leave((ASTExpression) node);
    }

    public State visit(ASTArray node)
    {
        return visit((ASTExpression) node);
    }

    public State leave(ASTArray node)
    {
        return leave((ASTExpression) node);
    }

    public State visit(ASTObject node)
    {
        return visit((ASTExpression) node);
    }

    public State leave(ASTObject node)
    {
        return leave((ASTExpression) node);
    }

    public State visit(ASTMethodInvocation node)
    {
        return visit((ASTExpression) node);
    }

    public State leave(ASTMethodInvocation node)
    {
        return leave((ASTExpression) node);
    }

    public State visit(ASTNewExpression node)
    {
        return visit((ASTExpression) node);
    }

    public State leave(ASTNewExpression node)
    {
        return leave((ASTExpression) node);
    }

    public State visit(ASTFieldAccess node)
    {
        return visit((ASTExpression) node);
    }

    public State leave(ASTFieldAccess node)
    {
        return leave((ASTExpression) node);
    }

    public State visit(ASTArrayAccess node)
    {
        return visit((ASTExpression) node);
    }

    public State leave(ASTArrayAccess node)
    {
        return leave((ASTExpression) node);
    }

    public State visit(ASTUnaryExpression node)
    {
        return visit((ASTExpression) node);
    }

    public State leave(ASTUnaryExpression node)
    {
        return leave((ASTExpression) node);
    }

    public State visit(ASTBinaryExpression node)
    {
        return visit((ASTExpression) node);
    }

    public State leave(ASTBinaryExpression node)
    {
        return leave((ASTExpression) node);
    }

    public State visit(ASTAssignment node)
    {
        return visit((ASTExpression) node);
    }

    public State leave(ASTAssignment node)
    {
        return leave((ASTExpression) node);
    }

    public State visit(ASTConditionalExpression node)
    {
        return visit((ASTExpression) node);
    }

    public State leave(ASTConditionalExpression node)
    {
        return leave((ASTExpression) node);
    }

    public State visit(ASTSequence node)
    {
        return visit((ASTExpression) node);
    }

    public State leave(ASTSequence node)
    {
        return leave((ASTExpression) node);
    }

    /**
     * A statement used as a value, such as a binding's script block or an anonymous function,
     * reaches visitors here as an expression.
     */
    public State visit(ASTStatementExpression node)
    {
        return visit((ASTExpression) node);
    }

    public State leave(ASTStatementExpression node)
    {
        return leave((ASTExpression) node);
    }

    /**
     * QML objects and ASTError nodes are expressions too, so a visit(ASTExpression) override also
     * meets child objects and the error nodes left by parse recovery.
     */
    public State visit(ASTQMLObject node)
    {
        return visit((ASTExpression) node);
    }

    public State leave(ASTQMLObject node)
    {
        return leave((ASTExpression) node);
    }

    public State visit(ASTError node)
    {
        return visit((ASTExpression) node);
    }

    public State leave(ASTError node)
    {
        return leave((ASTExpression) node);
    }

    public State visit(ASTSimpleName node)
    {
        return visit((ASTName) node);
    }

    public State leave(ASTSimpleName node)
    {
        return leave((ASTName) node);
    }

    public State visit(ASTQualifiedName node)
    {
        return visit((ASTName) node);
    }

    public State leave(ASTQualifiedName node)
    {
        return leave((ASTName) node);
    }

    public State visit(ASTBlock node)
    {
        return visit((ASTStatement) node);
    }

    public State leave(ASTBlock node)
    {
        return leave((ASTStatement) node);
    }

    public State visit(ASTVarDeclaration node)
    {
        return visit((ASTStatement) node);
    }

    public State leave(ASTVarDeclaration node)
    {
        return leave((ASTStatement) node);
    }

    public State visit(ASTExpressionStatement node)
    {
        return visit((ASTStatement) node);
    }

    public State leave(ASTExpressionStatement node)
    {
        return leave((ASTStatement) node);
    }

    public State visit(ASTReturn node)
    {
        return visit((ASTStatement) node);
    }

    public State leave(ASTReturn node)
    {
        return leave((ASTStatement) node);
    }

    public State visit(ASTTryCatch node)
    {
        return visit((ASTStatement) node);
    }

    public State leave(ASTTryCatch node)
    {
        return leave((ASTStatement) node);
    }

    public State visit(ASTForIter node)
    {
        return visit((ASTStatement) node);
    }

    public State leave(ASTForIter node)
    {
        return leave((ASTStatement) node);
    }

    public State visit(ASTForStep node)
    {
        return visit((ASTStatement) node);
    }

    public State leave(ASTForStep node)
    {
        return leave((ASTStatement) node);
    }

    public State visit(ASTLabelled node)
    {
        return visit((ASTStatement) node);
    }

    public State leave(ASTLabelled node)
    {
        return leave((ASTStatement) node);
    }

    public State visit(ASTBranch node)
    {
        return visit((ASTStatement) node);
    }

    public State leave(ASTBranch node)
    {
        return leave((ASTStatement) node);
    }

    public State visit(ASTDebugger node)
    {
        return visit((ASTStatement) node);
    }

    public State leave(ASTDebugger node)
    {
        return leave((ASTStatement) node);
    }

    /**
     * ASTFunction takes the statement chain while ASTQMLFunction takes the QML member chain, so
     * handling both kinds of function needs two overrides.
     */
    public State visit(ASTFunction node)
    {
        return visit((ASTStatement) node);
    }

    public State leave(ASTFunction node)
    {
        return leave((ASTStatement) node);
    }

    public State visit(ASTIf node)
    {
        return visit((ASTStatement) node);
    }

    public State leave(ASTIf node)
    {
        return leave((ASTStatement) node);
    }

    public State visit(ASTWhile node)
    {
        return visit((ASTStatement) node);
    }

    public State leave(ASTWhile node)
    {
        return leave((ASTStatement) node);
    }

    public State visit(ASTDoWhile node)
    {
        return visit((ASTStatement) node);
    }

    public State leave(ASTDoWhile node)
    {
        return leave((ASTStatement) node);
    }

    public State visit(ASTSwitch node)
    {
        return visit((ASTStatement) node);
    }

    public State leave(ASTSwitch node)
    {
        return leave((ASTStatement) node);
    }

    public State visit(ASTThrow node)
    {
        return visit((ASTStatement) node);
    }

    public State leave(ASTThrow node)
    {
        return leave((ASTStatement) node);
    }

    public State visit(ASTEmptyStatement node)
    {
        return visit((ASTStatement) node);
    }

    public State leave(ASTEmptyStatement node)
    {
        return leave((ASTStatement) node);
    }

    public State visit(ASTWith node)
    {
        return visit((ASTStatement) node);
    }

    public State leave(ASTWith node)
    {
        return leave((ASTStatement) node);
    }

    /**
     * The error members the parser inserts are ASTQMLNamedValue nodes, so they arrive through this
     * overload as well.
     */
    public State visit(ASTQMLNamedValue node)
    {
        return visit((ASTQMLMember) node);
    }

    public State leave(ASTQMLNamedValue node)
    {
        return leave((ASTQMLMember) node);
    }

    public State visit(ASTQMLProperty node)
    {
        return visit((ASTQMLMember) node);
    }

    public State leave(ASTQMLProperty node)
    {
        return leave((ASTQMLMember) node);
    }

    public State visit(ASTQMLSignal node)
    {
        return visit((ASTQMLMember) node);
    }

    public State leave(ASTQMLSignal node)
    {
        return leave((ASTQMLMember) node);
    }

    public State visit(ASTQMLFunction node)
    {
        return visit((ASTQMLMember) node);
    }

    public State leave(ASTQMLFunction node)
    {
        return leave((ASTQMLMember) node);
    }

    /**
     * The visitor to subclass: all overloads keep their default behaviour.
     */
    public static class Adapter extends ASTVisitor
    {
        /**
         * Adds no behaviour; subclasses override only the overloads they need, for example
         * visit(ASTName) to collect every name.
         */
        public Adapter()
        {
        }
    }
}
