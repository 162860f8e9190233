/*
 * Handed to listeners after a model access. It carries the context and the set of flags marked
 * dirty, which a listener tests with isDirty against the flags it cares about. It also gives three
 * summaries of what kind of change happened.
 */
package com.brarovia.tad.tools.qml.core.model;

import com.brarovia.tad.tools.qml.core.IQMLModelContext;

import java.util.Set;

/**
 * The flags that became dirty in one model access.
 */
public interface IModelChangeEvent {

    public IQMLModelContext getContext();

    public Set<IFlag> getDirtyFlagSet();

    public boolean isDirty(IFlag flag);

    /**
     * True when the model was updated (from text, indexer or a write).
     */
    public boolean isUpdateChange();

    /**
     * True when only the selection changed.
     */
    public boolean isSelectionOnly();

    /**
     * True when the semantic model changed in more than its selection.
     */
    public boolean isSemanticChange();
}
