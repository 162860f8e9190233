package com.brarovia.tad.tools.qml.parser.ast;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * An array literal [a, b]. The items are its direct children.
 */
public class ASTArray extends ASTExpression implements Iterable<ASTExpression>
{
    final List<ASTExpression> items = new ArrayList<>();

    public ASTArray()
    {
        super(ASTNodeTypes.ARRAY);
    }

    void append(ASTExpression item)
    {
        items.add(adopt(item));
    }

    public int size()
    {
        return items.size();
    }

    public boolean isEmpty()
    {
        return items.isEmpty();
    }

    public ASTExpression get(int index)
    {
        return items.get(index);
    }

    @Override
    public Iterator<ASTExpression> iterator()
    {
        return readOnly(items).iterator();
    }

    /** Appends the items. */
    public void add(ASTExpression... newItems)
    {
        add(items.size(), newItems);
    }

    /** Inserts the items at index (0..size). */
    public void add(int index, ASTExpression... newItems)
    {
        int at = index;
        for (ASTExpression e : newItems) {
            ASTEditSupport.detach(e);
            final int i = at++;
            ASTEditSupport.insertItem(this, items, i, e, () -> items.add(i, adopt(e)));
        }
    }

    public void remove(int index)
    {
        ASTExpression e = items.get(index);
        ASTEditSupport.removeItem(this, items, index, () -> {
            items.remove(index);
            e.parent = null;
        });
    }

    /** Removes the item (compared by identity). */
    public void remove(ASTExpression item)
    {
        for (int i = 0; i < items.size(); i++) {
            if (items.get(i) == item) {
                remove(i);
                return;
            }
        }
    }

    @Override
    void collectChildren(List<ASTElement> out)
    {
        out.addAll(items);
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
