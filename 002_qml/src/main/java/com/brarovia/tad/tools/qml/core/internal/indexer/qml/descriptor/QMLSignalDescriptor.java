/*
 * Records a QML signal's name, start offset and parameter names for the index. The constructor
 * builds these from an ASTQMLSignal, and update later refreshes them in place, flagging the given
 * UpdateStatus only when the name or the parameter names differ. equals adds the parameter-name
 * list to the superclass comparison. The list is final and getParameterNames returns it directly,
 * so callers that hold it see later refills.
 */
package com.brarovia.tad.tools.qml.core.internal.indexer.qml.descriptor;

import com.brarovia.tad.tools.qml.core.internal.indexer.IndexedFile;
import com.brarovia.tad.tools.qml.core.internal.indexer.qml.Util;
import com.brarovia.tad.tools.qml.core.model.IDisplayDesc;
import com.brarovia.tad.tools.qml.parser.ast.ASTList;
import com.brarovia.tad.tools.qml.parser.ast.ASTName;
import com.brarovia.tad.tools.qml.parser.ast.ASTParameter;
import com.brarovia.tad.tools.qml.parser.ast.ASTQMLSignal;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.resources.IFile;

/**
 * The Class QMLSignalDescriptor.
 */
public final class QMLSignalDescriptor extends QMLDescriptor {

	/** The parameter names. */
	final List<String> parameterNames;

	/**
	 * Instantiates a new qML signal descriptor.
	 * 
	 * @param file
	 *            the file
	 * @param astSignal
	 *            the ast signal
	 * @param docDesc
	 *            the doc desc
	 */
	QMLSignalDescriptor(final IFile file, final ASTQMLSignal astSignal, final IDisplayDesc docDesc) {
		super(file, Util.getSignalName(astSignal), docDesc);		
		final ASTList<ASTParameter> params = astSignal.getParameters();
		if (params != null) {
			// The capacity follows the AST count, but fillParameterNames skips null or unnamed
			// parameters, so the list can end up shorter.
			this.parameterNames = new ArrayList<>(params.size());
			fillParameterNames( params);
		} else {
			this.parameterNames = new ArrayList<>(0);
		}
		this.offset = astSignal.getName().getStartCharIndex();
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
		if (!(obj instanceof QMLSignalDescriptor)) {
			return false;
		}
		if (!super.equals(obj)) {
			return false;
		}
		final QMLSignalDescriptor sd = (QMLSignalDescriptor) obj;
		if (!Util.areEqual(this.parameterNames, sd.parameterNames)) {
			return false;
		}
		return true;
	}

	/**
	 * Update.
	 * 
	 * @param signal
	 *            the signal
	 * @param updateStatus
	 *            the update status
	 */
	void update(final ASTQMLSignal signal, final IndexedFile.UpdateStatus updateStatus) {
		updateComment(signal, updateStatus);
		final String name = Util.getSignalName(signal);
		if (!Util.areEqual(this.name, name)) {
			updateStatus.setUpdateIsNeeded();
			this.name = name;
		}
		// The offset is always refreshed, but a changed offset alone never marks an update as
		// needed.
		this.offset = signal.getName().getStartCharIndex();
		final ASTList<ASTParameter> params = signal.getParameters();
		if (params != null) {
			// With equal counts, names are compared by position. For example, stored [a, b]
			// against AST (a, c) mismatches at index 1 and triggers one refill; null or unnamed
			// AST parameters are skipped in this check.
			final int len = parameterNames.size();
			if (len == params.size()) {
				ASTParameter param;
				ASTName astName;
				for (int i = 0; i < len; ++i) {
					param = params.get(i);
					if ((param != null) && ((astName = param.getParamName()) != null)
					        && !this.parameterNames.get(i).equals(astName.getID())) {
						updateStatus.setUpdateIsNeeded();						
						fillParameterNames(params);
						break;
					}
				}
			} else {
				// A different count, such as 2 stored against 3 in the AST, always refills the
				// list.
				updateStatus.setUpdateIsNeeded();
				fillParameterNames(params);
			}
		} else if (!parameterNames.isEmpty()) {
			// Clearing only a non-empty list keeps repeated updates of a parameterless signal from
			// flagging again.
			updateStatus.setUpdateIsNeeded();
			parameterNames.clear();
		}
	}

	/**
	 * Gets the parameter names.
	 * 
	 * @return the parameter names
	 */
	public List<String> getParameterNames() {
		return parameterNames;
	}

	/**
	 * @param params
	 *            the params
	 *            
	 */
	private void fillParameterNames(final ASTList<ASTParameter> params) {
		// Clearing first lets the constructor and update reuse the same final list.
		parameterNames.clear();
		for (final ASTParameter param : params) {
			ASTName name;
			if ((param != null) && ((name = param.getParamName()) != null)) {
				parameterNames.add(name.getID());
			}
		}
	}
}
