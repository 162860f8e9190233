package com.brarovia.tad.tools.qml.core.uia;

/**
 * Thrown when attempting to retrieve a missing IUIAResource
 *
 */
public final class MissingUIAResourceException extends Exception {
	private static final long serialVersionUID = 7683310658486023198L;
	private final IAsset resource;
	
	/**
	 * resource must not be null, because the message reads its full path before the field is
	 * assigned.
	 */
	public MissingUIAResourceException(IAsset resource) {
		super("Missing resource: " + resource.getFullPath());
		this.resource = resource;
	}

	/**
	 * @return the resource
	 */
	public IAsset getResource() {
		return resource;
	}
}
