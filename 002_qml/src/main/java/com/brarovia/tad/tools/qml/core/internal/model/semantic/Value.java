/*
 * Shared state and change tracking for all values: the model, a fixed AST identity, the connection
 * flag and the owner. Subclasses decide whether their own content changed and pass that to
 * internalSetValue. internalSetValue merges it with the connection and owner changes and reports
 * the result to the model under directFlag. Every getter that reads mutable state logs that read
 * against the same flag.
 */
package com.brarovia.tad.tools.qml.core.internal.model.semantic;

import com.brarovia.tad.tools.qml.core.internal.model.SemanticModel;
import com.brarovia.tad.tools.qml.core.internal.util.Dumper;
import com.brarovia.tad.tools.qml.core.model.IFlag;
import com.brarovia.tad.tools.qml.core.model.IValue;
import com.brarovia.tad.tools.qml.core.model.IValueOwner;
import com.brarovia.tad.tools.qml.parser.IIdentity;

/**
 * Base of all values. The AST identity is fixed at construction; connection state and owner
 * change only through internalSetValue, which needs write access.
 */
public abstract class Value implements IValue, Dumper.Dumpable {

    protected final SemanticModel model;
    protected final IIdentity astIdentity;

    /**
     * Marked dirty when the value itself, its connection state or its owner changes.
     */
    protected final IFlag directFlag = new IFlag() {
        @Override
        public String toString() {
            return Value.this.toString() + ":direct";
        }
    };

    /**
     * Changed only in internalSetValue, together with owner.
     */
    private boolean isConnected;
    /**
     * Compared by reference, not equals, in internalSetValue.
     */
    private IValueOwner owner;

    protected Value(SemanticModel model, IIdentity astIdentity) {
        this.model = model;
        this.astIdentity = astIdentity;
    }

    @Override
    public SemanticModel getModel() {
        return model;
    }

    @Override
    public IValueOwner getOwner() {
        model.assertReadAccessAndLog(directFlag);
        return owner;
    }

    @Override
    public boolean isConnectedToModel() {
        model.assertReadAccessAndLog(directFlag);
        return isConnected;
    }

    @Override
    public IFlag getDirectFlag() {
        return directFlag;
    }

    public IIdentity getASTIdentity() {
        // Needs no read check or logging, because the identity is final and cannot change.
        return astIdentity;
    }

    /**
     * Needs write access. valueChanged is the subclass's verdict on its own content; the owner is
     * compared by identity. Returns true (and marks directFlag) when anything changed.
     */
    protected boolean internalSetValue(boolean valueChanged, boolean newIsConnected, IValueOwner newOwner) {
        model.assertWriteAccess();
        // Example: the content is unchanged and the value is still connected, but it moves to a
        // different owner object, so direct is true.
        final boolean direct = valueChanged || isConnected != newIsConnected || owner != newOwner;
        isConnected = newIsConnected;
        owner = newOwner;
        // addDirty receives the verdict on every call, including false.
        model.addDirty(direct, directFlag);
        return direct;
    }
}
