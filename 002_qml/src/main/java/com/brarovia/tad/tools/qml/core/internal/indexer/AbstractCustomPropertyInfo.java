package com.brarovia.tad.tools.qml.core.internal.indexer;

import com.brarovia.tad.tools.qml.core.model.IPropertyInfo;

/**
 * This class implements some of the default methods of {@link IPropertyInfo} interface and can be
 * used as the basis for concrete implementations of the interface.
 * 
 */
public abstract class AbstractCustomPropertyInfo implements IPropertyInfo {
	/**
	 * By default custom properties are reported as non-virtual. Subclasses may override this.
	 */
	@Override
	public boolean isVirtual() {
		return false;
	}
}
