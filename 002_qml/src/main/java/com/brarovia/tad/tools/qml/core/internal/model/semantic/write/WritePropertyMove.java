/*
 * Moves an existing component value into an empty property that is not array-based. The steps run
 * in this order: check write access and preconditions, capture the value and its AST object in a
 * MoveItem, remove the value from its old location, write the captured AST object as the
 * property's member, resolve the semantic ComponentValue, store it on the property, and mark dirty
 * flags.
 */
package com.brarovia.tad.tools.qml.core.internal.model.semantic.write;

import com.brarovia.tad.tools.qml.core.internal.QMLLogger;
import com.brarovia.tad.tools.qml.core.internal.model.semantic.ComponentValue;
import com.brarovia.tad.tools.qml.core.internal.model.semantic.Property;
import com.brarovia.tad.tools.qml.core.model.SemanticModelUtils;
import com.brarovia.tad.tools.qml.parser.ast.ASTQMLNamedValue;

public class WritePropertyMove
{

	public static void perform(final Property property, final ComponentValue componentValueToMove)
	{

		// Write access is checked on the component that owns the property, not on the property
		// itself.
		WriteUtil.assertWriteAllowed(SemanticModelUtils.resolveComponentFor(property));

		if (property.isArrayValueBased())
		{

			throw QMLLogger.error("Unsupported operation for array properties: " + property); //$NON-NLS-1$
		}

		// Only an empty property can take a moved component, so an existing value is never
		// silently replaced.
		if (property.getValue() != null)
		{

			throw QMLLogger.error(
					"Cannot move component to a property with value: " + //$NON-NLS-1$
						"Property: " + property); //$NON-NLS-1$
		}

		WriteMove.checkForValidMoveComponentValue(
				property, property.getPropertyInfo().getTypeInfo(), componentValueToMove);

		// The MoveItem is created before removal so the AST object is captured while the value is
		// still at its old location.
		final WriteMove.MoveItem moveItem = new WriteMove.MoveItem(componentValueToMove);

		moveItem.removeFromPreviousLocation();

		final ASTQMLNamedValue astQMLNamedValue =
		WriteUtil.writeMemberValue(property, property.getPropertyInfo().getQMLName(), moveItem.astQMLObject);

		final ComponentValue newComponentValue =
		moveItem.resolveMatchingComponentValueAndCopyIfNeeded(
				property, property.getPropertyInfo().getTypeInfo());

		// The property records the unique ID of the named value just written, which links the
		// semantic property to that AST member.
		property.internalSetNamedProperty(
				true, true, astQMLNamedValue.getUniqueID(), newComponentValue);

		WriteUtil.markDirtyHierachyFlagsUpToRoot(newComponentValue.getOwner());
	}
}
