package com.brarovia.tad.tools.qml.core.internal.indexer;

import com.brarovia.tad.tools.qml.core.internal.QMLLogger;
import com.brarovia.tad.tools.qml.core.model.IComponentInfo;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.runtime.IPath;

/**
 * Utility class with methods to generate or process {@link IComponentInfo} component IDs.
 * 
 */
public class ComponentID {

	public static final String COMP_ID_PART_SEPARATOR = "::";

	/**
	 * Creates a component ID from a file. Returns an empty string if the file is {@code null} or
	 * is not a QML or JS file.
	 * 
	 * @param file the file
	 * 
	 * @return component ID
	 */
	public static String toComponentID(IFile file) {
		if (file != null) {
			IPath loc = file.getLocation();
			// Unsupported files return "" here and never reach the throwing overload below.
			if (isSupportedFile(loc)) {
				return toComponentID(loc);
			}
		}
		return ""; //$NON-NLS-1$
	}

	/**
	 * Creates a componentID from the specified absolute filePath. The path must be a QML or JS
	 * file.
	 * 
	 * @param location the filePath to generate a componentID from.
	 * 
	 * @return the componentID
	 */
	public static String toComponentID(IPath location) {

		if (location == null) {
			return "";
		}

		// The file must be a supported QML/JS file
		if (!isSupportedFile(location)) {
			// A path that is not QML or JS throws. The IFile overload gives callers a way to get
			// "" instead.
			throw QMLLogger.error("Invalid QML/JS file: " + location);
		}

		StringBuilder sb = new StringBuilder();

		// Every segment is followed by "::", e.g. segments [home, app, Main.qml] give
		// "home::app::Main.qml::" before trimming.
		for (String seg : location.segments()) {
			sb.append(seg);
			sb.append(COMP_ID_PART_SEPARATOR);
		}

		// Remove the trailing separator.
		final int l = sb.length();
		// Drops the separator added after the last segment. The length is zero only when the path
		// has no segments.
		if (l > 0) {
			sb.setLength(l - COMP_ID_PART_SEPARATOR.length());
		}
		return sb.toString();
	}

	/**
	 * Converts a directory path to a package ID.
	 * 
	 * @param dirPath the directory path, may be {@code null}
	 * 
	 * @return the package ID, or an empty string if the path is {@code null}
	 */
	public static String toPackageID(IPath dirPath) {
		return dirPath != null ? normalizeFilePath(dirPath.setDevice(null).makeRelative()
				.removeTrailingSeparator().toString()) : "";
	}

	/*
	 * Returns the part after the last separator of the componentID, or an empty string if the
	 * componentID is null or contains no separator.
	 */
	public static String toQMLName(String componentID) {
		String result = "";
		if (componentID != null) {
			// Uses the last separator, so "a::b::Main.qml" yields "Main.qml".
			int i = componentID.lastIndexOf(COMP_ID_PART_SEPARATOR);
			if (i != -1) {
				result = componentID.substring(i + COMP_ID_PART_SEPARATOR.length());
			}
		}
		return result;
	}

	/**
	 * True only when the ID starts with packagePath and its last separator begins exactly where
	 * packagePath ends. For example, "a::b::X.qml" is in "a::b" but not in "a".
	 */
	public static boolean isInPackage(String componentID, String packagePath) {
		int i;
		if ((packagePath != null) && (componentID != null)
				&& ((i = componentID.lastIndexOf(COMP_ID_PART_SEPARATOR)) != -1)) {
			int packagePathLen = packagePath.length();
			if ((packagePathLen == i) && componentID.startsWith(packagePath)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Merge the specified filePath, that must not have a trailing/leading ::, with importPath
	 * 
	 * @param filePath The componentID, already normalized, that is to be merged with importPath.
	 * @param importPath The import path provided by the import statement, already normalized.
	 * 
	 * @return the merged componentID, or importPath itself if it is absolute
	 */
	public static String mergePackagePath(String filePath, String importPath) {

		if (isAbsolute(importPath)) {
			return importPath;
		}

		// e.g. "a::b" merged with "c" gives "a::b::c".
		return filePath + COMP_ID_PART_SEPARATOR + importPath;
	}

	// Is this componentID an absolute import?
	public static boolean isAbsolute(String importPath) {
		// Only the normalized cascades import, "bb::cascades", counts as absolute.
		return "bb::cascades".equals(importPath);
	}

	/**
	 * Normalize the import string by converting a '.' to "::".
	 */
	public static String normalizeImportString(String packagePath) {

		if (packagePath != null) {

			int size = packagePath.length();

			// assume we have at most 2 '.' in the path. So the max length will be '+4'
			StringBuilder sb = new StringBuilder(size + 4);

			for (int i = 0; i < size; i++) {
				char ch = packagePath.charAt(i);
				if (ch == '.') {
					sb.append(COMP_ID_PART_SEPARATOR);
				} else {
					sb.append(ch);
				}
			}

			packagePath = sb.toString();
		}
		return packagePath;
	}

	/**
	 * Convert a generic file path to a componentID by converting any '/' or '\\' to "::".
	 */
	public static String normalizeFilePath(String filePath) {
		if (filePath != null) {

			int size = filePath.length();

			// initial capacity leaves room for a few extra separator characters
			StringBuilder sb = new StringBuilder(size + 4);

			for (int i = 0; i < size; i++) {
				char ch = filePath.charAt(i);
				if (ch == '/' || ch == '\\') {
					sb.append(COMP_ID_PART_SEPARATOR);
				} else {
					sb.append(ch);
				}
			}

			filePath = sb.toString();
		}

		return filePath;
	}

	private static boolean isSupportedFile(IPath location) {
		if (FileIndexerUtil.isQMLComponentFile(location)
				|| FileIndexerUtil.isJsComponentFile(location)) {
			return true;
		}
		return false;
	}

	/**
	 * Unlike toQMLName, this returns the whole ID when it has no separator.
	 */
	public static String getComponentName(IComponentInfo compInfo) {
		final String cid = compInfo.getComponentID();
		int index = cid.lastIndexOf(COMP_ID_PART_SEPARATOR);
		if (index == -1) {
			return cid;
		}
		return cid.substring(index + COMP_ID_PART_SEPARATOR.length());
	}

	public static String toComponentIDFromAssetRelativePath(String pathAsString) {
		return ComponentID.normalizeFilePath(pathAsString);
	}
}
