/*
 * Describes, as immutable data, a property that a component attaches to other objects. It links
 * the property to the attached component info, and that component's visibility in JavaScript scope
 * decides whether the property is visible.
 */
package com.brarovia.tad.tools.qml.core.internal.model.semantic;

import com.brarovia.tad.tools.qml.core.internal.model.AbstractPropertyInfo;
import com.brarovia.tad.tools.qml.core.model.IAtomInfo;
import com.brarovia.tad.tools.qml.core.model.IAttachedPropertyInfo;
import com.brarovia.tad.tools.qml.core.model.IComponentInfo;
import com.brarovia.tad.tools.qml.core.model.IDisplayDesc;
import com.brarovia.tad.tools.qml.core.model.IModelInfo;
import com.brarovia.tad.tools.qml.core.model.IPropertyInfo;
import com.brarovia.tad.tools.qml.core.model.ITypeInfo;
import com.brarovia.tad.tools.qml.core.model.Scope;

/**
 * A fixed data structure describing a property attached by a component.
 */
public class AttachedPropertyInfo extends AbstractPropertyInfo implements IAttachedPropertyInfo {

	private final IComponentInfo attachedComponentInfo;

	public AttachedPropertyInfo(String qmlName, IDisplayDesc displayDesc, String deprecated, ITypeInfo typeInfo, IComponentInfo attachedComponentInfo) {
		// qmlName is passed to the superclass for both name arguments, and writability is fixed to
		// Writable.NO, so attached properties are read-only.
		super(qmlName, displayDesc, deprecated, qmlName, typeInfo, false, IPropertyInfo.Writable.NO, true, null);
		this.attachedComponentInfo = attachedComponentInfo;
	}

	@Override
	public final IAtomInfo.Kind getKind() {
		return IAtomInfo.Kind.ATTACHED_PROPERTY_INFO;
	}

	@Override
	public IComponentInfo getAttachedComponentInfo() {
		return attachedComponentInfo;
	}

	/**
	 * Delegates entirely to the model info, checking the attached component in Scope.JAVASCRIPT.
	 */
	@Override
	public boolean isVisibleAttachedPropertyInfo(IModelInfo mInfo) {
		return mInfo.isVisibleComponentInfo(attachedComponentInfo, Scope.JAVASCRIPT);
	}

}
