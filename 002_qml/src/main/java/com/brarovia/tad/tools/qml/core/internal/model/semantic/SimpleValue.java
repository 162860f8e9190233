/*
 * Holds one literal value: a kind fixed at construction and a parsed holder object.
 * UpdateSimpleValue parses the AST literal with the ValueKindSupport for the kind and passes the
 * result to internalSet. internalSet compares it with the current holder and hands the verdict to
 * the base class's internalSetValue, which marks directFlag.
 */
package com.brarovia.tad.tools.qml.core.internal.model.semantic;

import com.brarovia.tad.tools.qml.core.internal.model.SemanticModel;
import com.brarovia.tad.tools.qml.core.internal.util.Dumper;
import com.brarovia.tad.tools.qml.core.model.IAtomSelector;
import com.brarovia.tad.tools.qml.core.model.IModelVisitor;
import com.brarovia.tad.tools.qml.core.model.ISimpleValue;
import com.brarovia.tad.tools.qml.core.model.IValueOwner;
import com.brarovia.tad.tools.qml.core.model.SimpleValueKind;
import com.brarovia.tad.tools.qml.core.util.TypeUtil;
import com.brarovia.tad.tools.qml.parser.IIdentity;

/**
 * A literal value. The kind is fixed at construction; the holder object (as ValueKindSupport parses
 * it) is set by internalSet.
 */
public final class SimpleValue extends Value implements ISimpleValue {

    private final SimpleValueKind simpleValueKind;
    /**
     * Null until first set, and null again whenever the value is updated from a missing
     * expression.
     */
    private Object simpleValue;

    public SimpleValue(SemanticModel model, IIdentity astIdentity, SimpleValueKind simpleValueKind) {
        super(model, astIdentity);
        this.simpleValueKind = simpleValueKind;
    }

    @Override
    public Kind getKind() {
        return Kind.SIMPLE;
    }

    @Override
    public SimpleValueKind getSimpleValueKind() {
        return simpleValueKind;
    }

    @Override
    public Object getSimpleValue() {
        // The read is logged against directFlag, the flag internalSet marks when the holder
        // changes.
        model.assertReadAccessAndLog(directFlag);
        return simpleValue;
    }

    @Override
    public boolean accept(IModelVisitor visitor) {
        model.assertReadAccess();
        // Leaf node: there is no leave call, and true means abort.
        return visitor.visit(this) == IModelVisitor.State.ABORT;
    }

    @Override
    public <T> T accept(IAtomSelector<T> selector) {
        return selector.select(this);
    }

    /**
     * Needs write access. The holder objects are compared with equals.
     */
    public boolean internalSet(boolean newIsConnected, IValueOwner newOwner, Object newSimpleValue) {
        model.assertWriteAccess();
        // Compared before overwriting. Example: 5 replaced by an equal 5 gives false, so the
        // holder is replaced but not reported dirty unless the connection or owner also changed.
        final boolean valueChanged = !TypeUtil.equals(simpleValue, newSimpleValue);
        simpleValue = newSimpleValue;
        return internalSetValue(valueChanged, newIsConnected, newOwner);
    }

    @Override
    public void dump(Dumper dumper) {
        model.assertReadAccess();
        // The dump shows the kind and the holder's own toString.
        dumper.printLine("SIMV:" + simpleValueKind + dumper.identity(this) + dumper.living(isConnectedToModel()) + "#"
                + astIdentity + "=" + simpleValue);
    }

    @Override
    public String toString() {
        return "[SimpleValue:" + TypeUtil.identityHexHashCode(this) + "#" + astIdentity + "]";
    }
}
