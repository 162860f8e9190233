package com.brarovia.tad.tools.qml.core.internal.indexer.qml.descriptor;

import com.brarovia.tad.tools.qml.core.internal.indexer.IndexedFile;
import com.brarovia.tad.tools.qml.core.internal.indexer.qml.Util;
import com.brarovia.tad.tools.qml.core.model.IDisplayDesc;
import com.brarovia.tad.tools.qml.parser.ast.ASTList;
import com.brarovia.tad.tools.qml.parser.ast.ASTName;
import com.brarovia.tad.tools.qml.parser.ast.ASTQMLFunction;
import com.brarovia.tad.tools.qml.parser.ast.ASTSimpleName;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.resources.IFile;

/**
 * Contains segments of information about a certain function in a QML file.
 */
public final class QMLFunctionDescriptor extends QMLDescriptor {

	// list of function's parameter names
	private final List<String> parameterNames;

	QMLFunctionDescriptor(IFile file, ASTQMLFunction fce, IDisplayDesc displayDesc) {
		super(file, Util.getFunctionName(fce), displayDesc);
		ASTList<ASTSimpleName> params;
		// A missing parameter list yields an empty list rather than null.
		if ((params = fce.getParameterList()) != null) {
			parameterNames = new ArrayList<String>(params.size());
			fillParameterNames(params);
		} else {
			parameterNames = new ArrayList<String>(0);
		}
		// The function must have a name node; the offset points at its first character.
		offset = fce.getName().getStartCharIndex();
	}

	@Override
	public boolean equals(Object obj) {
		if ((obj instanceof QMLFunctionDescriptor) && super.equals(obj)) {
			QMLFunctionDescriptor fd = (QMLFunctionDescriptor)obj;
			if (Util.areEqual(this.parameterNames, fd.parameterNames)) {
				return true;
			}
		}

		return false;
	}

	/**
	 * Updates descriptor of the function member from the new AST and reports changes of
	 * its signature.
	 *
	 * @param fce - new abstract syntax tree of the function
	 * @param status - will be filled with a change status
	 */
	public void update(ASTQMLFunction fce, IndexedFile.UpdateStatus status) {

		String newName;

		// The comment is processed before the signature checks, so it is refreshed even when the
		// early return below is taken.
		updateComment(fce, status);

		if (!Util.areEqual(this.name, newName = Util.getFunctionName(fce))) {
			status.setUpdateIsNeeded();
			this.name = newName;
		}

		offset = fce.getName().getStartCharIndex();

		ASTList<ASTSimpleName> params;
		// if there are parameters in AST and descriptor
		if ((params = fce.getParameterList()) != null) {
			int len;
			if ((len = parameterNames.size()) == params.size()) {
				// test if there is no difference in the name of any parameter
				for (int i = 0; i < len; i++) {
					ASTName astName = params.get(i);
					// Null AST entries are skipped in the comparison, just as fillParameterNames
					// skips them.
					if (astName != null && !parameterNames.get(i).equals(astName.getID())) {
						// difference found => BREAK
						status.setUpdateIsNeeded();
						this.fillParameterNames(params);
						// The list has been fully rebuilt, so the remaining positions need no
						// check.
						return;
					}
				}
			} else {
				// difference in the size of array => BREAK
				status.setUpdateIsNeeded();
				this.fillParameterNames(params);
			}
		} else if (!parameterNames.isEmpty()) {
			status.setUpdateIsNeeded();
			parameterNames.clear();
		}
	}

	/** @return the function's parameter names. */
	public List<String> getParameterNames() {
		return parameterNames;
	}

	private void fillParameterNames(ASTList<ASTSimpleName> params) {
		// The final list is refilled in place, so lists already returned by getParameterNames see
		// the new names.
		this.parameterNames.clear();
		for (ASTSimpleName param : params) {
			if (param != null) {
				parameterNames.add(param.getID());
			}
		}
	}
}
