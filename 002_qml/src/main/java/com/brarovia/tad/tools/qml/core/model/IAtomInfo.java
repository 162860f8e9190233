package com.brarovia.tad.tools.qml.core.model;

import org.eclipse.core.resources.IFile;

/**
 * Common view of every described element of the model: components, properties, signals, slots,
 * enums and parameters. getKind names the element, but see Kind for why callers should not rely on
 * it alone.
 */
public interface IAtomInfo {
	/**
	 * The default revision
	 */
	public final static Short	DEFAULT_REVISION	= 0;

	/**
	 * @return a location of that atom
	 */
	public abstract IAtomLocation getLocation();

	/**
	 * @return a kind of that atom
	 */
	public abstract Kind getKind();

	/**
	 * @return an implementation dependent display string
	 */
	public abstract IDisplayDesc getDisplayDesc();

	/**
	 * @return an old way to set description of the atom - deprecated.
	 */
	public abstract String getDeprecatedDescription();

	/**
	 * @return a qml declaration link of this atom (if known)
	 */
	public abstract ILink getDeclaration();

	/**
	 * This is a link which points to a declaration of a given atomInfo. If the declaration is
	 * external the declaration is reported null (or just the file part of the log - that is still
	 * internal to the module).
	 *
	 */
	public static interface ILink {
		/**
		 * @return file with the location of the declaration. If not known by the implementation can
		 *         be null
		 */
		public IFile getFile();

		/**
		 * @return 0-based char offset into the file. If not known -1 can be returned
		 */
		public int getOffset();

		/**
		 * @return length in chars of the location in the file. If not known -1 can be returned.
		 */
		public int getLength();
	}

	/**
	 * each atom would report its kind to ease client determination But the kind of the atom does
	 * not neccessarily reflect potential behavior of the atom. The atom itself should provide for
	 * the methods it implements. So if the kind is PROPERTY it does not mean it cannot be an enum
	 * or String or anything else
	 */

	public static enum Kind {
		/**
		 * The declaration order fixes ordinal() and compareTo(). Insert new kinds only where a
		 * change in those values is harmless.
		 */
		CONTEXT_PROPERTY_INFO,
		CONTEXT_INVOKABLE_INFO,
		ATTACHED_PROPERTY_INFO,
		COMPONENT_INFO,
		PROPERTY_INFO,
		SIGNAL_INFO,
		INVOKABLE_INFO,
		ENUM_INFO,
		ENUM_VALUE_INFO,
		SLOT_INFO,
		ANONYMOUS_COMP_INFO,
		PARAMETER_INFO
	}

}
