/*
 * Models an attached property whose type names another component. It starts with a name taken from
 * the declaring component's first export, and resolveType later looks up the attached component,
 * may rename the property after that component's first export, and then runs the normal property
 * resolution. Visibility is checked in the JavaScript scope only.
 */
package com.brarovia.tad.tools.qml.core.internal.qtindexer.model;

import com.brarovia.tad.tools.qml.core.internal.indexer.qml.ImportResolver;
import com.brarovia.tad.tools.qml.core.internal.model.semantic.ExportInfo;
import com.brarovia.tad.tools.qml.core.model.IAtomInfo;
import com.brarovia.tad.tools.qml.core.model.IAttachedPropertyInfo;
import com.brarovia.tad.tools.qml.core.model.IModelInfo;
import com.brarovia.tad.tools.qml.core.model.Scope;

import java.util.List;

/**
 * Attached property but, are they really properties.
 */
final class QtAttachedPropertyInfo extends QtPropertyInfo implements IAttachedPropertyInfo {

	private final boolean nameFromAttached;
	private QtComponentInfo attachedComponent;

	/**
	 * The declaring component must have at least one export info, since its first entry supplies
	 * the initial name; an empty list makes get(0) throw.
	 */
	QtAttachedPropertyInfo(QtComponentInfo comp, String attachedType, boolean nameFromAttached) {
		super(((ExportInfo) comp.getExportInfoList().get(0)).getComponentName(), attachedType, comp, 0);
		this.nameFromAttached = nameFromAttached;
	}

	@Override
	public IAtomInfo.Kind getKind() {
		return IAtomInfo.Kind.ATTACHED_PROPERTY_INFO;
	}

	@Override
	public QtComponentInfo getAttachedComponentInfo() {
		return attachedComponent;
	}

	/**
	 * Prefers the declaring component's import resolver and falls back to a static model lookup by
	 * component ID; if neither finds the type, attachedComponent stays null and the name is left
	 * as is.
	 */
	void resolveType(QtStaticModelInfo statInfo, List<QtModelBuilder.PropertyPatch> propertyPatches) {
		final ImportResolver ir = declaringComponent.getComponentImportResolver();
		if (ir == null) {
			attachedComponent = statInfo.getComponentInfoOrNullForComponentID(type);
		} else {
			attachedComponent = (QtComponentInfo) ir.resolveComponentInfo(statInfo, type);
		}
		if (nameFromAttached && attachedComponent != null) {
			if ((attachedComponent.getExportInfoList() != null) && (!attachedComponent.getExportInfoList().isEmpty())) {
				name = ((ExportInfo) attachedComponent.getExportInfoList().get(0)).getComponentName();
			}
		}

		super.resolve(declaringComponent, statInfo, propertyPatches);
	}

	@Override
	public boolean isVisibleAttachedPropertyInfo(IModelInfo mInfo) {
		// attached property can only be invoked from javascript
		return mInfo.isVisibleComponentInfo(declaringComponent, Scope.JAVASCRIPT);
	}
}
