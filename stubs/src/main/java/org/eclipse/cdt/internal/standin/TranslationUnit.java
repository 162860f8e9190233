/*
 * Stand-in for CDT's translation unit (org.eclipse.cdt.core.model.ITranslationUnit, which needs a
 * running CDT model): a C/C++ file of the workspace whose AST comes from the real CDT parser of the
 * CDT core jar (GPPLanguage for C++, GCCLanguage for C).
 */
package org.eclipse.cdt.internal.standin;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;
import java.util.List;

import org.eclipse.cdt.core.CCorePlugin;
import org.eclipse.cdt.core.dom.ast.IASTTranslationUnit;
import org.eclipse.cdt.core.dom.ast.gnu.c.GCCLanguage;
import org.eclipse.cdt.core.dom.ast.gnu.cpp.GPPLanguage;
import org.eclipse.cdt.core.index.IIndex;
import org.eclipse.cdt.core.model.AbstractLanguage;
import org.eclipse.cdt.core.model.ILanguage;
import org.eclipse.cdt.core.model.ITranslationUnit;
import org.eclipse.cdt.core.parser.DefaultLogService;
import org.eclipse.cdt.core.parser.FileContent;
import org.eclipse.cdt.core.parser.IncludeFileContentProvider;
import org.eclipse.cdt.core.parser.ScannerInfo;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.runtime.CoreException;

public final class TranslationUnit {

	private static final List<String> HEADERS = Arrays.asList("h", "hh", "hpp", "hxx", "h++");
	private static final List<String> SOURCES = Arrays.asList("c", "cc", "cpp", "cxx", "c++", "C");

	private final IFile file;

	public TranslationUnit(IFile file) {
		this.file = file;
	}

	/** True for the file names CDT's C and C++ content types take. */
	public static boolean isTranslationUnit(IFile file) {
		String ext = file.getFileExtension();
		return ext != null && (HEADERS.contains(ext) || SOURCES.contains(ext));
	}

	/**
	 * Parses the file as it is on disk. With ITranslationUnit.AST_SKIP_ALL_HEADERS in the style,
	 * included files are not read; otherwise they are read from disk (no include paths are
	 * configured, so only includes next to the file are found).
	 */
	public IASTTranslationUnit getAST(IIndex index, int style) throws CoreException {
		String ext = file.getFileExtension();
		AbstractLanguage language = "c".equals(ext) ? GCCLanguage.getDefault() : GPPLanguage.getDefault();
		int options = 0;
		if ((style & ITranslationUnit.AST_SKIP_FUNCTION_BODIES) != 0) {
			options |= ILanguage.OPTION_SKIP_FUNCTION_BODIES;
		}
		if (SOURCES.contains(ext)) {
			options |= ILanguage.OPTION_IS_SOURCE_UNIT;
		}
		IncludeFileContentProvider includes = (style & ITranslationUnit.AST_SKIP_ALL_HEADERS) == ITranslationUnit.AST_SKIP_ALL_HEADERS
				? IncludeFileContentProvider.getEmptyFilesProvider()
				: IncludeFileContentProvider.getSavedFilesProvider();
		FileContent content = FileContent.create(file.getLocation().toOSString(), read(file));
		// The empty ScannerInfo also defines no macros, where CDT passes the configured and
		// discovered compiler macros. Code under an #ifdef on such a macro is therefore treated as
		// if the macro were undefined.
		return language.getASTTranslationUnit(content, new ScannerInfo(), includes, index, options, new DefaultLogService());
	}

	private static char[] read(IFile file) throws CoreException {
		try (InputStream in = file.getContents(true)) {
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			in.transferTo(bytes);
			return bytes.toString(file.getCharset()).toCharArray();
		} catch (IOException e) {
			throw new CoreException(CCorePlugin.createStatus("Cannot read " + file.getFullPath(), e));
		}
	}

	@Override
	public String toString() {
		return file.getFullPath().toString();
	}
}
