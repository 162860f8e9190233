/*
 * Detaches a component from its owner by choosing the removal write based on the owner's type. A
 * model owner has its root component cleared. A component value held in an array is removed from
 * that array. A component value held by a property causes the property to be reset. Any other
 * owner type throws an internal error.
 */
package com.brarovia.tad.tools.qml.core.internal.model.semantic.write;

import com.brarovia.tad.tools.qml.core.internal.QMLLogger;
import com.brarovia.tad.tools.qml.core.internal.model.SemanticModel;
import com.brarovia.tad.tools.qml.core.internal.model.semantic.ArrayValue;
import com.brarovia.tad.tools.qml.core.internal.model.semantic.Component;
import com.brarovia.tad.tools.qml.core.internal.model.semantic.Property;
import com.brarovia.tad.tools.qml.core.model.IComponentOwner;
import com.brarovia.tad.tools.qml.core.model.IComponentValue;
import com.brarovia.tad.tools.qml.core.model.IModel;
import com.brarovia.tad.tools.qml.core.model.IValueOwner;

public class WriteComponentRemoveFromParent
{

	public static void perform(final Component component)
	{

		WriteUtil.assertWriteAllowed(component);

		final IComponentOwner owner = component.getOwner();

		if (owner instanceof IModel)
		{

			// The owner is cast to SemanticModel, so the IModel that owns a component has to be
			// that implementation.
			WriteModelSetRootComponent.performRemove(((SemanticModel) owner));
		}

		else if (owner instanceof IComponentValue)
		{

			final IComponentValue componentValue = (IComponentValue) owner;

			final IValueOwner valueOwner = componentValue.getOwner();

			// This checks the holder of the component value, not the component itself, because
			// that holder decides which removal operation applies.
			if (valueOwner instanceof ArrayValue)
			{

				WriteArrayValueRemoveValue.perform(((ArrayValue) valueOwner), componentValue);
			}

			else if (valueOwner instanceof Property)
			{

				WritePropertyResetValue.perform(((Property) valueOwner));
			}

			else
			{

				throw QMLLogger.error("Internal error: Unknown type of component value owner: " + valueOwner); //$NON-NLS-1$
			}
		}

		else
		{

			throw QMLLogger.error("Internal error: Unknown type of component owner: " + owner); //$NON-NLS-1$
		}
	}
}
