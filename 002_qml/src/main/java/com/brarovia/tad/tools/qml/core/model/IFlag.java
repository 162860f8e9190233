package com.brarovia.tad.tools.qml.core.model;

/**
 * A dirty-marking token. Flags carry no state; each model part owns its own instances, compared by
 * identity, and marks them dirty in the change tracker when it changes.
 */
public interface IFlag {
}
