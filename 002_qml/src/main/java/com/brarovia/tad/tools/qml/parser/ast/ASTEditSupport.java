package com.brarovia.tad.tools.qml.parser.ast;

import com.brarovia.tad.tools.qml.parser.DocumentEdit;
import com.brarovia.tad.tools.qml.parser.IQMLParserContext;

import java.util.ArrayList;
import java.util.List;

/**
 * Reports structural AST changes to the context of the tree they happen in: the identities of
 * removed sub-trees and the roots of inserted ones go to IQMLParserContext.applyEdits, so the
 * identity bookkeeping stays in step with the tree. Changes of detached sub-trees are not
 * reported.
 */
final class ASTEditSupport
{
    private ASTEditSupport() {}

    /** Takes element out of its current parent, if it has one. */
    static void detach(ASTElement element)
    {
        ASTElement p = element == null ? null : element.parent;
        if (p instanceof ASTList) {
            ((ASTList<?>) p).remove(element);
        } else if (p instanceof ASTArray) {
            ((ASTArray) p).remove((ASTExpression) element);
        } else if (p instanceof ASTQMLNamedValue && ((ASTQMLNamedValue) p).getValue() == element) {
            ((ASTQMLNamedValue) p).removeValue();
        } else if (p instanceof ASTQML && ((ASTQML) p).getRootObject() == element) {
            ((ASTQML) p).setRootObject(null);
        }
    }

    static void changed(ASTElement anchor, List<? extends ASTElement> removed, List<? extends ASTElement> added)
    {
        ASTQML qml = anchor.getQML();
        IQMLParserContext ctx = qml == null ? null : qml.getContext();
        if (ctx == null) {
            return;
        }
        ctx.assertWriteAccess();
        List<Object> removedIdentities = null;
        if (removed != null) {
            removedIdentities = new ArrayList<>();
            for (ASTElement e : removed) {
                collectIdentities(e, removedIdentities);
            }
        }
        List<ASTElement> newTop = added == null ? null : new ArrayList<ASTElement>(added);
        ctx.applyEdits(new ArrayList<DocumentEdit>(), removedIdentities, newTop);
        qml.textChanged();
    }

    private static void collectIdentities(ASTElement e, List<Object> out)
    {
        if (e.getUniqueID() != null) {
            out.add(e.getUniqueID());
        }
        for (ASTElement c : e.getChildren()) {
            collectIdentities(c, out);
        }
    }
}
