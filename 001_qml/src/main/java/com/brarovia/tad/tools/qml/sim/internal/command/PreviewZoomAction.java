package com.brarovia.tad.tools.qml.sim.internal.command;

import org.eclipse.jface.resource.ImageDescriptor;

/**
 * Specific PreviewAction for performing zoom on design area
 */
public class PreviewZoomAction extends PreviewAction {

	enum Type {
		ZOOM_IN, ZOOM_OUT, FIT_ALL
	}

	private Type actionType;

	/**
	 * actionStyle is passed through unchanged. Only FIT_ALL reads the checked state, so it is the
	 * only type whose behaviour depends on a check box style.
	 */
	public PreviewZoomAction(PreviewController controller, String text, ImageDescriptor image, Type actionType,
			int actionStyle) {
		super(controller, text, actionStyle, image);
		this.actionType = actionType;
	}

	public Type getActionType() {
		return actionType;
	}

	@Override
	public void run() {
		if (getActionType() == Type.ZOOM_IN) {
			controller.zoomIn();
		} else if (getActionType() == Type.ZOOM_OUT) {
			controller.zoomOut();
		} else if (getActionType() == Type.FIT_ALL) {
			// Unchecking while auto fit is still on puts the check back. If auto fit is already
			// off, the action stays unchecked and the controller is not called.
			if (isChecked()) {
				controller.fitToView();
			} else {
				//If we are already at Fit to View, re-toggle the selection to keep it highlighted
				if (controller.getStateModel().getAutoFitToView()) {
					setChecked(true);
				}
			}
		}
	}

}
