/*
 * Checks that the platform started by PlatformTest has both plug-in bundles active, that the
 * workspace knows the QML nature, and that the resources extension registry holds the QML builder.
 */
package com.brarovia.tad.tools.qml.example;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;

import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.Platform;
import org.junit.jupiter.api.Test;
import org.osgi.framework.Bundle;

class PlatformStartTest extends PlatformTest {

    @Test
    void bothBundlesActiveAndNatureAndBuilderKnown() {
        for (String name : new String[] { Main.CORE_BUNDLE, Main.PREVIEW_BUNDLE }) {
            // The bundle name is passed as the assertion message, so a failure shows which of the
            // two bundles is not active.
            assertEquals(Bundle.ACTIVE, Main.find(framework.getBundleContext(), name).getState(), name);
        }
        assertNotNull(ResourcesPlugin.getWorkspace().getNatureDescriptor(Main.NATURE_ID));
        assertNotNull(Platform.getExtensionRegistry().getExtension(ResourcesPlugin.PI_RESOURCES, "builders", Main.BUILDER_ID));
    }
}
