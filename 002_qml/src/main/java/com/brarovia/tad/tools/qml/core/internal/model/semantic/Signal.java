/*
 * Models one signal of a component by its static signal info plus mutable connection state and
 * handler identity. UpdateSignal drives internalSet from the AST. internalSet always reports its
 * verdict to the model through addDirty with this signal's own directFlag. Readers touch that same
 * flag through assertReadAccessAndLog, which ties what was read to what later changes.
 */
package com.brarovia.tad.tools.qml.core.internal.model.semantic;

import com.brarovia.tad.tools.qml.core.internal.model.SemanticModel;
import com.brarovia.tad.tools.qml.core.internal.util.Dumper;
import com.brarovia.tad.tools.qml.core.model.IAtomSelector;
import com.brarovia.tad.tools.qml.core.model.IFlag;
import com.brarovia.tad.tools.qml.core.model.IModelVisitor;
import com.brarovia.tad.tools.qml.core.model.ISignal;
import com.brarovia.tad.tools.qml.core.model.ISignalInfo;
import com.brarovia.tad.tools.qml.core.util.TypeUtil;
import com.brarovia.tad.tools.qml.parser.IIdentity;

/**
 * One signal of a Component. It is connected while the component's object declares a handler for
 * it; the handler's named value is its AST element.
 */
public final class Signal implements ISignal, Dumper.Dumpable {

    private final SemanticModel model;
    private final Component owner;
    private final ISignalInfo signalInfo;

    private boolean isConnected;
    private IIdentity astIdentity;

    /**
     * A per-signal flag object: identity matters, and toString only labels it in logs and dumps.
     */
    private final IFlag directFlag = new IFlag() {
        @Override
        public String toString() {
            return Signal.this.toString() + ":direct";
        }
    };

    /**
     * Package-private, so only the owning Component creates signals; the model is taken from the
     * owner, so a signal always shares its component's model.
     */
    Signal(Component owner, ISignalInfo signalInfo) {
        this.model = owner.getModel();
        this.owner = owner;
        this.signalInfo = signalInfo;
    }

    @Override
    public SemanticModel getModel() {
        return model;
    }

    @Override
    public Component getOwner() {
        return owner;
    }

    @Override
    public ISignalInfo getSignalInfo() {
        return signalInfo;
    }

    @Override
    public IFlag getDirectFlag() {
        return directFlag;
    }

    @Override
    public boolean isConnectedToModel() {
        model.assertReadAccessAndLog(directFlag);
        return isConnected;
    }

    public IIdentity getASTIdentity() {
        model.assertReadAccessAndLog(directFlag);
        return astIdentity;
    }

    @Override
    public boolean accept(IModelVisitor visitor) {
        model.assertReadAccess();
        // SKIP returns false without calling leave; ABORT stops at once. Any other state calls
        // leave, and the whole walk aborts only if leave returns ABORT.
        switch (visitor.visit(this)) {
            case SKIP:
                return false;
            case ABORT:
                return true;
        }
        return visitor.leave(this) == IModelVisitor.State.ABORT;
    }

    @Override
    public <T> T accept(IAtomSelector<T> selector) {
        return selector.select(this);
    }

    /**
     * Needs write access. Returns true (and marks directFlag) when the connection or the handler's
     * identity changed.
     */
    public boolean internalSet(boolean newIsConnected, IIdentity newASTIdentity) {
        model.assertWriteAccess();
        // The change is decided before the fields are overwritten. Example: a connected signal
        // whose handler identity moves from A to B gives direct true even though isConnected stays
        // true.
        final boolean direct = isConnected != newIsConnected || !TypeUtil.equals(astIdentity, newASTIdentity);
        isConnected = newIsConnected;
        astIdentity = newASTIdentity;
        // addDirty is called even when nothing changed, with direct false.
        model.addDirty(direct, directFlag);
        return direct;
    }

    @Override
    public void dump(Dumper dumper) {
        model.assertReadAccess();
        // Disconnected signals are hidden from dumps unless the level is NOISE.
        if (dumper.getLevel() != Dumper.Level.NOISE && !isConnected) {
            return;
        }
        dumper.printLine("SIGN:" + signalInfo.getSignalID() + dumper.living(isConnected) + "#" + astIdentity);
    }

    @Override
    public String toString() {
        return "[Signal:" + TypeUtil.identityHexHashCode(owner) + "." + signalInfo.getSignalID() + "#" + astIdentity + "]";
    }
}
