/*
 * Runs the Eclipse IDE workbench application on the calling thread while a daemon driver thread
 * imports the project, opens the file and hands the editor to the caller. The application is not
 * run by the platform: the ApplicationLauncher service registered here puts it on a queue, and run
 * takes it off and runs it itself, so the thread that called run owns the display. drive touches
 * the UI only through Display.syncExec. Whatever status drive reached becomes run's return value
 * once the workbench has ended.
 */
package com.brarovia.tad.tools.qml.example;

import java.nio.file.Path;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.function.Consumer;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.osgi.service.runnable.ApplicationLauncher;
import org.eclipse.osgi.service.runnable.ParameterizedRunnable;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.ide.IDE;
import org.osgi.framework.launch.Framework;

import com.brarovia.tad.tools.qml.stubs.qmlpreview.QmlPreviewSdkLayout;
import com.qnx.tools.ide.core.ISDKDescriptor;

/**
 * Runs the real IDE workbench on the main thread (it needs a display), imports the project and
 * opens one of its files in its default editor, then hands the editor to the caller on the display
 * thread. The workbench closes when the caller returns, or, when asked to stay open, when the user
 * closes its window. Before that it installs the preview process stand-in where the configured SDK
 * (setting {@code qml.sdk.target}) keeps its preview.
 * <p>
 * Usage: {@code Workbench <workspace folder> <project folder> <file in the project>}; with a
 * screenshot file ({@code -Dexample.screenshot}) it takes the screenshot and closes, without one it
 * stays open.
 */
public class Workbench {

    public static void main(String[] args) throws Exception {
        // An empty value means no screenshot, and also keeps the workbench open.
        String screenshot = System.getProperty("example.screenshot", "");
        // The third argument is optional and defaults to assets/main.qml.
        int exit = run(Path.of(args[0]), Path.of(args[1]), args.length > 2 ? args[2] : "assets/main.qml", editor -> {
            System.out.println("opened " + editor.getEditorInput().getName() + " in " + editor.getSite().getId());
            screenshot(screenshot);
        }, !screenshot.isEmpty());
        System.exit(exit);
    }

    /** Returns 0 when the editor opened and the workbench closed normally. */
    public static int run(Path workspace, Path projectFolder, String file, Consumer<IEditorPart> onOpened)
            throws Exception {
        return run(workspace, projectFolder, file, onOpened, true);
    }

    /** As above; when {@code close} is false the workbench stays open until the user closes it. */
    public static int run(Path workspace, Path projectFolder, String file, Consumer<IEditorPart> onOpened,
            boolean close) throws Exception {
        // Installed before the platform starts, under the target path of the SDK the registry
        // returns for null.
        QmlPreviewSdkLayout.install(ISDKDescriptor.IRegistry.INSTANCE.getSDK(null).getTargetPath().toFile().toPath());
        BlockingQueue<Runnable> mainThread = new LinkedBlockingQueue<>();
        Object[] result = new Object[1];
        Framework framework = Main.startPlatform(workspace, Map.of("eclipse.application", "org.eclipse.ui.ide.workbench"),
                context -> context.registerService(ApplicationLauncher.class, new ApplicationLauncher() {
                    @Override
                    public void launch(ParameterizedRunnable application, Object applicationContext) {
                        // Launching only queues the application; run later executes it on its own
                        // thread.
                        mainThread.add(() -> {
                            try {
                                result[0] = application.run(applicationContext);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        });
                    }

                    @Override
                    public void shutdown() {
                    }
                }, null));
        // Starts at 1, so a driver that has not finished when the join wait ends counts as a
        // failure.
        int[] status = { 1 };
        Thread driver = new Thread(() -> status[0] = drive(projectFolder, file, onOpened, close), "example-driver");
        // A daemon thread, so a driver stuck waiting for the workbench cannot keep the VM alive.
        driver.setDaemon(true);
        driver.start();
        // Waits up to 60 seconds for the launcher to hand over the application; run returns 2 if
        // it never arrives.
        Runnable application = mainThread.poll(60, TimeUnit.SECONDS);
        if (application == null) {
            System.err.println("the workbench application never launched");
            return 2;
        }
        // Blocks for the workbench's whole lifetime and returns when the workbench closes, whether
        // the driver or the user closed it.
        application.run();
        // Gives the driver up to ten seconds to record its status after the workbench has ended.
        driver.join(10000);
        framework.stop();
        framework.waitForStop(10000);
        return status[0];
    }

    private static int drive(Path projectFolder, String file, Consumer<IEditorPart> onOpened, boolean close) {
        try {
            // Polls until the workbench exists, then until it has an active window; the window is
            // read on the display thread through syncExec.
            while (!PlatformUI.isWorkbenchRunning()) {
                Thread.sleep(100);
            }
            IWorkbench workbench = PlatformUI.getWorkbench();
            Display display = workbench.getDisplay();
            IWorkbenchWindow[] window = new IWorkbenchWindow[1];
            while (window[0] == null) {
                Thread.sleep(200);
                display.syncExec(() -> window[0] = workbench.getActiveWorkbenchWindow());
            }
            // The import runs on the driver thread, not on the display thread.
            IProject project = Main.importProject(projectFolder);
            IFile input = project.getFile(file);
            IEditorPart[] editor = new IEditorPart[1];
            Throwable[] failure = new Throwable[1];
            display.syncExec(() -> {
                try {
                    // Errors are stored in failure instead of escaping the runnable, so that the
                    // workbench is still closed below.
                    editor[0] = IDE.openEditor(window[0].getActivePage(), input);
                } catch (Throwable e) {
                    failure[0] = e;
                }
            });
            if (failure[0] == null) {
                // let the editor's parts come up before the caller looks at them
                for (int i = 0; i < 20; i++) {
                    display.syncExec(() -> {
                        while (display.readAndDispatch()) {
                        }
                    });
                    Thread.sleep(100);
                }
                display.syncExec(() -> {
                    try {
                        // The callback runs on the display thread; its errors are caught the same
                        // way, so closing still happens.
                        onOpened.accept(editor[0]);
                    } catch (Throwable e) {
                        failure[0] = e;
                    }
                });
            }
            if (close) {
                // The workbench closes before any failure is printed, which lets run's application
                // call return.
                display.syncExec(workbench::close);
            }
            if (failure[0] != null) {
                failure[0].printStackTrace();
                return 1;
            }
            return 0;
        } catch (Exception e) {
            e.printStackTrace();
            return 1;
        }
    }

    /** Takes a screenshot of the whole screen into the given file, when one is given. */
    static void screenshot(String file) {
        if (file.isEmpty()) {
            return;
        }
        try {
            // Runs the external "import" command on the root window and waits for it; any failure
            // to start or wait is printed instead of thrown.
            new ProcessBuilder("import", "-window", "root", file).inheritIO().start().waitFor();
        } catch (Exception e) {
            System.err.println("no screenshot: " + e);
        }
    }
}
