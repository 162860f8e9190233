/*
 * Holds one value of an enum type inside the semantic model. The enum type is fixed when the
 * object is built, but the chosen member is set later through internalSet, which needs write
 * access. Reads and visits first check read access on the shared model. internalSet notes whether
 * the member changed and passes that flag, with connection and owner state, to the inherited
 * internalSetValue.
 */
package com.brarovia.tad.tools.qml.core.internal.model.semantic;

import com.brarovia.tad.tools.qml.core.internal.model.SemanticModel;
import com.brarovia.tad.tools.qml.core.internal.util.Dumper;
import com.brarovia.tad.tools.qml.core.model.IAtomSelector;
import com.brarovia.tad.tools.qml.core.model.IEnumInfo;
import com.brarovia.tad.tools.qml.core.model.IEnumValue;
import com.brarovia.tad.tools.qml.core.model.IEnumValueInfo;
import com.brarovia.tad.tools.qml.core.model.IModelVisitor;
import com.brarovia.tad.tools.qml.core.model.IValue;
import com.brarovia.tad.tools.qml.core.model.IValueOwner;
import com.brarovia.tad.tools.qml.core.util.TypeUtil;
import com.brarovia.tad.tools.qml.parser.IIdentity;

public final class EnumValue extends Value implements IEnumValue {
    private final IEnumInfo enumInfo;
    /**
     * Null until internalSet first assigns it; dump reads its name, so it must be set before dump
     * is called.
     */
    private IEnumValueInfo enumValue;

    public EnumValue(
            final SemanticModel model_,
            final IIdentity astIdentity_,
            final IEnumInfo enumInfo_) {

        super(model_, astIdentity_);
        this.enumInfo = enumInfo_;
    }

    @Override
    public Kind getKind() {
        return IValue.Kind.ENUM;
    }

    @Override
    public IEnumInfo getEnumInfo() {
        return enumInfo;
    }

    @Override
    public IEnumValueInfo getEnumValue() {
        model.assertReadAccessAndLog(directFlag);
        return enumValue;
    }

    @Override
    public boolean accept(final IModelVisitor visitor_) {
        model.assertReadAccess();
        // An enum value has no children, so visiting is one call; true is returned only when the
        // visitor aborts, so callers stop walking.
        if (visitor_.visit(this) == IModelVisitor.State.ABORT) return true; // propagate abort
        return false;
    }

    @Override
    public <T> T accept(final IAtomSelector<T> selector_) {
        return selector_.select(this);
    }

    public boolean internalSet(
            final boolean newIsConnected,
            final IValueOwner newValueOwner,
            final IEnumValueInfo newEnumValue_) {

        model.assertWriteAccess();

        // Compares references, not names: a different instance with the same enum value name still
        // counts as changed.
        boolean enumValueChanged = (this.enumValue != newEnumValue_);
        this.enumValue = newEnumValue_;

        return internalSetValue(enumValueChanged, newIsConnected, newValueOwner);
    }

    @Override
    public void dump(final Dumper dumper_) {
        model.assertReadAccess();
        // Produces a line such as "ENMV:" plus the enum's QML name, identity and liveness markers,
        // "#" and the AST identity, "=" and the member name.
        dumper_.printLine("ENMV:"
                + enumInfo.getQMLName(model.getModelInfo())
                + dumper_.identity(this)
                + dumper_.living(isConnectedToModel())
                + "#"
                + astIdentity
                + "="
                + enumValue.getEnumValue());
    }

    @Override
    public String toString() {
        return "[EnumValue:" + TypeUtil.identityHexHashCode(this) + astIdentity + "]";
    }
}
