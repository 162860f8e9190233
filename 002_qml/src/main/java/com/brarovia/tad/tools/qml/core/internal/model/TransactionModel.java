/*
 * Serializes every read, write and update of a shared model on one lock and records in
 * thread-local state which access level the current thread holds, so model code can check its
 * rights through the assert methods. readAccess, writeAccess and update each set a level around
 * their work, usually first calling updateCore to rebuild the model from the controller's last
 * text snapshot into a new change tracker, and always pass that tracker to masterModel.fireChanged
 * at the end, even on failure. While a level is held, addDirty records changed flags in the
 * thread's tracker and assertReadAccessAndLog records read flags in an optional per-thread flag
 * logger. Nesting is narrow: only READ inside READ, or a forced update inside READ or READ_WRITE,
 * is accepted.
 */
package com.brarovia.tad.tools.qml.core.internal.model;

import com.brarovia.tad.tools.qml.core.internal.QMLCoreOptions;
import com.brarovia.tad.tools.qml.core.internal.QMLLogger;
import com.brarovia.tad.tools.qml.core.internal.editor.TextSnapshot;
import com.brarovia.tad.tools.qml.core.model.IFlag;

import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.Callable;

public class TransactionModel {
    /**
     * Each level adds one right to the one before it, so assertReadAccess passes for all three
     * levels, assertWriteAccess for the last two and assertUpdateAccess only for
     * READ_WRITE_UPDATE.
     */
    private enum AccessLevel {
        READ(true, false, false), READ_WRITE(true, true, false), READ_WRITE_UPDATE(true, true, true);

        final boolean read;
        final boolean write;
        final boolean update;

        AccessLevel(boolean r, boolean w, boolean u) {
            read = r;
            write = w;
            update = u;
        }
    }

    /**
     * updateCore skips REGULAR_UPDATE when the text snapshot is unchanged and runs the other three
     * anyway; the two FORCED values become the two boolean arguments of updateTextSyntaxSemantic,
     * and VALIDATION_UPDATE passes false for both.
     */
    enum UpdateLevel {
        REGULAR_UPDATE,

        VALIDATION_UPDATE,

        FORCED_UPDATE_FROM_TEXT,

        FORCED_UPDATE_AFTER_AST
    }

    private final MasterModel masterModel;

    /**
     * One lock for readAccess, update, writeAccess and the test hook, so only one thread at a time
     * is inside any of them; Java monitors are reentrant, so the nested calls these methods allow
     * on the same thread do not deadlock.
     */
    private final Object accessSync = new Object();

    /**
     * Null means the thread holds no access; every access method clears or restores it before
     * returning.
     */
    private final ThreadLocal<AccessLevel> threadLevel = new ThreadLocal<>();

    /**
     * Set only during updateCore, the operation of writeAccess and the test hook; addDirty fails
     * when it is empty.
     */
    private final ThreadLocal<ModelChangeTracker> tracker = new ThreadLocal<>();

    /**
     * Null unless startFlagLogger was called on this thread; while set, each flag passed to
     * assertReadAccessAndLog is added to it.
     */
    private final ThreadLocal<Set<IFlag>> flagLogger = new ThreadLocal<>();

    /**
     * TRUE only while postProcessAfterWriteAccess runs, which makes update return at once.
     */
    private final ThreadLocal<Boolean> isPostProcessingWriteAccess = new ThreadLocal<>();

    private static final String NULL_THREAD_LEVEL_MESSAGE = "Thread does not have any access - "
            + "if stack-trace shows read/writeAccess() method call, then "
            + "it means that you are working with elements from a model that it not the one that has been"
            + " asked for read/writeAccess().";

    TransactionModel(MasterModel masterModel) {
        this.masterModel = masterModel;
    }

    /* access validation methods */
    public boolean isInReadAccess() {
        // Every AccessLevel has read set, so this is true whenever the thread holds any level.
        AccessLevel l = threadLevel.get();
        if (l != null && l.read) {
            return true;
        }
        return false;
    }

    /**
     * A null level gets the longer message because it usually means the element belongs to another
     * model than the one whose access method was entered.
     */
    void assertReadAccess() {
        AccessLevel l = threadLevel.get();
        if (l != null) {
            if (l.read) {
                return;
            }
        } else {
            throw QMLLogger.error(NULL_THREAD_LEVEL_MESSAGE);
        }
        throw QMLLogger.error("Thread does not have read access");
    }

    void assertWriteAccess() {
        AccessLevel l = threadLevel.get();
        if (l != null) {
            if (l.write) {
                return;
            }
        } else {
            throw QMLLogger.error(NULL_THREAD_LEVEL_MESSAGE);
        }
        throw QMLLogger.error("Thread does not have write access");
    }

    void assertUpdateAccess() {
        AccessLevel l = threadLevel.get();
        if (l != null) {
            if (l.update) {
                return;
            }
        } else {
            throw QMLLogger.error(NULL_THREAD_LEVEL_MESSAGE);
        }
        throw QMLLogger.error("Thread does not have update access");
    }

    /* access methods */
    <V> V readAccess(boolean updateFirst, Callable<V> operation) {
        // Only the outermost read may update first; a READ inside READ runs directly, and a read
        // from a write or update level is rejected, although those levels already pass
        // assertReadAccess and can read without this method.
        synchronized (accessSync) {
            AccessLevel l = threadLevel.get();
            if (l == null) {
                if (updateFirst) {
                    if (QMLCoreOptions.DEBUG_MODEL_ACCESS) {
                        QMLLogger.noteWithThreadFromQMLCore("UPDATE-access for READ-in-sync",
                                QMLCoreOptions.DEBUG_MODEL_ACCESS_THREAD);
                    }
                    // The tracker from the preliminary update is fired in the finally, so
                    // listeners hear about the partial changes even if updateCore throws.
                    ModelChangeTracker newTracker = masterModel.createTracker();
                    try {
                        updateCore(masterModel.controller.getLastTextSnapshot(), UpdateLevel.REGULAR_UPDATE, newTracker);
                    } finally {
                        masterModel.fireChanged(newTracker);
                    }
                }
                try {
                    if (QMLCoreOptions.DEBUG_MODEL_ACCESS) {
                        QMLLogger.noteWithThreadFromQMLCore("READ-access", QMLCoreOptions.DEBUG_MODEL_ACCESS_THREAD);
                    }
                    threadLevel.set(AccessLevel.READ);
                    try {
                        return operation.call();
                    } catch (Exception e) {
                        // QMLLogger.error returns a throwable, so checked exceptions from the
                        // operation leave as that unchecked error.
                        throw QMLLogger.error(e);
                    }
                } finally {
                    // A flag logger left running by the operation is noted and discarded so it
                    // does not leak into the next access on this thread.
                    resetFlagLogger();
                    threadLevel.remove();
                }
            }

            switch (l) {
            case READ:
                // The update is dropped with a warning and the operation still runs at READ level.
                if (updateFirst) {
                    QMLLogger.warning("Cannot perform read-in-sync within READ level");
                }
                try {
                    return operation.call();
                } catch (Exception e) {
                    throw QMLLogger.error(e);
                }
            case READ_WRITE:
            case READ_WRITE_UPDATE:
                throw QMLLogger.error("Cannot switch to read access from: " + l);
            default:
                throw QMLLogger.error("Unknown AccessLevel: " + l);
            }
        }
    }

    /**
     * Returns false only for READ_WRITE, where the write access re-analyses after its operation
     * anyway; throws for READ_WRITE_UPDATE and returns true for no level or READ.
     */
    boolean shouldScheduleUpdate() {
        AccessLevel l = threadLevel.get();
        if (l != null) {
            if (l.write) {
                if (l.update) {
                    throw QMLLogger.error("Schedule-update should not be called from update-access");
                }
                if (QMLCoreOptions.DEBUG_MODEL_ACCESS) {
                    QMLLogger.note("Skipping SCHEDULE for update-access");
                }
                return false;
            }
        }
        if (QMLCoreOptions.DEBUG_MODEL_ACCESS) {
            QMLLogger.noteWithThreadFromQMLCore("SCHEDULING for update-access",
                    QMLCoreOptions.DEBUG_MODEL_ACCESS_THREAD);
        }
        return true;
    }

    void update(UpdateLevel updateLevel, boolean forceUpdate) {
        synchronized (accessSync) {
            // Post-processing runs at READ_WRITE, so without this early return a forced update
            // from it would start a nested update inside the write.
            if (Boolean.TRUE.equals(isPostProcessingWriteAccess.get())) {
                // updates requested while post-processing a write access are ignored
                return;
            }

            AccessLevel l = threadLevel.get();
            if (l != null) {
                // Throws unless forceUpdate is true and the level is READ or READ_WRITE; for
                // example forceUpdate=true inside READ_WRITE proceeds, while forceUpdate=false
                // inside READ throws "Cannot switch".
                if (!forceUpdate || (l != AccessLevel.READ && l != AccessLevel.READ_WRITE)) {
                    // an update within an existing READ or READ_WRITE access is only allowed when forced
                    switch (l) {
                    case READ:
                    case READ_WRITE:
                        throw QMLLogger.error("Cannot switch to update access from: " + l);
                    case READ_WRITE_UPDATE:
                        throw QMLLogger.error("Nested update access is not supported");
                    default:
                        throw QMLLogger.error("Unknown AccessLevel: " + l);
                    }
                }
            }
            try {
                if (QMLCoreOptions.DEBUG_MODEL_ACCESS) {
                    QMLLogger.noteWithThreadFromQMLCore("UPDATE-access", QMLCoreOptions.DEBUG_MODEL_ACCESS_THREAD);
                }
                ModelChangeTracker newTracker = masterModel.createTracker();
                try {
                    updateCore(masterModel.controller.getLastTextSnapshot(), updateLevel, newTracker);
                } finally {
                    // updateCore has already put the previous level back; it is cleared here so
                    // listeners run with no level held, then restored below.
                    threadLevel.remove();
                    masterModel.fireChanged(newTracker);
                }
            } finally {
                // When the thread held no level, l is null and setting null behaves for get() like
                // a removed value.
                threadLevel.set(l);
            }
        }
    }

    /**
     * Runs the text, syntax and semantic update at READ_WRITE_UPDATE with the given tracker, then,
     * if the update asks for it, validation at READ, and finally restores the caller's level and
     * tracker.
     */
    private void updateCore(TextSnapshot newTextSnapshot, UpdateLevel updateLevel, ModelChangeTracker modelChangeTracker) {

        // Only a regular update is skipped for an unchanged snapshot; forced and validation
        // updates always run.
        if (shouldSkipUpdateCore(newTextSnapshot) && (updateLevel == UpdateLevel.REGULAR_UPDATE)) {
            return;
        }

        // Saved so a nested call, such as the forced update from inside READ_WRITE or the recovery
        // in writeAccess, hands back the caller's level and tracker.
        AccessLevel prevThreadLevel = threadLevel.get();
        ModelChangeTracker prevModelChangeTracker = tracker.get();
        try {

            boolean shouldValidate = false;
            try {
                threadLevel.set(AccessLevel.READ_WRITE_UPDATE);
                tracker.set(modelChangeTracker);
                shouldValidate = masterModel.updateTextSyntaxSemantic(updateLevel == UpdateLevel.FORCED_UPDATE_FROM_TEXT,
                        updateLevel == UpdateLevel.FORCED_UPDATE_AFTER_AST, newTextSnapshot);
                // post-process result from the update
                masterModel.postProcessAfterUpdateAccess();
            } catch (Exception e) {
                throw QMLLogger.error(e);
            } finally {
                // The tracker is removed before validation, so dirty-marking is possible only
                // during the update and post-processing steps.
                resetFlagLogger();
                tracker.remove();
            }

            // Validation runs at READ, so it can read the updated model but assertWriteAccess
            // fails inside it.
            if (shouldValidate) {
                threadLevel.set(AccessLevel.READ);
                masterModel.validateInSyncTextASTSemantic();
            }
        } finally {
            if (prevThreadLevel != null) {
                threadLevel.set(prevThreadLevel);
            } else {
                threadLevel.remove();
            }
            if (prevModelChangeTracker != null) {
                tracker.set(prevModelChangeTracker);
            } else {
                tracker.remove();
            }
        }
    }

    private boolean shouldSkipUpdateCore(TextSnapshot newTextSnapshot) {
        if (masterModel.equalsCurrentTextSnapshot(newTextSnapshot)) {
            if (QMLCoreOptions.DEBUG_MODEL_ACCESS) {
                QMLLogger.note("Skipping UPDATE since there is no change recognized in text");
            }
            return true;
        }
        return false;
    }

    /**
     * Unlike update, this runs neither updateCore nor fireChanged; it only installs the update
     * level and the given tracker around the operation and restores both afterwards.
     */
    public void internalTestHookUpdateAccess(ModelChangeTracker temporaryChangeTracker, Runnable operation) {
        synchronized (accessSync) {
            AccessLevel prevAccessLevel = threadLevel.get();
            try {
                threadLevel.set(AccessLevel.READ_WRITE_UPDATE);
                ModelChangeTracker prevModelChangeTracker = tracker.get();
                try {
                    tracker.set(temporaryChangeTracker);
                    operation.run();
                } finally {
                    tracker.set(prevModelChangeTracker);
                }
            } finally {
                threadLevel.set(prevAccessLevel);
            }
        }
    }

    <V> V writeAccess(String displayName, Callable<V> operation) {
        // Only the outermost access may write: any level already held, even READ, makes this
        // throw.
        synchronized (accessSync) {
            AccessLevel l = threadLevel.get();
            if (l != null) {
                switch (l) {
                case READ:
                case READ_WRITE_UPDATE:
                    throw QMLLogger.error("Cannot switch to write access from: " + l);
                case READ_WRITE:
                    throw QMLLogger.error("Nested write access is not supported");
                default:
                    throw QMLLogger.error("Unknown AccessLevel: " + l);
                }
            }
            // The write must come from the controller's display thread.
            masterModel.controller.assertDisplayThread();
            ModelChangeTracker newTracker = masterModel.createTracker();
            try {
                if (QMLCoreOptions.DEBUG_MODEL_ACCESS) {
                    QMLLogger.noteWithThreadFromQMLCore("UPDATE-access for WRITE-in-sync",
                            QMLCoreOptions.DEBUG_MODEL_ACCESS_THREAD);
                }
                TextSnapshot oldTextSnapshot = masterModel.controller.getLastTextSnapshot();
                // Brings the model in sync with the text before the operation; a failure here is
                // not caught by the recovery below, only by the outer finally.
                updateCore(oldTextSnapshot, UpdateLevel.REGULAR_UPDATE, newTracker);
                try {
                    if (QMLCoreOptions.DEBUG_MODEL_ACCESS) {
                        QMLLogger.note("WRITE-access");
                    }
                    V res;
                    try {
                        // READ_WRITE lets the operation write and mark dirty flags, but
                        // assertUpdateAccess fails inside it.
                        threadLevel.set(AccessLevel.READ_WRITE);
                        tracker.set(newTracker);
                        res = masterModel.controller.executeOperation(displayName, operation);
                        // If the tracker recorded only a selection change, both the re-analysis
                        // and the later validation are skipped.
                        if (!newTracker.isSelectionOnly()) {
                            // update-after-write is executed only when something else than text selection is changed
                            masterModel.updateSementicAnalyzesAndValidation();
                        }
                        masterModel.postProcessAfterUpdateAccess();
                        try {
                            // NOTE: level is not set to READ at this point - this method can still access model within write
                            isPostProcessingWriteAccess.set(Boolean.TRUE);
                            masterModel.postProcessAfterWriteAccess();
                        } finally {
                            isPostProcessingWriteAccess.remove();
                        }
                    } finally {
                        resetFlagLogger();
                        tracker.remove();
                    }
                    if (!newTracker.isSelectionOnly()) {
                        threadLevel.set(AccessLevel.READ);
                        if (QMLCoreOptions.DEBUG_MODEL_ACCESS) {
                            QMLLogger.note("READ-access for validation of changes in WRITE");
                        }
                        masterModel.validateInSyncTextASTSemantic();
                    }
                    return res;
                } catch (Exception error) {
                    resetFlagLogger();
                    threadLevel.set(AccessLevel.READ);
                    String failureText = masterModel.createErrorReport("RECOVERing from error during write-access:\n",
                            oldTextSnapshot, newTracker);
                    // restore the text from before the write access and rebuild the model from it
                    masterModel.controller.recoverTextTo(oldTextSnapshot);
                    updateCore(oldTextSnapshot, UpdateLevel.FORCED_UPDATE_FROM_TEXT, newTracker);
                    throw QMLLogger.fatalError(failureText, error);
                }
            } finally {
                // Runs on success and failure alike, so the tracker, including changes made by
                // recovery, is always fired with no level held.
                resetFlagLogger();
                threadLevel.remove();
                masterModel.fireChanged(newTracker);
            }
        }
    }

    /**
     * Needs READ_WRITE or READ_WRITE_UPDATE and an installed tracker; a write level with no
     * tracker is possible under the test hook if it is given null.
     */
    void addDirty(IFlag flag) {
        assertWriteAccess();

        ModelChangeTracker tracker = this.tracker.get();
        if (tracker == null) {
            throw QMLLogger.error("No ModelChangeTracker installed for current thread");
        }
        tracker.addDirty(flag);
    }

    /**
     * The flag is recorded only while a flag logger is running on this thread.
     */
    void assertReadAccessAndLog(IFlag flag) {
        assertReadAccess();
        Set<IFlag> flags = flagLogger.get();
        if (flags != null) {
            flags.add(flag);
        }
    }

    /**
     * Only one logger per thread; the set is returned as an opaque token for stopFlagLogger.
     */
    Object startFlagLogger() {
        assertReadAccess();
        if (flagLogger.get() != null) {
            throw QMLLogger.error("Flag logger already started.");
        }
        Set<IFlag> newFlagLogger = new HashSet<>();
        flagLogger.set(newFlagLogger);
        return newFlagLogger;
    }

    boolean isFlagLoggerStarted() {
        assertReadAccess();
        return flagLogger.get() != null;
    }

    /**
     * Returns every flag read through assertReadAccessAndLog since the start and clears the
     * logger, so a new one can be started.
     */
    Set<IFlag> stopFlagLogger(Object logger) {
        assertReadAccess();
        Set<IFlag> stoppedFlagLogger = flagLogger.get();
        if (stoppedFlagLogger == null) {
            throw QMLLogger.error("Flag logger is not started yet.");
        }
        flagLogger.remove();
        return stoppedFlagLogger;
    }

    /**
     * Called at the end of each access method; a logger still running there is noted and dropped
     * so the next access on the thread starts without one.
     */
    private void resetFlagLogger() {
        if (flagLogger.get() != null) {
            QMLLogger.noteWithThreadFromQMLCore(
                    "Flag logger is still running at the end of access method", true);
            flagLogger.remove();
        }
    }

}
