package com.brarovia.tad.tools.qml.sim.internal.command;

import org.eclipse.jface.resource.ImageDescriptor;

/**
 * Specific PreviewAction for selecting how mouse events are interpreted when sent to device
 */
public class PreviewMouseModeAction extends PreviewAction {

	/**
	 * Defines what actions should be performed when using primary mouse button in the design area
	 */
	public static enum MouseMode {
		SELECTION, TOUCH
	};

	private final MouseMode mode;

	public PreviewMouseModeAction(PreviewController controller, 
			String text, ImageDescriptor image, MouseMode pickMode) {
		super(controller, text, AS_CHECK_BOX, image);

		this.mode = pickMode;
	}

	/**
	 * Keeps the requested enabled state apart from the effective one, because the effective state
	 * also depends on the model's mouse-events flag.
	 */
	private boolean _enabled;

	 @Override
	public void setEnabled(boolean enabled) {
		_enabled = enabled;
		// The mode cannot be change unless mouse events are enabled
		super.setEnabled(_enabled && controller.getStateModel().getMouseEventsEnabled());
	}

	MouseMode getMode() {
		return mode;
	}

	/**
	 * A check box action toggles on every click. Clicking the mode that is already active would
	 * uncheck it, so one mode always stays marked.
	 */
	@Override
	public void run() {
		// only take action when this button has just been selected
		if (isChecked()) {
			controller.changeMouseMode(getMode());
		} else {
			// prevent a currently is checked state from being lost
			setChecked(true);
		}
	}
}
