/*
 * Describes one import of a QML file, either a dotted module name or a quoted relative path.
 * collect gathers these from the import statements at the top of a file.
 */
package com.brarovia.tad.tools.qml.core.internal.qtindexer;

import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class QMLImportDescriptor {
	
	public enum Type {
		PLUGIN,RELATIVE,		
	}
	
	private static final String IMPORT = "import "; //$NON-NLS-1$
	
	private Type type;
	private String text;

	public void setPlugin(String pluginName) {
		this.type = Type.PLUGIN;
		this.text = pluginName;
	}
	
	public String getPluginName() {
		// Each getter returns null when the descriptor holds the other kind of import.
		return type == Type.PLUGIN ? text : null;
	}
	
	public void setRelative(String relative) {
		this.type = Type.RELATIVE;
		this.text = relative;
	}
	
	public String getRelativePath() {
		return type == Type.RELATIVE ? text : null;
	}
	
	public final String toString(){
		return type == Type.PLUGIN ? text : '"'+text+'"';
	}
	
	public static List<QMLImportDescriptor> collect(File qmlFile) throws IOException{
		StreamParser parser = new StreamParser(new FileReader(qmlFile));
		List<QMLImportDescriptor> imports = new ArrayList<QMLImportDescriptor>();
		parser.skipWhites(true);		
		// Only the leading run of imports is read: comments and whitespace between them are
		// skipped, and the first line not starting with "import " ends the scan.
		while(parser.check(IMPORT)){
			String text = parser.skipWhites().identifier(true);
			QMLImportDescriptor qid = new QMLImportDescriptor();
			if(text != null){
				qid.setPlugin(text);
			}else{
				// When the name is neither an identifier nor quoted text, text returns null and
				// the relative path stays null.
				text = parser.text();
				qid.setRelative(text);
			}
			// Anything after the name, such as a version or alias, is skipped with the rest of the
			// line.
			parser.skip('\n').skipWhites(true);
			imports.add(qid);
		}
		parser.close();
		return imports;
	}
}
