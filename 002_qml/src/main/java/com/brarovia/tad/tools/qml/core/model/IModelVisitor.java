/*
 * Depth-first walk over the semantic model, steered by the State each visit returns. The model,
 * components, properties, signals, array values and component values have a leave method. Block,
 * enum, reference and simple values are leaves and get visit only.
 */
package com.brarovia.tad.tools.qml.core.model;

/**
 * Visitor of the semantic model tree. visit is called before the children, leave after them (only
 * for atoms that have children).
 */
public interface IModelVisitor {

    public enum State {
        /** go on into the children */
        CONTINUE,
        /** skip the children of this atom */
        SKIP,
        /** stop the whole walk */
        ABORT
    }

    /**
     * When true a component visits its default property after all other properties and signals.
     */
    public boolean optionVisitDefaultPropertyAsLastOne();

    public State visit(IModel model);

    public State visit(IComponent component);

    public State visit(IProperty property);

    public State visit(ISignal signal);

    public State visit(IArrayValue arrayValue);

    public State visit(IBlockValue blockValue);

    public State visit(IComponentValue componentValue);

    public State visit(IEnumValue enumValue);

    public State visit(IReferenceValue referenceValue);

    public State visit(ISimpleValue simpleValue);

    /**
     * Each leave pairs with the visit of the same atom. A visitor needing end-of-atom work for a
     * leaf kind must do it inside visit.
     */
    public State leave(IModel model);

    public State leave(IComponent component);

    public State leave(IProperty property);

    public State leave(ISignal signal);

    public State leave(IArrayValue arrayValue);

    public State leave(IComponentValue componentValue);
}
