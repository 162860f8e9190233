/*
 * One select per concrete atom kind lets callers compute a per-kind result without instanceof
 * chains. Implementations such as AtomASTIdentityResolver and MarkDirtyHierarchySelector must
 * cover every kind, so adding a kind means adding an overload here and in each of them.
 */
package com.brarovia.tad.tools.qml.core.model;

/**
 * Typed dispatch over the kinds of atoms: atom.accept(selector) calls the matching select.
 */
public interface IAtomSelector<T> {

    public T select(IModel model);

    public T select(IComponent component);

    public T select(IProperty property);

    public T select(ISignal signal);

    public T select(IArrayValue arrayValue);

    public T select(IBlockValue blockValue);

    public T select(IComponentValue componentValue);

    public T select(IEnumValue enumValue);

    public T select(IReferenceValue referenceValue);

    public T select(ISimpleValue simpleValue);
}
