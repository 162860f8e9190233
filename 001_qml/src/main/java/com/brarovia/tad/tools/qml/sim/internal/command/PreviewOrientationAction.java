package com.brarovia.tad.tools.qml.sim.internal.command;

import com.qnx.tools.bbt.core.device.IDeviceDescriptor;

import org.eclipse.jface.resource.ImageDescriptor;

/**
 * Specific PreviewAction for selecting device orientation
 */
public class PreviewOrientationAction extends PreviewAction {
	private final IDeviceDescriptor.Orientation orientation;

	public PreviewOrientationAction(PreviewController controller, String text, ImageDescriptor image, IDeviceDescriptor.Orientation orientation) {
		super(controller, text, AS_CHECK_BOX, image);

		this.orientation = orientation;
	}

	IDeviceDescriptor.Orientation getOrientation() {
		return orientation;
	}

	/**
	 * Works like one button of a radio group. Clicking the current orientation only restores its
	 * check mark and sends nothing to the controller.
	 */
	@Override
	public void run() {
		// only take action when this button has just been selected
		if (isChecked()) {
			controller.changeOrientation(getOrientation());
		} else {
			// prevent a currently is checked state from being lost
			setChecked(true);
		}
	}
}
