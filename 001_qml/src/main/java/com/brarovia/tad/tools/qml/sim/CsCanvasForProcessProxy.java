package com.brarovia.tad.tools.qml.sim;

import java.util.concurrent.atomic.AtomicReference;

/**
 * Holds the current canvas so other threads can reach it; null while no canvas exists.
 */
public class CsCanvasForProcessProxy {

	private AtomicReference<CsCanvasForProcess> canvas;

	public CsCanvasForProcessProxy() {
		canvas = new AtomicReference<CsCanvasForProcess>(null);
	}

	public CsCanvasForProcess getCanvas() {
		return canvas.get();
	}

	public void setCanvas(CsCanvasForProcess canvas) {
		this.canvas.set(canvas);
	}

	public void synchronousExec(Runnable runnable) {
		CsCanvasForProcess c = canvas.get();
		// Nothing runs when no canvas is set. Otherwise the runnable is run on the canvas
		// display and this call waits until it has finished.
		if (c != null) {
			c.getDisplay().syncExec(runnable);
		}
	}
}
