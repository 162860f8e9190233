/*
 * Raises an atom's hierarchy dirty flag in its model's context, dispatched by atom kind through
 * IAtomSelector. Callers reach it through atom.accept(getDefault()). Kinds without a hierarchy
 * flag do nothing and return null, so their owners must be marked to reach the tree above. The
 * model case also calls markUpToAnyFlag, so marking the model covers its top-level flags as well.
 */
package com.brarovia.tad.tools.qml.core.internal.model.util;

import com.brarovia.tad.tools.qml.core.internal.model.SemanticModel;
import com.brarovia.tad.tools.qml.core.model.IArrayValue;
import com.brarovia.tad.tools.qml.core.model.IAtomSelector;
import com.brarovia.tad.tools.qml.core.model.IBlockValue;
import com.brarovia.tad.tools.qml.core.model.IComponent;
import com.brarovia.tad.tools.qml.core.model.IComponentValue;
import com.brarovia.tad.tools.qml.core.model.IEnumValue;
import com.brarovia.tad.tools.qml.core.model.IFlag;
import com.brarovia.tad.tools.qml.core.model.IModel;
import com.brarovia.tad.tools.qml.core.model.IProperty;
import com.brarovia.tad.tools.qml.core.model.IReferenceValue;
import com.brarovia.tad.tools.qml.core.model.ISignal;
import com.brarovia.tad.tools.qml.core.model.ISimpleValue;

/**
 * Marks the hierarchy flag of an atom dirty (needs write access). Only the model, components,
 * properties and array values have one; at the model the semantic-any and any flags are marked
 * too, since the walk up from a written atom ends there.
 */
public final class MarkDirtyHierarchySelector implements IAtomSelector<Void> {

    /**
     * Holds no state, so one instance is shared by every caller.
     */
    private static final MarkDirtyHierarchySelector DEFAULT = new MarkDirtyHierarchySelector();

    private MarkDirtyHierarchySelector() {
    }

    public static MarkDirtyHierarchySelector getDefault() {
        return DEFAULT;
    }

    /**
     * Every flag goes into the context of the atom's own model, so all marks for one model collect
     * in one place.
     */
    private static Void mark(IModel model, IFlag flag) {
        model.getContext().addDirty(flag);
        return null;
    }

    @Override
    public Void select(IModel model) {
        // Marks the model's own hierarchy flag first, then the any flags. The cast throws when the
        // model is not a SemanticModel.
        mark(model, model.getHierarchyFlag());
        ((SemanticModel) model).markUpToAnyFlag();
        return null;
    }

    @Override
    public Void select(IComponent component) {
        return mark(component.getModel(), component.getHierarchyFlag());
    }

    @Override
    public Void select(IProperty property) {
        return mark(property.getModel(), property.getHierarchyFlag());
    }

    @Override
    public Void select(ISignal signal) {
        // Signals have no hierarchy flag here, and neither do block, component, enum, reference
        // and simple values below. Marking any of these alone changes nothing.
        return null;
    }

    @Override
    public Void select(IArrayValue arrayValue) {
        return mark(arrayValue.getModel(), arrayValue.getHierarchyFlag());
    }

    @Override
    public Void select(IBlockValue blockValue) {
        return null;
    }

    @Override
    public Void select(IComponentValue componentValue) {
        return null;
    }

    @Override
    public Void select(IEnumValue enumValue) {
        return null;
    }

    @Override
    public Void select(IReferenceValue referenceValue) {
        return null;
    }

    @Override
    public Void select(ISimpleValue simpleValue) {
        return null;
    }
}
