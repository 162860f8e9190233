/*
 * Represents one C++ source file in the indexer. `reload` reads the file's text, has CDT build an
 * AST for it, and then either creates the `CPPFileDescriptor` or updates the existing one. It then
 * rebuilds the dependency set from the includes that lie inside the project. `delete` and `move`
 * adjust that descriptor and report through `UpdateStatus`. Every method that touches `cppDescr`
 * is synchronized on the instance, so a reload cannot interleave with a delete, a move or a
 * `getDescriptor` call.
 */
package com.brarovia.tad.tools.qml.core.internal.indexer.cpp;

import com.brarovia.tad.tools.qml.core.internal.QMLLogger;
import com.brarovia.tad.tools.qml.core.internal.indexer.FileIndexerUtil;
import com.brarovia.tad.tools.qml.core.internal.indexer.FileVisitor;
import com.brarovia.tad.tools.qml.core.internal.indexer.IndexedFile;
import com.brarovia.tad.tools.qml.core.internal.indexer.cpp.descriptor.CPPFileDescriptor;
import com.brarovia.tad.tools.qml.core.internal.indexer.cpp.descriptor.CPPIncludeDescriptor;
import com.brarovia.tad.tools.qml.core.uia.UIAResolver;

import java.io.IOException;
import java.util.HashSet;
import java.util.List;

import org.eclipse.cdt.core.dom.ast.IASTTranslationUnit;
import org.eclipse.cdt.core.model.CoreModel;
import org.eclipse.cdt.core.model.ITranslationUnit;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;

public final class IndexedCPPComponent extends IndexedFile {

	/**
	 * Stays null until the first reload that yields an AST, and `delete` sets it back to null;
	 * `move` and `dump` both check for null before using it.
	 */
	private CPPFileDescriptor cppDescr = null;

	public IndexedCPPComponent(IFile location) {
		super(location);
	}

	@Override
	public Type getType() {
		return Type.COMPONENT;
	}

	@Override
	public boolean accept(FileVisitor visitor) {
		// Returns true only when the visitor answers ABORT; SKIP and every other answer give
		// false.
		switch (visitor.visit(this)) {
			case SKIP:
				return false;
			case ABORT:
				return true;
		}
		return false;
	}

	synchronized public CPPFileDescriptor getDescriptor() {
		return cppDescr;
	}

	synchronized public void reload(UpdateStatus status, UIAResolver resolver) throws IOException, CoreException {
		// The text is read first so the descriptor can compare its hash and skip reparsing
		// unchanged content; it is read even when a later step returns early.
		String content = load(file).toString();
		ITranslationUnit translationUnit = (ITranslationUnit) CoreModel.getDefault().create(file);
		// A null translation unit or AST ends the reload with a warning, leaving the current
		// descriptor and dependency set as they were.
		if (null == translationUnit) {
			QMLLogger.warning("Translation Unit is NULL for " + file.getName());
			return;
		}
		IASTTranslationUnit ast = null;
		// Any exception from `getAST` is logged and treated like a null AST, so a parse failure
		// never leaves this method as an exception.
		try {
		ast = translationUnit.getAST(null, 6);
		}
		catch(Exception e) {
			QMLLogger.warning(e);
			ast = null;
		}
		if (null == ast) {
			QMLLogger.warning("AST is NULL for " + file.getName());
			return;
		}
		// The first parse builds the descriptor, which flags the status itself if it found
		// anything; later parses update it in place.
		if (cppDescr == null) {
			cppDescr = new CPPFileDescriptor(file, ast, content, status);
		} else {
			cppDescr.update(ast, content, status);
		}
		// Dependencies are recomputed after every parse that produced an AST, even when the
		// descriptor saw identical text and changed nothing.
		updateDependencySet(cppDescr.getIncludeDescriptors());
	}

	private void updateDependencySet(List<CPPIncludeDescriptor> includeDescrList) {
		
		// The set is replaced, not merged, and this happens before the project check, so a project
		// without a file-system location ends with no dependencies.
		dependencySet = new HashSet<IFile>();
		
		IPath projectPath = getFile().getProject().getLocation();
		if(projectPath == null)
			return;
		
		// only includes located inside the project become dependencies
		for(CPPIncludeDescriptor ic : includeDescrList) {
			IPath icPath = new Path(ic.getPath());
			// Example: with the project at /ws/app, the include /ws/app/src/foo.h becomes the
			// project file src/foo.h, while /usr/include/x.h is skipped.
			if(projectPath.isPrefixOf(icPath)) {
				IPath path = icPath.makeRelativeTo(projectPath);
				IFile file = getFile().getProject().getFile(path);
				if(file != null)
					dependencySet.add(file);
			}
		}
	}

	synchronized public void delete(UpdateStatus status) {
		if (cppDescr != null) {
			// An update is requested only if the dropped descriptor had contributed registered
			// types, components or context properties.
			if (!cppDescr.isEmpty()) {
				status.setUpdateIsNeeded();
			}
			cppDescr = null;
		}
	}

	synchronized public boolean move(IFile moveTo, UpdateStatus status, UIAResolver resolver) {
		// The move is taken only when the target is still a C++ component file; otherwise it
		// returns false and nothing changes.
		if (FileIndexerUtil.isCppComponentFile(moveTo)) {
			super.move(moveTo, status, resolver);
			if (cppDescr != null) {
				cppDescr.updateLocation(moveTo, status);
			}
			return true;
		}
		return false;
	}

	@Override
	public String dump() {
		// Without a descriptor this falls back to the base dump; otherwise it prints the file and
		// then one tab-indented entry per registered type.
		if (cppDescr == null) {
			return super.dump();
	    }
		
		StringBuilder sb = new StringBuilder();
		sb.append(file.toString()).append('\n');
		cppDescr.dump(sb, new StringBuilder("\t"));
		return sb.toString();
	}
}
