/*
 * Describes a QML import that carries an "as" qualifier, storing the import path as its name and
 * the qualifier separately. The file descriptor's import collection creates one for each import
 * whose "as" is set, and compares these lists by equals to decide whether an update is needed.
 */
package com.brarovia.tad.tools.qml.core.internal.indexer.qml.descriptor;

import com.brarovia.tad.tools.qml.core.internal.indexer.IndexedFile;
import com.brarovia.tad.tools.qml.core.internal.indexer.qml.Util;
import com.brarovia.tad.tools.qml.core.model.IDisplayDesc;
import com.brarovia.tad.tools.qml.parser.ast.ASTQMLImport;

import org.eclipse.core.resources.IFile;

/**
 * Contains information about a JavaScript import in a QML file.
 */
public final class QMLImportAsDescriptor extends QMLDescriptor {

	// Qualifier given in the import's "as" clause
	private String as;

	/**
	 * The import must have a non-null "as" clause, or this constructor throws a
	 * NullPointerException.
	 */
	QMLImportAsDescriptor(IFile file, ASTQMLImport astImport, IDisplayDesc displayDesc) {
		super(file, toImportPathString(astImport), displayDesc);
		this.as = astImport.getAs().getID();
		// The offset points at the qualifier token, not at the import path.
		offset = astImport.getAs().getStartCharIndex();
	}

	@Override
	public boolean equals(Object obj) {
		if ((obj instanceof QMLImportAsDescriptor) && super.equals(obj)) {
			QMLImportAsDescriptor id = (QMLImportAsDescriptor)obj;
			if (Util.areEqual(as, id.as)) {
				return true;
			}
		}

		return false;
	}

	void update(ASTQMLImport astImport, IndexedFile.UpdateStatus status) {
		// Both fields are rewritten if either differs, and the status is flagged only then.
		if (!name.equals(toImportPathString(astImport)) || !as.equals(astImport.getAs().getID())) {
			this.as = astImport.getAs().getID();
			this.name = toImportPathString(astImport);
			status.setUpdateIsNeeded();
		}
	}

	/**
	 * A null path becomes "", so the name compared in update is never null.
	 */
	private static String toImportPathString(ASTQMLImport astImport) {
		String strImport = astImport.getPathAsString();
		return strImport != null ? strImport : "";
	}

	/** @return the qualifier given in the "as" clause of the import */
	public String getAs() {
		return as;
	}

}
