/*
 * Records the flags dirtied during one model access and then serves as the change event given to
 * listeners. The static helpers classify any event by its dirty flags: an update change, a
 * selection-only change, or a semantic change. The instance methods delegate to them, so one rule
 * applies to every event implementation.
 */
package com.brarovia.tad.tools.qml.core.internal.model;

import com.brarovia.tad.tools.qml.core.IQMLModelContext;
import com.brarovia.tad.tools.qml.core.model.IFlag;
import com.brarovia.tad.tools.qml.core.model.IModel;
import com.brarovia.tad.tools.qml.core.model.IModelChangeEvent;

import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Set;

/**
 * Collects the flags made dirty during one model access; afterwards it is the event handed to the
 * listeners of those flags.
 */
public final class ModelChangeTracker implements IModelChangeEvent {

    private final MasterModel masterModel;
    /**
     * Insertion order follows the order in which the flags were dirtied; adding a flag twice keeps
     * one entry.
     */
    private final Set<IFlag> dirtyFlagSet = new LinkedHashSet<IFlag>();

    public ModelChangeTracker(MasterModel masterModel) {
        this.masterModel = masterModel;
    }

    /**
     * Package-private, so only model code can mark flags.
     */
    void addDirty(IFlag flag) {
        dirtyFlagSet.add(flag);
    }

    @Override
    public IQMLModelContext getContext() {
        return masterModel;
    }

    @Override
    public Set<IFlag> getDirtyFlagSet() {
        // Listeners get a read-only view of the live set, not a copy.
        return Collections.unmodifiableSet(dirtyFlagSet);
    }

    @Override
    public boolean isDirty(IFlag flag) {
        return dirtyFlagSet.contains(flag);
    }

    @Override
    public boolean isUpdateChange() {
        return isUpdateChange(this);
    }

    @Override
    public boolean isSelectionOnly() {
        return isSelectionOnly(this);
    }

    @Override
    public boolean isSemanticChange() {
        return isSemanticChange(this);
    }

    /**
     * True when the model was updated from its text, its indexer or after a write.
     */
    public static boolean isUpdateChange(IModelChangeEvent event) {
        return event.isDirty(event.getContext().getUpdateFlag());
    }

    /**
     * True when the selection changed and nothing else did: besides the selection flag only the
     * flags a selection change marks on its way up (semantic-any, any) are dirty.
     */
    public static boolean isSelectionOnly(IModelChangeEvent event) {
        // Example: dirty {selection, semantic-any, any} is selection only; adding the text flag
        // makes it false; dirty {any} alone is false because the selection flag is not dirty.
        IQMLModelContext context = event.getContext();
        IModel model = context.getModel();
        IFlag selectionFlag = model.getSelectionFlag();
        if (!event.isDirty(selectionFlag)) {
            return false;
        }
        for (IFlag flag : event.getDirtyFlagSet()) {
            if (flag != selectionFlag && flag != model.getSemanticAnyFlag() && flag != context.getAnyFlag()) {
                return false;
            }
        }
        return true;
    }

    /**
     * True when the semantic model changed in more than its selection.
     */
    public static boolean isSemanticChange(IModelChangeEvent event) {
        // A selection change also dirties semantic-any, so it is excluded here: {selection,
        // semantic-any} is not a semantic change, but {semantic-any, some node flag} is.
        return event.isDirty(event.getContext().getModel().getSemanticAnyFlag()) && !isSelectionOnly(event);
    }

    @Override
    public String toString() {
        return "[ModelChangeTracker:" + masterModel + dirtyFlagSet + "]";
    }
}
