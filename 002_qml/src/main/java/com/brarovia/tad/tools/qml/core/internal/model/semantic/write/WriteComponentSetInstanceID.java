/*
 * Sets, replaces or clears a component's instance ID by editing the "id" member of its QML object
 * and then updating the semantic component to match. A null ID means clear, and any other ID must
 * pass WriteUtil.isValidInstanceID before the tree is changed. If no "id" member exists and the ID
 * is null, the AST is left as it is, but the semantic update and dirty marking still run.
 */
package com.brarovia.tad.tools.qml.core.internal.model.semantic.write;

import com.brarovia.tad.tools.qml.core.internal.QMLLogger;
import com.brarovia.tad.tools.qml.core.internal.model.MasterModel;
import com.brarovia.tad.tools.qml.core.internal.model.semantic.Component;
import com.brarovia.tad.tools.qml.parser.ast.ASTList;
import com.brarovia.tad.tools.qml.parser.ast.ASTQMLMember;
import com.brarovia.tad.tools.qml.parser.ast.ASTQMLNamedValue;
import com.brarovia.tad.tools.qml.parser.ast.ASTQMLObject;
import com.brarovia.tad.tools.qml.parser.ast.ASTSimpleName;

public class WriteComponentSetInstanceID
{

	public static void perform(final Component component, final String newInstanceID)
	{

		WriteUtil.assertWriteAllowed(component);

		// Validation is skipped for null because null requests removal of the id member.
		if (newInstanceID != null)
		{

			if (!WriteUtil.isValidInstanceID(newInstanceID))
			{

				throw QMLLogger.error("Invalid instanceID: " + newInstanceID); //$NON-NLS-1$
			}
		}

		final MasterModel context = component.getModel().getContext();

		final ASTQMLObject astObject = (ASTQMLObject) context.getASTElementFor(component);

		final ASTList<ASTQMLMember> astMembers = astObject.getMembers();

		final ASTQMLNamedValue idNamedValue =
		WriteUtil.findNamedValueByName(astMembers, "id"); //$NON-NLS-1$

		if (newInstanceID != null)
		{
			// Setting

			if (idNamedValue != null)
			{
				// Has id: replace its value

				idNamedValue.setValue(new ASTSimpleName(newInstanceID));
			}

			else
			{

				final ASTQMLNamedValue newIDNamedValue =
				new ASTQMLNamedValue(
						"id", new ASTSimpleName(newInstanceID)); //$NON-NLS-1$

				// A new id member is inserted at index 0, so it becomes the object's first member
				// rather than its last.
				astMembers.add(0, new ASTQMLMember[] {
					newIDNamedValue
				});
			}
		}

		else if (idNamedValue != null)
		{
			// Clearing

			WriteUtil.removeFromParentASTList(idNamedValue);
		}

		// The connection state and owner are passed through unchanged, so only the instance ID
		// stored on the component changes.
		component.internalSet(false, component.isConnectedToModel(), component
				.getOwner(), newInstanceID);

		WriteUtil.markDirtyHierachyFlagsUpToRoot(component.getOwner());
	}
}
