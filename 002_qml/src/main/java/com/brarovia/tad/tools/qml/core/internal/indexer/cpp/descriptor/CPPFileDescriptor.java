/*
 * Holds what one parse of a C++ file produced: using namespaces, registered types, component
 * classes, includes and context properties, all collected by a `CPPASTVisitor`. Construction and
 * `update` both run that visitor and report to `UpdateStatus`. `setIsChanged` marks any change of
 * text, while `setUpdateIsNeeded` marks a change in the extracted content. A hash of the source
 * text lets `update` skip identical text without walking the AST.
 */
package com.brarovia.tad.tools.qml.core.internal.indexer.cpp.descriptor;

import com.brarovia.tad.tools.qml.core.internal.indexer.IndexedFile;
import com.brarovia.tad.tools.qml.core.internal.indexer.cpp.CPPASTVisitor;
import com.brarovia.tad.tools.qml.core.internal.indexer.cpp.Util;

import java.util.List;

import org.eclipse.cdt.core.dom.ast.IASTTranslationUnit;
import org.eclipse.core.resources.IFile;

public class CPPFileDescriptor {

	protected IFile file;
	/**
	 * Holds the `hashCode` of the last text processed, or 0 for null text.
	 */
	protected int textHash;
	protected List<String> usingNamespaces;
	protected List<CPPRegisteredTypeDescriptor> registerTypes;
	protected List<CPPComponentDescriptor> componentDescriptors;
	protected List<CPPIncludeDescriptor> includeDescriptors;
	protected List<CPPContextPropertyDescriptor> contextPropertyDescriptors;

	public CPPFileDescriptor(IFile newFile, IASTTranslationUnit ast, String text, IndexedFile.UpdateStatus status) {
		this.textHash = getTextHash(text);
		updateLocation(newFile, status);
		CPPASTVisitor visitor = new CPPASTVisitor(newFile);
		ast.accept(visitor);
		usingNamespaces = visitor.getUsingNamespaces();
		registerTypes = visitor.getRegisteredTypeDescriptors();
		componentDescriptors = visitor.getComponentDescriptors();
		includeDescriptors = visitor.getIncludeDescriptors();
		contextPropertyDescriptors = visitor.getContextPropertyDescriptors();
		// A new file that yields no types, components or context properties does not request an
		// update.
		if (!isEmpty()) {
			status.setUpdateIsNeeded();
		}
	}

	@Override
	public String toString() {
		return String.format("CPPFileDescriptor[%s]", file); //$NON-NLS-1$
	}

	public void updateLocation(IFile newFile, IndexedFile.UpdateStatus status) {
		// Only this reference changes; the descriptors already extracted keep their own final
		// `file` fields.
		file = newFile;
	}

	public boolean isSameText(String text) {
		// Compares hashes only, never the text itself.
		if (textHash == text.hashCode()) {
			return true;
		}
		return false;
	}

	private static int getTextHash(String text) {
		return text != null ? text.hashCode() : 0;
	}

	public void update(IASTTranslationUnit ast, String text, IndexedFile.UpdateStatus status) {
		int newTextHash = getTextHash(text);
		// Identical hashes return before any parsing, leaving the status untouched.
		if (textHash == newTextHash) {
			return;
		}
		this.textHash = newTextHash;
		CPPASTVisitor visitor = new CPPASTVisitor(file);
		ast.accept(visitor);
		// The text differs at this point, so the file is marked changed even if every extracted
		// list turns out equal.
		status.setIsChanged();
		// compare all previous lists against the new ones
		if (!Util.areEqual(registerTypes, visitor.getRegisteredTypeDescriptors())
				|| !Util.areEqual(componentDescriptors, visitor.getComponentDescriptors())
				|| !Util.areEqual(contextPropertyDescriptors, visitor.getContextPropertyDescriptors())
				|| !Util.areEqual(usingNamespaces, visitor.getUsingNamespaces())
				|| !Util.areEqual(includeDescriptors, visitor.getIncludeDescriptors())) {
			// All five lists are replaced together, so they always come from the same parse.
			usingNamespaces = visitor.getUsingNamespaces();
			registerTypes = visitor.getRegisteredTypeDescriptors();
			componentDescriptors = visitor.getComponentDescriptors();
			includeDescriptors = visitor.getIncludeDescriptors();
			contextPropertyDescriptors = visitor.getContextPropertyDescriptors();
			status.setUpdateIsNeeded();
		}
	}

	public List<CPPRegisteredTypeDescriptor> getRegisteredTypeDescriptors() {
		return registerTypes;
	}

	public List<CPPComponentDescriptor> getComponentDescriptors() {
		return componentDescriptors;
	}

	public List<CPPContextPropertyDescriptor> getContextPropertyDescriptors() {
		return contextPropertyDescriptors;
	}

	public List<CPPIncludeDescriptor> getIncludeDescriptors() {
		return includeDescriptors;
	}

	public List<String> getUsingNamespaces() {
		return usingNamespaces;
	}

	/**
	 * A file is empty when it declares no registered types, components or
	 * context properties.
	 */
	public boolean isEmpty() {
		// Includes and using namespaces are not counted, so a file holding only #include lines
		// counts as empty.
		if (registerTypes.isEmpty() && componentDescriptors.isEmpty() && contextPropertyDescriptors.isEmpty()) {
			return true;
		}
		return false;
	}

	public void dump(StringBuilder sb, StringBuilder prefix) {
		for (CPPRegisteredTypeDescriptor registerType : registerTypes) {
			// Example: URI "app.ui" and QML name "Button" give the id "app.ui/Button", written as
			// one element with an empty super attribute.
			String componentID = registerType.getURI() + "/" + registerType.getQMLName();
			String qmlName = registerType.getQMLName();
			sb.append(String.format("%s<cinfo id=\"%s\" assetURI=null qmlName=\"%s\" super=\"\">\n", prefix, //$NON-NLS-1$
					componentID, qmlName));
			sb.append(prefix).append("</cinfo>\n"); //$NON-NLS-1$
		}
	}
}
