package com.brarovia.tad.tools.qml.core.internal.qtindexer.model;

/**
 * Structural match between model atoms, used by QtAbstractInfo.isEquivalent on lists.
 */
public interface QtAtomInfo {
	
	/**
	 * @return <code>true</code> if atoms match.
	 */
	public boolean isEquivalent(QtAtomInfo other);
}
