/*
 * Represents one component instance in the semantic model: it wraps an IComponentInfo and builds a
 * Property and a Signal object for each entry in that info's semantic-model property and signal
 * lists, once, at construction. Properties and signals can be looked up by ID through hash maps or
 * walked in order through immutable lists. The mutable state (connected flag, owner and instance
 * ID) is read only after a read-access check tagged with the direct flag. It is changed only
 * through internalSet under write access, which reports changes to the model as dirty flags. The
 * public mutators hand off to write-operation classes, and accept walks the properties and signals
 * for a visitor.
 */
package com.brarovia.tad.tools.qml.core.internal.model.semantic;

import com.brarovia.tad.tools.qml.core.internal.model.SemanticModel;
import com.brarovia.tad.tools.qml.core.internal.model.semantic.write.WriteComponentRemoveFromParent;
import com.brarovia.tad.tools.qml.core.internal.model.semantic.write.WriteComponentSetInstanceID;
import com.brarovia.tad.tools.qml.core.internal.util.Dumper;
import com.brarovia.tad.tools.qml.core.model.IAtomSelector;
import com.brarovia.tad.tools.qml.core.model.IComponent;
import com.brarovia.tad.tools.qml.core.model.IComponentInfo;
import com.brarovia.tad.tools.qml.core.model.IComponentOwner;
import com.brarovia.tad.tools.qml.core.model.IFlag;
import com.brarovia.tad.tools.qml.core.model.IModelVisitor;
import com.brarovia.tad.tools.qml.core.model.IPropertyInfo;
import com.brarovia.tad.tools.qml.core.model.ISignal;
import com.brarovia.tad.tools.qml.core.model.ISignalInfo;
import com.brarovia.tad.tools.qml.core.util.TypeUtil;
import com.brarovia.tad.tools.qml.parser.IIdentity;
import com.brarovia.tad.tools.qml.parser.TextRange;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Instances are identity-based: toString uses the identity hash code, and the flags below are
 * distinct objects per component, so the model can track dirtiness per instance.
 */
public final class Component implements IComponent, Dumper.DumpableComparable {

    private final SemanticModel model;
    private final IComponentInfo componentInfo;
    private final String customName;
    private final IIdentity astIdentity;
    private final Map<String, Property> propertyMap;
    private final List<Property> propertyList;
    private final Property defaultProperty;
    private final Map<String, Signal> signalMap;
    private final List<Signal> signalList;

    /**
     * Mutable per-instance state, written only in internalSet and read under the model's
     * read-access assertion.
     */
    private boolean isConnected;
    private String instanceID;
    private IComponentOwner owner;

    public Component(final SemanticModel model, final IComponentInfo componentInfo, final String customName,
            final IIdentity astIdentity) {
        this.model = model;
        this.componentInfo = componentInfo;
        this.customName = customName;
        this.astIdentity = astIdentity;

        // The array keeps the order of the info's property list, while the map indexes the same
        // objects by ID; if two infos share an ID, the later one wins in the map but both stay in
        // the list.
        this.propertyMap = new HashMap<String, Property>();
        final List<? extends IPropertyInfo> propertyInfoList = componentInfo.getSemanticModelPropertyInfoList();
        final int propertyInfoListSize = propertyInfoList.size();
        final Property[] properties = new Property[propertyInfoListSize];
        for (int i = 0; i < propertyInfoListSize; i++) {
            final IPropertyInfo propertyInfo = propertyInfoList.get(i);
            final Property property = new Property(this, propertyInfo);
            properties[i] = property;
            this.propertyMap.put(propertyInfo.getPropertyID(), property);
        }
        this.propertyList = TypeUtil.immutableList(properties);
        final IPropertyInfo defaultPropertyInfo = componentInfo.getDefaultPropertyInfo();
        // Resolved through the map just filled, so the default property is the same Property
        // object that appears in propertyList; it is null when the info declares no default, or
        // when the default's ID is not among the semantic-model properties.
        this.defaultProperty = defaultPropertyInfo != null ? this.getPropertyFor(defaultPropertyInfo) : null;

        this.signalMap = new HashMap<String, Signal>();
        final List<? extends ISignalInfo> signalInfoList = componentInfo.getSemanticModelSignalInfoList();
        final int signalInfoListSize = signalInfoList.size();
        final Signal[] signals = new Signal[signalInfoListSize];
        for (int i = 0; i < signalInfoListSize; i++) {
            final ISignalInfo signalInfo = signalInfoList.get(i);
            final Signal signal = new Signal(this, signalInfo);
            signals[i] = signal;
            this.signalMap.put(signalInfo.getSignalID(), signal);
        }
        this.signalList = TypeUtil.immutableList(signals);
    }

    @Override
    public SemanticModel getModel() {
        return this.model;
    }

    @Override
    public IComponentInfo getComponentInfo() {
        return this.componentInfo;
    }

    @Override
    public List<Property> getPropertyList() {
        return this.propertyList;
    }

    @Override
    public Property getPropertyFor(final String propertyID) {
        return this.propertyMap.get(propertyID);
    }

    @Override
    public Property getPropertyFor(final IPropertyInfo propertyInfo) {
        return this.getPropertyFor(propertyInfo.getPropertyID());
    }

    public Property getDefaultProperty() {
        return this.defaultProperty;
    }

    @Override
    public List<Signal> getSignalList() {
        return this.signalList;
    }

    @Override
    public ISignal getSignalFor(final String signalID) {
        return this.signalMap.get(signalID);
    }

    @Override
    public ISignal getSignalFor(final ISignalInfo signalInfo) {
        return this.getSignalFor(signalInfo.getSignalID());
    }

    @Override
    public IFlag getDirectFlag() {
        return this.directFlag;
    }

    @Override
    public IFlag getHierarchyFlag() {
        return this.hierarchyFlag;
    }

    @Override
    public boolean isConnectedToModel() {
        // Passing the direct flag lets the model log which flag a reader depends on; owner and
        // instance ID below use the same flag because internalSet marks it dirty when any of the
        // three changes.
        model.assertReadAccessAndLog(this.directFlag);
        return this.isConnected;
    }

    @Override
    public IComponentOwner getOwner() {
        model.assertReadAccessAndLog(this.directFlag);
        return this.owner;
    }

    @Override
    public String getInstanceID() {
        model.assertReadAccessAndLog(this.directFlag);
        return this.instanceID;
    }

    @Override
    public boolean isCustomComponent() {
        // A component counts as custom exactly when it was built with a non-null custom name.
        if (this.customName != null) {
            return true;
        }
        return false;
    }

    @Override
    public String getCustomName() {
        return this.customName;
    }

    public IIdentity getASTIdentity() {
        return this.astIdentity;
    }

    @Override
    public boolean accept(final IModelVisitor visitor) {
        // SKIP returns false without visiting children or calling leave; ABORT returns true, and
        // each caller up the tree then returns immediately, stopping the whole walk.
        model.assertReadAccess();
        switch (visitor.visit(this)) {
            case SKIP:
                return false;
            case ABORT:
                return true;
        }
        // With this option, properties other than the default one come first, then signals, and
        // the default property is visited last; otherwise every property is visited in list order,
        // then every signal.
        if (visitor.optionVisitDefaultPropertyAsLastOne()) {
            for (final Property property : this.propertyList) {
                if (!property.isDefaultProperty() && property.accept(visitor)) {
                    return true;
                }
            }
            for (final Signal signal : this.signalList) {
                if (signal.accept(visitor)) {
                    return true;
                }
            }
            if (this.defaultProperty != null && this.defaultProperty.accept(visitor)) {
                return true;
            }
        } else {
            for (final Property property : this.propertyList) {
                if (property.accept(visitor)) {
                    return true;
                }
            }
            for (final Signal signal : this.signalList) {
                if (signal.accept(visitor)) {
                    return true;
                }
            }
        }
        if (visitor.leave(this) == IModelVisitor.State.ABORT) {
            return true;
        }
        return false;
    }

    @Override
    public <T> T accept(final IAtomSelector<T> selector) {
        return selector.select(this);
    }

    @Override
    public TextRange getTextRange() {
        // The range is computed on each call from the AST element that the model's context maps to
        // this component, so it follows the current parse rather than a stored position.
        return TextRange.forASTElement(model.getContext().getASTElementFor(this));
    }

    /**
     * Field initializers run before the constructor body, so both flags already exist while
     * properties and signals are being created.
     */
    private final IFlag directFlag = new IFlag() {

        @Override
        public String toString() {
            return Component.this.toString() + ":direct";
        }
    };

    private final IFlag hierarchyFlag = new IFlag() {

        @Override
        public String toString() {
            return Component.this.toString() + ":hierarchy";
        }
    };

    /**
     * Replaces all three state values at once and returns true if the direct state changed or the
     * caller reports a hierarchy change. For example, an unchanged call with hierarchy false
     * returns false, while switching isConnected from false to true sets direct and returns true.
     */
    public boolean internalSet(final boolean hierarchy, final boolean newIsConnected, final IComponentOwner newOwner,
            final String newInstanceID) {
        model.assertWriteAccess();
        // Owner is compared by identity and the instance ID by value; TypeUtil.equals is used so
        // that a null ID can be compared.
        final boolean direct = this.isConnected != newIsConnected || this.owner != newOwner
                || !TypeUtil.equals(instanceID, newInstanceID);
        this.isConnected = newIsConnected;
        this.owner = newOwner;
        this.instanceID = newInstanceID;
        model.addDirty(direct, this.directFlag);
        model.addDirty(hierarchy, this.hierarchyFlag);
        // The ID resolver is updated on every call, even when nothing changed, so it always
        // reflects the values just stored.
        model.getIDResolver().update(this);
        if (direct || hierarchy) {
            return true;
        }
        return false;
    }

    @Override
    public void removeFromParent() {
        WriteComponentRemoveFromParent.perform(this);
    }

    @Override
    public void setInstanceID(final String newInstanceID) {
        WriteComponentSetInstanceID.perform(this, newInstanceID);
    }

    @Override
    public String dumpComparable(final Dumper dumper) {
        model.assertReadAccess();
        // The text combines the type (component ID plus custom name for custom components, display
        // name otherwise), the dumper's identity and liveness markers, the AST identity and the
        // instance ID, so dumps of two models can be compared line by line.
        return "COMP:"
                + (isCustomComponent() ? componentInfo.getComponentID() + "(" + customName + ")"
                        : componentInfo.getDisplayDesc().getDisplayName()) + dumper.identity(this)
                + dumper.living(isConnected) + "#" + astIdentity + "=" + instanceID;
    }

    @Override
    public void dump(final Dumper dumper) {
        model.assertReadAccess();
        dumper.printLine(dumpComparable(dumper));
        // Properties and signals are dumped one level deeper, so the children nest under the
        // component's line.
        dumper.indent();
        {
            dumper.dump(this.propertyList);
            dumper.dump(this.signalList);
        }
        dumper.unindent();
    }

    @Override
    public String toString() {
        return "[Component:" + this.componentInfo.getDisplayDesc().getDisplayName() + "@"
                + TypeUtil.identityHexHashCode(this) + "#" + this.astIdentity + "]";
    }
}
