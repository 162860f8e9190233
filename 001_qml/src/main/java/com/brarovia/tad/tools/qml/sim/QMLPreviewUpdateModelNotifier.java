/*
 * Delivers merged model change events asynchronously on the display of the current preview canvas,
 * which is reached through the shared proxy. When there is no live canvas or display, asyncExec
 * returns false and the runnable is not scheduled. Events are never discarded.
 */
package com.brarovia.tad.tools.qml.sim;

import com.brarovia.tad.tools.qml.core.model.AsyncMergeModelNotifier;

import org.eclipse.swt.widgets.Display;

public class QMLPreviewUpdateModelNotifier extends AsyncMergeModelNotifier {

	private CsCanvasForProcessProxy canvasProxy;

	public QMLPreviewUpdateModelNotifier(CsCanvasForProcessProxy canvasProxy) {
		// super(false) passes false to the base notifier's constructor.
		super(false);
		this.canvasProxy = canvasProxy;
	}

	@Override
	protected boolean discardFireEvent() {
		return false;
	}

	@Override
	protected boolean asyncExec(Runnable runnable) {
		CsCanvasForProcess c = canvasProxy.getCanvas();
		if(c != null && !c.isDisposed()) {
			Display d = c.getDisplay();
			if (d.isDisposed()) {
				return false;
			}
			d.asyncExec(runnable);
			return true;
		}
		return false;
	}
}
