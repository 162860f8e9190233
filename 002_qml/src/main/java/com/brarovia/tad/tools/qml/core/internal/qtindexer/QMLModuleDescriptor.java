/*
 * Holds a module name and its imports, and renders both as one line for debugging.
 */
package com.brarovia.tad.tools.qml.core.internal.qtindexer;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class QMLModuleDescriptor {

	private final String name;
	private final Map<String, QMLImportDescriptor> imports = new HashMap<String, QMLImportDescriptor>();
	
	public QMLModuleDescriptor(String name) {
		this.name = name;
	}
	
	public void addImports(List<QMLImportDescriptor> imports){
		for (QMLImportDescriptor imp: imports) {
			// Imports are keyed by plugin name, so a repeated name keeps the last import. Every
			// relative import has a null name, so only the last relative one survives.
			this.imports.put(imp.getPluginName(), imp);
		}
	}
	
	public final String toString(){
		StringBuffer sb = new StringBuffer();
		sb.append("Module {").append(" name: ").append(this.name); //$NON-NLS-1$ //$NON-NLS-2$
		sb.append(" imports: ["); //$NON-NLS-1$
		for (QMLImportDescriptor id : imports.values()) {
			sb.append(id.toString()).append(',');
		}
		// The trailing comma is dropped, which gives for example "Module { name: X imports:
		// [QtQuick,"a"]}".
		if(!imports.isEmpty()){
			sb.setLength(sb.length()-1);
		}
		sb.append("]"); //$NON-NLS-1$
		sb.append("}"); //$NON-NLS-1$
		return sb.toString();
	}

}
