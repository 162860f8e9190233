/*
 * Checks that every semantic info object the model refers to is one held by the model's
 * IModelInfo, by walking the model with a visitor. validate fetches the model-info from the
 * context and, only when it is not null, passes a visitor bound to it to the model's accept.
 * Components and component values are checked through hasComponentInfo, reference values for each
 * allowed ComponentInfo, enum values through isValidEnumInfo, and array values for every TypeInfo
 * they allow; properties, signals, blocks and simple values are not checked. The first mismatch
 * throws the error built by QMLLogger and ends the walk.
 */
package com.brarovia.tad.tools.qml.core.internal.model.util;

import com.brarovia.tad.tools.qml.core.IQMLModelContext;
import com.brarovia.tad.tools.qml.core.internal.QMLLogger;
import com.brarovia.tad.tools.qml.core.model.IArrayValue;
import com.brarovia.tad.tools.qml.core.model.IBlockValue;
import com.brarovia.tad.tools.qml.core.model.IComponent;
import com.brarovia.tad.tools.qml.core.model.IComponentInfo;
import com.brarovia.tad.tools.qml.core.model.IComponentValue;
import com.brarovia.tad.tools.qml.core.model.IEnumInfo;
import com.brarovia.tad.tools.qml.core.model.IEnumValue;
import com.brarovia.tad.tools.qml.core.model.IModel;
import com.brarovia.tad.tools.qml.core.model.IModelInfo;
import com.brarovia.tad.tools.qml.core.model.IModelVisitor;
import com.brarovia.tad.tools.qml.core.model.IProperty;
import com.brarovia.tad.tools.qml.core.model.IReferenceValue;
import com.brarovia.tad.tools.qml.core.model.ISignal;
import com.brarovia.tad.tools.qml.core.model.ISimpleValue;
import com.brarovia.tad.tools.qml.core.model.ITypeInfo;

/**
 * The ModelInfoInSyncWithSemanticValidator class validates whether the ModelInfo
 * and the model are in sync i.e. ensures that all the semantic info objects from 
 * model are held directly in the model-info.
 * 
 * <p>
 * The class validates that all assigned model info 
 * objects are equal to the instances held in the model-info
 */
public final class ModelInfoInSyncWithSemanticValidator implements IModelVisitor{
    
    /**
     * Constructs validator.
     */
    private ModelInfoInSyncWithSemanticValidator(IModelInfo mInfo){
        // The model-info that every check compares against; validate builds the visitor only after
        // confirming it is not null.
        this.mInfo = mInfo;
    }

    @Override
    public boolean optionVisitDefaultPropertyAsLastOne() {
        // No check depends on the order siblings are visited in, so the default property need not
        // come last.
        return false;
    }

    @Override
    public State visit(IModel iModel) {
        return State.CONTINUE;
    }

    @Override
    public State visit(IComponent iComponent) {
        IComponentInfo ci = iComponent.getComponentInfo();
        if(!mInfo.hasComponentInfo(ci)){
            throw QMLLogger.error("Component has ComponentInfo that is not held in actual ModelInfo: " +
                    "ComponentInfo: " + ci + " Component: " + iComponent);
        }
        return State.CONTINUE;
    }

    @Override
    public State visit(IProperty iProperty) {
        return State.CONTINUE;
    }

    @Override
    public State visit(ISignal iSignal) {
        return State.CONTINUE;
    }

    @Override
    public State visit(IArrayValue arrayValue) {
        // The allowed TypeInfo of an array may list several types; checkIsValidValueType checks
        // each one for both its component and its enum info.
        checkIsValidValueType(mInfo, arrayValue.getAllowedTypeInfo());
        return State.CONTINUE;
    }

    @Override
    public State visit(IBlockValue iBlockValue) {
        return State.CONTINUE;
    }

    @Override
    public State visit(IComponentValue iComponentValue) {
        IComponentInfo ci = iComponentValue.getAllowedComponentInfo();
        if(!mInfo.hasComponentInfo(ci)){    
            throw QMLLogger.error("ComponentValue has ComponentInfo that is not held in actual ModelInfo: " +
                    "ComponentInfo: " + ci + " ComponentValue: " + iComponentValue);
        }
        return State.CONTINUE;
    }

    @Override
    public State visit(IEnumValue iEnumValue) {
        IEnumInfo ei = iEnumValue.getEnumInfo();
        if(!isValidEnumInfo(mInfo, ei)){
            throw QMLLogger.error("EnumValue has EnumInfo that is not held in actual ModelInfo: " + ei);
        }
        return State.CONTINUE;
    }

    @Override
    public State visit(IReferenceValue iReferenceValue) {
        // An empty allowed list passes; otherwise the first ComponentInfo missing from the
        // model-info throws.
        for (IComponentInfo ci : iReferenceValue.getAllowedComponentInfoList()) {
            if(!mInfo.hasComponentInfo(ci)){
                throw QMLLogger.error("ReferenceValue has ComponentInfo that is not held in actual ModelInfo: " +
                        "ComponentInfo: " + ci + " ReferenceValue: " + iReferenceValue);
            }
        }
        return State.CONTINUE;
    }

    @Override
    public State visit(ISimpleValue iSimpleValue) {
        return State.CONTINUE;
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
     * Validates if the EnumInfo object is held in Model-Info.
     * @param ctx
     * @param eInfo
     * @return <code>true</code> if model-info holds the enum in it's info objects.
     */
    public static boolean isValidEnumInfo(IQMLModelContext ctx, IEnumInfo eInfo){
        // Form for callers holding a context; it reads the context's model-info on each call and
        // delegates to the IModelInfo form.
        return isValidEnumInfo(ctx.getModelInfo(), eInfo);
    }
    
    /**
     * Validates if the EnumInfo object is held in Model-Info.
     * @param mInfo
     * @param eInfo
     * @return <code>true</code> if model-info holds the enum in it's info objects.
     */
    public static boolean isValidEnumInfo(IModelInfo mInfo, IEnumInfo eInfo){
        // Unlike the component checks, enum membership is tested by contains on the list from
        // getEnumInfoList rather than by a dedicated has-method.
        return mInfo.getEnumInfoList().contains(eInfo);
    }
    
    /**
     * Validate
     * 
     * @param context
     */
    public static void validate(IQMLModelContext context) {
        IModelInfo mInfo;
        // A context without model-info is skipped entirely, so validate returns without checking
        // anything rather than failing.
        if((mInfo = context.getModelInfo()) != null){
            context.getModel().accept(new ModelInfoInSyncWithSemanticValidator(mInfo));
        }
    }
    
    private static void checkIsValidValueType(IModelInfo mInfo, ITypeInfo value){
        for (ITypeInfo ti : value.getTypeInfoList()) {
            // A TypeInfo may carry a component info, an enum info, both or neither; each non-null
            // one is checked on its own, and a TypeInfo with neither passes.
            IComponentInfo ci = ti.getComponentInfoOrNull();
            if(ci != null && !mInfo.hasComponentInfo(ci)){
                throw QMLLogger.error("TypeInfo has ComponentInfo that is not held in actual ModelInfo: " +
                        ci + " TypeInfo: " + value);
            }
            IEnumInfo ei = ti.getEnumInfoOrNull();
            if(ei != null && !isValidEnumInfo(mInfo, ei)){
                throw QMLLogger.error("EnumInfo is not held in actual ModelInfo: " + ei);
            }
        }
    }
        
    private final IModelInfo mInfo;
    
}
