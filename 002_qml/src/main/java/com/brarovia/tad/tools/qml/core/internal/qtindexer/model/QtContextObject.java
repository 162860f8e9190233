/*
 * Holds a context definition read from a QML object: an optional imports list, plus the
 * properties, methods and signals collected by the model builder. isActivatedBy decides whether a
 * document's imports switch the context on. resolve must run once the static model exists, so that
 * the context members resolve with no declaring component.
 */
package com.brarovia.tad.tools.qml.core.internal.qtindexer.model;

import com.brarovia.tad.tools.qml.core.internal.QMLLogger;
import com.brarovia.tad.tools.qml.core.internal.indexer.qml.ImportResolver;
import com.brarovia.tad.tools.qml.core.model.IContextObject;
import com.brarovia.tad.tools.qml.parser.ast.ASTArray;
import com.brarovia.tad.tools.qml.parser.ast.ASTExpression;
import com.brarovia.tad.tools.qml.parser.ast.ASTQMLNamedValue;
import com.brarovia.tad.tools.qml.parser.ast.ASTQMLObject;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

final class QtContextObject implements IContextObject {

	final static protected String IMPORTS = "imports"; //$NON-NLS-1$

	private final static String[] PROPS = { IMPORTS };

	private static final class ImportInfo {
		final String pluginName;
		final int versionMajor;
		final int versionMinor;
		
		public ImportInfo(String pluginName, int versionMajor, int versionMinor) {
			this.pluginName = pluginName;
			this.versionMajor = versionMajor;
			this.versionMinor = versionMinor;
		}
	}
	
	/**
	 * Null when the definition has no imports array, which makes the context active for every
	 * document; an empty list, from an empty array or all entries invalid, activates it for none.
	 */
	final private List<ImportInfo> imports; // optional => null
	private List<QtPropertyInfo> properties;
	private List<QtMethodInfo> invokables;
	
	QtContextObject(ASTQMLObject qmlObj, QtModelBuilder builder, String path) {
		final ASTQMLNamedValue nv = qmlObj.getNamedValue(IMPORTS);
		
		if (nv != null) {
			final ASTExpression value = nv.getValue();
			if (value instanceof ASTArray) {
				final ASTArray ia = (ASTArray) value;
				final List<ImportInfo> importList = new ArrayList<ImportInfo>(ia.size());
				for (int i = 0; i < ia.size(); i++) {
					int versionMajor = -1; // nothing
					int versionMinor = -1; // nothing
					// Each entry must be a plugin name and a major.minor version separated by one
					// space, e.g. "QtQuick 2.0" gives pluginName QtQuick, major 2, minor 0; other
					// shapes are logged and skipped, and a non-numeric version part makes parseInt
					// throw NumberFormatException.
					final String strImport = ia.get(i).getAsString().trim();
					String[] parts = strImport.split(" "); //$NON-NLS-1$
					if (parts.length == 2) {
						String[] version = parts[1].split("\\."); //$NON-NLS-1$
						if (version.length == 2) {
							versionMajor = Integer.parseInt(version[0]);
							versionMinor = Integer.parseInt(version[1]);
							importList.add(new ImportInfo(parts[0], versionMajor, versionMinor));
						} else {
							QMLLogger.warning("Invalid export " + strImport //$NON-NLS-1$
									+ " found in context definition component"); //$NON-NLS-1$
						}
					} else {
						QMLLogger.warning("Invalid export " + strImport //$NON-NLS-1$
								+ " found in context definition component"); //$NON-NLS-1$
					}
				}
				imports = importList;
			} else {
				imports = null;
			}
		} else {
			imports = null;
		}
		properties = builder.getProperties();
		invokables = builder.getMethods();
		// Methods and signals share one invokables list, and every entry is then flagged as a
		// context invokable.
		invokables.addAll(builder.getSignals());
		
		for (QtMethodInfo m : invokables) {
			m.setIsContext();
		}
		
		QtStaticModelInfo.checkProperties(qmlObj, PROPS);
	}

	@Override
	public Collection<QtPropertyInfo> getContextProperties() {
		return properties;
	}

	@Override
	public Collection<QtMethodInfo> getContextInvokables() {
		return invokables;
	}

	@Override
	public boolean isActivatedBy(final List<ImportResolver.IImportDesc> qmlImports) {
		// With imports present, the context is active as soon as any document import matches the
		// plugin name and version of any listed import.
		if (imports == null)
			return true;
		
		for (ImportResolver.IImportDesc qmlImport : qmlImports) {
			for (ImportInfo iInfo : imports) {
				if (qmlImport.isSamePlugin(iInfo.pluginName, iInfo.versionMajor, iInfo.versionMinor)) {
					return true;
				}
			}
		}
		
		return false;
	}
	
	void resolve(QtStaticModelInfo sInfo, List<QtModelBuilder.PropertyPatch> propertyPatches) {
		
		// should already be ok but resolve explicitly
		for (QtPropertyInfo ctxProp : properties) {
			// Null is passed as the declaring component because context members belong to no
			// component.
			ctxProp.resolve(null, sInfo, propertyPatches);
		}
		for (QtMethodInfo ctxMethod : invokables) {
			ctxMethod.resolve(null, sInfo);
		}
	}
}
