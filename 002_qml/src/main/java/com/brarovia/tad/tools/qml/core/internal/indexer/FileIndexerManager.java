package com.brarovia.tad.tools.qml.core.internal.indexer;

import com.brarovia.tad.tools.qml.core.internal.QMLCoreOptions;
import com.brarovia.tad.tools.qml.core.internal.QMLLogger;
import com.brarovia.tad.tools.qml.core.model.IFileIndexer;
import com.brarovia.tad.tools.qml.core.model.IFileIndexerManager;
import com.brarovia.tad.tools.qml.core.util.TypeUtil;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IResourceChangeEvent;
import org.eclipse.core.resources.IResourceChangeListener;
import org.eclipse.core.resources.IResourceDelta;
import org.eclipse.core.resources.IResourceDeltaVisitor;
import org.eclipse.core.resources.IWorkspace;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;

/**
 * FileIndexerManager manages and de-allocates FileIndexers for every QML Project. It also
 * notifies registered listeners when indexers are created or destroyed.
 * 
 */
public final class FileIndexerManager implements IFileIndexerManager {

	/**
	 * Singleton. Building it registers the workspace resource listener.
	 */
	public static final FileIndexerManager INSTANCE = new FileIndexerManager();

	/**
	 * Guards indexedProjects and staticIndexer.
	 */
	private final Object managerLock = new Object();
	/**
	 * Only serializes scheduling of the C++ index check.
	 */
	private final Object cIndexLock = new Object();

	private final Map<IProject, FileIndexer> indexedProjects = new HashMap<IProject, FileIndexer>();
	private final List<ChangeListener> changeListeners = new CopyOnWriteArrayList<ChangeListener>();
	/**
	 * One thread, so scheduled tasks run one after another.
	 */
	private final ScheduledThreadPoolExecutor scheduler = new ScheduledThreadPoolExecutor(1);
	private final Runnable cindexUpdateTask;
	private FileIndexer staticIndexer = null;

	private AtomicBoolean isStarted = new AtomicBoolean(false);
	private AtomicBoolean isAllDestroyed = new AtomicBoolean(false);

	/**
	 * Volatile because the scheduler thread clears it while other threads read and set it.
	 */
	private volatile ScheduledFuture<?> cindexCheck = null;

	/**
	 * Private constructor; registers the workspace resource change listener.
	 */
	private FileIndexerManager() {
		IWorkspace workspace = ResourcesPlugin.getWorkspace();
		workspace.addResourceChangeListener(new IResourceChangeListener() {
			@Override
			public void resourceChanged(IResourceChangeEvent evt) {
				log("Resource changed.");
				IResourceDelta change = evt.getDelta();
				if (change != null) {
					try {
						change.accept(new IResourceDeltaVisitor() {
							@Override
							public boolean visit(IResourceDelta delta) {
								IResource resource = delta.getResource();
								IProject proj = resource.getProject();
								if (proj != null) {
									// Project-level deltas create or destroy indexers. Deltas for
									// resources inside open projects go to that project's indexer.
									if (resource.getType() == IResource.PROJECT) {
										switch (delta.getKind()) {
										case IResourceDelta.ADDED: {
											// Project is being created.
											if (proj.isOpen() && hasQmlNature(proj)) {
												getProjectIndexer(proj);
											}
											break;
										}
										case IResourceDelta.REMOVED:
											// Make sure we get rid of it...
											destroyProjectIndexer(proj);
											break;

										case IResourceDelta.CHANGED:
											// The OPEN flag is set for both opening and closing.
											// isOpen() tells the two apart.
											if ((delta.getFlags() & IResourceDelta.OPEN) == IResourceDelta.OPEN) {
												// Project is being opened.
												if (proj.isOpen() && hasQmlNature(proj)) {
													// Make sure we create a new indexer.
													getProjectIndexer(proj);
												} else {
													// Project is being closed.
													destroyProjectIndexer(proj);
												}
											}
											break;
										}
									} else if (proj.isOpen()) {
										FileIndexer indexer;
										if ((indexer = getIndexerOrNull(proj)) != null) {
											indexer.resourceChanged(delta);
										} else if (QMLCoreOptions.OPTION_INDEXER_LOG_ENABLED && hasQmlNature(proj)) {
											QMLLogger.warning("Error in indexing the file "
													+ resource.getFullPath().toString()
													+ ". No indexer for QML project: " + proj);
										}
									}
								}

								// Returning true makes the visitor descend into child deltas.
								return true;
							}
						});

					} catch (CoreException e) {
						throw QMLLogger.error(e);
					}
				}
			}
		});

		// Asynchronous Task for checking the QML C++ components.
		cindexUpdateTask = new Runnable() {
			@Override
			public void run() {
				// Cleared before the checks run, so a scheduleCIndexUpdate call made during the
				// run can queue a fresh check.
				cindexCheck = null;
				for (IFileIndexer projectIndexer : getFileIndexers()) {
					try {
						((FileIndexer)projectIndexer).checkCIndexerUpdate();
					} catch (Throwable ex) {
						// Catch all exceptions and errors, we don't want to crash the whole update.
						QMLLogger.warning(ex);
					}
				}

			}
		};
	}

	private void initialProjectScan() {
		long time = System.nanoTime();

		// Create any project indexers that haven't been created
		IWorkspace workspace = ResourcesPlugin.getWorkspace();
		for (IProject project : workspace.getRoot().getProjects()) {
			if (hasQmlNature(project)) {
				getProjectIndexer(project);
			}
		}

		// Converts nanoseconds to milliseconds, e.g. 2500000 ns gives 2 ms.
		time = (System.nanoTime() - time) / 1000000;

		log("All indexers created in " + time + "[ms]");
	}

	private static boolean hasQmlNature(IProject project) {
		try {
			// Any CoreException from the nature lookup is treated as "not a QML project".
			if (project.getNature("com.brarovia.tad.tools.qml.core.qmlNature") != null) {
				return true;
			}
		} catch (CoreException e) {
			// Not an accessible package.
		}
		return false;
	}

	@Override
	public void addChangeListener(ChangeListener listener) {
		// Adding the same listener twice has no effect.
		if (!changeListeners.contains(listener)) {
			changeListeners.add(listener);
		}
	}

	@Override
	public boolean removeChangeListener(ChangeListener listener) {
		return changeListeners.remove(listener);
	}

	@Override
	public Collection<IFileIndexer> getFileIndexers() {
		synchronized (managerLock) {
			// Returns a copy, so callers can iterate without holding managerLock.
			return TypeUtil.immutableList(indexedProjects.values(), IFileIndexer.class);
		}
	}

	/**
	 * Get the static indexer.
	 * 
	 * @return the static indexer
	 */
	@Override
	public IFileIndexer getStaticIndexer() {
		synchronized (managerLock) {
			if (this.staticIndexer == null) {
				throw QMLLogger.error("Static indexer is not available");
			}
			return this.staticIndexer;
		}

	}

	public void destroyProjectIndexer(IProject project) {
		final FileIndexer indexer;
		synchronized (managerLock) {
			// The map entry is removed under the lock. Listeners are notified and the indexer
			// destroyed outside it. Listeners hear about it before destroy() runs.
			indexer = indexedProjects.remove(project);
		}
		if (indexer != null) {
			fireIndexerIsGoingoToBeDestroyed(indexer);
			indexer.destroy();
		} else {
			log("Indexer for project " + project + " not found!");
		}
	}

	/**
	 * This method is callable from any thread at any time. Requests that are made after the
	 * manager is stopped will throw an exception.
	 * 
	 */
	@Override
	public IFileIndexer getProjectIndexer(IProject project) {

		synchronized (managerLock) {
			// This method could be called after the manager is destroyed.
			if (isAllDestroyed.get()) {
				throw QMLLogger.error("Indexer manager is already stopped.");
			}
			IFileIndexer indexer = null;

			// Has the indexer been created for this project ?
			if ((indexer = indexedProjects.get(project)) == null) {

				// No, must be a static indexer request
				if (project == null || !project.isOpen()) {
					// A null or closed project gets the shared static indexer. That call throws
					// unless start() has run and stop() has not.
					return getStaticIndexer();
				}

				// Creation and the indexerCreated callbacks both happen while managerLock is held.
				FileIndexer fi = new FileIndexer(project);
				indexedProjects.put(project, fi);
				fireIndexerCreated(fi);
				indexer = fi;
			}

			return indexer;
		}
	}

	private FileIndexer getIndexerOrNull(IProject project) {
		synchronized (managerLock) {
			return indexedProjects.get(project);
		}
	}

	protected void fireIndexerCreated(FileIndexer indexer) {
		for (ChangeListener listener : changeListeners) {
			listener.indexerCreated(indexer);
		}
	}

	protected void fireIndexerIsGoingoToBeDestroyed(FileIndexer indexer) {
		for (ChangeListener listener : changeListeners) {
			listener.indexerIsGoingoToBeDestroyed(indexer);
		}
	}

	public void start() {
		synchronized (managerLock) {
			// getAndSet makes a second start() throw.
			if (isStarted.getAndSet(true)) {
				throw QMLLogger.error("FileIndexerManager is already running");
			}
			this.staticIndexer = new FileIndexer(null);
		}

		// Runs outside the lock. Each project goes through getProjectIndexer, which skips projects
		// already indexed.
		initialProjectScan();
	}

	public void stop() {

		log("Stopping all indexers ...");
		// If this manager is already destroyed, then log a warning.
		if (!isAllDestroyed.getAndSet(true)) {
			List<FileIndexer> indexers;
			synchronized (managerLock) {
				if (cindexCheck != null) {
					cindexCheck.cancel(true);
					cindexCheck = null;
				}
				// Copy the indexers to a temporary list, then clear this list in the synchronized
				// block
				indexers = new ArrayList<FileIndexer>(indexedProjects.values());
				// The static indexer is destroyed together with the project indexers.
				indexers.add(this.staticIndexer);
				indexedProjects.clear();
				this.staticIndexer = null;
			}
			for (FileIndexer indexer : indexers) {
				indexer.destroy();
			}
			changeListeners.clear();
			isStarted.set(false);
			log("All indexers stopped.");
		} else {
			QMLLogger.warning("Indexer manager is already stopped.");
		}
	}

	public void forceIndexerReload() {
		Collection<IFileIndexer> projectIndexerList = getFileIndexers();
		for (IFileIndexer projectIndexer : projectIndexerList) {
			((FileIndexer)projectIndexer).forceReload();
		}
	}

	/**
	 * Schedules an asynchronous task that checks whether the CIndexer of each project indexer is
	 * up to date. Only one check is pending at a time.
	 */
	@Override
	public void scheduleCIndexUpdate() {
		// Nothing is scheduled once the manager has been stopped.
		if (!isAllDestroyed.get()) {
			synchronized (cIndexLock) {
				if (cindexCheck == null) {
					// The check runs one second after the first request. Further requests before
					// it starts are folded into that one run.
					cindexCheck = scheduler.schedule(cindexUpdateTask, 1000, TimeUnit.MILLISECONDS);
				}
			}
		}
	}

	/**
	 * Shares the single scheduler thread with the C++ index check.
	 */
	ScheduledFuture<?> scheduleUpdate(Runnable snapshotTask, int delay) {
		return scheduler.schedule(snapshotTask, delay, TimeUnit.MILLISECONDS);
	}

	static void log(final String msg) {
		if (QMLCoreOptions.OPTION_INDEXER_LOG_ENABLED) {
			QMLLogger.note(msg);
		}
	}

}
