package com.brarovia.tad.tools.qml.example;

import java.nio.file.Path;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.io.TempDir;
import org.osgi.framework.launch.Framework;

/** Starts the platform on a fresh workspace once per test class, as the example does, and stops it after. */
abstract class PlatformTest {

    @TempDir
    static Path workspace;

    static Framework framework;

    @BeforeAll
    static void startFramework() throws Exception {
        framework = Main.startPlatform(workspace);
    }

    @AfterAll
    static void stopFramework() throws Exception {
        framework.stop();
        framework.waitForStop(10000);
    }
}
