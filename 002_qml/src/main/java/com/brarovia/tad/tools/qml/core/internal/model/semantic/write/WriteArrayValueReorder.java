/*
 * Changes the order of an ArrayValue's items by detaching each item's AST expression from the
 * syntax tree and attaching the expressions again in the requested order. perform first checks
 * write access and that the requested list holds the same items as the current one. It then maps
 * each value to its ASTExpression and removes that expression from the tree. Next it picks one
 * target container: the default property's ASTArray, the owning object's member list, or the
 * ASTArray of the property's named value. Finally it appends the expressions in order, resets the
 * semantic value list and marks dirty flags up to the root.
 */
package com.brarovia.tad.tools.qml.core.internal.model.semantic.write;

import com.brarovia.tad.tools.qml.core.internal.QMLLogger;
import com.brarovia.tad.tools.qml.core.internal.model.MasterModel;
import com.brarovia.tad.tools.qml.core.internal.model.semantic.ArrayValue;
import com.brarovia.tad.tools.qml.core.internal.model.semantic.Value;
import com.brarovia.tad.tools.qml.core.model.IValue;
import com.brarovia.tad.tools.qml.core.util.TypeUtil;
import com.brarovia.tad.tools.qml.parser.ast.ASTArray;
import com.brarovia.tad.tools.qml.parser.ast.ASTElement;
import com.brarovia.tad.tools.qml.parser.ast.ASTExpression;
import com.brarovia.tad.tools.qml.parser.ast.ASTList;
import com.brarovia.tad.tools.qml.parser.ast.ASTQMLMember;
import com.brarovia.tad.tools.qml.parser.ast.ASTQMLNamedValue;
import com.brarovia.tad.tools.qml.parser.ast.ASTQMLObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class WriteArrayValueReorder
{

    public static void perform(
            final ArrayValue arrayValue,
            final List<? extends IValue> requestedOrderValueList)
    {

        WriteUtil.assertWriteAllowed(arrayValue);

        final List<Value> oldValueList = arrayValue.getValueList();

        // The item check runs before any AST change, so a request with an extra or missing value
        // throws while the tree is still untouched.
        if (!TypeUtil.hasSameItemsWhileOrderVary(oldValueList, requestedOrderValueList))
        {

            throw QMLLogger.error("Requested value list has outstanding or missing values: Requested: " //$NON-NLS-1$
                + requestedOrderValueList + " Expected: " + oldValueList); //$NON-NLS-1$
        }

        // With zero or one value no other order exists, so the method returns once the item check
        // has passed.
        if (arrayValue.getValueCount() <= 1)
        {

            return;
        }

        final MasterModel context = arrayValue.getModel().getContext();

        // Each expression is captured before it is detached, so the second loop can attach the
        // same AST nodes again by looking up the requested value.
        final Map<IValue, ASTExpression> valueToASTExpressionMap =

        new HashMap<IValue, ASTExpression>();

        for (final IValue value : oldValueList)
        {

            final ASTElement astElement = context.getASTElementFor(value);

            // If one value lacks an ASTExpression, this throws after the values before it in the
            // loop have already been detached.
            if (!(astElement instanceof ASTExpression))
            {

                throw QMLLogger.error("Missing or incompatible ASTExpression for a value: " //$NON-NLS-1$
                    + "Value: " + value + " ASTExpression: " + astElement); //$NON-NLS-1$ //$NON-NLS-2$
            }

            final ASTExpression astExpression = (ASTExpression) astElement;

            valueToASTExpressionMap.put(value, astExpression);

            WriteUtil.removeASTElementRepresentingValueInArrayValue(astExpression, true);
        }

        // Exactly one of astList and astArray is set, and asArray selects which of them the second
        // loop writes into.
        final boolean asArray;
        final ASTList<ASTQMLMember> astList;
        final ASTArray astArray;

        if (arrayValue.isValueOfDefaultProperty())
        {

            // If at least one value is not a component, every value goes into one ASTArray. For
            // example, [component, string] takes this branch, while [component, component] takes
            // the member-list branch.
            if (hasAnyNonComponentValue(requestedOrderValueList))
            {
                // Non-component values present: write all values into the
                // (found or newly created) ASTArray of the default property.

                asArray = true;
                astList = null;
                astArray = WriteUtil.findOrCreateASTArrayForDefaultArrayValue(arrayValue);
            }

            else
            {
                // Only components: re-add them one by one as members
                // of the owning ASTQMLObject in the requested order.

                final ASTQMLObject astObject =
                (ASTQMLObject) context.getASTElementFor(arrayValue.getOwnerProperty().getOwner());

                asArray = false;
                astList = astObject.getMembers();
                astArray = null;
            }
        }

        else
        {

            asArray = true;
            astList = null;

            final ASTQMLNamedValue astNamedValue =
            (ASTQMLNamedValue) context.getASTElementFor(arrayValue.getOwnerProperty());

            // For a property that is not the default one, the named value's expression is cast to
            // ASTArray, so that property must already be written as an array literal.
            astArray = (ASTArray) astNamedValue.getValue();
        }

        final List<Value> newValueList = new ArrayList<Value>();

        for (final IValue newValue : requestedOrderValueList)
        {

            // The new semantic list follows the requested order exactly, and each requested value
            // is cast to the concrete Value type.
            newValueList.add((Value) newValue);

            final ASTExpression astExpression = valueToASTExpressionMap.get(newValue);

            if (asArray)
            {

                astArray.add(new ASTExpression[] {
                    astExpression
                });
            }

            else
            {

                // When the values are written as members, each component expression is wrapped in
                // its own new ASTQMLNamedValue.
                final ASTQMLNamedValue astNamedValue = new ASTQMLNamedValue(astExpression);

                astList.add(new ASTQMLMember[] {
                    astNamedValue
                });
            }
        }

        // Update semantic model so that this array has new
        // ordering

        arrayValue.internalSet(false, true, arrayValue.getOwnerProperty(), newValueList);

        WriteUtil.markDirtyHierachyFlagsUpToRoot(arrayValue.getOwner());
    }

    /**
     * Returns true at the first value whose kind is not COMPONENT and false if every value is a
     * component. An empty list therefore gives false.
     */
    private static boolean hasAnyNonComponentValue(
            final List<? extends IValue> list)
    {

        for (final IValue value : list)
        {

            if (value.getKind() == IValue.Kind.COMPONENT)
            {

                continue;
            }

            return true;
        }

        return false;
    }
}
