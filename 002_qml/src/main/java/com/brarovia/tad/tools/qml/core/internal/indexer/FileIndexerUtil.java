package com.brarovia.tad.tools.qml.core.internal.indexer;

import com.brarovia.tad.tools.qml.core.IQMLModelContext;
import com.brarovia.tad.tools.qml.core.uia.UIAResolver;

import java.net.URI;
import java.util.concurrent.Callable;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.IPath;

/**
 * Static helpers that classify files by extension and by project-relative path. Extension matches
 * ignore case.
 */
public class FileIndexerUtil {

	private static final String EXT_PNG = "png"; //$NON-NLS-1$
	private static final String EXT_JPG = "jpg"; //$NON-NLS-1$
	private static final String EXT_JPEG = "jpeg"; //$NON-NLS-1$
	private static final String EXT_AMD = "amd"; //$NON-NLS-1$
	private static final String EXT_GIF = "gif"; //$NON-NLS-1$

	private final static String EXT_CPP[] = { "h", "hpp", "hxx", "cpp", "cxx" };

	private static final String SRC_DIR = "src"; //$NON-NLS-1$

	/**
	 * Returns {@code true} if the specified file is a supported image file; {@code false} otherwise.
	 * 
	 * @param file
	 *            the file, may be {@code null}
	 * @return {@code true} if the specified file is a supported image file; {@code false} otherwise.
	 */
	public static boolean isImageFile(IFile file) {
		return file != null && isImageFile(file.getFileExtension());
	}

	/**
	 * Returns {@code true} if the specified file is a supported image file; {@code false} otherwise.
	 * 
	 * @param file
	 *            the file, may be {@code null}
	 * @return {@code true} if the specified file is a supported image file; {@code false} otherwise.
	 */
	public static boolean isImageFile(IPath file) {
		return file != null && isImageFile(file.getFileExtension());
	}

	/**
	 * Returns {@code true} if the specified file is a QML component file; {@code false} otherwise.
	 * 
	 * @param file
	 *            the file to test, may be {@code null}
	 * @return {@code true} if the specified file is a QML component file; {@code false} otherwise.
	 */
	public static boolean isQMLComponentFile(IFile file) {
		return file != null && isQMLComponentFile(file.getFileExtension());
	}

	public static boolean isQMLComponentFile(IPath file) {
		return file != null && isQMLComponentFile(file.getFileExtension());
	}

	public static boolean isJsComponentFile(IPath file) {
		return file != null && isJsComponentFile(file.getFileExtension());
	}

	/**
	 * Returns {@code true} if the specified file is a Cpp component file; {@code false} otherwise.
	 * 
	 * @param file
	 *            the file to test, may be {@code null}
	 * @return {@code true} if the specified file is a Cpp component file; {@code false} otherwise.
	 */
	public static boolean isCppComponentFile(IFile file) {
		if (file == null) {
			return false;
		}
		// Only C++ files under a top-level src folder count, e.g. "src/app.cpp" but not
		// "lib/app.cpp".
		String firstSegment = file.getProjectRelativePath().segment(0);
		// prefix must be 'src' and extension must be 'h', 'hpp', 'cpp', 'cxx', etc
		return firstSegment.equalsIgnoreCase(SRC_DIR) && isCppComponentFileExtension(file.getFileExtension());
	}

	/**
	 * Returns {@code true} if the specified file is a js component file; {@code false} otherwise.
	 * 
	 * @param file
	 *            the file to test, may be {@code null}
	 * @return
	 *         {@code true} if the specified file is a js component file; {@code false} otherwise.
	 */
	public static boolean isJsComponentFile(IFile file) {
		if (file == null) {
			return false;
		}
		return isJsComponentFile(file.getFileExtension());
	}

	private static boolean isImageFile(String ext) {
		if (ext != null) {
			if (EXT_PNG.equalsIgnoreCase(ext) || EXT_JPG.equalsIgnoreCase(ext)
					|| EXT_JPEG.equalsIgnoreCase(ext) || EXT_AMD.equalsIgnoreCase(ext)
					|| EXT_GIF.equalsIgnoreCase(ext)) {
				return true;
			}
		}
		return false;
	}

	private static boolean isQMLComponentFile(String ext) {
		return ext != null && "qml".equalsIgnoreCase(ext); //$NON-NLS-1$
	}

	private static boolean isJsComponentFile(String ext) {
		return ext != null && "js".equalsIgnoreCase(ext); //$NON-NLS-1$
	}

	private static boolean isCppComponentFileExtension(String ext) {
		if (ext == null) {
			return false;
		}

		for (int i = 0; i < EXT_CPP.length; i++) {
			if (EXT_CPP[i].equalsIgnoreCase(ext)) {
				return true;
			}
		}

		return false;
	}

	/**
	 * Returns {@code true} if the specified file is considered as a tracked file; {@code false}
	 * otherwise.
	 * 
	 * @param file
	 *            the file to test, may be {@code null}
	 * @return {@code true} if the specified file is considered as a tracked file; {@code false}
	 * otherwise.
	 */
	public static boolean isTrackedAssetFileByExtension(IFile file) {
		if (file == null) {
			return false;
		}

		// The extension is taken from the OS location string rather than from getFileExtension().
		final String path = file.getLocation().toOSString();
		if (path == null || path.isEmpty()) {
			return false;
		}

		final int dotIndex = path.lastIndexOf(".");
		// A dot at index 0 means the path starts with '.', so it is rejected. A trailing dot
		// leaves an empty extension, which matches nothing.
		if (dotIndex <= 0 || dotIndex >= path.length()) {
			return false;
		}

		// e.g. ".../ui/Logo.PNG" gives "PNG", which matches because comparisons ignore case.
		final String ext = path.substring(dotIndex + 1);
		if (isImageFile(ext) || isQMLComponentFile(ext) || isJsComponentFile(ext)) {
			return true;
		}
		return false;
	}

	public static boolean isTrackedFileByPath(IFile file) {
		final String firstSegement = file.getProjectRelativePath().segment(0);
		final String lastSegement = file.getProjectRelativePath().lastSegment();
		// Excludes the top-level build folders x86, arm and arm-p, plus dot-prefixed top folders
		// and dot-prefixed file names. For example, "arm/o/Main.qml" and "ui/.hidden.qml" are both
		// excluded.
		return !firstSegement.equals("x86") && !firstSegement.equals("arm")
				&& !firstSegement.equals("arm-p") && !firstSegement.startsWith(".")
				&& !lastSegement.startsWith(".");
	}

	/**
	 * Avoids taking read access again when the caller already holds it.
	 */
	public static String getTextNoReadAccess(final IQMLModelContext context) {
		// If the context is already read-locked then return the text.
		if (context.isInReadAccess()) {
			return context.getText();
		}

		// Otherwise, return the text with read access.
		return context.readAccess(new Callable<String>() {
			@Override
			public String call() {
				return context.getText();
			}
		});
	}

	/**
	 * Returns {@code true} if the specified file is indexed by a project indexer.
	 * 
	 * @param file
	 *            the file to check, may be {@code null}
	 * @param project
	 *            the file project
	 * @return {@code true} if the specified file is indexed by a project indexer; {@code false}
	 * otherwise.
	 */
	private static boolean isIndexed(IFile file, IProject project) {
		if (file == null) {
			return false;
		}

		final IProject proj = file.getProject();
		// A file from another project is never counted as indexed by this project.
		if (proj != null && proj.equals(project)) {
			return FileIndexerUtil.isTrackedFileByPath(file);
		}

		return false;
	}

	public static boolean isAsset(IFile file, UIAResolver resolver) {
		if (resolver == null) {
			return false;
		}

		final IPath relPath = file.getProjectRelativePath();
		final URI uri = resolver.getURIfromFile(file);

		// A file is an asset only when the resolver maps it to a URI and it has a non-empty
		// project-relative path.
		if (relPath == null || relPath.segmentCount() < 1 || uri == null) {
			return false;
		}

		return true;
	}

	public static boolean isIndexedAsset(IFile file, IProject project, UIAResolver resolver) {
		// The file must be tracked in this project before its asset mapping is checked.
		if (!isIndexed(file, project)) {
			return false;
		}
		return isAsset(file, resolver);
	}

	public static boolean isIndexedCpp(IFile file, IProject project) {
		// Check if indexed.
		if (!isIndexed(file, project))
			return false;

		return isCppComponentFile(file);
	}

	public static boolean isIndexedJs(IFile file, IProject project) {
		// Check if indexed.
		if (!isIndexed(file, project))
			return false;

		return isJsComponentFile(file);
	}

}
