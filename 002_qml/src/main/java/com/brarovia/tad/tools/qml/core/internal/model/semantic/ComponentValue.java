/*
 * Holds one component inside a property value or array element. Reads log the value's direct flag
 * for change tracking. Writes go through internalSet, which needs write access. Visitors descend
 * into the component, and dumps print it indented below the value line.
 */
package com.brarovia.tad.tools.qml.core.internal.model.semantic;

import com.brarovia.tad.tools.qml.core.internal.model.SemanticModel;
import com.brarovia.tad.tools.qml.core.internal.util.Dumper;
import com.brarovia.tad.tools.qml.core.model.IAtomSelector;
import com.brarovia.tad.tools.qml.core.model.IComponentInfo;
import com.brarovia.tad.tools.qml.core.model.IComponentValue;
import com.brarovia.tad.tools.qml.core.model.IModelVisitor;
import com.brarovia.tad.tools.qml.core.model.IValueOwner;
import com.brarovia.tad.tools.qml.core.util.TypeUtil;
import com.brarovia.tad.tools.qml.parser.IIdentity;

/**
 * A value holding one component (a QML object written as a property value or array element).
 */
public final class ComponentValue extends Value implements IComponentValue {

    /**
     * Fixed at construction; it does not change with the component that is set.
     */
    private final IComponentInfo allowedComponentInfo;
    /**
     * May be null; accept and dump then skip the child.
     */
    private Component component;

    public ComponentValue(SemanticModel model, IIdentity astIdentity, IComponentInfo allowedComponentInfo) {
        super(model, astIdentity);
        this.allowedComponentInfo = allowedComponentInfo;
    }

    @Override
    public Kind getKind() {
        return Kind.COMPONENT;
    }

    @Override
    public Component getComponent() {
        // Logs the direct flag, so a listener of this value sees later component changes.
        model.assertReadAccessAndLog(directFlag);
        return component;
    }

    @Override
    public IComponentInfo getAllowedComponentInfo() {
        return allowedComponentInfo;
    }

    @Override
    public boolean accept(IModelVisitor visitor) {
        model.assertReadAccess();
        // SKIP returns false without visiting the component or calling leave, so traversal goes on
        // with siblings; ABORT returns true at once.
        switch (visitor.visit(this)) {
            case SKIP:
                return false;
            case ABORT:
                return true;
        }
        // A true result from the component means abort, and it passes up without calling leave on
        // this value.
        if (component != null && component.accept(visitor)) {
            return true;
        }
        // True means the whole traversal stops.
        return visitor.leave(this) == IModelVisitor.State.ABORT;
    }

    @Override
    public <T> T accept(IAtomSelector<T> selector) {
        return selector.select(this);
    }

    /**
     * Needs write access. The component is compared by identity; hierarchy is the caller's report of
     * a change below. Returns true when either applies.
     */
    public boolean internalSet(boolean hierarchy, boolean newIsConnected, IValueOwner newOwner, Component newComponent) {
        model.assertWriteAccess();
        // Example: setting the same instance with hierarchy false returns whatever
        // internalSetValue reports for the other fields; setting a different instance passes true
        // to it.
        final boolean componentChanged = component != newComponent;
        component = newComponent;
        final boolean direct = internalSetValue(componentChanged, newIsConnected, newOwner);
        return direct || hierarchy;
    }

    @Override
    public void dump(Dumper dumper) {
        model.assertReadAccess();
        // The line shows identity, whether the value is connected to the model, and the AST
        // identity; the component's lines follow one level deeper.
        dumper.printLine("COMV:" + dumper.identity(this) + dumper.living(isConnectedToModel()) + "#" + astIdentity);
        dumper.indent();
        if (component != null) {
            dumper.dump(component);
        }
        dumper.unindent();
    }

    @Override
    public String toString() {
        return "[ComponentValue:" + TypeUtil.identityHexHashCode(this) + "#" + astIdentity + "]";
    }
}
