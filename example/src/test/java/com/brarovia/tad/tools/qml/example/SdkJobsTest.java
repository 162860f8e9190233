/*
 * Checks, on the sample project imported once, how SDKInfo derives the flavor and capabilities
 * from the SDK version system property, which locales the bar descriptor lists, and which devices
 * the device list offers. sdk() sets the version before reading the SDK info, and the @AfterEach
 * method clears it, so no test sees another test's version.
 */
package com.brarovia.tad.tools.qml.example;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import java.util.EnumSet;
import java.util.List;
import java.util.stream.Collectors;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.ResourcesPlugin;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import com.brarovia.tad.tools.qml.core.BarDescriptorAccessor;
import com.brarovia.tad.tools.qml.core.DeviceListAccessor;
import com.brarovia.tad.tools.qml.core.util.SDKInfo;
import com.brarovia.tad.tools.qml.core.util.SDKInfo.Capability;
import com.brarovia.tad.tools.qml.core.util.SDKInfo.Flavor;
import com.qnx.tools.ide.bbt.core.BBTNativeSDK;
import com.qnx.tools.ide.bbt.internal.core.device.KnownDeviceListAccessor;

/** SDK info, bar-descriptor locales and the device list of the sample project. */
class SdkJobsTest extends PlatformTest {

    static IProject sample;

    @BeforeAll
    static void start() throws Exception {
        sample = Main.importProject(Path.of("sample"));
    }

    @AfterEach
    void defaultVersion() {
        // Without this, a version set by one test would stay in force for the tests that follow.
        System.clearProperty(BBTNativeSDK.VERSION_PROPERTY);
    }

    private static SDKInfo sdk(String version) {
        System.setProperty(BBTNativeSDK.VERSION_PROPERTY, version);
        // SDKInfo.get runs after the property is set, so it sees the version just given.
        return SDKInfo.get(sample);
    }

    @Test
    void flavorAndCapabilitiesFollowTheSdkVersion() {
        SDKInfo old = sdk("10.0.9.1672");
        assertEquals(Flavor.UNSUPPORTED, old.getFlavor());
        assertTrue(old.getCapabilities().isEmpty());
        SDKInfo r9 = sdk("10.0.10.0");
        assertEquals(Flavor.R9, r9.getFlavor());
        assertEquals(EnumSet.of(Capability.ZOOM_CHANGE, Capability.CHANGE_ORIENTATION), r9.getCapabilities());
        SDKInfo r10 = sdk("10.1.0.0");
        assertEquals(Flavor.R10, r10.getFlavor());
        assertEquals(EnumSet.allOf(Capability.class), r10.getCapabilities());
    }

    @Test
    void localesSortedAndNoneWithoutDescriptor() throws Exception {
        assertEquals(List.of("en_GB", "fr"), new BarDescriptorAccessor(sample).getLocales());
        IProject bare = ResourcesPlugin.getWorkspace().getRoot().getProject("bare");
        bare.create(null);
        bare.open(null);
        // A project with no bar descriptor gives an empty list rather than an error.
        assertEquals(List.of(), new BarDescriptorAccessor(bare).getLocales());
    }

    @Test
    void devicesOfTheSdkAndTheUnifiedDeviceForR9() {
        // With no version set, the sample project lists these five devices in this order.
        assertEquals(List.of("All-touch", "Keyboard", "Square", "Classic keyboard", "Tablet"),
                DeviceListAccessor.loadListOfAvailableDevices(sample).stream().map(d -> d.getName())
                        .collect(Collectors.toList()));
        // One build past the version found unsupported above; the list is then the single unified
        // device.
        sdk("10.0.9.1673");
        assertEquals(List.of(KnownDeviceListAccessor.UNIFIED_DEVICE_LSERIES),
                DeviceListAccessor.loadListOfAvailableDevices(sample));
    }
}
