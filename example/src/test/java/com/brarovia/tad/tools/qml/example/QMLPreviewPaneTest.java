/*
 * Drives the QML editor's preview pane end to end. A workbench started on its own thread opens
 * assets/main.qml and then pumps SWT events until the done flag is set, while the tests run on the
 * JUnit thread and touch widgets only through ui, which hands work to Display.syncExec. The tests
 * run in @Order order and share the editor, canvas and state model, and the preview's device,
 * theme, zoom and tool mode carry over from one test to the next. Frames arrive asynchronously, so
 * assertions poll through await.
 */
package com.brarovia.tad.tools.qml.example;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.brarovia.tad.tools.qml.core.IQMLEditor;
import com.brarovia.tad.tools.qml.sim.CsCanvasForProcess;
import com.brarovia.tad.tools.qml.sim.internal.command.PreviewStateModel;
import com.brarovia.tad.tools.qml.sim.internal.command.PreviewStateModel.SyncState;
import com.qnx.tools.ide.bbt.core.BBTNativeSDK;

import java.io.ByteArrayInputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.eclipse.core.resources.IFile;
import org.eclipse.jface.action.ActionContributionItem;
import org.eclipse.jface.action.ContributionItem;
import org.eclipse.jface.action.ToolBarManager;
import org.eclipse.jface.text.IDocument;
import org.eclipse.swt.SWT;
import org.eclipse.swt.browser.Browser;
import org.eclipse.swt.custom.CCombo;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.ImageData;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Canvas;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.PlatformUI;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;
import org.junit.jupiter.api.io.TempDir;

/**
 * The preview pane of the QML editor on assets/main.qml, driven through its tool bars and canvas
 * as a user does, against the preview process stand-in.
 */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class QMLPreviewPaneTest {

    @TempDir
    static Path workspace;

    @TempDir
    static Path sdk;

    /**
     * Released once, by the workbench callback after display and editor are set, so openEditor
     * reads those fields only after they hold values.
     */
    static final CountDownLatch opened = new CountDownLatch(1);
    /**
     * Volatile so that the event loop on the ide thread sees the write made by close on the test
     * thread.
     */
    static volatile boolean done;
    static Thread ide;
    /**
     * Stays -1 until run returns, and run returns 2 on an exception; close asserts 0, so either
     * case fails the class.
     */
    static int status = -1;
    static Display display;
    static IQMLEditor editor;
    static CsCanvasForProcess canvas;
    static PreviewStateModel model;
    static Path stderr;

    @BeforeAll
    static void openEditor() throws Exception {
        // Both properties are set before the ide thread starts, so the workbench can read them
        // while it starts.
        System.setProperty(BBTNativeSDK.TARGET_PROPERTY, sdk.resolve("qnx6").toString());
        stderr = sdk.resolve("qmlpreview-stderr.log");
        // The preview process's error output goes to this file, and the touch test reads its
        // logged mouse events from it.
        System.setProperty("qmlpreview.process.err.log.file", stderr.toString());
        // the workbench runs on this thread; the editor stays open until the tests are done
        ide = new Thread(() -> status = run());
        ide.start();
        // Fails the whole class if the editor has not opened within two minutes.
        assertTrue(opened.await(120, TimeUnit.SECONDS));
        // The first CsCanvasForProcess found depth-first under the editor's shell is taken as the
        // preview canvas.
        canvas = ui(() -> find(editor.getTextViewer().getTextWidget().getShell(), CsCanvasForProcess.class).get(0));
        model = canvas.getStateModel();
    }

    private static int run() {
        try {
            // The callback gets the opened editor part and does not return until done is set,
            // because its loop keeps dispatching events; the editor therefore stays open for every
            // test.
            return Workbench.run(workspace, Path.of("sample"), "assets/main.qml", part -> {
                display = part.getSite().getShell().getDisplay();
                editor = (IQMLEditor) part;
                opened.countDown();
                while (!done) {
                    if (!display.readAndDispatch()) {
                        display.sleep();
                    }
                }
            });
        } catch (Exception e) {
            // Returning 2 makes close's status assertion fail instead of losing the error.
            e.printStackTrace();
            return 2;
        }
    }

    @AfterAll
    static void close() throws Exception {
        // the edits are dropped, so closing the workbench asks nothing
        ui(() -> PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage().closeAllEditors(false));
        // Setting done and then waking the display makes a blocked display.sleep return, so the
        // loop checks done again and exits.
        done = true;
        if (display != null) {
            display.wake();
        }
        // If the thread does not end within 60 s, status may still be -1 and the final assertion
        // fails.
        ide.join(60000);
        System.clearProperty(BBTNativeSDK.TARGET_PROPERTY);
        System.clearProperty("qmlpreview.process.err.log.file");
        assertEquals(0, status);
    }

    @Test
    @Order(1)
    void framesFollowTheTextAndTheSpinnerShowsWhileUnsynchronised() throws Exception {
        // 720x1280 is the frame size the preview shows first.
        awaitFrame(new Point(720, 1280));
        int marker = model.getReceivedFrameMarker();
        IDocument document = ui(() -> editor.getTextViewer().getDocument());
        ui(() -> document.replace(document.getLength(), 0, "\n"));
        // One edit yields exactly one new frame, so the received marker moves from marker to
        // marker + 1.
        await(() -> model.getReceivedFrameMarker() == marker + 1 && model.getSyncState() == SyncState.SYNC);

        // Only a plain Canvas qualifies; the exact class test leaves out subclasses such as the
        // preview canvas itself.
        Canvas spinner = ui(() -> find(canvas.getParent(), Canvas.class).stream().filter(c -> c.getClass() == Canvas.class)
                .findFirst().get());
        assertFalse(ui(spinner::isVisible));
        // a request is on its way: the spinner shows after 2 s and goes when its frame is in
        ui(canvas.getController()::incrementSentFrameMarker);
        await(() -> ui(spinner::isVisible));
        ui(() -> document.replace(document.getLength(), 0, "\n"));
        await(() -> model.getSyncState() == SyncState.SYNC);
        await(() -> !ui(spinner::isVisible));
        // Worked count: the first edit brought marker + 1, the bare increment made the sent marker
        // marker + 2, and the second edit sent and received marker + 3.
        assertEquals(marker + 3, model.getReceivedFrameMarker());
    }

    @Test
    @Order(2)
    void deviceOrientationThemeAndZoomControls() throws Exception {
        awaitFrame(new Point(720, 1280));
        // the bar descriptor's CASCADES_THEME is dark; the stand-in paints the theme it is sent
        assertTrue(brightness(shownColour()) < 100);
        // the tool bar drops the device combo and fills its item again: the new combo still works
        ui(() -> {
            // The device combo is the one whose items contain the keyboard entry.
            CCombo old = combo("Keyboard (720x720)");
            ToolItem shown = toolItems().stream().filter(i -> i.getControl() == old).findFirst().get();
            ContributionItem deviceSelection = (ContributionItem) shown.getData();
            // The combo and its item are disposed first, so that update(true) has to build the
            // device item again.
            old.dispose();
            shown.dispose();
            ((ToolBarManager) deviceSelection.getParent()).update(true);
        });
        // The combo is looked up again because the old reference points to the disposed widget.
        CCombo devices = ui(() -> combo("Keyboard (720x720)"));
        select(devices, "Keyboard (720x720)");
        awaitFrame(new Point(720, 720));
        select(devices, "Tablet (1024x600)");
        awaitFrame(new Point(1024, 600));
        ui(() -> click(tool("Landscape")));
        // Landscape swaps the tablet frame's width and height.
        awaitFrame(new Point(600, 1024));
        ui(() -> click(tool("Preview using Light theme")));
        await(() -> brightness(shownColour()) > 200);

        // the pane fits the frame first; scroll ranges give the scaled frame's size
        float fit = model.getScale();
        // Auto-fit is expected to be on before any zoom button is used.
        assertTrue(model.getAutoFitToView());
        ui(() -> click(tool("Zoom: Zooms scene in.")));
        // One zoom-in step multiplies the fitted scale by 1.25.
        assertShownAt(fit * 1.25f);
        ui(() -> click(tool("Zoom: Zooms scene in.")));
        ui(() -> click(tool("Zoom: Zooms scene out.")));
        // In and then out cancel each other, so the net result is still one step above fit.
        assertShownAt(fit * 1.25f);
        ui(() -> click(tool("Fit to screen")));
        // Fit to screen returns to the fitted scale and turns auto-fit back on.
        assertShownAt(fit);
        assertTrue(model.getAutoFitToView());
        // The zoom combo is the one that offers a 100% entry.
        CCombo zoom = ui(() -> combo("100%"));
        ui(() -> {
            // The typed value has no percent sign; the KeyUp event with Enter applies it, and the
            // combo then shows 150%.
            zoom.setText("150");
            Event enter = new Event();
            enter.keyCode = SWT.CR;
            zoom.notifyListeners(SWT.KeyUp, enter);
        });
        assertShownAt(1.5f);
        assertEquals("150%", ui(zoom::getText));
    }

    @Test
    @Order(3)
    void selectionClickSelectsTheRootAndTouchClickIsSentAsTouch() throws Exception {
        // Any size is accepted because the earlier tests changed the device and orientation.
        Point frame = awaitFrame(null);
        ActionContributionItem selection = ui(() -> tool("Selection"));
        // Selection is expected to be the enabled, checked tool mode at this point.
        assertTrue(ui(() -> selection.getAction().isEnabled() && selection.getAction().isChecked()));
        mouseDownUp();
        // A click in the middle selects the root item, whose scene rectangle covers the whole
        // frame.
        await(() -> new Rectangle(0, 0, frame.x, frame.y).equals(model.getSceneSelection()));
        String text = ui(() -> editor.getTextViewer().getDocument().get());
        Point range = ui(() -> editor.getTextViewer().getSelectedRange());
        // The expected range runs from "Page {" to the last closing brace inclusive, given as
        // offset and length.
        assertEquals(new Point(text.indexOf("Page {"), text.lastIndexOf('}') + 1 - text.indexOf("Page {")), range);
        // drawn in translucent blue over the (light) frame
        await(() -> {
            RGB shown = shownColour();
            // A blue channel more than 60 above red shows the selection overlay drawn over the
            // light frame.
            return shown.blue > shown.red + 60;
        });

        ui(() -> click(tool("Touch")));
        // Switching to Touch clears the scene selection.
        assertEquals(null, model.getSceneSelection());
        mouseDownUp();
        // The mouseUp line is awaited; mouseDown was sent first, so its line must already be in
        // the log.
        await(() -> Files.exists(stderr) && Files.readString(stderr).contains("qmlpreview stand-in: touch mouseUp"));
        assertTrue(Files.readString(stderr).contains("qmlpreview stand-in: touch mouseDown"));
        assertEquals(null, model.getSceneSelection());
        // Puts the tool mode back to Selection, as it was when this test began.
        ui(() -> click(tool("Selection")));
    }

    @Test
    @Order(4)
    void warningIconListsTheOtherAssetsOfTheUriAndOpensOne() throws Exception {
        IFile main = ui(() -> editor.getContext().getInputFile().getWorkspaceFile());
        // A second main.qml under a 720x720 folder gives the same URI another asset.
        IFile other = main.getProject().getFile("assets/720x720/main.qml");
        ((org.eclipse.core.resources.IFolder) other.getParent()).create(true, true, null);
        other.create(new ByteArrayInputStream("import bb.cascades 1.0\nPage {\n}\n".getBytes()), true, null);
        IDocument document = ui(() -> editor.getTextViewer().getDocument());
        // Each poll appends a newline, so that every retry gives the preview a new change of the
        // text.
        await(() -> {
            // the preview looks the URI up again on each change of the text
            ui(() -> document.replace(document.getLength(), 0, "\n"));
            return ui(() -> item("uia_warning")) != null;
        });
        Control label = ui(() -> item("uia_warning").getControl());
        // Hovering over the warning label is what opens the list of other assets.
        ui(() -> label.notifyListeners(SWT.MouseHover, new Event()));
        Shell tip = ui(() -> {
            for (Shell s : display.getShells()) {
                // The tip is the visible tool-style shell whose parent is the label's shell.
                if (s.getParent() == label.getShell() && s.isVisible() && (s.getStyle() & SWT.TOOL) != 0) {
                    return s;
                }
            }
            return null;
        });
        List<Browser> browser = ui(() -> find(tip, Browser.class));
        if (browser.isEmpty()) {
            // no browser on this platform: the list is plain text, without links
            String listed = ui(() -> find(tip, Text.class).get(0).getText());
            assertTrue(listed.contains("\tsample/assets/720x720/main.qml\n"), listed);
            // The asset being edited is not listed among the others.
            assertFalse(listed.contains("sample/assets/main.qml"), listed);
            return;
        }
        await(() -> ui(() -> browser.get(0).getText()).contains(">sample/assets/720x720/main.qml</a>"));
        // Loading the file URL stands in for following the link; the check then expects that
        // file's QML editor to be the active one.
        ui(() -> browser.get(0).setUrl("file://" + other.getLocation()));
        await(() -> ui(() -> {
            IEditorPart active = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage().getActiveEditor();
            return active instanceof IQMLEditor && other.equals(active.getEditorInput().getAdapter(IFile.class));
        }));
    }

    // ---- helpers

    /** Waits for a synchronised frame of the given size (any size when null) and returns its size. */
    static Point awaitFrame(Point size) throws Exception {
        // A received marker above 0 means at least one frame came in; with null, any frame of
        // nonzero width is accepted.
        await(() -> model.getSyncState() == SyncState.SYNC && model.getReceivedFrameMarker() > 0
                && (size == null ? model.getFrameSize().x > 0 : size.equals(model.getFrameSize())));
        return model.getFrameSize();
    }

    /** The shown frame has the scale, and the canvas's scroll range is the frame at that scale. */
    static void assertShownAt(float scale) throws Exception {
        // The scale is compared within 0.005, because scales are floats.
        await(() -> Math.abs(model.getScale() - scale) < 0.005f);
        Point frame = model.getFrameSize();
        // Example: a frame 600 wide shown at 1.25 needs a horizontal maximum of 750, using the
        // ceiling of width times scale.
        await(() -> ui(() -> canvas.getHorizontalBar().getMaximum() == (int) Math.ceil(frame.x * model.getScale())
                && canvas.getVerticalBar().getMaximum() == (int) Math.ceil(frame.y * model.getScale())));
    }

    /**
     * Presses and releases button 1 at the canvas centre; only the release carries BUTTON1 in its
     * state mask, as the button is still held when it is let go.
     */
    static void mouseDownUp() {
        ui(() -> {
            Point size = canvas.getSize();
            for (int type : new int[] { SWT.MouseDown, SWT.MouseUp }) {
                Event e = new Event();
                e.button = 1;
                e.x = size.x / 2;
                e.y = size.y / 2;
                e.stateMask = (type == SWT.MouseUp) ? SWT.BUTTON1 : 0;
                canvas.notifyListeners(type, e);
            }
        });
    }

    /** The colour shown in the middle of the preview canvas. */
    static RGB shownColour() {
        // Copies the centre pixel into a 1x1 image; palette.getRGB decodes it for both direct and
        // indexed palettes.
        return ui(() -> {
            Image pixel = new Image(display, 1, 1);
            GC gc = new GC(canvas);
            Point size = canvas.getSize();
            gc.copyArea(pixel, size.x / 2, size.y / 2);
            gc.dispose();
            ImageData data = pixel.getImageData();
            pixel.dispose();
            return data.palette.getRGB(data.getPixel(0, 0));
        });
    }

    /**
     * The mean of the three channels, from 0 for black to 255 for white.
     */
    static int brightness(RGB rgb) {
        return (rgb.red + rgb.green + rgb.blue) / 3;
    }

    /**
     * The Selection event is sent by hand, because select called from code does not notify
     * listeners.
     */
    static void select(CCombo combo, String item) {
        ui(() -> {
            combo.select(combo.indexOf(item));
            combo.notifyListeners(SWT.Selection, new Event());
        });
    }

    /** A user's click on an enabled tool bar button. */
    static void click(ActionContributionItem item) {
        // A check-style item has its selection flipped before the event, as a real click would do.
        ToolItem widget = (ToolItem) item.getWidget();
        assertTrue(widget.isEnabled(), item.getAction().getText());
        if ((widget.getStyle() & SWT.CHECK) != 0) {
            widget.setSelection(!widget.getSelection());
        }
        widget.notifyListeners(SWT.Selection, new Event());
    }

    /**
     * Returns the first item whose action text starts with the given prefix, so a prefix shared by
     * several tools matches only the first of them.
     */
    static ActionContributionItem tool(String textStart) {
        for (ToolItem i : toolItems()) {
            if (i.getData() instanceof ActionContributionItem
                    && ((ActionContributionItem) i.getData()).getAction().getText().startsWith(textStart)) {
                return (ActionContributionItem) i.getData();
            }
        }
        throw new AssertionError("no tool " + textStart);
    }

    static CCombo combo(String anItem) {
        for (ToolItem i : toolItems()) {
            if (i.getControl() instanceof CCombo && ((CCombo) i.getControl()).indexOf(anItem) >= 0) {
                return (CCombo) i.getControl();
            }
        }
        throw new AssertionError("no combo with " + anItem);
    }

    /** The shown tool bar item of the contribution with that id, or null. */
    static ToolItem item(String id) {
        for (ToolItem i : toolItems()) {
            if (i.getData() instanceof org.eclipse.jface.action.IContributionItem
                    && id.equals(((org.eclipse.jface.action.IContributionItem) i.getData()).getId())) {
                return i;
            }
        }
        return null;
    }

    /** The items of the preview column's tool bars. */
    static List<ToolItem> toolItems() {
        List<ToolItem> items = new ArrayList<>();
        // The canvas's grandparent holds the tool bars of the preview column.
        for (ToolBar bar : find(canvas.getParent().getParent(), ToolBar.class)) {
            items.addAll(List.of(bar.getItems()));
        }
        return items;
    }

    /**
     * Searches depth-first, root included, so results come in widget-tree order.
     */
    static <T extends Control> List<T> find(Control root, Class<T> type) {
        List<T> found = new ArrayList<>();
        if (type.isInstance(root)) {
            found.add(type.cast(root));
        }
        if (root instanceof Composite) {
            for (Control c : ((Composite) root).getChildren()) {
                found.addAll(find(c, type));
            }
        }
        return found;
    }

    interface Check {
        boolean holds() throws Exception;
    }

    /**
     * 150 tries 100 ms apart give about 15 s; on timeout the message records the model's sync
     * state, markers, frame size and warning.
     */
    static void await(Check check) throws Exception {
        for (int i = 0; i < 150; i++) {
            if (check.holds()) {
                return;
            }
            Thread.sleep(100);
        }
        throw new AssertionError("timed out; preview " + model.getSyncState() + ", frame " + model.getReceivedFrameMarker() + " of "
                + model.getSentFrameMarker() + ", " + model.getFrameSize() + ", warning " + model.getWarningText());
    }

    interface UiRun {
        void run() throws Exception;
    }

    /**
     * Adapts a void block to the value-returning form below.
     */
    static void ui(UiRun r) {
        ui(() -> {
            r.run();
            return null;
        });
    }

    interface UiCall<T> {
        T call() throws Exception;
    }

    /**
     * The arrays carry the result and error out of the lambda; unchecked throwables are rethrown
     * inside syncExec, and checked ones are wrapped and thrown on the caller's thread.
     */
    static <T> T ui(UiCall<T> call) {
        Object[] result = new Object[1];
        RuntimeException[] failure = new RuntimeException[1];
        display.syncExec(() -> {
            try {
                result[0] = call.call();
            } catch (RuntimeException | Error e) {
                throw e;
            } catch (Exception e) {
                failure[0] = new RuntimeException(e);
            }
        });
        if (failure[0] != null) {
            throw failure[0];
        }
        @SuppressWarnings("unchecked")
        T t = (T) result[0];
        return t;
    }
}
