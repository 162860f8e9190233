/*
 * Node for a QML import: a path, an optional version and an optional qualifier, each adopted as a
 * child. getPathAsString flattens the path to text whichever kind of expression node it is.
 * collectChildren reports the path, version and qualifier in that order.
 */
package com.brarovia.tad.tools.qml.parser.ast;

import java.util.List;

/**
 * import module version [as Q] or import "path" [version] [as Q].
 */
public class ASTQMLImport extends ASTElement
{
    private final ASTElement path;
    private final ASTQMLVersion version;
    private final ASTSimpleName as;

    ASTQMLImport(ASTElement path, ASTQMLVersion version, ASTSimpleName as)
    {
        super(ASTNodeTypes.QML_IMPORT);
        this.path = adopt(path);
        this.version = adopt(version);
        this.as = adopt(as);
    }

    /** ASTSimpleName or ASTQualifiedName for a module, ASTString for a file or folder; null when missing. */
    public ASTElement getPath()
    {
        return path;
    }

    /** The module name ("bb.cascades") or the string contents. */
    public String getPathAsString()
    {
        // instanceof is false for a null path, so a missing path, or one that is no ASTExpression,
        // yields null.
        if (path instanceof ASTExpression) {
            return ((ASTExpression) path).getAsString();
        }
        return null;
    }

    /** The version, or null. */
    public ASTQMLVersion getVersion()
    {
        return version;
    }

    /** The qualifier, or null. */
    public ASTSimpleName getAs()
    {
        return as;
    }

    @Override
    void collectChildren(List<ASTElement> out)
    {
        add(out, path, version, as);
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
