/*
 * Supplies the shared steps for moving a ComponentValue to a new owner.
 * checkForValidMoveComponentValue validates the move. MoveItem holds the value together with its
 * AST object. removeFromPreviousLocation detaches the value from its array or property, in both
 * the AST and the semantic model. resolveMatchingComponentValueAndCopyIfNeeded attaches the
 * component to the new owner. It reuses the same ComponentValue when the allowed component info
 * stays the same and makes a new one when it differs. Callers have to run validation,
 * construction, removal, the AST write at the target and resolution in that order.
 */
package com.brarovia.tad.tools.qml.core.internal.model.semantic.write;

import com.brarovia.tad.tools.qml.core.internal.QMLLogger;
import com.brarovia.tad.tools.qml.core.internal.model.semantic.ArrayValue;
import com.brarovia.tad.tools.qml.core.internal.model.semantic.Component;
import com.brarovia.tad.tools.qml.core.internal.model.semantic.ComponentValue;
import com.brarovia.tad.tools.qml.core.internal.model.semantic.Property;
import com.brarovia.tad.tools.qml.core.internal.model.semantic.Value;
import com.brarovia.tad.tools.qml.core.model.IArrayValue;
import com.brarovia.tad.tools.qml.core.model.IAtom;
import com.brarovia.tad.tools.qml.core.model.IComponentInfo;
import com.brarovia.tad.tools.qml.core.model.IComponentValue;
import com.brarovia.tad.tools.qml.core.model.IProperty;
import com.brarovia.tad.tools.qml.core.model.ITypeInfo;
import com.brarovia.tad.tools.qml.core.model.IValueOwner;
import com.brarovia.tad.tools.qml.parser.ast.ASTNull;
import com.brarovia.tad.tools.qml.parser.ast.ASTQMLObject;

import java.util.ArrayList;
import java.util.List;

public class WriteMove
{

	/**
	 * The value passes only if it is non-null, belongs to the owner's model, is connected, is not
	 * the owner or one of the owner's ancestors, and has a component info the target type allows.
	 * Any other case throws.
	 */
	static void checkForValidMoveComponentValue(
			final IAtom owner,
			final ITypeInfo allowedTypeInfo,
			final IComponentValue componentValueToMove)
	{

		if ((componentValueToMove != null) &&
			(componentValueToMove.getModel() == owner.getModel()) &&
			(componentValueToMove.isConnectedToModel()))
		{

			// The loop climbs from the target owner up the owner chain until it reaches null. If
			// the chain passes through the value, the target lies inside the component being
			// moved.
			for (IAtom parent = owner; parent != null; parent = parent.getOwner())
			{

				if (parent == componentValueToMove)
				{

					throw QMLLogger.error(
							"Cannot move ComponentValue into itself: ComponentValue: " + //$NON-NLS-1$
								componentValueToMove);
				}
			}

			// This is the only path that returns normally. Every other path ends in one of the
			// throws.
			if (allowedTypeInfo.isComponentInfoAllowed(
					componentValueToMove.getComponent().getComponentInfo()))
			{

				return;
			}

			throw QMLLogger.error(
					"ComponentInfo of Component in ComponentValue is not allowed: ComponentInfo: " + // $NON-NLS-1-2$
						componentValueToMove.getComponent().getComponentInfo());
		}

		// This is reached when the value is null, comes from another model or is not connected to
		// its model.
		throw QMLLogger.error(
				"Invalid ComponentValue to movement: " + // $NON-NLS-1-2$
					"ComponentValue: " + componentValueToMove); //$NON-NLS-1$
	}

	static final class MoveItem
	{

		final ComponentValue componentValue;
		/**
		 * The AST object is captured at construction, so it is still at hand after
		 * removeFromPreviousLocation has detached it and can be written at the new location.
		 */
		final ASTQMLObject astQMLObject;

		MoveItem(final IComponentValue componentValue)
		{

			this.componentValue = (ComponentValue) componentValue;

			// The AST element found for the value is cast to ASTQMLObject, so a movable component
			// value must be represented by an object literal.
			this.astQMLObject =
			(ASTQMLObject) componentValue
					.getModel().getContext().getASTElementFor(componentValue);
		}

		void removeFromPreviousLocation()
		{

			// Only an array owner or a property owner can be removed from. Any other owner, which
			// the message calls a signal, throws.
			final IValueOwner valueOwner = this.componentValue.getOwner();

			if (valueOwner instanceof IArrayValue)
			{

				final ArrayValue sourceArrayValue = (ArrayValue) valueOwner;

				WriteUtil.removeASTElementRepresentingValueInArrayValue(this.astQMLObject, true);

				// The new list is a copy of the array's values without the moved value, and it is
				// then set as the array's new list.
				final List<Value> newValueList = new ArrayList<Value>(sourceArrayValue.getValueList());

				newValueList.remove(this.componentValue);

				sourceArrayValue.internalSet(
						true, sourceArrayValue.isConnectedToModel(), sourceArrayValue.getOwnerProperty(),

						newValueList);

				WriteUtil.markDirtyHierachyFlagsUpToRoot(sourceArrayValue.getOwner());
			}

			else if (valueOwner instanceof IProperty)
			{

				final Property property = (Property) valueOwner;

				// First detach the AST value and remove the members,
				// then clear the semantic property.

				WriteUtil.writeMemberValue(property, property.getPropertyInfo().getQMLName(), new ASTNull());

				// Every member of the owner named like the property is removed, not just the first
				// one.
				WriteUtil.removeAllMembersWithName(property.getOwner(), property.getPropertyInfo().getQMLName());

				property.internalSetNamedProperty(
						true, false, null, null);

				WriteUtil.markDirtyHierachyFlagsUpToRoot(property.getOwner());
			}

			else
			{

				throw QMLLogger.error(
						"Cannot remove IComponentValue from ISignal: " + this.componentValue); //$NON-NLS-1$
			}
		}

		/**
		 * The same ComponentValue is reused when the first component info that matches the new
		 * type is the same object as its current allowed info. Otherwise a new ComponentValue with
		 * the same AST identity takes its place.
		 */
		public ComponentValue resolveMatchingComponentValueAndCopyIfNeeded(
				final IValueOwner newOwner,
				final ITypeInfo newTypeInfo)
		{

			final Component component = this.componentValue.getComponent();

			final IComponentInfo newAllowedComponentInfo =
			WriteUtil.getFirstMatchingComponentInfo(newTypeInfo, component.getComponentInfo());

			if (newAllowedComponentInfo == this.componentValue.getAllowedComponentInfo())
			{

				this.componentValue.internalSet(true, true, newOwner, component);

				return this.componentValue;
			}
			final ComponentValue newComponentValue =

			new ComponentValue(
					this.componentValue.getModel(),
					this.componentValue.getASTIdentity(), newAllowedComponentInfo);

			// The old value is disconnected and loses its owner before the component is attached
			// to the replacement.
			this.componentValue.internalSet(true, false, null, null);

			newComponentValue.internalSet(true, true, newOwner, component);

			// The component's owner is pointed at the new value, and its instance ID is kept.
			component.internalSet(true, component.isConnectedToModel(),
					newComponentValue, component.getInstanceID());

			return newComponentValue;
		}
	}
}
