package com.brarovia.tad.tools.qml.core.internal.qtindexer;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.Set;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;

/**
 * Simple Virtual file class to hide how files and resources may be accessed.
 * It handles directly accessible files (aka java.io.File), files as JAR
 * entries and class loader resources.
 * 
 * Note that equals() and hashCode() may not help for all types of files. For
 * those VFile-ClassLoader that may have 2 different VFile objects mapping to
 * the same file, a hash could be built of the stream. However this is a very
 * costly operation that may have a dramatic effect on performance.
 */
public abstract class VFile {

	/**
	 * Returns the name of the file without the path.
	 */
	public abstract String getName();

	/**
	 * returns the complete canonical path of this file. This value should
	 * unique for any VFile.
	 */
	public abstract String getPath() throws IOException;

	/** returns true if this file is an actual file */
	public abstract boolean isFile();

	/** returns true if this file is a directory */
	public abstract boolean isDirectory();

	/** Return the list of names of files/directories in a directory */
	public abstract String[] list();

	/** Returns a VFile representing a file within this directory */
	public abstract VFile getChild(String name);

	/**
	 * returns a VFile representing a file relative to this file's parent
	 * directory
	 */
	public abstract VFile getSibling(String name);

	/**
	 * Opens an input stream allowing to read the content of the file. Closing
	 * the inputstream without reading it completely does not guarantee that the
	 * underlying resource is actually closed.
	 */
	public abstract InputStream open() throws IOException;

	/** Creates a VFile from a jar file */
	public static VFile create(JarFile jar, String entryName) {
		return new JarVFile(jar, entryName);
	}

	/** Creates a VFile from the named file */
	public static VFile create(String path) {
		return new FileVFile(new File(path));
	}

	/** Creates a VFile from the named class loader resource */
	public static VFile create(ClassLoader classLoader, String path) {
		return new ResourceVFile(classLoader, path);
	}

	/**
	 * Implementation of the VFile representing a class loader resource
	 */
	private final static class ResourceVFile extends VFile {

		private final ClassLoader classLoader;
		private final String path;

		public ResourceVFile(ClassLoader classLoader, String path) {
			this.classLoader = classLoader;
			this.path = path;
		}

		@Override
		public String getName() {
			// "x/y/z.qml" gives "z.qml"; a directory path such as "x/y/" gives the empty string.
			final int sepIndex = path.lastIndexOf('/');
			return (sepIndex != -1) ? path.substring(sepIndex + 1) : path;
		}

		@Override
		public String getPath() throws IOException {
			return path;
		}

		@Override
		public boolean isDirectory() {
			// Only a trailing slash makes a directory; nothing is checked against the class
			// loader.
			return path.endsWith("/");
		}

		@Override
		public boolean isFile() {
			return !isDirectory();
		}

		@Override
		public String[] list() {
			/*
			 * If we need it someday, we will need to implement the resource VFS
			 * in quite a sophisticated way (lists, scan...)
			 */
			throw new IllegalAccessError();
		}

		@Override
		public VFile getChild(final String name) {
			// Children are built by plain concatenation, which relies on the directory path ending
			// in "/". A file has no children and yields null.
			if (isDirectory())
				return new ResourceVFile(classLoader, path + name);
			else
				return null;
		}

		@Override
		public VFile getSibling(final String name) {
			String sibling;
			final int lastPathSep = path.lastIndexOf('/');
			// A path without a slash has no parent part, so the sibling is name itself.
			if (lastPathSep == -1) {
				sibling = name;
			} else {
				// name must not be empty. A leading separator replaces the parent's slash instead
				// of adding a second one, so for path "x/y/z.qml" both "w.qml" and "/w.qml" give
				// "x/y/w.qml".
				final char firstChar = name.charAt(0);
				final int sepIndex = (firstChar == '/' || firstChar == '\\') ? lastPathSep
						: lastPathSep + 1;
				sibling = path.substring(0, sepIndex) + name;
			}
			return new ResourceVFile(classLoader, sibling);
		}

		@Override
		public InputStream open() throws IOException {
			// ClassLoader.getResourceAsStream returns null, not an exception, when the resource is
			// missing.
			return classLoader.getResourceAsStream(path);
		}

		@Override
		public String toString() {
			return "resource:" + path;
		}

		@Override
		public boolean equals(Object obj) {
			if (obj instanceof ResourceVFile) {
				final ResourceVFile other = (ResourceVFile) obj;
				return classLoader.equals(other.classLoader)
						&& path.equals(other.path);
			} else
				return false;
		}

		@Override
		public int hashCode() {
			// Hashes both fields that equals compares, so equal resources hash alike.
			return 31 * classLoader.hashCode() + path.hashCode();
		}
	}

	/**
	 * Implementation of the VFile representing a jar entry
	 */
	private final static class JarVFile extends VFile {

		private final JarFile jar;
		private final JarEntry entry;

		public JarVFile(JarFile jar, String entryName) {
			this.jar = jar;
			// entry is null when the jar has no such name; the accessors below then answer false
			// or null, or throw.
			this.entry = jar.getJarEntry(entryName);
		}

		@Override
		public boolean isFile() {
			return (entry != null && !entry.isDirectory()) ? true : false;
		}

		@Override
		public boolean isDirectory() {
			return (entry != null && entry.isDirectory()) ? true : false;
		}

		@Override
		public String[] list() {
			return (entry != null) ? listChildren(entry) : null;
		}

		@Override
		public InputStream open() throws IOException {
			if (entry != null)
				return jar.getInputStream(entry);
			else
				throw new IOException("Entry not found");
		}

		@Override
		public VFile getChild(String name) {
			JarVFile ojve = new JarVFile(jar, entry.getName() + name);
			return ojve;
		}

		@Override
		public VFile getSibling(String name) {
			throw new RuntimeException("Not implemented");
		}

		@Override
		public String getName() {
			if (entry != null) {
				String name = entry.getName();
				if (name != null) {
					int i = name.lastIndexOf('/');
					if (i != -1)
						return name.substring(i + 1);
					else
						return name;
				}
			}
			return null;
		}

		@Override
		public String getPath() throws IOException {
			return (entry != null) ? entry.getName() : null;
		}

		@Override
		public String toString() {
			if (entry != null)
				return jar.toString() + "[" + entry.getName() + "]";
			else
				return jar.toString() + "[]";
		}

		@Override
		public boolean equals(Object obj) {
			if (obj instanceof JarVFile) {
				final JarVFile ojve = (JarVFile) obj;
				if (entry != null) {
					return jar.equals(ojve.jar) && entry.equals(ojve.entry);
				}
			}
			return false;
		}

		@Override
		public int hashCode() {
			int hc = jar.hashCode();
			if (entry != null)
				hc = hc * 31 + entry.hashCode();
			return hc;
		}

		/**
		 * Lists the direct children of a directory entry by scanning every jar entry, as a jar has
		 * no directory index. For dir "a/" with entries "a/b.qml", "a/c/" and "a/c/d.qml" the
		 * result is "b.qml" and "c/": subdirectories keep their trailing slash and the set drops
		 * duplicates. The result is null when the entry name does not end with "/", and its order
		 * follows the HashSet rather than the jar.
		 */
		private String[] listChildren(JarEntry dir) {
			String[] list = null;

			// index after the dir slash
			String dirName = entry.getName();
			int startIndex = dirName.length();

			if (dirName.endsWith("/")) {
				Set<String> list2 = new HashSet<String>();
				Enumeration<JarEntry> entries = jar.entries();
				while (entries.hasMoreElements()) {
					JarEntry fEntry = entries.nextElement();
					String entryPath = fEntry.getName();

					if (entryPath.startsWith(dirName)
							&& entryPath.length() > startIndex) {
						String fileName;

						int index = entryPath.indexOf('/', startIndex);
						if (index == -1) {
							fileName = entryPath.substring(startIndex);
						} else {
							fileName = entryPath.substring(startIndex,
									index + 1);
						}
						list2.add(fileName);
					}
				}

				list = new String[list2.size()];
				list2.toArray(list);
			}
			return list;
		}
	}

	/**
	 * A VFile implementation for files that are directly accessible through
	 * file system API.
	 */
	private final static class FileVFile extends VFile {
		private final File file;

		FileVFile(File file) {
			this.file = file;
		}

		public InputStream open() throws IOException {
			return new FileInputStream(file);
		}

		@Override
		public String[] list() {
			return file.list();
		}

		@Override
		public boolean isFile() {
			return file.isFile();
		}

		@Override
		public boolean isDirectory() {
			return file.isDirectory();
		}

		@Override
		public VFile getChild(String name) {
			return new FileVFile(new File(file, name));
		}

		@Override
		public VFile getSibling(String name) {
			// getParent is null for a single-segment path, and new File(null, name) then resolves
			// name on its own.
			return new FileVFile(new File(file.getParent(), name));
		}

		@Override
		public String getName() {
			return file.getName();
		}

		@Override
		public String getPath() throws IOException {
			// The canonical path resolves "." and ".." so different spellings of one file give the
			// same string. It can throw IOException, and equals compares the raw File instead.
			return file.getCanonicalPath();
		}

		@Override
		public String toString() {
			return "file:" + file.toString();
		}

		@Override
		public boolean equals(Object obj) {
			if (obj instanceof FileVFile)
				return file.equals(((FileVFile) obj).file);
			else
				return false;
		}

		@Override
		public int hashCode() {
			return file.hashCode();
		}
	}
}
