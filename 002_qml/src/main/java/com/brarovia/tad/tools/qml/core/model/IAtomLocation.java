package com.brarovia.tad.tools.qml.core.model;

import com.brarovia.tad.tools.qml.core.internal.QMLLogger;

import java.net.URI;

import org.eclipse.core.resources.IFile;

/**
 * Atom location - that is a location of the atom into it's capsule item (see ICapsule! - can be
 * either resource component referrent or a feature.
 */
public interface IAtomLocation {

	/**
	 * The types of possible locations of an asset
	 * that are known by the IDE at this moment.
	 */
	public enum AssetType {
		QML_FILE,
		JS_FILE,
		IMAGE,
		NO_ASSET
	}

	/**
	 * @return the type of the asset which hosts an atom.
	 */
	public AssetType getAssetType();

	/**
	 * Behavior differs between the two constants below: NO_ASSET throws, NOT_IMPLEMENTED returns
	 * null.
	 */
	public IFile getFile();

	public URI getAssetURI();

	/**
	 * getFile and getAssetURI throw the exception built by QMLLogger.error. Check getAssetType()
	 * before asking for either.
	 */
	public static final IAtomLocation NO_ASSET = new IAtomLocation() {

		public AssetType getAssetType() {
			return AssetType.NO_ASSET;
		}

		public IFile getFile() {
			throw QMLLogger.error("No asset");
		}

		public URI getAssetURI() {
			throw QMLLogger.error("No asset");
		}
	};

	/**
	 * Reports the same NO_ASSET type as NO_ASSET but returns null instead of throwing.
	 * getAssetType alone cannot tell the two apart; compare by identity.
	 */
	public static final IAtomLocation NOT_IMPLEMENTED = new IAtomLocation() {

		public AssetType getAssetType() {
			return AssetType.NO_ASSET;
		}

		public IFile getFile() {
			return null;
		}

		public URI getAssetURI() {
			return null;
		}

	};

}
