package com.brarovia.tad.tools.qml.example;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;

import java.nio.file.Path;

import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.Platform;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.osgi.framework.Bundle;
import org.osgi.framework.launch.Framework;

class PlatformStartTest {

    @TempDir
    static Path workspace;

    static Framework framework;

    @BeforeAll
    static void start() throws Exception {
        framework = Main.startPlatform(workspace);
    }

    @AfterAll
    static void stop() throws Exception {
        framework.stop();
        framework.waitForStop(10000);
    }

    @Test
    void bothBundlesActiveAndNatureAndBuilderKnown() {
        for (String name : new String[] { Main.CORE_BUNDLE, Main.PREVIEW_BUNDLE }) {
            assertEquals(Bundle.ACTIVE, Main.find(framework.getBundleContext(), name).getState(), name);
        }
        assertNotNull(ResourcesPlugin.getWorkspace().getNatureDescriptor(Main.NATURE_ID));
        assertNotNull(Platform.getExtensionRegistry().getExtension(ResourcesPlugin.PI_RESOURCES, "builders", Main.BUILDER_ID));
    }
}
