package com.brarovia.tad.tools.qml.core.internal.indexer.qml.descriptor;

import com.brarovia.tad.tools.qml.core.internal.indexer.IndexedFile;
import com.brarovia.tad.tools.qml.core.internal.indexer.qml.ImportResolver;
import com.brarovia.tad.tools.qml.core.internal.indexer.qml.Util;
import com.brarovia.tad.tools.qml.core.model.IDisplayDesc;
import com.brarovia.tad.tools.qml.parser.ast.ASTQMLImport;

import org.eclipse.core.resources.IFile;

/**
 * The Class QMLImportDescriptor.
 */
public final class QMLImportDescriptor extends QMLDescriptor {

	/** The import desc. */
	private ImportResolver.IImportDesc importDesc;

	/**
	 * Instantiates a new qML import descriptor.
	 * 
	 * @param file
	 *            the file
	 * @param astImport
	 *            the ast import
	 * @param docDesc
	 *            the doc desc
	 */
	QMLImportDescriptor(final IFile file, final ASTQMLImport astImport, final IDisplayDesc docDesc) {
		// A null import path becomes an empty name, so the name passed to the superclass is never
		// null.
		super(file, QMLImportDescriptor.toImportPathString(astImport), docDesc);		
		importDesc = ImportResolver.fromASTQMLImport(astImport);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * com.brarovia.tad.tools.qml.core.internal.indexer.qml.descriptor.QMLDescriptor#
	 * equals(java.lang.Object)
	 */
	@Override
	public boolean equals(final Object obj) {
		if (!(obj instanceof QMLImportDescriptor)) {
			return false;
		}
		// The subclass type is checked first, so the superclass comparison only runs against
		// another import descriptor.
		if (!super.equals(obj)) {
			return false;
		}
		final QMLImportDescriptor id = (QMLImportDescriptor) obj;
		if (!Util.areEqual(this.importDesc, id.importDesc)) {
			return false;
		}
		return true;
	}

	/**
	 * Gets the imports the desc.
	 * 
	 * @return the imports the desc
	 */
	public ImportResolver.IImportDesc getImportDesc() {
		return this.importDesc;
	}

	/**
	 * Update.
	 * 
	 * @param astImport
	 *            the ast import
	 * @param updateStatus
	 *            the update status
	 */
	void update(final ASTQMLImport astImport, final IndexedFile.UpdateStatus updateStatus) {
		final ImportResolver.IImportDesc importDesc = ImportResolver.fromASTQMLImport(astImport);
		// The name is rebuilt only when the resolved import changes, so name and importDesc stay
		// in step. An unchanged import leaves the update status untouched.
		if (!this.importDesc.equals(importDesc)) {
			this.importDesc = importDesc;
			this.name = QMLImportDescriptor.toImportPathString(astImport);
			updateStatus.setUpdateIsNeeded();
		}
	}

	/**
	 * To import path string.
	 * 
	 * @param astImport
	 *            the ast import
	 * @return the string
	 */
	private static String toImportPathString(final ASTQMLImport astImport) {
		// A missing path maps to "" rather than null, in both the constructor and update.
		final String strImport = astImport.getPathAsString();
		return (strImport != null) ? strImport : "";
	}
}
