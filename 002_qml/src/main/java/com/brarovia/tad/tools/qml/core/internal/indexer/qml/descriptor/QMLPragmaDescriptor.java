package com.brarovia.tad.tools.qml.core.internal.indexer.qml.descriptor;

import com.brarovia.tad.tools.qml.core.internal.indexer.IndexedFile;
import com.brarovia.tad.tools.qml.core.internal.indexer.qml.Util;
import com.brarovia.tad.tools.qml.core.model.IDisplayDesc;
import com.brarovia.tad.tools.qml.parser.ast.ASTQMLPragma;

import org.eclipse.core.resources.IFile;

/**
 * The Class QMLPragmaDescriptor.
 * 
 */
public final class QMLPragmaDescriptor extends QMLDescriptor {

	/** The pragma id. */
	private String pragmaId;

	/**
	 * Instantiates a new qML pragma descriptor.
	 * 
	 * @param file
	 *            the file
	 * @param astPragma
	 *            the ast pragma
	 * @param docDesc
	 *            the doc desc
	 */
	QMLPragmaDescriptor(final IFile file, final ASTQMLPragma astPragma, final IDisplayDesc docDesc) {		
		super(file, astPragma.getPragmaId().getAsString(), docDesc);
		this.pragmaId = astPragma.getPragmaId().getAsString();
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
		if (!(obj instanceof QMLPragmaDescriptor)) {
			return false;
		}
		if (!super.equals(obj)) {
			return false;
		}
		final QMLPragmaDescriptor pragma = (QMLPragmaDescriptor) obj;
		if (!Util.areEqual(this.pragmaId, pragma.pragmaId)) {
			return false;
		}
		return true;
	}

	/**
	 * Gets the pragma id.
	 * 
	 * @return the pragma id
	 */
	public String getPragmaId() {
		return this.pragmaId;
	}

	/**
	 * Update.
	 * 
	 * @param astPragma
	 *            the ast pragma
	 * @param updateStatus
	 *            the update status
	 */
	void update(final ASTQMLPragma astPragma, final IndexedFile.UpdateStatus updateStatus) {
		final String pragmaId = astPragma.getPragmaId().getAsString();
		if (!this.pragmaId.equals(pragmaId)) {
			this.pragmaId = pragmaId;
			this.name = pragmaId;
			updateStatus.setUpdateIsNeeded();
		}
	}
}
