/*
 * Represents a dotted name as a list of simple-name parts, each adopted as a child node. getID
 * rejoins the parts with dots, so a name built from "a", "b", "c" reports "a.b.c". The part
 * accessors index into the same list.
 */
package com.brarovia.tad.tools.qml.parser.ast;

import java.util.ArrayList;
import java.util.List;

/**
 * A dotted chain of identifiers: a.b.c, this.x, Qt.rect. The parts are its children.
 */
public class ASTQualifiedName extends ASTName
{
    /**
     * Package-visible, so classes in this package reach the list directly. getParts wraps it in a
     * ReadList for outside callers.
     */
    final List<ASTSimpleName> parts = new ArrayList<>();

    public ASTQualifiedName(String... parts)
    {
        super(ASTNodeTypes.QUALIFIED_NAME);
        for (String p : parts) {
            this.parts.add(adopt(new ASTSimpleName(p)));
        }
    }

    ASTQualifiedName(List<ASTSimpleName> parts)
    {
        super(ASTNodeTypes.QUALIFIED_NAME);
        for (ASTSimpleName p : parts) {
            this.parts.add(adopt(p));
        }
        // The range spans from the first part's start to the last part's stop. An empty list
        // throws IndexOutOfBoundsException here. The public String constructor sets no range.
        setRange(parts.get(0).start, parts.get(parts.size() - 1).stop);
    }

    public ASTSimpleName getPart(int index)
    {
        return parts.get(index);
    }

    public ReadIterable<ASTSimpleName> getParts()
    {
        return new ReadList<>(parts);
    }

    @Override
    public String getID()
    {
        StringBuilder sb = new StringBuilder();
        for (ASTSimpleName p : parts) {
            // Dots go only between parts, never first.
            if (sb.length() > 0) {
                sb.append('.');
            }
            sb.append(p.getID());
        }
        return sb.toString();
    }

    @Override
    public int getPartNum()
    {
        return parts.size();
    }

    @Override
    public String getPartAsString(int index)
    {
        return parts.get(index).getID();
    }

    @Override
    void collectChildren(List<ASTElement> out)
    {
        out.addAll(parts);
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
