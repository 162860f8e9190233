/*
 * Brings one semantic Component in step with one AST object. updateFromAST walks the component's
 * properties, then its signals, then its instance id. It gives each child its matching AST member
 * and ORs the children's change results into one hierarchy flag, which is passed to the
 * component's own internalSet last. createComponent and isMatchingComponentByIdentityAndType use
 * the same isKnown rule. This lets a caller keep an existing component exactly when creating a new
 * one would give the same info and custom name.
 */
package com.brarovia.tad.tools.qml.core.internal.model.semantic.write;

import com.brarovia.tad.tools.qml.core.internal.model.SemanticModel;
import com.brarovia.tad.tools.qml.core.internal.model.semantic.Component;
import com.brarovia.tad.tools.qml.core.internal.model.semantic.Property;
import com.brarovia.tad.tools.qml.core.internal.model.semantic.Signal;
import com.brarovia.tad.tools.qml.core.model.IComponentInfo;
import com.brarovia.tad.tools.qml.core.model.IComponentOwner;
import com.brarovia.tad.tools.qml.core.model.IModelInfo;
import com.brarovia.tad.tools.qml.core.model.TypeInfoRepository;
import com.brarovia.tad.tools.qml.core.util.TypeUtil;
import com.brarovia.tad.tools.qml.parser.ast.ASTArray;
import com.brarovia.tad.tools.qml.parser.ast.ASTExpression;
import com.brarovia.tad.tools.qml.parser.ast.ASTList;
import com.brarovia.tad.tools.qml.parser.ast.ASTName;
import com.brarovia.tad.tools.qml.parser.ast.ASTQMLMember;
import com.brarovia.tad.tools.qml.parser.ast.ASTQMLNamedValue;
import com.brarovia.tad.tools.qml.parser.ast.ASTQMLObject;
import com.brarovia.tad.tools.qml.parser.ast.ASTString;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Updates a component, its properties and its signals from an AST QML object.
 */
public class UpdateComponent {

    /**
     * A null object disconnects the component and everything below it. Otherwise each property
     * takes the member written under its QML name (also inside group objects and dotted names),
     * the default property takes the unnamed members in order, each signal its handler, and the
     * instance id the "id" member.
     */
    public static boolean updateFromAST(Component component, boolean newIsConnected, IComponentOwner newOwner,
            ASTQMLObject newASTObject) {
        // Becomes true if any property or signal reports a change, so the component can report
        // changes below it.
        boolean hierarchy = false;
        // Children count as connected only if the component is connected and actually has an
        // object. A null object disconnects every child even when newIsConnected is true.
        final boolean membersConnected = newIsConnected && (newASTObject != null);
        final ASTList<ASTQMLMember> astMembers = (newASTObject != null) ? newASTObject.getMembers() : null;

        for (Property property : component.getPropertyList()) {
            final String qmlName = property.getPropertyInfo().getQMLName();
            if (property.isDefaultProperty()) {
                final List<ASTExpression> defaultList = (astMembers != null)
                        ? collectDefaultPropertyValues(astMembers, qmlName) : Collections.<ASTExpression>emptyList();
                if (UpdateProperty.updateFromASTDefaultProperty(property, membersConnected, defaultList)) {
                    hierarchy = true;
                }
            } else {
                // Null when the name is absent, when there is no object, or when the property has
                // no QML name.
                final ASTQMLNamedValue astNamedValue = findMember(astMembers, qmlName);
                // A non-default property is connected only while its member is written.
                if (UpdateProperty.updateFromASTNamedProperty(property, membersConnected && astNamedValue != null,
                        astNamedValue)) {
                    hierarchy = true;
                }
            }
        }
        for (Signal signal : component.getSignalList()) {
            // A missing handler is found as null, which leaves the signal disconnected.
            final ASTQMLNamedValue astHandler = findMember(astMembers, signal.getSignalInfo().getQMLName());
            if (UpdateSignal.updateFromAST(signal, membersConnected, astHandler)) {
                hierarchy = true;
            }
        }
        // The instance id is resolved after all children and is null when there is no object.
        final String newInstanceID = (astMembers != null) ? resolveInstanceID(astMembers) : null;
        // The component's own change is merged with the children's result in one internalSet call.
        return component.internalSet(hierarchy, newIsConnected, newOwner, newInstanceID);
    }

    private static ASTQMLNamedValue findMember(ASTList<ASTQMLMember> astMembers, String qmlName) {
        // Guards both a missing object and a nameless property or signal, so the lookup helper
        // never sees null.
        return (astMembers != null && qmlName != null) ? WriteUtil.findNamedValueByName(astMembers, qmlName) : null;
    }

    /**
     * Creates the component for the object: a known type allowed by the owner gets its own info,
     * anything else becomes a custom component of the allowed info named as written.
     */
    public static Component createComponent(SemanticModel model, IComponentInfo allowedComponentInfo,
            ASTQMLObject astObject) {
        final String qmlName = UpdateUtil.resolveASTQMLObjectSimpleID(astObject);
        final IModelInfo modelInfo = model.getModelInfo();
        // Example: "Rectangle" found in the model info and allowed by the owner gets its own info
        // and no custom name. "MyThing" (not found) or a disallowed type gets allowedComponentInfo
        // with custom name "MyThing".
        final boolean known = isKnown(modelInfo, allowedComponentInfo, qmlName);
        final IComponentInfo componentInfo = known ? modelInfo.getComponentInfoOrNullForQMLName(qmlName) : allowedComponentInfo;
        final String customName = known ? null : qmlName;
        // The AST unique id becomes the component's fixed identity, which the matching check
        // compares later.
        return new Component(model, componentInfo, customName, astObject.getUniqueID());
    }

    /**
     * True when the component stands for the same AST object and would be created with the same
     * info and custom name again. Two nulls match.
     */
    public static boolean isMatchingComponentByIdentityAndType(Component component, IComponentInfo allowedComponentInfo,
            ASTQMLObject astObject) {
        if (component == null || astObject == null) {
            // True only when both are null; one null and one present never match.
            return component == null && astObject == null;
        }
        // A different AST object always means a new component, even if the type is the same.
        if (!TypeUtil.equals(component.getASTIdentity(), astObject.getUniqueID())) {
            return false;
        }
        final IModelInfo modelInfo = component.getModel().getModelInfo();
        final String qmlName = UpdateUtil.resolveASTQMLObjectSimpleID(astObject);
        if (isKnown(modelInfo, allowedComponentInfo, qmlName)) {
            // A known type matches only a non-custom component with exactly that info instance.
            return !component.isCustomComponent()
                    && component.getComponentInfo() == modelInfo.getComponentInfoOrNullForQMLName(qmlName);
        }
        // An unknown or disallowed type must match the custom component built from
        // allowedComponentInfo with the same written name.
        return component.isCustomComponent() && component.getComponentInfo() == allowedComponentInfo
                && TypeUtil.equals(component.getCustomName(), qmlName);
    }

    private static boolean isKnown(IModelInfo modelInfo, IComponentInfo allowedComponentInfo, String qmlName) {
        // An object written without a type name is never known, so it becomes a custom component
        // with a null name.
        if (qmlName == null) {
            return false;
        }
        final IComponentInfo found = modelInfo.getComponentInfoOrNullForQMLName(qmlName);
        // A null allowedComponentInfo accepts any type found in the model info.
        return found != null && (allowedComponentInfo == null || TypeInfoRepository.isTypeAllowed(allowedComponentInfo, found));
    }

    /**
     * The values of the default property in member order: the values of unnamed members (group
     * property objects excluded) and the elements of a member written under the default
     * property's own name.
     */
    private static List<ASTExpression> collectDefaultPropertyValues(ASTList<ASTQMLMember> astMembers,
            String defaultPropertyQMLName) {
        final List<ASTExpression> result = new ArrayList<ASTExpression>();
        for (ASTQMLMember astMember : astMembers) {
            // Only named values contribute; other member kinds are skipped.
            if (!(astMember instanceof ASTQMLNamedValue)) {
                continue;
            }
            final ASTQMLNamedValue astNamedValue = (ASTQMLNamedValue) astMember;
            final ASTExpression astValue = astNamedValue.getValue();
            // Members with no value expression are skipped.
            if (astValue == null) {
                continue;
            }
            if (astNamedValue.isDefault()) {
                // Unnamed members whose object groups properties belong to a property, not to the
                // default list.
                if (!(astValue instanceof ASTQMLObject && UpdateUtil.isCandidateForASTObjectOfGroupProperty((ASTQMLObject) astValue))) {
                    result.add(astValue);
                }
            } else if (TypeUtil.equals(UpdateUtil.getID(astNamedValue.getName()), defaultPropertyQMLName)) {
                // An array written under the default name is flattened. Example: "data: [A {}, B
                // {}]" adds A and then B, in place among the unnamed members.
                if (astValue instanceof ASTArray) {
                    final ASTArray astArray = (ASTArray) astValue;
                    for (int i = 0; i < astArray.size(); i++) {
                        result.add(astArray.get(i));
                    }
                } else {
                    result.add(astValue);
                }
            }
        }
        return result;
    }

    /**
     * The id is written as a bare name, or (validated as "unnecessary quotes") as a string.
     */
    private static String resolveInstanceID(ASTList<ASTQMLMember> astMembers) {
        // Only the first "id" member found by findNamedValueByName counts.
        final ASTQMLNamedValue idNamedValue = WriteUtil.findNamedValueByName(astMembers, "id"); //$NON-NLS-1$
        if (idNamedValue == null) {
            return null;
        }
        final ASTExpression astValue = idNamedValue.getValue();
        if (astValue instanceof ASTName) {
            return ((ASTName) astValue).getID();
        }
        if (astValue instanceof ASTString) {
            return ((ASTString) astValue).getValue();
        }
        // Any other expression form, or a missing value, gives no instance id.
        return null;
    }
}
