/*
 * Describes one C++ class found in a parsed file: its namespace, class name, base class name, and
 * its property, function, signal and slot descriptors. The three `createComponentInfo` overloads
 * turn it into a `CPPComponentInfo` that always uses `getComponentInfoId` as the id. They differ
 * in where the location, the QML name, the registered types and the creatable flag come from.
 * Equality covers all extracted data except the creation timestamp, so reparsing an unchanged
 * class compares equal.
 */
package com.brarovia.tad.tools.qml.core.internal.indexer.cpp.descriptor;

import com.brarovia.tad.tools.qml.core.internal.indexer.cpp.Util;
import com.brarovia.tad.tools.qml.core.internal.indexer.cpp.info.CPPComponentInfo;

import java.util.Date;
import java.util.List;

import org.eclipse.core.resources.IFile;

//$codepro.audit.disable excessiveClassLength
public class CPPComponentDescriptor extends CPPDescriptor {

	private String namespace;
	private String cppName;
	private String cppBaseName;
	private List<CPPPropertyDescriptor> properties;
	private List<CPPFunctionDescriptor> functions;
	private List<CPPSignalDescriptor> signals;
	private List<CPPSlotDescriptor> slots;
	/**
	 * Set anew each time a descriptor is constructed and left out of `equals`, so two parses of
	 * the same class differ only here.
	 */
	private Date timestamp;

	public CPPComponentDescriptor(IFile file, int offset, int length, String namespace, String cppName, String cppBaseName,
			List<CPPPropertyDescriptor> properties, List<CPPFunctionDescriptor> functions,
			List<CPPSignalDescriptor> signals, List<CPPSlotDescriptor> slots) {
		// `cppName` also serves as the base name, so the base class rejects a null class name.
		super(file, offset, length, cppName);
		this.namespace = namespace;
		this.cppName = cppName;
		this.cppBaseName = cppBaseName;
		this.properties = properties;
		this.functions = functions;
		this.signals = signals;
		this.slots = slots;
		timestamp = new Date();
	}

	public String getNamespace() {
		return namespace;
	}

	public Date getTimestamp() {
		return timestamp;
	}

	public String getCppName() {
		return cppName;
	}

	public String getCppBaseName() {
		return cppBaseName;
	}

	public List<CPPPropertyDescriptor> getProperties() {
		return properties;
	}

	public List<CPPFunctionDescriptor> getFunctions() {
		return functions;
	}

	public List<CPPSignalDescriptor> getSignals() {
		return signals;
	}

	public List<CPPSlotDescriptor> getSlots() {
		return slots;
	}

	@Override
	public boolean equals(Object obj) {
		if (!(obj instanceof CPPComponentDescriptor)) {
			return false;
		}
		CPPComponentDescriptor des = (CPPComponentDescriptor) obj;
		// The member lists compare element by element and in order, so reordering declarations in
		// the source counts as a change.
		if (super.equals(obj) && Util.areEqual(namespace, des.namespace) && Util.areEqual(cppName, des.cppName)
				&& Util.areEqual(cppBaseName, des.cppBaseName) && Util.areEqual(properties, des.properties)
				&& Util.areEqual(functions, des.functions) && Util.areEqual(signals, des.signals)
				&& Util.areEqual(slots, des.slots)) {
			return true;
		}
		return false;
	}

	@Override
	public String toString() {
		return "CPPComponentDescriptor [namespace=" + namespace + ", cppName=" + cppName + ", cppBaseName=" + cppBaseName
				+ ", properties=" + properties + ", functions=" + functions + ", signals=" + signals + ", slots=" + slots
				+ "]";
	}

	/**
	 * Create CPPComponentInfo object based on its descriptor. The generated
	 * CPPComponentInfo won't has registeredTypeDescrlist == null.
	 *
	 * @param registerTypes
	 *            CPP registered type for this component
	 * @return
	 */
	public CPPComponentInfo createComponentInfo(List<CPPRegisteredTypeDescriptor> registerTypes) {
		// Location, QML name and creatable flag come from the first registered type, while the
		// whole list is passed on; an empty list makes `get(0)` throw `IndexOutOfBoundsException`.
		return new CPPComponentInfo(registerTypes.get(0).getFile(), registerTypes.get(0).getOffset(),
				registerTypes.get(0).getLength(), registerTypes.get(0).getQMLName(), getComponentInfoId(), namespace,
				cppName, cppBaseName, registerTypes, properties, signals, functions, slots,
				registerTypes.get(0).isCreatable());
	}

	public String getComponentInfoId() {
		String type = cppName;
		String namespace = this.namespace;
		// Example: `cppName` "::Widget" with namespace "::ui::" is reduced to "Widget" and "ui",
		// giving the id "ui::Widget".
		if (type.startsWith("::")) {
			type = type.replaceFirst("::", "");
		}
		// With a null namespace the id is just the class name, such as "Widget".
		if (namespace != null) {
			if (namespace.startsWith("::")) {
				namespace = namespace.substring(2, namespace.length());
			}
			if (namespace.endsWith("::")) {
				namespace = namespace.substring(0, namespace.length() - 2);
			}
			return namespace + "::" + type;
		}
		return type;
	}

	/**
	 * Convert CPPContextProperty to CPPComponentInfo
	 * <p>
	 * The generated CPPComponentInfo has no registered types and is not
	 * creatable.
	 *
	 * @return
	 */
	public CPPComponentInfo createComponentInfo(CPPContextPropertyDescriptor contextProp) {
		// The location is that of the context property rather than the class declaration, and the
		// C++ class name doubles as the QML name.
		return new CPPComponentInfo(contextProp.getFile(), contextProp.getOffset(), contextProp.getLength(),
				cppName, getComponentInfoId(), namespace, cppName, cppBaseName, null,
				properties, signals, functions, slots, false);
	}

	/**
	 * Convert a CPPPropertyDescriptor to CPPComponentInfo, without registered
	 * types and not creatable.
	 *
	 * @param contextProp
	 * @return
	 */
	public CPPComponentInfo createComponentInfo(CPPPropertyDescriptor contextProp) {
		// Identical to the context-property overload, except that the location comes from a
		// property descriptor.
		return new CPPComponentInfo(contextProp.getFile(), contextProp.getOffset(), contextProp.getLength(),
				cppName, getComponentInfoId(), namespace, cppName, cppBaseName, null,
				properties, signals, functions, slots, false);
	}
}
