/*
 * Runs RpcClient's main in a separate JVM with the test's class path, feeding requests on stdin
 * and checking what it prints and what it writes into its working directory.
 */
package com.brarovia.tad.tools.qml.preview.test;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.brarovia.tad.tools.qml.stubs.qmlpreview.QmlPreviewSdkLayout;

import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** RpcClient's main run as a command in its own JVM, against the preview process stand-in. */
class RpcClientTest {

    @TempDir
    Path dir;

    @Test
    void sendsStdinLinesPrintsRepliesAndSavesBlobs() throws Exception {
        Path bin = QmlPreviewSdkLayout.install(dir.resolve("sdk/qnx6"));
        Path assets = Files.createDirectories(dir.resolve("assets"));
        Files.write(assets.resolve("main.qml"), "Page {}\n".getBytes(StandardCharsets.UTF_8));
        // home is two levels above the binary; the Qt and Cascades library paths are built from
        // it.
        Path home = bin.getParent().getParent();
        // Output and errors go to files in the temp directory, which is also the working directory
        // where the blob is saved.
        Process p = new ProcessBuilder(Paths.get(System.getProperty("java.home"), "bin", "java").toString(),
                "-cp", System.getProperty("java.class.path"), RpcClient.class.getName(),
                "--qt-path", home + "/lib/qt4/lib", "--cascades-path", home + "/lib", "--target-path", dir + "/sdk",
                "--assets-path", assets + "/", "--system-wide-assets-path", dir + "/sdk/qnx6/usr/share/assets/",
                "--qmlpreview-path", bin.toString())
                .directory(dir.toFile()).redirectOutput(dir.resolve("out.txt").toFile())
                .redirectError(dir.resolve("err.txt").toFile()).start();
        // Closing stdin at the end of the try block ends the input; the lines are a # line, one
        // setState and one quitApplication.
        try (OutputStream in = p.getOutputStream()) {
            in.write(("# one request per line\n"
                    + "{\"id\":1,\"method\":\"setState\",\"params\":{\"file\":\"asset:///main.qml\",\"width\":4,"
                    + "\"height\":2,\"orientation\":\"PORTRAIT\",\"themeString\":\"bright\",\"frameMarker\":1}}\n"
                    + "{\"method\":\"quitApplication\"}\n").getBytes(StandardCharsets.UTF_8));
        }
        // Allows up to 60 seconds for the JVM to end; a timeout fails the test instead of waiting
        // forever.
        assertTrue(p.waitFor(60, TimeUnit.SECONDS), "RpcClient did not end");
        String out = new String(Files.readAllBytes(dir.resolve("out.txt")), StandardCharsets.UTF_8);
        assertTrue(out.contains("\"method\": \"frameRendered\""), out);
        assertTrue(out.contains("blob saved as: 0.blob"), out);
        // The saved blob is the 4 by 2 frame at three bytes per pixel: 24 bytes.
        assertEquals(4 * 2 * 3, Files.size(dir.resolve("0.blob")));
    }
}
