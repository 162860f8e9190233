/*
 * Drives one IDE session on the sample's main.qml inside BeforeAll and records each observation
 * into the static map seen; the test methods only assert on those entries afterwards. drive runs a
 * fixed sequence: wait for the preview to sync, record RPC traffic across one render, inject
 * directive comments into the document to provoke an exception and then an exit, press Reload, and
 * finally exercise the activator. Each step starts from the state the previous one left, so
 * reordering them changes what the later steps observe.
 */
package com.brarovia.tad.tools.qml.example;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.brarovia.tad.tools.qml.core.IQMLEditor;
import com.brarovia.tad.tools.qml.sim.Activator;
import com.brarovia.tad.tools.qml.sim.CsCanvasForProcess;
import com.brarovia.tad.tools.qml.sim.Disposable;
import com.brarovia.tad.tools.qml.sim.internal.PreviewTryAgainLabel;
import com.brarovia.tad.tools.qml.sim.internal.PreviewWarningLabel;
import com.brarovia.tad.tools.qml.sim.internal.command.PreviewDebugRecordAction;
import com.brarovia.tad.tools.qml.sim.internal.command.PreviewDebugStatusAction;
import com.brarovia.tad.tools.qml.sim.internal.command.PreviewStateModel;
import com.qnx.tools.ide.bbt.core.BBTNativeSDK;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;

import org.eclipse.core.resources.IFile;
import org.eclipse.jface.action.ActionContributionItem;
import org.eclipse.jface.text.IDocument;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CLabel;
import org.eclipse.swt.graphics.ImageData;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.texteditor.ITextEditor;
import org.json.JSONObject;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The preview's error paths (an exception from the process, a process exiting with an error,
 * Reload), its debug tools (sync status, RPC recording) and the preview plug-in's activator, in
 * one IDE run on the sample's main.qml. The stand-in process is steered by comments in the text.
 */
class PreviewErrorsAndDebugTest {

    /**
     * Shared root for the SDK target path, the workspace and the recorded RPC log. It is static
     * because BeforeAll uses it.
     */
    @TempDir
    static Path dir;

    /**
     * Observations keyed by step name (status, rpclog, exception, exit, reload, deltas,
     * disposedAtStop). They are filled once during runIde and only read by the tests.
     */
    static final Map<String, Object> seen = new HashMap<>();
    /**
     * Exit status returned by the workbench run; every scenario is recorded in one run, and the
     * exception test also asserts this is 0.
     */
    static int status;

    @BeforeAll
    static void runIde() throws Exception {
        // Set before the workbench starts, so the SDK target points at a folder under dir for the
        // whole session.
        System.setProperty(BBTNativeSDK.TARGET_PROPERTY, dir.resolve("sdk/qnx6").toString());
        // Both debug properties are set before the run. drive later looks up the debug status and
        // recording tool items and throws if either is absent.
        System.setProperty("qmlpreview.process.debug.status", "true");
        System.setProperty("qmlpreview.process.debug.rpc.recording", "true");
        // Counts dispose calls on the Disposable registered in drive. It is read once
        // Workbench.run has returned, so the count reflects disposal at shutdown.
        AtomicInteger disposed = new AtomicInteger();
        status = Workbench.run(dir.resolve("ws"), Path.of("sample"), "assets/main.qml", editor -> {
            try {
                drive(editor, disposed);
            } catch (Exception e) {
                // Checked exceptions from drive are wrapped because the callback cannot throw
                // them.
                throw new RuntimeException(e);
            }
        });
        // Read only after Workbench.run returned; the test expects exactly 1 here.
        seen.put("disposedAtStop", disposed.get());
    }

    private static void drive(IEditorPart editor, AtomicInteger disposed) throws Exception {
        Display display = editor.getSite().getShell().getDisplay();
        CsCanvasForProcess canvas = find(editor.getSite().getShell(), CsCanvasForProcess.class);
        PreviewStateModel model = canvas.getStateModel();
        IDocument doc = ((IQMLEditor) editor).getTextViewer().getDocument();
        // The column two levels above the canvas holds the toolbars that toolItem searches.
        Composite column = canvas.getParent().getParent();
        // The first render must finish before recording, so the log and the first colour sample
        // start from a settled preview.
        waitFor(display, () -> inSync(model));

        // recording from the button on, through one render, to the button off; the debug status
        // is grey while the render is awaited, green once its frame is shown
        ToolItem status = toolItem(column, PreviewDebugStatusAction.class);
        ToolItem record = toolItem(column, PreviewDebugRecordAction.class);
        // Turns recording on.
        click(record);
        // Forces a new render request. The status colour is sampled right after it, while the
        // frame is still awaited, and again once the preview is in sync.
        canvas.getController().firePreviewSourceChanged();
        List<RGB> colours = new ArrayList<>(List.of(colour(status)));
        waitFor(display, () -> inSync(model));
        colours.add(colour(status));
        seen.put("status", colours);
        // java.io.tmpdir is redirected to dir only around the click that stops recording, so the
        // log ends up under dir/qmlpreview. The finally block restores the old value even if the
        // click throws.
        String tmp = System.getProperty("java.io.tmpdir");
        System.setProperty("java.io.tmpdir", dir.toString());
        try {
            click(record);
        } finally {
            System.setProperty("java.io.tmpdir", tmp);
        }
        seen.put("rpclog", readLog(dir.resolve("qmlpreview/rpclog.blog")));

        // an exception from the process
        doc.replace(0, 0, "// qmlpreview stand-in: exception boom\n");
        // Inserting the directive as a new first line makes the process report an exception. The
        // wait is on the model's warning text, and the labels are read afterwards.
        waitFor(display, () -> model.getWarningText() != null);
        PreviewWarningLabel warning = find(canvas.getParent(), PreviewWarningLabel.class);
        PreviewTryAgainLabel tryAgain = find(canvas.getParent(), PreviewTryAgainLabel.class);
        // Stored as [warning shown, warning text, try-again shown]; the test expects the warning
        // up and the try-again overlay hidden.
        seen.put("exception", List.of(warning.isVisible(), find(warning, CLabel.class).getText(), tryAgain.isVisible()));

        // the process exits with 3: the try-again overlay
        long pid = standIn().pid();
        doc.replace(0, doc.getLineLength(0), "// qmlpreview stand-in: exit 3\n");
        // Both conditions are needed: rendering disabled on the model and no live child process
        // left, so the exit has really happened before the overlay is read.
        waitFor(display, () -> model.getRenderingDisabled() && ProcessHandle.current().children().noneMatch(ProcessHandle::isAlive));
        // Stored as [try-again shown, warning shown, warning text, warning details]. The details
        // are expected to quote exit code 3 and the directive line.
        seen.put("exit", List.of(tryAgain.isVisible(), warning.isVisible(), model.getWarningText(), model.getWarningDetails()));

        // Reload starts a new process, which renders the mended text
        doc.replace(0, doc.getLineLength(0), "");
        find(tryAgain, Button.class).notifyListeners(SWT.Selection, new Event());
        waitFor(display, () -> inSync(model) && model.getWarningText() == null);
        // Stored as [try-again shown, new pid differs]; expected [false, true].
        seen.put("reload", List.of(tryAgain.isVisible(), standIn().pid() != pid));

        // the activator: a registered monitor gets the workspace's deltas, a disposable is disposed at stop
        IFile file = canvas.getProject().getFile("assets/notes.txt");
        List<Object> found = new ArrayList<>();
        Activator.getDefault().addResourceMonitor(delta -> {
            // Only deltas that contain the new file are kept, which ignores other workspace
            // changes made during the session.
            if (delta.findMember(file.getFullPath()) != null) {
                found.add(delta);
            }
        });
        // isDisposed turns true after the first dispose, and each dispose call is counted in
        // disposed.
        Activator.register(new Disposable() {
            @Override
            public boolean isDisposed() {
                return disposed.get() > 0;
            }

            @Override
            public void dispose() {
                disposed.incrementAndGet();
            }
        });
        file.create(new ByteArrayInputStream(new byte[0]), true, null);
        waitFor(display, () -> !found.isEmpty());
        seen.put("deltas", found.size());
        ((ITextEditor) editor).doRevertToSaved();
    }

    @Test
    void exceptionFromTheProcessShowsTheWarningLabel() {
        assertEquals(0, status);
        // %n makes the expected line break platform-specific. "1: boom" is the line number
        // followed by the message taken from the directive.
        assertEquals(List.of(true, String.format("Problem loading qml file: %n1: boom"), false), seen.get("exception"));
    }

    @Test
    void exitWithAnErrorShowsTryAgainAndReloadStartsANewProcess() {
        List<?> exit = (List<?>) seen.get("exit");
        assertEquals(List.of(true, false, "Unable to render QML preview."), exit.subList(0, 3));
        assertTrue(((String) exit.get(3)).contains("exit code 3"), (String) exit.get(3));
        assertTrue(((String) exit.get(3)).contains("qmlpreview stand-in: exit 3"), (String) exit.get(3));
        assertEquals(List.of(false, true), seen.get("reload"));
    }

    @Test
    void debugStatusFollowsTheSyncState() {
        // Expected: grey (0x64 in each channel) while the render is awaited, then pure green once
        // the preview is in sync.
        assertEquals(List.of(new RGB(0x64, 0x64, 0x64), new RGB(0, 255, 0)), seen.get("status"));
    }

    @Test
    void recordingWritesTheRpcLogInTheTemporaryFolder() {
        @SuppressWarnings("unchecked")
        List<String> log = (List<String>) seen.get("rpclog");
        // Recording begins with the restartProcess request written on the service domain; the
        // trailing 0 means no extra blobs followed its message.
        assertEquals("service write restartProcess 0", log.get(0));
        assertTrue(log.contains("log write setState 0"), log.toString());
        // frames are logged without their pixels
        assertTrue(log.contains("log read frameRendered 0"), log.toString());
    }

    @Test
    void activatorPassesDeltasToMonitorsAndDisposesAtStop() {
        // Any non-zero count passes, since more than one delta may mention the file.
        assertNotEquals(0, seen.get("deltas"));
        // Exactly one dispose shows the activator disposed the registered object once at stop.
        assertEquals(1, seen.get("disposedAtStop"));
    }

    private static boolean inSync(PreviewStateModel model) {
        // A positive frame marker is required as well as SYNC, so a sync state reached before any
        // frame arrived does not count.
        return model.getSyncState() == PreviewStateModel.SyncState.SYNC && model.getReceivedFrameMarker() > 0;
    }

    private static RGB colour(ToolItem item) {
        // Reads the pixel at (8, 8) of the icon and maps it through the image palette, which works
        // for both direct and indexed palettes.
        ImageData data = item.getImage().getImageData();
        return data.palette.getRGB(data.getPixel(8, 8));
    }

    private static ProcessHandle standIn() {
        // Takes the first live child process of the JVM. It throws NoSuchElementException when
        // none is running.
        return ProcessHandle.current().children().filter(ProcessHandle::isAlive).findFirst().orElseThrow();
    }

    /** Entries of an RPC log as "domain direction method blobsAfterTheMessage". */
    private static List<String> readLog(Path file) throws Exception {
        List<String> entries = new ArrayList<>();
        DataInputStream in = new DataInputStream(new ByteArrayInputStream(Files.readAllBytes(file)));
        // Each entry is a chain of length-prefixed blobs. A negative length word means another
        // blob follows, so the chain ends at the first non-negative word.
        while (in.available() > 0) {
            List<byte[]> blobs = new ArrayList<>();
            boolean more = true;
            while (more) {
                int head = in.readInt();
                more = head < 0;
                // Masking off the sign bit gives the length: 0x80000010 reads 16 bytes and
                // continues, while 0x00000010 reads 16 bytes and ends the entry.
                blobs.add(in.readNBytes(head & 0x7FFFFFFF));
            }
            // The first blob is the JSON header with domain and direction, and the second is the
            // JSON message. Further blobs are only counted, and "-" stands in when the message has
            // no method.
            JSONObject head = new JSONObject(new String(blobs.get(0)));
            JSONObject message = new JSONObject(new String(blobs.get(1)));
            entries.add(head.getString("domain") + " " + head.getString("direction") + " "
                    + message.optString("method", "-") + " " + (blobs.size() - 2));
        }
        return entries;
    }

    private static void click(ToolItem item) {
        // Flips the selection first, as a real click would, because notifyListeners alone leaves
        // the item's selection unchanged.
        item.setSelection(!item.getSelection());
        item.notifyListeners(SWT.Selection, new Event());
    }

    private static ToolItem toolItem(Composite column, Class<?> actionType) {
        for (Control c : column.getChildren()) {
            // Searches only direct ToolBar children of the column, matching by the action class
            // behind each contribution item.
            for (ToolItem item : (c instanceof ToolBar) ? ((ToolBar) c).getItems() : new ToolItem[0]) {
                if (item.getData() instanceof ActionContributionItem
                        && actionType.isInstance(((ActionContributionItem) item.getData()).getAction())) {
                    return item;
                }
            }
        }
        // Throwing instead of returning null makes a missing debug action fail the session at
        // once.
        throw new AssertionError("no tool item for " + actionType.getSimpleName());
    }

    /**
     * Depth-first search that returns the first control of the type, root included, or null when
     * there is none; callers dereference the result directly.
     */
    private static <T> T find(Control root, Class<T> type) {
        if (type.isInstance(root)) {
            return type.cast(root);
        }
        for (Control c : (root instanceof Composite) ? ((Composite) root).getChildren() : new Control[0]) {
            T found = find(c, type);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** Runs the display's events until the condition holds (20 s at most). */
    private static void waitFor(Display display, BooleanSupplier condition) throws InterruptedException {
        // The deadline is fixed at 20000 ms from entry. The condition is checked before each
        // dispatch, so an already-true condition returns without running any events.
        long end = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            // Sleeps 20 ms only when no event was pending, so the loop does not spin idle yet
            // still handles a burst of events without delay.
            if (!display.readAndDispatch()) {
                Thread.sleep(20);
            }
        }
    }
}
