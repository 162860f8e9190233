/*
 * Push-button action showing the preview sync state as a solid 16x16 square: green for SYNC, gray
 * for NOT_SYNC and red for ERROR, starting green. All three images are drawn once in the
 * constructor and owned by the action, so dispose must be called to release them.
 */
package com.brarovia.tad.tools.qml.sim.internal.command;

import com.brarovia.tad.tools.qml.sim.internal.command.PreviewStateModel.SyncState;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Display;

public class PreviewDebugStatusAction extends PreviewAction {
	
	private final Image statusOk;
	private final Image statusPending;
	private final Image statusError;
	
	
	public PreviewDebugStatusAction (PreviewController controller, Display display) {
		super(controller, "", AS_PUSH_BUTTON);
		
		// Each square is filled through a temporary GC and Color, both disposed right after, so
		// only the Image outlives the constructor.
		statusOk = new Image(display, 16, 16);
		Color bgStatusOk = new Color(display, 0x00, 0xFF, 0x00);
		GC statusOkGC = new GC(statusOk);
		statusOkGC.setBackground(bgStatusOk);
		statusOkGC.fillRectangle(statusOk.getBounds());
		statusOkGC.dispose();
		bgStatusOk.dispose();
		
		statusPending = new Image(display, 16, 16);
		Color bgStatusPending = new Color(display, 0x64, 0x64, 0x64); 
		GC statusPendingGC = new GC(statusPending);
		statusPendingGC.setBackground(bgStatusPending);
		statusPendingGC.fillRectangle(statusPending.getBounds());
		statusPendingGC.dispose();
		bgStatusPending.dispose();
		
		statusError = new Image(display, 16, 16);
		Color bgStatusError = new Color(display, 255, 0, 0);
		GC statusErrorGC = new GC(statusError);
		statusErrorGC.setBackground(bgStatusError);
		statusErrorGC.fillRectangle(statusError.getBounds());
		statusErrorGC.dispose();
		bgStatusError.dispose();
		
		

		setImageDescriptor(ImageDescriptor.createFromImage(statusOk));
		
	}
	
	/**
	 * Null or any other state leaves the current icon. Each call wraps the same owned image in a
	 * new descriptor.
	 */
	public void setStatus (SyncState syncState) {
		if (syncState == SyncState.NOT_SYNC) {
			setImageDescriptor(ImageDescriptor.createFromImage(statusPending));
		} else if (syncState == SyncState.SYNC) {
			setImageDescriptor(ImageDescriptor.createFromImage(statusOk));
		} else if (syncState == SyncState.ERROR) {
			setImageDescriptor(ImageDescriptor.createFromImage(statusError));
		}
		
	}
	
	
	/**
	 * Releases only the three images; descriptors created from them must not be used afterwards.
	 */
	public void dispose () {
		statusOk.dispose();
		statusPending.dispose();
		statusError.dispose();
	}
	

}
