/*
 * Check-box action that toggles recording of preview RPC traffic. Each run switches the icon
 * between recording and ready images to match the checked state and tells the shared state model
 * the new value.
 */
package com.brarovia.tad.tools.qml.sim.internal.command;

import com.brarovia.tad.tools.qml.sim.Activator;

import org.eclipse.jface.resource.ImageDescriptor;

public class PreviewDebugRecordAction extends PreviewAction{
	private final ImageDescriptor statusRecording = Activator.getImageDescriptor("icons/qmlpreview_rpc_recording_recording.png");
	private final ImageDescriptor statusReady = Activator.getImageDescriptor("icons/qmlpreview_rpc_recording_ready.png");
	
	
	public PreviewDebugRecordAction (PreviewController controller) {
		super (controller, "Record QmlPreview communication", AS_CHECK_BOX);
		// Only the icon starts as ready; the checked state is left at its default.
		setStatus(false);
	}
	
	public void setStatus (boolean is_recording) {
		setImageDescriptor(is_recording ? statusRecording : statusReady);
	}
	
	public void run () {
		setStatus(isChecked());
		controller.getStateModel().notifyRPCRecordingChanged(isChecked());
	}
	

}
