/*
 * Registers the simulator plugin instance and gives its helpers static access to it. It holds the
 * icon and cursor path constants, and it forwards workspace change deltas to the ResourceMonitor
 * objects added by previews. It also collects Disposable objects that are disposed when the plugin
 * stops, and offers optional named nanosecond timers. Static helpers such as getDefault, register,
 * log and getImageDescriptor rely on plugin, which is set only between start and stop.
 */
package com.brarovia.tad.tools.qml.sim;

import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.eclipse.core.resources.IResourceChangeEvent;
import org.eclipse.core.resources.IResourceChangeListener;
import org.eclipse.core.resources.IResourceDelta;
import org.eclipse.core.resources.IWorkspace;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.ui.plugin.AbstractUIPlugin;
import org.osgi.framework.BundleContext;

public class Activator extends AbstractUIPlugin {

	public static final String IMAGE_PREVIEW_OK = "icons/preview_green.png";
	public static final String IMAGE_PREVIEW_NO_OK = "icons/outofsynch.png";
	public static final String IMAGE_PREVIEW_SPINNER = "icons/spinner.png";

	public static final String ICON_ZOOM_IN = "icons/zoomin1.png";
	public static final String ICON_ZOOM_OUT = "icons/zoomout1.png";
	public static final String ICON_FIT_TO_SCREEN = "icons/fittoscreen1.png";
	public static final String ICON_PANNING_OPENHAND = "icons/panning1.png";
	public static final String ICON_PANNING_CLOSEDHAND = "icons/panning2.png";
	public static final String ICON_SELECTION = "icons/selection1.png";

	public static final String CURSOR_ZOOM_IN = "icons/mzoomin.png";
	public static final String CURSOR_ZOOM_OUT = "icons/mzoomout.png";
	public static final String CURSOR_PAN_OPEN = "icons/mpan.png";
	public static final String CURSOR_PAN_CLOSED = "icons/mpanc.png";
	public static final String CURSOR_SELECTION_DEFAULT = "icons/mousecursor_default1.png";
	public static final String CURSOR_SELECTION_PLUS = "icons/mousecursor_plus1.png";
	public static final String CURSOR_SELECTION_MINUS = "icons/mousecursor_minus1.png";

	public static final String ICON_QMLPREVIEW_RPC_RECORD_RECORDING = "icons/qmlpreview_rpc_recording_recording.png";
	public static final String ICON_QMLPREVIEW_RPC_RECORD_READY = "icons/qmlpreview_rpc_recording_ready.png";

	public static final String ICON_QMLPREVIEW_SELECTION = "icons/selection.png";
	public static final String ICON_QMLPREVIEW_TOUCH = "icons/touch.png";

	public static final String PLUGIN_ID = "com.brarovia.tad.tools.qml.simulator";

	/**
	 * Filled through register and emptied in stop. The list is synchronized so previews can
	 * register objects from any thread.
	 */
	private List<Disposable> disposablesList;

	/**
	 * Each monitor receives every POST_CHANGE delta from the single workspace listener added in
	 * start, until it is removed with removeResourceMonitor.
	 */
	private final List<ResourceMonitor> resourceMonitors = Collections.synchronizedList(new LinkedList<ResourceMonitor>());

	public static final String BASIC_LOGGER_NAME = "simulator";
	public static final Logger logger = Logger.getLogger(BASIC_LOGGER_NAME);

	public static final Logger timerLog = Logger.getLogger(BASIC_LOGGER_NAME + ".timers");
	/**
	 * Maps a timer id to its System.nanoTime start value. Every access synchronizes on the map
	 * itself, and entries are added only while timerLog is loggable at INFO.
	 */
	private final Map<String, Long> timers = new HashMap<String, Long>();

	/**
	 * Set in start and set back to null at the start of stop, so getDefault returns null outside
	 * that window.
	 */
	private static Activator plugin;

	public Activator() {
		disposablesList = Collections.synchronizedList(new LinkedList<Disposable>());
	}

	@Override
	public void start(BundleContext context) throws Exception {
		super.start(context);
		plugin = this;

		IWorkspace workspace = ResourcesPlugin.getWorkspace();
		workspace.addResourceChangeListener(new IResourceChangeListener(){
			@Override
			public void resourceChanged(IResourceChangeEvent event) {
				// The event type is tested as a bit mask, so only POST_CHANGE events are forwarded
				// and other event types are dropped.
				if((event.getType() & IResourceChangeEvent.POST_CHANGE) != 0) {
					IResourceDelta delta = event.getDelta();
					for (ResourceMonitor monitor : resourceMonitors) {
						// addResourceMonitor accepts any value, so null entries are skipped here
						// rather than rejected on add.
						if (monitor != null) {
							monitor.resourceChanged(delta);
						}
					}
				}
			}
		});
	}

	public void addResourceMonitor(ResourceMonitor monitor) {
		resourceMonitors.add(monitor);
	}

	public void removeResourceMonitor(ResourceMonitor monitor) {
		resourceMonitors.remove(monitor);
	}

	@Override
	public void stop(BundleContext context) throws Exception {
		plugin = null;

		// The explicit iterator allows it.remove() inside the loop. Because the removal is in the
		// finally block, the list is empty after stop even when some dispose calls throw.
		for (Iterator<Disposable> it = disposablesList.iterator(); it.hasNext();) {
			Disposable disposable = it.next();
			try {
				if (!disposable.isDisposed()) {
					disposable.dispose();
				}
			}
			catch (final Exception e) {
				e.printStackTrace();
			} finally {//No matter what happened, element must be removed from list.
				it.remove();
			}
		}

		// Timers still running at stop are dropped without being reported.
		synchronized(timers) {
			timers.clear();
		}

		super.stop(context);
	}

	public static Activator getDefault() {
		return plugin;
	}

	public static ImageDescriptor getImageDescriptor(String imageFileName) {
		// Resolves the file inside this bundle, so the plugin must already be started or
		// getDefault() returns null.
		return ImageDescriptor.createFromURL(getDefault().getBundle().getResource(imageFileName));
	}

	public static ImageDescriptor imageDescriptor(String imageFilePath) {
		// Unlike getImageDescriptor, this looks up the image by PLUGIN_ID through the
		// AbstractUIPlugin helper rather than through the running instance.
		return imageDescriptorFromPlugin(PLUGIN_ID, imageFilePath);
	}

	/**
	 * Needs the plugin to be started, since the instance is reached through getDefault().
	 */
	public static void register(final Disposable disposable) {
		Activator.getDefault().disposeAtStop(disposable);
	}

	private void disposeAtStop(final Disposable disposable) {
		disposablesList.add(disposable);
	}

	/**
	 * Uses lock on timers map, should not be used in performance critical blocks.
	 * @param timerId
	 */
	public void startTimer(String timerId) {
		// When INFO is not loggable nothing is recorded, and the stop methods skip all work under
		// the same check, so no unknown-id exception is thrown then.
		if (timerLog.isLoggable(Level.INFO)) {
			synchronized(timers) {
				timers.put(timerId, System.nanoTime());
			}
		}
	}

	/**
	 * Uses lock on timers map, should not be used in performance critical blocks.
	 */
	public void stopTimers() {
		// The end time is taken before the lock is acquired, so waiting for the lock does not
		// inflate the measured times.
		if (timerLog.isLoggable(Level.INFO)) {
			final long stop = System.nanoTime();
			final Set<Map.Entry<String, Long>> entries;
			synchronized(timers) {
				if (timers.isEmpty()) {
					return;
				}
				// The entries are copied and the map cleared while the lock is held, so the report
				// is built outside the lock and each timer is reported only once.
				entries = new HashSet<Map.Entry<String,Long>>(timers.entrySet());
				timers.clear();
			}

			StringBuilder sb = new StringBuilder();
			sb.append("Timers:\n");
			for (Map.Entry<String, Long> entry : entries) {
				sb.append("\t");
				printTimer(sb, entry.getKey(), entry.getValue(), stop);
				sb.append("\n");
			}
			timerLog.info(sb.toString());
		}
	}

	/**
	 * Uses lock on timers map, should not be used in performance critical blocks.
	 * @param timerId
	 */
	public void stopTimer(String timerId) {
		if (timerLog.isLoggable(Level.INFO)) {
			final long stop = System.nanoTime();
			 final long start;
			synchronized(timers) {
				// Removing the entry means each started timer can be stopped once. A second stop,
				// or a stop for an id that was never started, throws.
				Long timer = timers.remove(timerId);
				if (timer == null) {
					throw new IllegalArgumentException("There is no timer with id '" + timerId + "'");
				}
				start = timer;
			}
			StringBuilder sb = new StringBuilder();
			printTimer(sb, timerId, start, stop);
			timerLog.info(sb.toString());
		}

	}

	/**
	 * Scales nanoseconds to the largest unit still above 1000. For example, 2,500,000 ns becomes
	 * 2500 µs and then 2.5 ms, while 800 ns stays in ns.
	 */
	private void printTimer(StringBuilder sb, String timerId, long start, long stop) {
		float time = stop - start;
		String unit = "ns";
		if (time > 1000) {
			time = time / 1000;
			unit = "\u00B5s";
		}
		if (time > 1000) {
			time = time / 1000;
			unit = "ms";
		}

		sb.append(String.format("Timer %s: %2f%s", timerId, time, unit));
	}

	public static void log(int level, String message) {
		log(level, message, null);
	}

	public static void log(int level, String message, Throwable t) {
		// level is an IStatus severity. The message goes to this plugin's log under PLUGIN_ID, and
		// t may be null.
		getDefault().getLog().log(new Status(level, Activator.PLUGIN_ID, message, t));
	}
}
