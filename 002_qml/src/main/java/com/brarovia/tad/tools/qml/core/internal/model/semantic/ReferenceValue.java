/*
 * Holds one value that refers to another component by instance id, together with the component
 * types that value may point to. UpdateReferenceValue pulls the id out of the AST and calls
 * internalSet. internalSet keeps one Reference registered with the model's IDResolver while the
 * value is connected to a non-null id. Because the Value base class decides the overall dirty
 * result, the change verdict from this class is passed to internalSetValue.
 */
package com.brarovia.tad.tools.qml.core.internal.model.semantic;

import com.brarovia.tad.tools.qml.core.internal.model.SemanticModel;
import com.brarovia.tad.tools.qml.core.internal.util.Dumper;
import com.brarovia.tad.tools.qml.core.model.IAtomSelector;
import com.brarovia.tad.tools.qml.core.model.IComponentInfo;
import com.brarovia.tad.tools.qml.core.model.IModelVisitor;
import com.brarovia.tad.tools.qml.core.model.IReferenceValue;
import com.brarovia.tad.tools.qml.core.model.IValueOwner;
import com.brarovia.tad.tools.qml.core.util.TypeUtil;
import com.brarovia.tad.tools.qml.parser.IIdentity;

import java.util.List;

/**
 * A value naming another component by instance id. While connected it holds a Reference
 * registered with the model's IDResolver; disconnecting it unregisters the reference.
 */
public final class ReferenceValue extends Value implements IReferenceValue {

    /**
     * Passed unchanged to createReference each time a new reference is made, so the resolver only
     * accepts targets of these types.
     */
    private final List<IComponentInfo> allowedComponentInfoList;
    /**
     * Null while disconnected or while no id is written; otherwise owned by this value and
     * registered with the IDResolver.
     */
    private Reference reference;

    public ReferenceValue(SemanticModel model, IIdentity astIdentity, List<IComponentInfo> allowedComponentInfoList) {
        super(model, astIdentity);
        this.allowedComponentInfoList = allowedComponentInfoList;
    }

    @Override
    public Kind getKind() {
        return Kind.REFERENCE;
    }

    @Override
    public List<IComponentInfo> getAllowedComponentInfoList() {
        return allowedComponentInfoList;
    }

    @Override
    public Reference getReference() {
        model.assertReadAccessAndLog(directFlag);
        return reference;
    }

    @Override
    public boolean accept(IModelVisitor visitor) {
        model.assertReadAccess();
        // A value has no children, so there is no leave call; true means the visitor asked to
        // abort.
        return visitor.visit(this) == IModelVisitor.State.ABORT;
    }

    @Override
    public <T> T accept(IAtomSelector<T> selector) {
        return selector.select(this);
    }

    /**
     * Needs write access. The reference is replaced only when the referenced id changes; a
     * disconnected value keeps none.
     */
    public boolean internalSet(boolean newIsConnected, IValueOwner newOwner, String newReferenceID) {
        model.assertWriteAccess();
        // Disconnecting is treated like an empty id, so the old reference is removed from the
        // resolver rather than kept dormant.
        final String targetID = newIsConnected ? newReferenceID : null;
        final String oldID = reference != null ? reference.getReferenceID() : null;
        // Example: the old id is "btn" and the new one is "btn", so no change and the Reference is
        // kept. With a new id "ok", or on disconnect, the old one is removed and a new one (or
        // null) is stored.
        final boolean referenceChanged = !TypeUtil.equals(oldID, targetID);
        if (referenceChanged) {
            if (reference != null) {
                // The old reference is unregistered before the new one is created, so the resolver
                // never holds two references for this value.
                model.getIDResolver().removeReference(reference);
            }
            reference = targetID != null ? model.getIDResolver().createReference(allowedComponentInfoList, targetID) : null;
        }
        // The reference change counts as this value's own content change in the base class's dirty
        // check.
        return internalSetValue(referenceChanged, newIsConnected, newOwner);
    }

    @Override
    public void dump(Dumper dumper) {
        model.assertReadAccess();
        dumper.printLine("REFV:" + dumper.identity(this) + dumper.living(isConnectedToModel()) + "#" + astIdentity);
        dumper.indent();
        if (reference != null) {
            dumper.dump(reference);
        }
        dumper.unindent();
    }

    @Override
    public String toString() {
        return "[ReferenceValue:" + TypeUtil.identityHexHashCode(this) + "#" + astIdentity + "]";
    }
}
