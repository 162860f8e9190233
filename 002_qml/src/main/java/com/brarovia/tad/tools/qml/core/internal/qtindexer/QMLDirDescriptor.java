/*
 * Parses a qmldir stream into a descriptor holding its kind, module name, plugin, classname,
 * typeinfo and one declaration per listed component whose .qml file exists next to the qmldir. The
 * only way to build one is create. It reads through StreamParser one entry per line and skips to
 * the newline after each. A leading "module" line makes the module name the plugin of every
 * declaration. Without that line, the plugin is derived once from the qmldir path and reused for
 * every declaration after it.
 */
package com.brarovia.tad.tools.qml.core.internal.qtindexer;

import com.brarovia.tad.tools.qml.core.internal.QMLLogger;
import com.brarovia.tad.tools.qml.core.internal.qtindexer.model.QtModelBuilder;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

public final class QMLDirDescriptor {
	
	public enum Type {
		MODULE_DEFINITION, DIRECTORY_LISTING
	}
	
	public static final class QMLObjectTypeDeclaration {
		public final String plugin;
		public final String name;
		public final int versionMajor;
		public final int versionMinor;
		public final VFile file;
		public final boolean isSingleton;

		/**
		 * A dotted version is split into major and minor numbers: "1.0" gives 1 and 0, "2" gives 2
		 * and -1, and null gives -1 for both.
		 */
		private QMLObjectTypeDeclaration(String plugin, String name, String version, VFile file, boolean isSingleton) {
			this.plugin = plugin;
			this.name = name;
			if(version != null) {
				String[] parts = version.split("\\."); //$NON-NLS-1$
				versionMajor = Integer.parseInt(parts[0]);
				versionMinor = parts.length > 1 ? Integer.parseInt(parts[1]) : -1;
			}else {
				versionMajor = -1;
				versionMinor = -1;
			}
			this.file = file;
			this.isSingleton = isSingleton;
		}
	}
	
	/* Sample:
	 * }module Module2Is
	 * }plugin Module2Is
	 * }classname QtDeclarative2Plugin
	 * }
	 * *Branch2 1.0 Branch2.qml
	 * }*Child2 1.0 Child2.qml
	 * }Module2Root 1.0 Module2Root.qml
	 */
	
	private Type type;
	private String module;
	private String plugin;
	private String classname;
	private @SuppressWarnings("unused") String typeinfo;
	/**
	 * Declarations are kept in file order, and getDeclaredTypes hands out this same list rather
	 * than a copy.
	 */
	private List<QMLObjectTypeDeclaration> types = new ArrayList<QMLObjectTypeDeclaration>();
	
	private static final String QMLDIR_MODULE = "module"; //$NON-NLS-1$
	private static final String QMLDIR_PLUGIN = "plugin"; //$NON-NLS-1$
	private static final String QMLDIR_CLASSNAME = "classname"; //$NON-NLS-1$
	private static final String QMLDIR_TYPEINFO = "typeinfo"; //$NON-NLS-1$
	private static final String QMLDIR_SINGLETON = "singleton"; //$NON-NLS-1$

	private QMLDirDescriptor() { }
	
	public Type getType() {
		return type;
	}
	
	public String getModule() {
		return module;
	}
	
	public String getPlugin() {
		return plugin;
	}
	
	public String getClassName() {
		return classname;
	}
		
	public String getTypeInfo() {
		return typeinfo;
	}
	
	public List<QMLObjectTypeDeclaration> getDeclaredTypes(){
		return types;
	}
	
	
	private static final String QML_FOLDER = ".qml."; //$NON-NLS-1$
	private static final String QMLDIR_FILE = ".qmldir"; //$NON-NLS-1$

	public static QMLDirDescriptor create(VFile file) throws FileNotFoundException, IOException {
		QtModelBuilder.note("Parsing " + file); //$NON-NLS-1$
		String plugin;
		QMLDirDescriptor qdd = new QMLDirDescriptor();
		
		StreamParser parser = new StreamParser(new InputStreamReader(file.open()));
		parser.skipWhites();
		if(parser.check(QMLDIR_MODULE)) {
			qdd.type = Type.MODULE_DEFINITION;
			// The module name is read as a dotted identifier, such as "QtQuick.Controls". It is
			// also taken as the plugin value for every declaration.
			qdd.module = parser.skipWhites().identifier(true);
			plugin = qdd.module;
			parser.skipWhites();
		}else {
			qdd.type = Type.DIRECTORY_LISTING;
			plugin = qdd.module = null;
		}
		String id;
		
		// Each entry must start with an identifier. The loop ends when none can be read, at end of
		// stream or at a line starting with another character.
		while((id = parser.identifier(false)) != null) {
			parser.skipWhites();
			if(QMLDIR_PLUGIN.equals(id)) {
				qdd.plugin = parser.identifier(false);
			}else if(QMLDIR_CLASSNAME.equals(id)) {
				qdd.classname = parser.identifier(true);
			}else if(QMLDIR_TYPEINFO.equals(id)) {
				qdd.typeinfo = parser.get(StreamParser.PATH);
			}else {
				boolean isSingleton = false;
				if(QMLDIR_SINGLETON.equals(id)) {
					// After the "singleton" keyword, the real type name follows and is read as the
					// declaration's id.
					id = parser.skipWhites().identifier(false);
					isSingleton = true;
				}
				String compVersion = parser.skipWhites().get(StreamParser.VERSION);
				
				String compFile = parser.skipWhites().get(StreamParser.PATH);
				// Without a path, the entry is only logged. Paths not ending in ".qml" are dropped
				// without a message.
				if(compFile == null) {
					QMLLogger.warning("Invalid QML object type definition found in file " + file + ": " + id); //$NON-NLS-1$
				}
				else if(compFile.endsWith(".qml")) { //$NON-NLS-1$
					VFile cFile = file.getSibling(compFile);
					if(cFile.isFile()) {
						// The path is turned into a dotted string and the module is taken from
						// between the last ".qml." and the trailing ".qmldir". For example,
						// "/x/qml/QtQuick/Controls/qmldir" becomes
						// ".x.qml.QtQuick.Controls.qmldir", which yields "QtQuick.Controls". On
						// failure the plugin becomes "", so the warning appears once per file.
						if(plugin == null) {
							String path =  file.getPath();
							if(path.indexOf('\\') != -1){
								path = path.replace('\\', '.');
							}else {
								path = path.replace('/', '.');
							}
							int i;
							if(!path.endsWith(QMLDIR_FILE) || ((i = path.lastIndexOf(QML_FOLDER)) == -1)) {
								QtModelBuilder.warning("Invalid qmldir path - cannot determine the module: " + file.getPath()); //$NON-NLS-1$
								plugin = ""; //$NON-NLS-1$
							}else {
								plugin = path.substring(i + QML_FOLDER.length(), path.length() - QMLDIR_FILE.length());
							}
						}
						qdd.types.add(new QMLObjectTypeDeclaration(plugin, id, compVersion, cFile, isSingleton));
					}else {
						QMLLogger.warning("The file " + cFile + " does not exists."); //$NON-NLS-1$
					}
				}
			}
			
			// This drops anything left on the line, such as trailing text after a plugin name,
			// before the next entry is read.
			parser.skip('\n').skipWhites();
		}	
		parser.close();
		return qdd;		
	}	
}
