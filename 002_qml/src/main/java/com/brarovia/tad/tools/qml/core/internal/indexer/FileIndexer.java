/*
 * Keeps a project's index of QML assets, C++ component files and open editor models, and publishes
 * it as IndexerSnapshot objects. Workspace deltas arrive through resourceChanged, and editor model
 * events arrive through modelChanged and modelRemoved. Each event is merged into a pending map
 * under fileIndexerSync, and a delayed task is scheduled through FileIndexerManager. The task
 * takes the pending maps, applies them to indexedFiles, indexedModels and the reverse dependency
 * map, builds a new snapshot only when the update status asks for one, then notifies the old
 * snapshot and the listeners. Callers that wait (waitForActualSnapshot, forceReload, destroy)
 * block on fileIndexerSync and are woken from the task's finally block. With a null project the
 * constructor builds the one snapshot directly instead of scheduling a run.
 */
package com.brarovia.tad.tools.qml.core.internal.indexer;

import com.qnx.tools.ide.core.ISDKDescriptor;
import com.brarovia.tad.tools.qml.QMLAPI;
import com.brarovia.tad.tools.qml.core.IQMLModelContext;
import com.brarovia.tad.tools.qml.core.QMLProjectPreferences;
import com.brarovia.tad.tools.qml.core.internal.QMLCoreOptions;
import com.brarovia.tad.tools.qml.core.internal.QMLLogger;
import com.brarovia.tad.tools.qml.core.internal.indexer.cpp.CPPTypeUtils;
import com.brarovia.tad.tools.qml.core.internal.indexer.qml.IndexedQMLComponent;
import com.brarovia.tad.tools.qml.core.internal.model.MasterModel;
import com.brarovia.tad.tools.qml.core.internal.model.semantic.StaticModelInfoLoader;
import com.brarovia.tad.tools.qml.core.internal.qtindexer.model.QtModelBuilder;
import com.brarovia.tad.tools.qml.core.internal.uia.NullAssetResolver;
import com.brarovia.tad.tools.qml.core.internal.uia.UIAResolverFactory;
import com.brarovia.tad.tools.qml.core.model.IFileIndexer;
import com.brarovia.tad.tools.qml.core.model.IIndexerSnapshot;
import com.brarovia.tad.tools.qml.core.model.IStaticModelInfo;
import com.brarovia.tad.tools.qml.core.uia.UIAResolver;

import java.io.IOException;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Callable;
import java.util.concurrent.CopyOnWriteArraySet;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicLong;

import org.eclipse.cdt.core.CCorePlugin;
import org.eclipse.cdt.core.index.IIndex;
import org.eclipse.cdt.core.model.CoreModel;
import org.eclipse.cdt.core.model.ICProject;
import org.eclipse.cdt.qt.core.index.IQMakeInfo;
import org.eclipse.cdt.qt.core.index.IQMakeProjectInfo;
import org.eclipse.cdt.qt.core.index.IQMakeProjectInfoListener;
import org.eclipse.cdt.qt.core.index.QMakeProjectInfoFactory;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IResourceDelta;
import org.eclipse.core.resources.IResourceVisitor;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.QualifiedName;

@SuppressWarnings("nls")
public final class FileIndexer implements IFileIndexer, QMLProjectPreferences.ChangeListener,
		IQMakeProjectInfoListener {

	/**
	 * Read once from a system property when the class loads; it picks StaticModelInfoLoader paths
	 * over QtModelBuilder paths everywhere below.
	 */
	public static final boolean USE_LEGACY_MODEL_LOADER = Boolean
			.getBoolean("qml.model.useLegacyModelLoader");
	/**
	 * Project persistent property holding a model file path; when set, it pins the static model
	 * info for the indexer's lifetime.
	 */
	public static final QualifiedName NAME_FIXED_STATIC_MODEL_INFO = new QualifiedName(
			"qml.file.indexer", "fixed.static.model.info");
	public static final QualifiedName UIADAPTABILITY_VERSION_INFO = new QualifiedName(
			"qml.file.indexer", "fixed.uia.version.info");

	/**
	 * A queued change for one resource or model; ADDED, REMOVED, CHANGED and FOLDER_CHANGED use
	 * the shared instances below, while each move allocates its own MoveEvent.
	 */
	static class ChangeEvent {
		enum Type {
			ADDED, REMOVED, CHANGED, MOVED, FOLDER_CHANGED
		}

		private static final ChangeEvent _ADDED = new ChangeEvent(Type.ADDED);
		private static final ChangeEvent _REMOVED = new ChangeEvent(
				Type.REMOVED);
		private static final ChangeEvent _CHANGED = new ChangeEvent(
				Type.CHANGED);
		private static final ChangeEvent _FOLDER_CHANGED = new ChangeEvent(
				Type.FOLDER_CHANGED);

		private final Type type;

		ChangeEvent(Type type) {
			super();
			this.type = type;
		}

		@Override
		public String toString() {
			return type.toString();
		}

		final Type getType() {
			return type;
		}

		/**
		 * Gives the key under which the event is queued; plain events keep the delta's own file.
		 */
		IFile getFile(IFile file) {
			return file;
		}

		/**
		 * REMOVED replaces any queued event for the file, and ADDED replaces a queued REMOVED;
		 * any other new event keeps the one already queued. Returning this tells resourceChanged
		 * to leave the map untouched.
		 */
		final ChangeEvent getPriorityEvent(ChangeEvent newChange) {
			if (type == Type.REMOVED && newChange.type == Type.ADDED) {
				return newChange;
			}
			return (newChange.type == Type.REMOVED ? newChange : this);
		}

		/**
		 * Maps a workspace delta to an event; REPLACED counts as CHANGED, and any other delta kind
		 * throws.
		 */
		static ChangeEvent valueOf(final IFile file, final IResourceDelta delta) {
			switch (delta.getKind()) {
			case IResourceDelta.ADDED:
				// A move shows up as two deltas, an ADDED on the new path and a REMOVED on the old
				// one; both become MoveEvents from the old file to the new one.
				if ((delta.getFlags() & IResourceDelta.MOVED_FROM) != 0) {
					return new MoveEvent(file.getWorkspace().getRoot()
							.getFile(delta.getMovedFromPath()), file);
				}
				return _ADDED;
			case IResourceDelta.REMOVED:
				if ((delta.getFlags() & IResourceDelta.MOVED_TO) != 0) {
					return new MoveEvent(file, file.getWorkspace().getRoot()
							.getFile(delta.getMovedToPath()));
				}
				return _REMOVED;
			case IResourceDelta.CHANGED:
			case IResourceDelta.REPLACED:
				return _CHANGED;
			default:
				throw QMLLogger.error("Unknown delta kind: " + delta.getKind());
			}
		}

	}

	/**
	 * Both halves of a move are keyed by the old file, so the second MoveEvent meets the first in
	 * resourceChanged; as neither is REMOVED, getPriorityEvent keeps the first and the map is left
	 * alone.
	 */
	static final class MoveEvent extends ChangeEvent {

		private IFile from;
		private IFile to;

		MoveEvent(IFile from, IFile to) {
			super(Type.MOVED);
			this.from = from;
			this.to = to;
		}

		@Override
		IFile getFile(IFile file) {
			return from;
		}

		IFile getFrom() {
			return from;
		}

		IFile getTo() {
			return to;
		}

	}

	/**
	 * Guards the pending maps, taskStatus, the run flags and finishedRunIndex, and is the monitor
	 * that waiters block on.
	 */
	private final Object fileIndexerSync = new Object();
	private final IProject project;
	private final IStaticModelInfo fixedStaticModelInfo;
	private final UIAResolver fixedUIAResolver;
	/**
	 * Read and written only by the update task and by tryToForceReload, which refuses to run while
	 * a task is queued or running.
	 */
	private final Map<IFile, IndexedFile> indexedFiles;
	/**
	 * Keyed by open editor model; an entry holds the descriptor built from the editor's text
	 * rather than the saved file.
	 */
	private final Map<IQMLModelContext, IndexedModel> indexedModels;
	private final Runnable snapshotTask;
	/**
	 * Copy-on-write, so a listener may add or remove listeners while fireContentChanged is
	 * iterating.
	 */
	private final Set<IndexerListener> listeners;
	private boolean initializationCompleted;
	/**
	 * Set lazily by the first task run, which also registers this indexer for preference changes;
	 * destroy clears it.
	 */
	private volatile QMLProjectPreferences projPrefs;
	/**
	 * Reverse dependencies: key is a file that others depend on, value is the set of indexed files
	 * depending on it. If A.qml depends on B.qml, the entry is B to {A}, and a change to B reloads
	 * A.
	 */
	private final Map<IFile, Set<IFile>> dependencies;
	private final boolean isUpdateDisabled;

	private final Object qmakeProjectInfoSync = new Object();
	private IQMakeProjectInfo qmakeProjectInfo;

	/**
	 * Both pending maps are swapped for fresh ones by the task under the lock, so new events queue
	 * into the new maps while a run works on the old ones.
	 */
	private Map<IResource, ChangeEvent> changes = new HashMap<IResource, FileIndexer.ChangeEvent>();
	private Map<IQMLModelContext, ChangeEvent> modelChanges = new HashMap<IQMLModelContext, ChangeEvent>();
	private volatile IIndex cIndex;
	private volatile IndexerSnapshot snapshot;
	private volatile boolean isUpdateInProgress;
	private ScheduledFuture<?> taskStatus;
	private volatile boolean isDestroyed;
	private volatile boolean whitelistingChanged;
	/**
	 * When true, snapshot is created despite no IFileIndexer changes. Change of
	 * CXX index can force snapshot.
	 */
	private final AtomicBoolean forceSnapshot;
	private final AtomicBoolean waitForUpdatedQmakeInfo;

	/**
	 * Starts at 1; each run takes the current value as its run index and increments it.
	 */
	private final AtomicLong snapshotCounter;
	/**
	 * Highest run index that has finished; it only grows, even if runs finish out of order.
	 */
	private long finishedRunIndex;

	/**
	 * True from tryToForceReload until the next run finishes; forceReload waits on it.
	 */
	private volatile boolean forceReload;

	/**
	 * Project indexer whose model info and UIA resolver are resolved from the project.
	 */
	FileIndexer(IProject project) {
		this(project, null, null, false);
	}

	FileIndexer(IProject project, IStaticModelInfo staticModelInfo,
			UIAResolver staticUIAResolver) {
		this(project, staticModelInfo, staticUIAResolver, false);
	}

	/**
	 * When isUpdateDisabled is true, resourceChanged and checkCIndexerUpdate ignore everything, so
	 * the index keeps its initial scan.
	 */
	FileIndexer(IProject project, IStaticModelInfo fixedStaticModelInfo,
			UIAResolver fixedUIAResolver, boolean isUpdateDisabled) {
		super();
		this.forceSnapshot = new AtomicBoolean(false);
		this.waitForUpdatedQmakeInfo = new AtomicBoolean(false);
		this.snapshotCounter = new AtomicLong(1);
		this.indexedFiles = new HashMap<IFile, IndexedFile>();
		this.indexedModels = new HashMap<IQMLModelContext, IndexedModel>();
		this.listeners = new CopyOnWriteArraySet<IndexerListener>();
		this.initializationCompleted = false;
		this.projPrefs = null;
		this.dependencies = new HashMap<IFile, Set<IFile>>();
		this.project = project;
		// An explicit model info takes priority over the project's persistent property.
		this.fixedStaticModelInfo = (fixedStaticModelInfo != null ? fixedStaticModelInfo
				: resolveFixedStaticModelInfoFromProject(project));
		this.fixedUIAResolver = fixedUIAResolver;
		UIAResolver referenceUIAResolver = (fixedUIAResolver != null ? fixedUIAResolver
				: UIAResolverFactory.get(IIndexerSnapshot.UIAQtVersion.UNKNOWN,project));
		// Placeholder snapshot, so getSnapshot has a value before the first run replaces it.
		this.snapshot = new IndexerSnapshot(this, referenceUIAResolver);
		this.isUpdateDisabled = isUpdateDisabled;

		// The initial scan only queues ADDED events; the files are read by the first task run.
		if (project != null && project.isOpen()) {
			log("Creating indexer for the project " + project);
			try {
				this.scanProject(project);
			} catch (Exception e) {
				throw QMLLogger.error(e);
			}
		} else {
			log("Creating static indexer.");
		}

		// The task must exist before scheduleUpdate hands it to the manager just below.
		this.snapshotTask = createTask();
		// A static indexer gets its final snapshot here with zero timestamps and never schedules
		// its first run.
		if (isStaticIndexer()) {
			this.snapshot = new IndexerSnapshot(this,
					resolveStaticModelInfo(false), project,
					referenceUIAResolver, true, 0, 0);
		} else {
			this.scheduleUpdate(0);
		}

	}

	/**
	 * Returns null when there is no project or no property; otherwise the legacy loader reads the
	 * path, or else only the three known test model paths are accepted and any other value throws.
	 */
	private static IStaticModelInfo resolveFixedStaticModelInfoFromProject(
			final IProject project) {
		if (project == null) {
			return null;
		}
		String path;
		try {
			path = project.getPersistentProperty(NAME_FIXED_STATIC_MODEL_INFO);
		} catch (CoreException e) {
			throw QMLLogger.error(e);
		}
		if (path != null) {
			if (USE_LEGACY_MODEL_LOADER) {
				return StaticModelInfoLoader.createModelInfoFromFile(path);
			} else {
				if ("test-data/model.xml".equals(path)) {
					return QtModelBuilder.getTestModelInfo(
							QtModelBuilder.TestModelVersion.CASCADES_1_0, project);
				} else if ("test-data/model-v2.xml".equals(path)) {
					return QtModelBuilder.getTestModelInfo(
							QtModelBuilder.TestModelVersion.CASCADES_1_2, project);
				} else if ("test-data/model-v2-qt5.xml".equals(path)) {
					return QtModelBuilder.getTestModelInfo(
							QtModelBuilder.TestModelVersion.CASCADES_2_0, project);
				} else {
					throw QMLLogger.error("Unsupported test file: " + path);
				}
			}
		} else {
			return null;
		}
	}

	@Override
	public IProject getProject() {
		return this.project;
	}

	@Override
	public IndexerSnapshot getSnapshot() {
		return this.snapshot;
	}

	/**
	 * Static or destroyed indexers return the current snapshot without waiting.
	 */
	@Override
	public IndexerSnapshot waitForActualSnapshot() {
		synchronized (this.fileIndexerSync) {
			if (!this.isDestroyed && !isStaticIndexer()) {
				// The counter read here is the index the next starting run will take. If it is 5,
				// the wait ends once a snapshot with serial 5 or more is published, or run 5
				// finishes even without building a snapshot, or the indexer is destroyed.
				long counter = snapshotCounter.get();
				// Makes the next run refresh qmake info instead of reusing the cached one, and
				// forces that run to build a snapshot.
				waitForUpdatedQmakeInfo.set(true);
				scheduleUpdateNow();
				// Wait until a snapshot at least as new as the scheduled update
				// has been published, that update has finished, or the indexer is destroyed
				while (snapshot.getSerialIndex() < counter && finishedRunIndex < counter
						&& !this.isDestroyed) {
					// An interrupt is logged and the loop keeps waiting.
					try {
						this.fileIndexerSync.wait();
					} catch (InterruptedException e) {
						QMLLogger.warning(e);
					}
				}
			}
		}
		return this.snapshot;
	}

	@Override
	public void addIndexerListener(IndexerListener listener) {
		this.listeners.add(listener);
	}

	@Override
	public boolean removeIndexerListener(IndexerListener listener) {
		return this.listeners.remove(listener);
	}

	/**
	 * Cancelling the queued run and scheduling a new one means a burst of calls yields one run,
	 * delay milliseconds after the last call; cancel(false) lets a run that has already started
	 * finish.
	 */
	private void scheduleUpdate(int delay) {
		synchronized (this.fileIndexerSync) {
			if (!this.isDestroyed) {
				if (this.taskStatus != null) {
					this.taskStatus.cancel(false);
					this.taskStatus = null;
				}
				FileIndexerManager indexerManager = (FileIndexerManager) QMLAPI
						.getFileIndexerManager();
				this.taskStatus = indexerManager.scheduleUpdate(
						this.snapshotTask, delay);
			}
		}
	}

	/**
	 * A null project is what makes an indexer static; no other state decides it.
	 */
	boolean isStaticIndexer() {
		return (this.project == null);
	}

	/**
	 * The run body: take the pending changes, apply them, maybe build a snapshot, notify, and
	 * always wake the waiters in finally.
	 */
	private Runnable createTask() {
		return new Runnable() {

			@Override
			public void run() {
				boolean isForceReload = false;
				// Read and cleared before anything else, so a request made during this run is
				// served by the next one.
				boolean waitForQmakeUpdate = waitForUpdatedQmakeInfo.getAndSet(false);
				long index = snapshotCounter.getAndIncrement();
				try {
					// Clearing taskStatus here lets scheduleUpdate and tryToForceReload see that
					// nothing is queued any more.
					synchronized (fileIndexerSync) {
						taskStatus = null;
						if (isDestroyed) {
							return;
						} else {
							isUpdateInProgress = true;
							isForceReload = forceReload;
							// Registration happens on the first run rather than in the
							// constructor, and not again while projPrefs stays set.
							if ((projPrefs == null) && (project != null)) {
								projPrefs = QMLAPI.getQMLPreferenceManager()
										.getPreferences(project);
								projPrefs.addChangeListener(FileIndexer.this);
							}
						}
					}
					log("Starting indexer ...");
					// Resolved outside the lock because qmake queries can be slow.
					IStaticModelInfo newStaticModelInfo = resolveStaticModelInfo(waitForQmakeUpdate);
					UIAResolver resolver = (fixedUIAResolver != null ? fixedUIAResolver
							: UIAResolverFactory.get(IndexerSnapshot
									.getQtVersion(
											newStaticModelInfo.getQtVersion(),
											project), project));
					// The second argument is true when the current snapshot does not already use
					// the freshly resolved model info.
					IndexedFile.UpdateStatus status = new IndexedFile.UpdateStatus(
							FileIndexer.this, !snapshot
									.isUsingStaticModelInfo(newStaticModelInfo));
					long nanos = System.nanoTime();
					Runnable notifier = null;
					Set<IResource> changedFiles = new HashSet<IResource>();
					Map<IResource, ChangeEvent> currentChanges;
					Map<IQMLModelContext, ChangeEvent> currentModelChanges;
					// The swap must happen under the lock that resourceChanged and the model
					// callbacks use, or events could land in a map already being iterated.
					synchronized (fileIndexerSync) {
						currentChanges = changes;
						currentModelChanges = modelChanges;
						changes = new HashMap<IResource, FileIndexer.ChangeEvent>();
						modelChanges = new HashMap<IQMLModelContext, FileIndexer.ChangeEvent>();
					}
					try {
						log("Static model info created in " + (System.nanoTime() - nanos)
								/ 1000000 + "[ms]");
						// Forced snapshots come from the C index check and from
						// waitForActualSnapshot.
						if (forceSnapshot.getAndSet(false) || waitForQmakeUpdate) {
							status.setUpdateIsNeeded();
						}
						applyChanges(currentChanges, currentModelChanges, changedFiles, status,
								resolver);
						// A white-list change must rebuild the snapshot even when no file changed.
						if (whitelistingChanged) {
							status.setUpdateIsNeeded();
						}
						if (status.isUpdateNeeded()) {
							notifier = createNewSnapshot(newStaticModelInfo,
									resolver, index);
						}
					} catch (final Exception e) {
						// A failed apply publishes nothing; the return still passes through the
						// outer finally, so waiters are woken.
						QMLLogger.warning(e);
						return;
					}
					// The old snapshot's notifier runs before listeners hear about the change, and
					// listeners are only told when the status reports a change.
					if (status.isChanged()) {
						if (notifier != null) {
							notifier.run();
						}
						fireContentChanged(snapshot, changedFiles,
								(notifier != null));
					}
					log("Indexing completed in " + (System.nanoTime() - nanos)
							/ 1000000 + "[ms]");
				} catch (ThreadDeath e) {
					throw e;
				} catch (Throwable e) {
					throw QMLLogger.error(e);
				} finally {
					// Cleared on every exit, so a white-list change is applied by at most one run.
					whitelistingChanged = false;
					synchronized (fileIndexerSync) {
						initializationCompleted = true;
						isUpdateInProgress = false;
						if (index > finishedRunIndex) {
							finishedRunIndex = index;
						}
						// Only the run that saw forceReload set clears it, which ends the wait in
						// forceReload.
						if (isForceReload) {
							forceReload = false;
						}
						// Wakes waitForActualSnapshot, forceReload, destroy and the test hook
						// alike; each rechecks its own condition.
						fileIndexerSync.notifyAll();
					}
				}
			}

		};
	}

	/**
	 * Applies model changes first, then resource changes; every touched resource goes into
	 * changedFiles, and status collects whether anything changed and whether a new snapshot is
	 * needed.
	 */
	private void applyChanges(Map<IResource, ChangeEvent> changes,
			Map<IQMLModelContext, ChangeEvent> modelChanges,
			Set<IResource> changedFiles, final IndexedFile.UpdateStatus status,
			final UIAResolver resolver) throws IOException, CoreException {
		// Only REMOVED and CHANGED are ever queued for models; any other type throws.
		for (Map.Entry<IQMLModelContext, ChangeEvent> change : modelChanges
				.entrySet()) {
			IQMLModelContext qmlModel = change.getKey();
			ChangeEvent changeEvent = change.getValue();
			switch (changeEvent.getType()) {
			case REMOVED:
				IndexedModel im;
				if ((im = this.indexedModels.remove(qmlModel)) != null) {
					status.setIsChanged();
					IFile file = im.getFile();
					if (file != null) {
						IndexedQMLComponent ifi = (IndexedQMLComponent) this.indexedFiles
								.get(file);
						// If the editor held unsaved text that differs from the indexed file, or
						// the file is not an indexed component, the snapshot still reflects the
						// discarded editor text and must be rebuilt.
						if ((ifi == null)
								|| !ifi.getQMLDescriptor()
										.isSameText(
												FileIndexerUtil
														.getTextNoReadAccess(qmlModel))) {
							status.setUpdateIsNeeded();
						}
					}
				}
				break;
			case CHANGED:
				// Disposed models are skipped; this branch requires the context to be a
				// MasterModel.
				if (!((MasterModel) qmlModel).isDisposed()) {
					final IFile file = qmlModel.getInputFile()
							.getWorkspaceFile();
					im = this.indexedModels.get(qmlModel);
					if (file != null) {
						changedFiles.add(file);
					}
					// A model seen for the first time is indexed only when its file is an indexed
					// asset.
					if (im == null) {
						if (FileIndexerUtil.isIndexedAsset(file, this.project, resolver)) {
							final IndexedFile ifi = this.indexedFiles
									.get(file);
							IndexedModel nim = qmlModel
									.readAccess(new Callable<IndexedModel>() {
										@Override
										public IndexedModel call() {
											// An already indexed component is reused as the base
											// of the model entry; other files get a descriptor
											// built through the resolver.
											if ((ifi != null)
													&& (ifi.getType() == IndexedFile.Type.COMPONENT)) {
												return new IndexedModel(file,
														qmlModel,
														(IndexedQMLComponent) ifi,
														status);
											} else {
												return new IndexedModel(
														resolver,
														file, qmlModel, status);
											}
										}
									});
							this.indexedModels.put(qmlModel, nim);
						}
					} else {
						// An existing model is refreshed from the editor's compilation unit and
						// text inside readAccess, so the text cannot change mid-update.
						if (FileIndexerUtil.isIndexedAsset(file, this.project, resolver)) {
							final IndexedModel fim = im;
							qmlModel.readAccess(new Runnable() {
								@Override
								public void run() {
									fim.getQMLDescriptor().update(
											qmlModel.getCompilationUnit(),
											qmlModel.getText(), status);
									fim.updateLocation(file, status, resolver);
								}
							});

						} else {
							// The file is no longer an indexed asset, for example after a move, so
							// the model entry is dropped.
							this.indexedModels.remove(qmlModel);
						}
					}
				}
				break;
			default:
				throw QMLLogger.error("Unknown change type: " + changeEvent);
			}
		}
		// Resource events are always IFiles except FOLDER_CHANGED, whose key is a folder.
		for (Map.Entry<IResource, ChangeEvent> change : changes.entrySet()) {
			ChangeEvent changeEvent = change.getValue();
			switch (changeEvent.getType()) {
			case ADDED: {
				IFile file = (IFile) change.getKey();
				addNewFile(file, changedFiles, status, resolver);
				break;
			}
			// A removal is always reported as a change, but a new snapshot is needed only if the
			// file was indexed.
			case REMOVED: {
				IFile file = (IFile) change.getKey();
				changedFiles.add(file);
				status.setIsChanged();
				IndexedFile ifi = this.indexedFiles.remove(file);
				// Dependents lose the removed file from their sets; keys on the removed file
				// itself stay in the map.
				if (ifi != null) {
					status.setUpdateIsNeeded();
					removeDependenciesOn(ifi);
					ifi.delete(status);
					if (QMLCoreOptions.OPTION_INDEXER_LOG_ENABLED) {
						QMLLogger.note("File removed from" + toString() + ":"
								+ ifi);
					}

				}
				break;
			}
			// Only files already indexed are reloaded; a CHANGED for an unknown file is reported
			// but indexes nothing.
			case CHANGED: {
				IFile file = (IFile) change.getKey();
				changedFiles.add(file);
				IndexedFile ifi = this.indexedFiles.get(file);
				if (ifi != null) {
					IQMLModelContext modelContext = getModelForOpenedFile(file);
					// While an editor model exists for the file, the status is blocked around the
					// reload.
					if (modelContext != null) {
						status.block();
					}
					try {
						ifi.reload(status, resolver);
						reloadDependentFiles(ifi, status, resolver);
						if (QMLCoreOptions.OPTION_INDEXER_LOG_ENABLED) {
							QMLLogger.note("File changed in " + toString()
									+ ":" + ifi.dump());
						}
					} catch (IndexedFileMissingException e) {
						// unbelievable, we were unable to find the file?
					} finally {
						// Unblock runs in every case, including a missing file, whose exception
						// leaves the old entry in place.
						status.unblock();
					}
				}
				break;
			}
			// The old entry is carried to the new path when move succeeds and the new path is
			// still an indexed asset; otherwise it is deleted.
			case MOVED: {
				MoveEvent moveChange = (MoveEvent) changeEvent;
				IFile oldFilePos = moveChange.getFrom();
				IFile newFilePos = moveChange.getTo();
				changedFiles.add(newFilePos);
				IndexedFile ifi = this.indexedFiles.remove(oldFilePos);
				if (ifi != null) {
					removeDependenciesOn(ifi);
					if (QMLCoreOptions.OPTION_INDEXER_LOG_ENABLED) {
						QMLLogger.note("File moved from " + oldFilePos
								+ " to " + newFilePos);
					}
					if (!ifi.move(newFilePos, status, resolver)
							|| !FileIndexerUtil.isIndexedAsset(newFilePos,
									this.project, resolver)) {
						ifi.delete(status);
						status.setUpdateIsNeeded();
					} else {
						this.indexedFiles.put(newFilePos, ifi);
					}
				}
				// Runs for the new location whether or not the old entry was moved.
				addNewFile(newFilePos, changedFiles, status, resolver);
				break;
			}
			// Folder contents are not rescanned here; files inside arrive through their own
			// deltas.
			case FOLDER_CHANGED: {
				changedFiles.add(change.getKey());
				status.setUpdateIsNeeded();
				break;
			}
			}
		}
	}

	/**
	 * Reloads only the direct dependents of the file; dependents that are no longer indexed are
	 * skipped.
	 */
	private void reloadDependentFiles(IndexedFile ifi,
			IndexedFile.UpdateStatus status, UIAResolver resolver) throws IOException, CoreException {
		if (!this.dependencies.containsKey(ifi.getFile())) {
			return;
		}
		// A dependent's reload does not reload its own dependents, so changes propagate one level.
		for (IFile f : this.dependencies.get(ifi.getFile())) {
			IndexedFile indexedFile = this.indexedFiles.get(f);
			if (indexedFile == null) {
				continue;
			}
			indexedFile.reload(status, resolver);
		}
	}

	/**
	 * IndexedFile.create returns null for files it does not index, and then nothing is queued or
	 * reported.
	 */
	private void addNewFile(IFile file, Set<IResource> changedFiles,
			IndexedFile.UpdateStatus status, UIAResolver resolver) throws IOException, CoreException {
		IndexedFile ifi = IndexedFile.create(file, resolver);
		if (ifi != null) {
			IQMLModelContext modelContext = getModelForOpenedFile(file);
			if (modelContext != null) {
				status.block();
			}
			try {
				ifi.reload(status, resolver);
				changedFiles.add(file);
				// The entry is stored only after a successful reload; a missing file leaves no
				// entry.
				status.setUpdateIsNeeded();
				this.updateDependenciesOn(ifi);
				this.indexedFiles.put(file, ifi);
				if (QMLCoreOptions.OPTION_INDEXER_LOG_ENABLED) {
					QMLLogger.note("File added to " + toString() + ":"
							+ ifi.dump());
				}
			} catch (IndexedFileMissingException e) {
				// unbelievable, we were unable to find the file?
			} finally {
				status.unblock();
			}
		}
	}

	/**
	 * Walks every dependents set, so the cost grows with the number of dependency keys; empty sets
	 * are kept.
	 */
	private void removeDependenciesOn(IndexedFile ifi) {
		for (Set<IFile> dsi : this.dependencies.values()) {
			dsi.remove(ifi.getFile());
		}
	}

	/**
	 * Clears the file's old dependencies before adding its current ones, so a reload never leaves
	 * stale edges.
	 */
	private void updateDependenciesOn(IndexedFile ifi) {
		this.removeDependenciesOn(ifi);
		for (IFile d : ifi.getDependencySet()) {
			if (!this.dependencies.containsKey(d)) {
				this.dependencies.put(d, new HashSet<IFile>());
			}
			this.dependencies.get(d).add(ifi.getFile());
		}
	}

	/**
	 * Linear scan of open models; returns the first one whose input file matches.
	 */
	private IQMLModelContext getModelForOpenedFile(IFile file) {
		for (IQMLModelContext mc : this.indexedModels.keySet()) {
			if (file.equals(mc.getInputFile().getWorkspaceFile())) {
				return mc;
			}
		}
		return null;
	}

	/**
	 * Unregisters preferences and cancels the queued run before the destroyed check, so those
	 * steps run even on a second call, which then throws.
	 */
	public void destroy() {
		synchronized (this.fileIndexerSync) {
			log("Stopping indexer for " + project);
			if (this.projPrefs != null) {
				this.projPrefs.removeChangeListener(this);
				this.projPrefs = null;
			}
			// Cancelling here keeps a queued run from starting; a run already started sees
			// isDestroyed only if it reaches its first check afterwards.
			if (this.taskStatus != null) {
				this.taskStatus.cancel(false);
				this.taskStatus = null;
			}
			if (this.isDestroyed) {
				throw QMLLogger.error("Indexer is already stopped");
			} else {
				this.isDestroyed = true;
				// Wakes waitForActualSnapshot loops so they can see isDestroyed and return.
				this.fileIndexerSync.notifyAll();
			}
			// Waits once for the running task's finally block to notify; an interrupt ends the
			// wait silently.
			if (this.isUpdateInProgress) {
				try {
					this.fileIndexerSync.wait();
				} catch (InterruptedException e) {
					;
				}
			}
			// Passing null is still allowed after destruction and detaches the qmake listener.
			this.setQMakeProjectInfo(null);
		}
	}

	/**
	 * Queues ADDED for every file tracked by path, at any depth; callers hold the lock or run
	 * before the task exists.
	 */
	private void scanProject(IProject project) throws CoreException {
		project.accept(new IResourceVisitor() {

			@Override
			public boolean visit(IResource resource) throws CoreException {
				if (resource.getType() == IResource.FILE) {
					IFile file = (IFile) resource;
					if (FileIndexerUtil.isTrackedFileByPath(file)) {
						FileIndexer.this.changes.put(file, ChangeEvent._ADDED);
					}
				}
				// Returning true makes the visitor descend into folders.
				return true;
			}

		}, IResource.DEPTH_INFINITE, IResource.NONE);
	}

	/**
	 * Runs under the lock; nothing is queued while updates are disabled.
	 */
	void resourceChanged(IResourceDelta delta) {
		synchronized (this.fileIndexerSync) {
			if (!this.isUpdateDisabled) {
				int changeNum = this.changes.size();
				IResource resource = delta.getResource();
				final int type = delta.getKind();
				switch (resource.getType()) {
				case IResource.FILE: {
					IFile file = (IFile) resource;
					// Asset and C++ component files count on add, remove, move or content change,
					// but not on changes that leave content alone; files tracked only by path
					// count on add, remove or move.
					if ((FileIndexerUtil.isTrackedAssetFileByExtension(file) || FileIndexerUtil
							.isCppComponentFile(file))
							&& (type != IResourceDelta.CHANGED || ((delta
									.getFlags() & IResourceDelta.CONTENT) != 0))
							|| (FileIndexerUtil.isTrackedFileByPath(file) && (type != IResourceDelta.CHANGED))) {
						ChangeEvent newChange = ChangeEvent.valueOf(file,
								delta);
						// A move is keyed by its old file, so it can merge with an event already
						// queued there.
						file = newChange.getFile(file);
						ChangeEvent oldChange = this.changes.get(file);
						if (oldChange != null) {
							newChange = oldChange.getPriorityEvent(newChange);
							// The queued event wins, so the map is left as is.
							if (newChange == oldChange) {
								break;
							}
						}
						this.changes.put(file, newChange);
					}
					break;
				}
				// Only folder creation and deletion are queued; other folder deltas are ignored.
				case IResource.FOLDER: {
					if ((type == IResourceDelta.ADDED)
							|| (type == IResourceDelta.REMOVED)) {
						this.changes.put(resource, ChangeEvent._FOLDER_CHANGED);
					}
					break;
				}
				}
				// Reschedules only when a new key was added; replacing a queued event keeps the
				// size, and the update already scheduled for that key still runs.
				if (this.changes.size() != changeNum) {
					this.scheduleUpdate(1000);
				}
			}
		}
	}
	/**
	 * Priority: fixed model info, then the legacy SDK target loader, then a valid qmake
	 * configuration; anything else falls back to the minimal model info.
	 */
	private IStaticModelInfo resolveStaticModelInfo(boolean updateQmakeInfo) {
		if (this.fixedStaticModelInfo != null) {
			return this.fixedStaticModelInfo;
		} else {
			if (project != null) {
				ISDKDescriptor desc = ISDKDescriptor.IRegistry.INSTANCE
						.getSDK(project);
				if (USE_LEGACY_MODEL_LOADER) {
					return StaticModelInfoLoader.createModelInfoFromQNXTarget(desc
							.getTargetPath().toString());
				} else {
					// Fetches the qmake info for the active build configuration and makes it the
					// one this indexer listens to.
					IQMakeProjectInfo info = createQMakeProjectInfo();
					if (info != null) {
						// updateActualInfo refreshes the qmake data; getActualInfo returns what is
						// already known.
						IQMakeInfo qmakeInfo = updateQmakeInfo ? info
								.updateActualInfo() : info.getActualInfo();
						if (qmakeInfo.isValid()) {
							return QtModelBuilder.getModelInfoFromQMakeConfig(
									project.getName(), desc, qmakeInfo);
						}
					}
				}
			}
			return (USE_LEGACY_MODEL_LOADER ? StaticModelInfoLoader
					.getMinimalModelInfo() : QtModelBuilder
					.getMinimalModelInfo());
		}
	}

	private IQMakeProjectInfo createQMakeProjectInfo() {
		IQMakeProjectInfo newInfo = (project != null ? QMakeProjectInfoFactory
				.getForActiveConfigurationIn(project) : null);
		setQMakeProjectInfo(newInfo);
		return newInfo;
	}

	/**
	 * Own lock, separate from fileIndexerSync, so listener registration never waits for a queued
	 * change.
	 */
	private void setQMakeProjectInfo(IQMakeProjectInfo newInfo) {
		synchronized (this.qmakeProjectInfoSync) {
			// Keeps a run that finishes after destroy from registering a listener again.
			if (this.isDestroyed && newInfo != null) {
				return;// when we are destroyed the info cannot be set
			}
			// The listener is moved only when the info object differs, so repeated calls with the
			// same object register once.
			if (this.qmakeProjectInfo != newInfo) {
				if (this.qmakeProjectInfo != null) {
					this.qmakeProjectInfo.removeListener(this);
				}
				this.qmakeProjectInfo = newInfo;
				if (this.qmakeProjectInfo != null) {
					this.qmakeProjectInfo.addListener(this);
				}
			}
		}
	}

	/**
	 * Open models are visited before saved files, and the walk stops at the first accept that
	 * returns true.
	 */
	void visitFiles(FileVisitor visitor) {
		for (IndexedModel iModel : this.indexedModels.values()) {
			if (iModel.accept(visitor)) {
				return;
			}
		}
		for (IndexedFile iFile : this.indexedFiles.values()) {
			if (iFile.accept(visitor)) {
				return;
			}
		}
	}

	/**
	 * Returns null before the first run has registered preferences and after destroy.
	 */
	Set<String> getWhitelistedSymbols() {
		return (this.projPrefs != null ? this.projPrefs
				.getNamesForQualifier("white-list")
				: null);
	}

	/**
	 * Returns the old snapshot's notifier, or null for a static indexer, which never replaces its
	 * snapshot here.
	 */
	private Runnable createNewSnapshot(IStaticModelInfo staticModelInfo,
			UIAResolver resolver, long timestamp) {
		Runnable notifier = null;
		if (!isStaticIndexer()) {
			IndexerSnapshot oldSnapshot = snapshot;
			// The CDT index is looked up once per indexer and then reused.
			if (cIndex == null) {
				if (project != null) {
					ICProject cproject = CoreModel.getDefault().getCModel()
							.getCProject(project.getName());
					try {
						cIndex = CCorePlugin.getIndexManager()
								.getIndex(cproject);
					} catch (CoreException e) {
						throw QMLLogger.error(e);
					}
				}
			}
			// The new snapshot records the C index write time and this run's index, which
			// waitForActualSnapshot and checkCIndexerUpdate later compare against.
			snapshot = new IndexerSnapshot(this, staticModelInfo, project,
					resolver, isStaticIndexer(), getCIndexTimestamp(),
					timestamp);
			notifier = oldSnapshot.setIsNotActual();
		}
		return notifier;
	}

	/**
	 * Listeners receive the current snapshot, the touched resources and whether that snapshot is
	 * new.
	 */
	private void fireContentChanged(IndexerSnapshot currentSnapshot,
			Collection<IResource> changes, boolean isNewSnapshot) {
		log("Firing content change event");
		for (IndexerListener listener : listeners) {
			listener.contentChanged(currentSnapshot, changes, isNewSnapshot);
		}
	}

	/**
	 * Blocks until the first run has finished, whether or not it built a snapshot; an interrupt
	 * ends the wait with a warning.
	 */
	public void impl_testHookWaitForFirstSnapshot() {
		if (!isStaticIndexer()) {
			try {
				synchronized (this.fileIndexerSync) {
					while (!this.initializationCompleted) {
						this.fileIndexerSync.wait();
					}
				}
			} catch (InterruptedException e) {
				QMLLogger.warning(e);
			}
		}
	}

	/**
	 * A static indexer ignores model edits; otherwise CHANGED overwrites any queued event for the
	 * model, including REMOVED.
	 */
	public void modelChanged(IQMLModelContext qmlModel) {
		log("Model changed: " + qmlModel);
		if (isStaticIndexer()) {
			return;
		}
		synchronized (this.fileIndexerSync) {
			this.modelChanges.put(qmlModel, ChangeEvent._CHANGED);
		}
		scheduleUpdateNow();
	}

	/**
	 * A REMOVED here overwrites a queued CHANGED for the same model.
	 */
	public void modelRemoved(IQMLModelContext qmlModel) {
		log("Removing model " + qmlModel);
		if (!this.isDestroyed) {
			synchronized (this.fileIndexerSync) {
				this.modelChanges.put(qmlModel, ChangeEvent._REMOVED);
			}
			scheduleUpdateNow();
		}
	}

	@Override
	public String toString() {
		return (this.isStaticIndexer() ? "StaticIndexer" : "FileIndexer["
				+ this.project + "]");
	}

	public static FileIndexer internalTestHookGetTestStaticIndexer(
			IStaticModelInfo staticModelInfo) {
		return new FileIndexer(null, staticModelInfo,
				NullAssetResolver.TEST_ASSET_RESOLVER);
	}

	static void log(String msg) {
		if (QMLCoreOptions.OPTION_INDEXER_LOG_ENABLED) {
			QMLLogger.note(msg);
		}
	}

	/**
	 * The flag forces the next run to rebuild the snapshot even when no file changed.
	 */
	@Override
	public void preferenceChanged() {
		this.whitelistingChanged = true;
		scheduleUpdateNow();
	}

	public void scheduleUpdateNow() {
		scheduleUpdate(0);
	}

	/**
	 * @return change status
	 * @throws CoreException
	 */
	private boolean tryToForceReload() throws CoreException {
		// Refuses while destroyed, while a run is in progress or queued, or while a reload is
		// pending; otherwise it drops all indexed files and pending events, rescans, and schedules
		// an immediate run. Open models are kept.
		synchronized (fileIndexerSync) {
			if (isDestroyed || isUpdateInProgress || forceReload
					|| taskStatus != null) {
				return false;
			}
			changes.clear();
			indexedFiles.clear();
			dependencies.clear();
			scanProject(project);
			forceReload = true;
			scheduleUpdate(0);
			return true;
		}
	}

	@Override
	public void forceReload() {
		try {
			// Retries every 20 ms until a reload is accepted or the indexer is destroyed, then
			// waits for the run that clears forceReload.
			while (!tryToForceReload()) {
				if (isDestroyed) {
					return;
				}
				Thread.sleep(20);
			}
			synchronized (fileIndexerSync) {
				while (forceReload) {
					fileIndexerSync.wait();
				}
			}
		} catch (InterruptedException e) {
			QMLLogger.warning(e);
		} catch (CoreException e) {
			QMLLogger.warning(e);
		}

	}

	/**
	 * Null until the first snapshot built for a project looks up the CDT index.
	 */
	IIndex getCIndex() {
		return this.cIndex;
	}

	/**
	 * Forces a new snapshot when the C index was written after the current snapshot and now
	 * resolves at least one C++ type that the snapshot left unresolved.
	 */
	void checkCIndexerUpdate() {
		if (isUpdateDisabled) {
			return;
		}
		// Skips when a forced snapshot is already pending, so repeated calls do not reschedule.
		if (cIndex != null && !forceSnapshot.get()) {
			// A snapshot taken at write time 100 is checked again only if the index now reports a
			// later write.
			if (snapshot.getCIndexTimestamp() < getCIndexTimestamp()) {
				for (String type : this.snapshot.getUnresolvedCppTypes()) {
					if (CPPTypeUtils.tryToResolveTypedef(type, cIndex) != null) {
						forceSnapshot.set(true);
						scheduleUpdate(1000);
						break;
					}
				}
			}
		}
	}

	/**
	 * Delays the run by one second, so a series of C index events collapses into one run.
	 */
	void scheduleCIndexerUpdate() {
		scheduleUpdate(1000);
	}

	/**
	 * Reads the index's last write time under its read lock; with no index or on interrupt the
	 * result is 0.
	 */
	private long getCIndexTimestamp() {
		long timestamp = 0;
		if (cIndex != null) {
			try {
				cIndex.acquireReadLock();
			} catch (InterruptedException e) {
				return 0;
			}
			try {
				timestamp = cIndex.getLastWriteAccess();
			} finally {
				cIndex.releaseReadLock();
			}
		}
		return timestamp;
	}

	/**
	 * qmake changes are delayed by one second like resource changes, so bursts merge into one run.
	 */
	@Override
	public void qmakeInfoChanged() {
		scheduleUpdate(1000);
	}

}
