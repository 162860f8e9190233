/*
 * Stand-in for the preview runtime's place in the SDK install: writes the launcher script
 * <root>/<os>/x86/usr/bin/qmlpreview, which starts QmlPreviewProcess with this JVM and class path,
 * and the system-wide assets folder <root>/qnx6/usr/share/assets/, where <root> is the parent of
 * the SDK target folder (setting qml.sdk.target), as the preview's RuntimeHelper computes them.
 */
package com.brarovia.tad.tools.qml.stubs.qmlpreview;

import java.io.File;
import java.io.IOException;
import java.net.URISyntaxException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

import org.json.JSONObject;

public class QmlPreviewSdkLayout {

    /** System property: the SDK target folder, e.g. /opt/sdk/qnx6. */
    public static final String TARGET_SETTING = "qml.sdk.target";

    /**
     * Writes the layout around the SDK target folder sdkTarget and returns the launcher's path. The
     * script is rewritten every time, so it follows the class path of the running JVM.
     */
    public static Path install(Path sdkTarget) throws IOException {
        Path root = sdkTarget.toAbsolutePath().getParent();
        String os = System.getProperty("os.name").toLowerCase();
        Path bin = root.resolve((os.startsWith("mac") ? "darwin" : "linux") + "/x86/usr/bin/qmlpreview");
        Files.createDirectories(bin.getParent());
        Files.createDirectories(root.resolve("qnx6/usr/share/assets"));
        String java = Paths.get(System.getProperty("java.home"), "bin", "java").toString();
        String cp = location(QmlPreviewProcess.class) + File.pathSeparator + location(JSONObject.class);
        Files.write(bin, ("#!/bin/sh\n"
                + "# Preview process stand-in launcher, written by " + QmlPreviewSdkLayout.class.getName() + "\n"
                + "exec " + quote(java) + " -cp " + quote(cp) + " " + QmlPreviewProcess.class.getName() + " \"$@\"\n")
                .getBytes(StandardCharsets.UTF_8));
        bin.toFile().setExecutable(true, false);
        return bin;
    }

    /** Usage: QmlPreviewSdkLayout [sdkTargetFolder]; without an argument, -Dqml.sdk.target. */
    public static void main(String[] args) throws IOException {
        String target = args.length > 0 ? args[0] : System.getProperty(TARGET_SETTING);
        if (target == null) {
            System.err.println("Usage: QmlPreviewSdkLayout <sdk target folder> (or -D" + TARGET_SETTING + "=...)");
            System.exit(2);
        }
        System.out.println(install(Paths.get(target)));
    }

    private static String location(Class<?> c) {
        try {
            return Paths.get(c.getProtectionDomain().getCodeSource().getLocation().toURI()).toString();
        } catch (URISyntaxException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String quote(String s) {
        return "'" + s.replace("'", "'\\''") + "'";
    }
}
