package com.brarovia.tad.tools.qml.sim.internal.command;

import com.qnx.tools.bbt.core.device.Theme;

import org.eclipse.jface.resource.ImageDescriptor;

/**
 * Specific PreviewAction for selecting device theme
 */
public class PreviewThemeAction extends PreviewAction {
	private final Theme theme;

	public PreviewThemeAction(PreviewController controller, String text, ImageDescriptor image, Theme theme) {
		super(controller, text, AS_CHECK_BOX, image);

		this.theme = theme;
	}

	public Theme getTheme() {
		return theme;
	}

	/**
	 * Clicking the active theme only restores its check mark. The controller is called only when a
	 * different theme becomes checked.
	 */
	@Override
	public void run() {
		// only take action when this button has just been selected
		if (isChecked()) {
			controller.changeTheme(getTheme());
		} else {
			// prevent a currently is checked state from being lost
			setChecked(true);
		}
	}
}
