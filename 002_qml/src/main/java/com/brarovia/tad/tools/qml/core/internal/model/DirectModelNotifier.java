/*
 * Delivers model change events synchronously, on the caller's thread, to every listener inside one
 * read access on the event's context. A listener that throws is logged and skipped, so the
 * remaining listeners are still notified. The private constructor leaves DEFAULT as the only
 * instance.
 */
package com.brarovia.tad.tools.qml.core.internal.model;

import com.brarovia.tad.tools.qml.core.internal.QMLLogger;
import com.brarovia.tad.tools.qml.core.model.IModelChangeEvent;
import com.brarovia.tad.tools.qml.core.model.IModelListener;
import com.brarovia.tad.tools.qml.core.model.ModelNotifier;

import java.util.Collection;

public final class DirectModelNotifier extends ModelNotifier {

	/** Default instance of the notifier */
	public static final ModelNotifier DEFAULT = new DirectModelNotifier();

	private DirectModelNotifier() {
	}

	@Override
	public void fireEvent(final IModelChangeEvent event, final Collection<IModelListener> listeners) {
		// All listeners run inside a single read access, so they see the context in one consistent
		// state.
		event.getContext().readAccess(new Runnable() {
			@Override
			public void run() {
				for (final IModelListener listener : listeners) {
					try {
						listener.modelChanged(event);
					} catch (final Exception e) {
						QMLLogger.warning(e);
					}
				}
			}
		});
	}
}
