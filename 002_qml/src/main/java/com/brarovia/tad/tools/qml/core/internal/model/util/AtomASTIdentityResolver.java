/*
 * Maps any atom of the semantic model to the parser identity of the AST element it was built from,
 * using double dispatch. getASTIdentity passes the single shared instance to atom.accept, and the
 * atom calls back the select overload for its own kind. Each overload casts the public interface
 * to an internal implementation class to reach getASTIdentity, so it works only on atoms built
 * from those classes. AtomAtTextIndexResolver uses the results as keys of its atom map.
 */
package com.brarovia.tad.tools.qml.core.internal.model.util;

import com.brarovia.tad.tools.qml.core.internal.model.SemanticModel;
import com.brarovia.tad.tools.qml.core.internal.model.semantic.Component;
import com.brarovia.tad.tools.qml.core.internal.model.semantic.Property;
import com.brarovia.tad.tools.qml.core.internal.model.semantic.Signal;
import com.brarovia.tad.tools.qml.core.internal.model.semantic.Value;
import com.brarovia.tad.tools.qml.core.model.IArrayValue;
import com.brarovia.tad.tools.qml.core.model.IAtom;
import com.brarovia.tad.tools.qml.core.model.IAtomSelector;
import com.brarovia.tad.tools.qml.core.model.IBlockValue;
import com.brarovia.tad.tools.qml.core.model.IComponent;
import com.brarovia.tad.tools.qml.core.model.IComponentValue;
import com.brarovia.tad.tools.qml.core.model.IEnumValue;
import com.brarovia.tad.tools.qml.core.model.IModel;
import com.brarovia.tad.tools.qml.core.model.IProperty;
import com.brarovia.tad.tools.qml.core.model.IReferenceValue;
import com.brarovia.tad.tools.qml.core.model.ISignal;
import com.brarovia.tad.tools.qml.core.model.ISimpleValue;
import com.brarovia.tad.tools.qml.parser.IIdentity;

/**
 * Gives the identity of the AST element an atom stands for. Array values have no element of their
 * own and give null, as does a null atom.
 */
public final class AtomASTIdentityResolver implements IAtomSelector<IIdentity> {

    /**
     * Holds no state, so one instance serves every call; the private constructor keeps it the only
     * one.
     */
    private static final AtomASTIdentityResolver INSTANCE = new AtomASTIdentityResolver();

    private AtomASTIdentityResolver() {
    }

    /**
     * The atom, not the caller, decides which select below runs.
     */
    public static IIdentity getASTIdentity(IAtom atom) {
        return (atom != null) ? atom.accept(INSTANCE) : null;
    }

    @Override
    public IIdentity select(IModel model) {
        // Throws ClassCastException when the model is not a SemanticModel; the other casts below
        // fail the same way for foreign implementations.
        return ((SemanticModel) model).getASTIdentity();
    }

    @Override
    public IIdentity select(IComponent component) {
        return ((Component) component).getASTIdentity();
    }

    @Override
    public IIdentity select(IProperty property) {
        return ((Property) property).getASTIdentity();
    }

    @Override
    public IIdentity select(ISignal signal) {
        return ((Signal) signal).getASTIdentity();
    }

    @Override
    public IIdentity select(IArrayValue arrayValue) {
        // Null means the atom has no element of its own, so identity-keyed callers such as the
        // Collector leave array values out.
        return null;
    }

    @Override
    public IIdentity select(IBlockValue blockValue) {
        // Every value kind except arrays shares Value as its implementation base, so one cast
        // serves block, component, enum, reference and simple values.
        return ((Value) blockValue).getASTIdentity();
    }

    @Override
    public IIdentity select(IComponentValue componentValue) {
        return ((Value) componentValue).getASTIdentity();
    }

    @Override
    public IIdentity select(IEnumValue enumValue) {
        return ((Value) enumValue).getASTIdentity();
    }

    @Override
    public IIdentity select(IReferenceValue referenceValue) {
        return ((Value) referenceValue).getASTIdentity();
    }

    @Override
    public IIdentity select(ISimpleValue simpleValue) {
        return ((Value) simpleValue).getASTIdentity();
    }
}
