/*
 * Stand-in for CDT's index of a project (org.eclipse.cdt.core.index.IIndex, a PDOM kept by CDT's
 * indexer while CDT runs): holds the typedefs declared in the project's C/C++ files, found with the
 * real CDT parser. It is brought up to date when a reader takes the read lock: when any C/C++ file
 * was added, changed or removed since, all are parsed again and the last write access moves on.
 * Its content is replaced whole, so readers need no real lock.
 */
package org.eclipse.cdt.internal.standin;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

import org.eclipse.cdt.core.dom.ast.ASTSignatureUtil;
import org.eclipse.cdt.core.dom.ast.ASTTypeUtil;
import org.eclipse.cdt.core.dom.ast.ASTVisitor;
import org.eclipse.cdt.core.dom.ast.IASTDeclarator;
import org.eclipse.cdt.core.dom.ast.IASTName;
import org.eclipse.cdt.core.dom.ast.IASTPointerOperator;
import org.eclipse.cdt.core.dom.ast.IASTSimpleDeclaration;
import org.eclipse.cdt.core.dom.ast.IBinding;
import org.eclipse.cdt.core.dom.ast.ITypedef;
import org.eclipse.cdt.core.dom.ast.cpp.ICPPBinding;
import org.eclipse.cdt.core.index.IIndexBinding;
import org.eclipse.cdt.core.index.IndexFilter;
import org.eclipse.cdt.core.model.ITranslationUnit;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;

public final class ProjectIndex {

	/** A typedef as the index gives it. */
	public static final class Typedef {
		private final String name;
		private final String qualifiedName;
		private final String type;

		Typedef(String name, String qualifiedName, String type) {
			this.name = name;
			this.qualifiedName = qualifiedName;
			this.type = type;
		}

		/** The text form CDT's index gave a typedef binding: "name -> type CPPTYPEDEF". */
		@Override
		public String toString() {
			return name + " -> " + type + " CPPTYPEDEF";
		}
	}

	private final IProject project;
	private Map<IFile, Long> stamps = new HashMap<IFile, Long>();
	private volatile List<IIndexBinding> typedefs = new ArrayList<IIndexBinding>();
	private volatile long lastWriteAccess;

	public ProjectIndex(IProject project) {
		this.project = project;
	}

	public void acquireReadLock() throws InterruptedException {
		// In CDT this waits while the indexer writes. Here it never blocks, and instead parses the
		// project's C/C++ files again when any of them changed.
		update();
	}

	/**
	 * Empty body, where CDT's index gives up one hold of its read lock. Here no lock is ever held.
	 */
	public void releaseReadLock() {
	}

	public long getLastWriteAccess() {
		return lastWriteAccess;
	}

	/** Bindings whose (simple or qualified) name matches the pattern and that the filter accepts. */
	public IIndexBinding[] findBindings(Pattern pattern, boolean isFullyQualified, IndexFilter filter,
			IProgressMonitor monitor) throws CoreException {
		List<IIndexBinding> result = new ArrayList<IIndexBinding>();
		// Only typedefs are held, so a search for functions, variables, classes or other bindings
		// finds nothing here, unlike in CDT's index.
		for (IIndexBinding binding : typedefs) {
			Typedef t = (Typedef) Handles.impl(binding);
			if (pattern.matcher(isFullyQualified ? t.qualifiedName : t.name).matches() && filter.acceptBinding(binding)) {
				result.add(binding);
			}
		}
		return result.toArray(new IIndexBinding[result.size()]);
	}

	/**
	 * The typedef's type; a type from a header, which the stand-in does not read, is taken as the
	 * declaration spells it.
	 */
	private static String typeOf(IASTName name, ITypedef typedef) {
		String type = ASTTypeUtil.getType(typedef.getType());
		if (type.contains("?") && name.getParent() instanceof IASTDeclarator
				&& name.getParent().getParent() instanceof IASTSimpleDeclaration) {
			IASTDeclarator declarator = (IASTDeclarator) name.getParent();
			StringBuilder text = new StringBuilder(ASTSignatureUtil
					.getSignature(((IASTSimpleDeclaration) declarator.getParent()).getDeclSpecifier())
					.replaceFirst("^typedef\\s+", ""));
			for (IASTPointerOperator op : declarator.getPointerOperators()) {
				text.append(' ').append(op.getRawSignature());
			}
			type = text.toString();
		}
		return type;
	}

	private synchronized void update() {
		Map<IFile, Long> now = new HashMap<IFile, Long>();
		try {
			if (project.isAccessible()) {
				project.accept(proxy -> {
					if (proxy.getType() == IResource.FILE) {
						IFile file = (IFile) proxy.requestResource();
						if (TranslationUnit.isTranslationUnit(file)) {
							now.put(file, proxy.getModificationStamp());
						}
					}
					return true;
				}, IResource.NONE);
			}
		} catch (CoreException e) {
			return;
		}
		if (now.equals(stamps) && lastWriteAccess != 0) {
			return;
		}
		List<IIndexBinding> found = new ArrayList<IIndexBinding>();
		for (IFile file : now.keySet()) {
			try {
				new TranslationUnit(file).getAST(null, ITranslationUnit.AST_SKIP_ALL_HEADERS).accept(new ASTVisitor() {
					{
						shouldVisitNames = true;
					}

					@Override
					public int visit(IASTName name) {
						if (name.isDeclaration()) {
							IBinding binding = name.resolveBinding();
							if (binding instanceof ITypedef) {
								String qualified = binding instanceof ICPPBinding
										? ASTTypeUtil.getQualifiedName((ICPPBinding) binding) : binding.getName();
								found.add(Handles.as(IIndexBinding.class,
										new Typedef(binding.getName(), qualified, typeOf(name, (ITypedef) binding)), ITypedef.class));
							}
						}
						return PROCESS_CONTINUE;
					}
				});
			} catch (CoreException e) {
				// a file that cannot be read adds nothing
			}
		}
		stamps = now;
		typedefs = found;
		lastWriteAccess = System.currentTimeMillis();
	}
}
