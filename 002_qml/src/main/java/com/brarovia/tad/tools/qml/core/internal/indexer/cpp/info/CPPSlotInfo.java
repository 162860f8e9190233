/*
 * Marks a C++ invokable as a slot. Construction goes straight to CPPInvokableInfo, and only the
 * reported kind changes to SLOT_INFO.
 */
package com.brarovia.tad.tools.qml.core.internal.indexer.cpp.info;

import com.brarovia.tad.tools.qml.core.internal.indexer.cpp.descriptor.AbstractInvokableDescriptor;
import com.brarovia.tad.tools.qml.core.model.IAtomInfo;
import com.brarovia.tad.tools.qml.core.model.IComponentInfo;
import com.brarovia.tad.tools.qml.core.model.IDisplayDesc;

final class CPPSlotInfo extends CPPInvokableInfo {
	CPPSlotInfo(final AbstractInvokableDescriptor descr, final IComponentInfo compInfo, final IDisplayDesc displayDesc) {
		super(descr, compInfo, displayDesc);
	}

	@Override
	public final IAtomInfo.Kind getKind() {
		return IAtomInfo.Kind.SLOT_INFO;
	}
}
