/*
 * Turns a text offset in a QML document into the semantic atom that covers it. resolveAtomAtIndex
 * first walks the whole model with Collector to build a map from AST identity to atom. It then
 * asks the AST for the deepest element at the offset and climbs through its parents until one of
 * their unique IDs is in the map. The map is rebuilt on every call and is shared only by the
 * Collector and that lookup.
 */
package com.brarovia.tad.tools.qml.core.internal.model.util;

import com.brarovia.tad.tools.qml.core.internal.model.MasterModel;
import com.brarovia.tad.tools.qml.core.model.IArrayValue;
import com.brarovia.tad.tools.qml.core.model.IAtom;
import com.brarovia.tad.tools.qml.core.model.IBlockValue;
import com.brarovia.tad.tools.qml.core.model.IComponent;
import com.brarovia.tad.tools.qml.core.model.IComponentValue;
import com.brarovia.tad.tools.qml.core.model.IEnumValue;
import com.brarovia.tad.tools.qml.core.model.IModel;
import com.brarovia.tad.tools.qml.core.model.IModelVisitor;
import com.brarovia.tad.tools.qml.core.model.IProperty;
import com.brarovia.tad.tools.qml.core.model.IReferenceValue;
import com.brarovia.tad.tools.qml.core.model.ISignal;
import com.brarovia.tad.tools.qml.core.model.ISimpleValue;
import com.brarovia.tad.tools.qml.parser.ast.ASTElement;
import com.brarovia.tad.tools.qml.parser.ast.ASTQML;
import com.brarovia.tad.tools.qml.parser.ast.ASTUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * Finds the atom whose AST element most closely encloses a text offset: the deepest AST element at
 * the offset is walked up until an element stands for an atom. Falls back to the model.
 */
public final class AtomAtTextIndexResolver {

    /**
     * Static entry point only; never instantiated.
     */
    private AtomAtTextIndexResolver() {
    }

    /**
     * Example: for an offset inside the value of a named property, the first mapped element on the
     * way up is that value's if it has one. Failing that it is the property's, then the enclosing
     * component's, and so on to the root.
     */
    public static IAtom resolveAtomAtIndex(MasterModel masterModel, int textIndex) {
        final IModel model = masterModel.getModel();
        final ASTQML qml = masterModel.getCompilationUnit();
        // Without a parsed compilation unit there are no elements to match, so every offset
        // resolves to the model.
        if (qml == null) {
            return model;
        }
        // Rebuilt on each call: this costs a full model walk, but the map always reflects the
        // current model.
        final Map<Object, IAtom> atomMap = new HashMap<Object, IAtom>();
        model.accept(new Collector(atomMap));
        for (ASTElement element = ASTUtils.getElementAtIndex(qml, textIndex); element != null; element = element.getParent()) {
            // Matches only when the element's unique ID equals, by equals and hashCode, an
            // identity recorded through AtomASTIdentityResolver.
            final IAtom atom = atomMap.get(element.getUniqueID());
            if (atom != null) {
                return atom;
            }
        }
        // Reached when no element at or above the offset maps to an atom, including when
        // getElementAtIndex gives null at the start.
        return model;
    }

    /**
     * Maps AST identities to atoms. A component value and its component share the object's
     * identity, as a default property shares its component's; the component is recorded.
     */
    private static final class Collector implements IModelVisitor {

        /**
         * Filled during the walk; resolveAtomAtIndex owns it and reads it afterwards.
         */
        private final Map<Object, IAtom> atomMap;

        Collector(Map<Object, IAtom> atomMap) {
            this.atomMap = atomMap;
        }

        /**
         * Atoms with a null identity are left out. A later atom with an equal identity replaces
         * the earlier entry. Always returns CONTINUE, so the whole tree is covered.
         */
        private State record(IAtom atom) {
            final Object identity = AtomASTIdentityResolver.getASTIdentity(atom);
            if (identity != null) {
                atomMap.put(identity, atom);
            }
            return State.CONTINUE;
        }

        @Override
        public boolean optionVisitDefaultPropertyAsLastOne() {
            // Visiting order does not matter when filling a map, so default properties are visited
            // in their usual place.
            return false;
        }

        @Override
        public State visit(IModel model) {
            return record(model);
        }

        @Override
        public State visit(IComponent component) {
            return record(component);
        }

        @Override
        public State visit(IProperty property) {
            // Returns CONTINUE without recording, so the component keeps the shared identity while
            // the values below the default property are still visited.
            return property.isDefaultProperty() ? State.CONTINUE : record(property);
        }

        @Override
        public State visit(ISignal signal) {
            return record(signal);
        }

        @Override
        public State visit(IArrayValue arrayValue) {
            // Nothing to record, but CONTINUE still lets the walk reach the array's elements.
            return State.CONTINUE;
        }

        @Override
        public State visit(IBlockValue blockValue) {
            return record(blockValue);
        }

        @Override
        public State visit(IComponentValue componentValue) {
            // Not recorded. The component beneath, visited next, is the atom returned for the
            // shared identity.
            return State.CONTINUE;
        }

        @Override
        public State visit(IEnumValue enumValue) {
            return record(enumValue);
        }

        @Override
        public State visit(IReferenceValue referenceValue) {
            return record(referenceValue);
        }

        @Override
        public State visit(ISimpleValue simpleValue) {
            return record(simpleValue);
        }

        @Override
        public State leave(IModel model) {
            // All recording happens in visit, so every leave simply lets the walk go on.
            return State.CONTINUE;
        }

        @Override
        public State leave(IComponent component) {
            return State.CONTINUE;
        }

        @Override
        public State leave(IProperty property) {
            return State.CONTINUE;
        }

        @Override
        public State leave(ISignal signal) {
            return State.CONTINUE;
        }

        @Override
        public State leave(IArrayValue arrayValue) {
            return State.CONTINUE;
        }

        @Override
        public State leave(IComponentValue componentValue) {
            return State.CONTINUE;
        }
    }
}
