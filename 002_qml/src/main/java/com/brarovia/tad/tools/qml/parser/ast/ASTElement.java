/*
 * Defines the shared shape of every syntax-tree node: a fixed node code, a parent link that adopt
 * sets when a parent takes a child, a mutable text range and identity, plus static queries over
 * the tree. Subclasses report their children through collectChildren and dispatch to typed visitor
 * methods through visitBy and leaveBy, which ASTVisitor.walk calls. The static helpers climb
 * parent links to classify a node: what it declares, whether it is QML structure, and where its
 * enclosing JavaScript starts.
 */
package com.brarovia.tad.tools.qml.parser.ast;

import com.brarovia.tad.tools.qml.parser.IIdentity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Root of all AST nodes. A node knows its parent, its node code ({@link ASTNodeTypes}), its text
 * range in the document (start inclusive, stop exclusive, 0-based; -1 while a new node has no
 * text yet) and its identity. Nodes compare by reference: they are used as map keys.
 */
public abstract class ASTElement
{
    private final int type;
    ASTElement parent;
    /**
     * Both stay -1 until setRange runs; getText treats a negative start as a node without text.
     */
    int start = -1;
    int stop = -1;
    private IIdentity uniqueID;
    /** The kept source text while this node is the root of a sub-tree taken out of its text. */
    ASTEditSupport.Kept kept;

    ASTElement(int type)
    {
        this.type = type;
    }

    public int getType()
    {
        return type;
    }

    /** The direct parent; null for the ASTQML root and for detached nodes. */
    public ASTElement getParent()
    {
        return parent;
    }

    public int getStartCharIndex()
    {
        return start;
    }

    /** Exclusive end offset. */
    public int getStopCharIndex()
    {
        return stop;
    }

    public IIdentity getUniqueID()
    {
        return uniqueID;
    }

    public void setUniqueID(IIdentity uniqueID)
    {
        this.uniqueID = uniqueID;
    }

    /** The root of the tree holding this node, or null for a detached node. */
    public ASTQML getQML()
    {
        // Follows parent links to the top node; a tree whose top is not an ASTQML, such as a
        // detached expression, yields null.
        ASTElement e = this;
        while (e.parent != null) {
            e = e.parent;
        }
        return e instanceof ASTQML ? (ASTQML) e : null;
    }

    /**
     * Walks this sub-tree: visit(this), the children in source order unless SKIP, then
     * leave(this); ABORT ends the whole walk.
     */
    public final void accept(ASTVisitor visitor)
    {
        visitor.walk(this);
    }

    /**
     * Each concrete class returns visitor.visit(this), so overload resolution picks the visit
     * method for its own class.
     */
    abstract ASTVisitor.State visitBy(ASTVisitor visitor);

    abstract ASTVisitor.State leaveBy(ASTVisitor visitor);

    /** The direct children in source order (a new list). */
    public List<ASTElement> getChildren()
    {
        List<ASTElement> result = new ArrayList<>();
        collectChildren(result);
        return result;
    }

    /**
     * Leaf nodes keep this empty default; other classes append their child slots in source order
     * through add.
     */
    void collectChildren(List<ASTElement> out)
    {
    }

    static void add(List<ASTElement> out, ASTElement... elements)
    {
        // Absent optional parts are skipped, so they never appear in child lists.
        for (ASTElement e : elements) {
            if (e != null) {
                out.add(e);
            }
        }
    }

    /** Makes this node the parent of child (if any) and returns child. */
    final <T extends ASTElement> T adopt(T child)
    {
        // Null passes through, so constructors can adopt optional parts directly; the child is not
        // removed from any earlier parent.
        if (child != null) {
            child.parent = this;
        }
        return child;
    }

    final void setRange(int start, int stop)
    {
        this.start = start;
        this.stop = stop;
    }

    @Override
    public String toString()
    {
        return getClass().getSimpleName() + "(" + type + ")[" + start + "," + stop + "]"; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
    }

    // ------------------------------------------------------------------
    // static helpers
    // ------------------------------------------------------------------

    /**
     * The source text of the node (also of a detached sub-tree that kept its text), or null for
     * null or a node without text.
     */
    public static String getText(ASTElement e)
    {
        if (e == null || e.start < 0) {
            return null;
        }
        String text = ASTEditSupport.sourceOf(e);
        // A stop past the end of the source yields null rather than a substring exception; with
        // source "id: root", start 4 and stop 8 give "root".
        if (text == null || e.stop > text.length()) {
            return null;
        }
        return text.substring(e.start, e.stop);
    }

    /** Nearest strict ancestor whose code is type, or null. */
    public static ASTElement getParent(ASTElement e, int type)
    {
        // Starts at the parent, so e itself never matches even if its code is type.
        for (ASTElement p = e == null ? null : e.parent; p != null; p = p.parent) {
            if (p.type == type) {
                return p;
            }
        }
        return null;
    }

    /** The index-th ancestor (1 = parent), or null. */
    public static ASTElement getParentByIndex(ASTElement e, int index)
    {
        // Index 0 or a negative index returns e itself; a chain shorter than index ends at null.
        ASTElement p = e;
        for (int i = 0; i < index && p != null; i++) {
            p = p.parent;
        }
        return p;
    }

    public static ASTQMLNamedValue getParentNamedValueObject(ASTElement e)
    {
        for (ASTElement p = e == null ? null : e.parent; p != null; p = p.parent) {
            if (p instanceof ASTQMLNamedValue) {
                return (ASTQMLNamedValue) p;
            }
        }
        return null;
    }

    public static ASTQMLObject getParentQMLObject(ASTElement e)
    {
        // The cast assumes every node coded QML_OBJECT is an ASTQMLObject.
        return (ASTQMLObject) getParent(e, ASTNodeTypes.QML_OBJECT);
    }

    /**
     * The root of the JavaScript code holding e: the topmost ancestor (or e itself) below the QML
     * structure, such as a binding value or a function body. Null when e is QML structure (object,
     * member, binding name, type name, import).
     */
    public static ASTElement getJavascriptRoot(ASTElement e)
    {
        if (e == null || isQMLStructure(e)) {
            return null;
        }
        ASTElement cur = e;
        // Stops when the next parent is QML structure or missing, so cur is the highest
        // non-structure ancestor of e.
        while (cur.parent != null && !isQMLStructure(cur.parent)) {
            cur = cur.parent;
        }
        ASTElement p = cur.parent;
        // With no structure above, cur tops a detached or partial tree and is itself the root.
        if (p == null) {
            return cur;
        }
        // For the b in width: a + b the climb ends at a + b, the named value's value, so that
        // expression is returned; the name width fails this check and gives null.
        if (p instanceof ASTQMLNamedValue) {
            return ((ASTQMLNamedValue) p).getValue() == cur ? cur : null;
        }
        if (p instanceof ASTQMLProperty) {
            return ((ASTQMLProperty) p).getPropertyValue() == cur ? cur : null;
        }
        if (p instanceof ASTQMLFunction) {
            // A function's name is structure, while any other child, such as its body, is
            // JavaScript.
            return ((ASTQMLFunction) p).getName() == cur ? null : cur;
        }
        return null;
    }

    /**
     * Every child of a signal counts as structure, so nothing under a signal starts a JavaScript
     * root; the member list is matched by node code, not by class.
     */
    private static boolean isQMLStructure(ASTElement e)
    {
        return e instanceof ASTQML || e instanceof ASTQMLObject || e instanceof ASTQMLMember
            || e instanceof ASTQMLImport || e instanceof ASTQMLPragma || e instanceof ASTQMLVersion
            || e instanceof ASTQMLListType || e instanceof ASTParameter || e.type == ASTNodeTypes.QML_MEMBER_LIST
            || (e.parent instanceof ASTQMLSignal);
    }

    /** The name a declaration node declares (or a name node itself), else null. */
    public static ASTName getSymbolName(ASTElement e)
    {
        // The first matching check wins; null and unlisted kinds give null.
        if (e instanceof ASTName) {
            return (ASTName) e;
        } else if (e instanceof ASTQMLObject) {
            return ((ASTQMLObject) e).getObjectID();
        } else if (e instanceof ASTQMLProperty) {
            return ((ASTQMLProperty) e).getPropertyName();
        } else if (e instanceof ASTQMLNamedValue) {
            return ((ASTQMLNamedValue) e).getName();
        } else if (e instanceof IASTGenFunction) {
            return ((IASTGenFunction) e).getName();
        } else if (e instanceof ASTQMLSignal) {
            return ((ASTQMLSignal) e).getName();
        } else if (e instanceof ASTParameter) {
            return ((ASTParameter) e).getParamName();
        } else if (e instanceof ASTVarDeclarationFragment) {
            return ((ASTVarDeclarationFragment) e).getVariableName();
        }
        return null;
    }

    public static boolean isDefaultNamedValue(ASTElement e)
    {
        return e instanceof ASTQMLNamedValue && ((ASTQMLNamedValue) e).isDefault();
    }

    public static boolean isName(ASTElement e)
    {
        return e instanceof ASTName;
    }

    public static boolean isNamedValue(ASTElement e)
    {
        return e instanceof ASTQMLNamedValue;
    }

    /** e is the name of its parent named value. */
    public static boolean isNamedValueName(ASTElement e)
    {
        // Compares by reference, so a node with the same text that is not the named value's own
        // name node gives false.
        return e != null && e.parent instanceof ASTQMLNamedValue && ((ASTQMLNamedValue) e.parent).getName() == e;
    }

    public static boolean isQMLObject(ASTElement e)
    {
        return e instanceof ASTQMLObject;
    }

    /** e is the type name of its parent QML object. */
    public static boolean isQMLObjectID(ASTElement e)
    {
        return e != null && e.parent instanceof ASTQMLObject && ((ASTQMLObject) e.parent).getObjectID() == e;
    }

    public static boolean isRootObject(ASTElement e)
    {
        return e instanceof ASTQMLObject && e.parent instanceof ASTQML;
    }

    public static boolean isSimpleName(ASTElement e)
    {
        return e instanceof ASTSimpleName;
    }

    static <T> List<T> readOnly(List<T> list)
    {
        // Callers cannot modify the returned view, but later changes to the backing list still
        // show through it.
        return Collections.unmodifiableList(list);
    }
}
