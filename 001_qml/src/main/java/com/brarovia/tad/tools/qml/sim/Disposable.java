/*
 * Lets a registered object report and carry out its own disposal.
 */
package com.brarovia.tad.tools.qml.sim;

/**
 * An object that {@link Activator#register(Disposable)} disposes when the plug-in stops.
 */
public interface Disposable {

	boolean isDisposed();

	void dispose();
}
