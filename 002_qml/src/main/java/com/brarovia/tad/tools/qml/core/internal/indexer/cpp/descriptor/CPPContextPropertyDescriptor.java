/*
 * Describes one context property found in C++ code: its asset, owner, type, namespace and an
 * `isThis` flag, on top of the name and position from the base. The display description pairs a
 * "Context Property" label with the file where the property was defined.
 */
package com.brarovia.tad.tools.qml.core.internal.indexer.cpp.descriptor;

import com.brarovia.tad.tools.qml.core.internal.indexer.cpp.Util;
import com.brarovia.tad.tools.qml.core.internal.model.semantic.DisplayDesc;

import org.eclipse.core.resources.IFile;

public class CPPContextPropertyDescriptor extends CPPDescriptor {

	private String asset;
	private String owner;
	private String type;
	private boolean isThis;
	private String namespace;

	public CPPContextPropertyDescriptor(IFile file, int offset, int length, String asset, String owner,
			String name, String type, boolean isThis, String namespace) {
		super(file, offset, length, name);
		this.asset = asset;
		this.owner = owner;
		this.type = type;
		this.isThis = isThis;
		this.namespace = namespace;
		// For a property named "backend" in src/main.cpp, this gives "Context Property backend"
		// followed by "Defined in src/main.cpp"; `file` must be non-null here.
		this.displayDesc = new DisplayDesc("", //$NON-NLS-1$
				generateContextPropertyDescription(), generateDefinedDescription());
	}

	protected String generateContextPropertyDescription() {
		StringBuilder sb = new StringBuilder();
		sb.append("Context Property ").append(name);
		return sb.toString();
	}

	public String getAsset() {
		return asset;
	}

	public String getOwner() {
		return owner;
	}

	public String getType() {
		return type;
	}

	public boolean isThis() {
		return isThis;
	}

	public String getNamespace() {
		return namespace;
	}

	@Override
	public boolean equals(Object obj) {
		// The `isThis` flag is not compared, so two properties that differ only in that flag count
		// as equal.
		if (obj instanceof CPPContextPropertyDescriptor && super.equals(obj)) {
			CPPContextPropertyDescriptor cpd = (CPPContextPropertyDescriptor) obj;
			if (Util.areEqual(asset, cpd.asset) && Util.areEqual(owner, cpd.owner) && Util.areEqual(name, cpd.name)
					&& Util.areEqual(type, cpd.type) && Util.areEqual(namespace, cpd.namespace)) {
				return true;
			}
		}
		return false;
	}

	@Override
	public String toString() {
		return "CPPContextPropertyDescriptor [asset=" + asset + ", owner=" + owner + ", type=" + type + ", namespace=" + namespace + "]";
	}

}
