/*
 * Checks that a model is in step with its syntax tree by walking the model with a visitor and
 * asking the MasterModel for the AST element of each atom it meets. validate is the only entry
 * point: it builds a visitor bound to the given MasterModel and hands it to the model's accept,
 * which then calls the visit and leave methods. Components and block, component, enum, reference
 * and simple values are checked on every visit; properties and signals are checked only when
 * connected to the model. The first atom with no AST element ends the walk by throwing the error
 * built by QMLLogger.
 */
package com.brarovia.tad.tools.qml.core.internal.model.util;

import com.brarovia.tad.tools.qml.core.internal.QMLLogger;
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

/**
 * The ASTInSyncWithSemanticValidator class validates whether the AST and the
 * model are in sync i.e. ensures that all the elements of the model are linked
 * to at least one element in the AST has the same identity.
 * 
 * <p>
 * The class validates that all model elements have direct link to at least
 * one AST element, but doesn't store this relation.
 */

public class ASTInSyncWithSemanticValidator implements IModelVisitor {

    /**
     * Constructs validator.
     */
    private ASTInSyncWithSemanticValidator(MasterModel masterModel) {
        // Kept for the whole walk, since test looks up every atom in this MasterModel; validate
        // builds a fresh visitor for each call.
        this.masterModel = masterModel;
    }

    @Override
    public boolean optionVisitDefaultPropertyAsLastOne() {
        // Each check looks at one atom alone, so where the default property falls in the visiting
        // order does not change the outcome.
        return false;
    }

    @Override
    public State visit(IModel iModel) {
        return State.CONTINUE;
    }

    @Override
    public State visit(IComponent iComponent) {
        return test(iComponent);
    }

    @Override
    public State visit(IProperty iProperty) {
        // A property or signal that is not connected to the model is passed over, so it may lack
        // an AST element without failing.
        return iProperty.isConnectedToModel() ? test(iProperty) : State.CONTINUE;
    }

    @Override
    public State visit(ISignal iSignal) {
        return iSignal.isConnectedToModel() ? test(iSignal) : State.CONTINUE;
    }

    @Override
    public State visit(IArrayValue arrayValue) {
        // Array values and the model root are not looked up themselves.
        return State.CONTINUE;
    }

    @Override
    public State visit(IBlockValue iBlockValue) {
        return test(iBlockValue);
    }

    @Override
    public State visit(IComponentValue iComponentValue) {
        return test(iComponentValue);
    }

    @Override
    public State visit(IEnumValue iEnumValue) {
        return test(iEnumValue);
    }

    @Override
    public State visit(IReferenceValue iReferenceValue) {
        return test(iReferenceValue);
    }

    @Override
    public State visit(ISimpleValue iSimpleValue) {
        return test(iSimpleValue);
    }

    @Override
    public State leave(IModel iModel) {
        return State.CONTINUE;
    }

    @Override
    public State leave(IComponent iComponent) {
        return State.CONTINUE;
    }

    @Override
    public State leave(IProperty iProperty) {
        return State.CONTINUE;
    }

    @Override
    public State leave(ISignal iSignal) {
        return State.CONTINUE;
    }

    @Override
    public State leave(IArrayValue arrayValue) {
        return State.CONTINUE;
    }

    @Override
    public State leave(IComponentValue iComponentValue) {
        return State.CONTINUE;
    }

    /**
     * Validate
     * 
     * @param masterModel
     */
    public static void validate(MasterModel masterModel) {
        IModel model = masterModel.getModel();
        model.accept(new ASTInSyncWithSemanticValidator(masterModel));
    }

    private State test(IAtom atom) {
        // A null from getASTElementFor means no AST element is linked to this atom; the throw ends
        // the walk, so later atoms are not checked.
        if (masterModel.getASTElementFor(atom) == null) {
            throw QMLLogger.error("ASTElement does not exists for: " + "Atom: " + atom);
        }
        return State.CONTINUE;
    }

    // Master model.
    private final MasterModel masterModel;
}
