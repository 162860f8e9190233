package com.brarovia.tad.tools.qml.sim.internal.command;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.resource.ImageDescriptor;

/**
 * 
 * Base class for all of our actions associated with our toolbar item
 * 
 */
public class PreviewAction extends Action
{
	/**
	 * The controller is not final; setController can replace it after construction.
	 */
	protected PreviewController controller;

	/**
	 * Standard Action iface
	 */
	public PreviewAction(PreviewController controller, String text, int style)
	{
		super(text, style);
		setController(controller);
	}

	/**
	 * Action iface with an image descriptor in it.
	 */
	public PreviewAction(PreviewController controller, String text, int style, ImageDescriptor image)
	{
		super(text, style);
		setImageDescriptor(image);
		setController(controller);
	}

	/**
	 * Sets controller associated with this preview action
	 * 
	 * @param controller
	 */
	public void setController(PreviewController controller)
	{
		this.controller = controller;
	}
}
