/*
 * Resets one property of a component to its unwritten state and flags the change, and only when
 * the owner allows writing. A default property is emptied through its array value. A named
 * property loses its text members and is then rebuilt from the AST before dirty flags are raised.
 */
package com.brarovia.tad.tools.qml.core.internal.model.semantic.write;

import com.brarovia.tad.tools.qml.core.internal.model.semantic.ArrayValue;
import com.brarovia.tad.tools.qml.core.internal.model.semantic.Property;

/**
 * Resets a property to its default: removes what the object writes for it and disconnects it.
 */
public class WritePropertyResetValue {

    /**
     * A default property loses all its values. A named property loses every member written under
     * its QML name (group objects left empty go too) and is updated as not written.
     */
    public static void perform(final Property property) {
        // Checked first, so nothing is removed when the owner may not be written.
        WriteUtil.assertWriteAllowed(property.getOwner());

        if (property.isDefaultProperty()) {
            // The cast relies on a default property holding an ArrayValue. The early return skips
            // the update and the dirty marking below, so neither runs on this path.
            WriteArrayValueRemoveValue.performAll((ArrayValue) property.getValue());
            return;
        }

        WriteUtil.removeAllMembersWithName(property.getOwner(), property.getPropertyInfo().getQMLName());

        // Runs after the removal so the rebuild reads an AST that no longer holds the removed
        // members.
        UpdateProperty.updateFromASTNamedProperty(property, false, null);

        // Marks the hierarchy flags from the owner up to the root, so listeners of any enclosing
        // level see the change.
        WriteUtil.markDirtyHierachyFlagsUpToRoot(property.getOwner());
    }
}
