/*
 * Builds a project named qt4 with images/bg.png in the plain assets folder and under four selector
 * folders, plus a -landscape variant, and tests the Qt 4 resolver from UIAResolverFactory. The
 * tests cover which alternatives an asset URI has, which selectors each alternative's folder
 * gives, which alternative each known device gets, and what a URI without a file gives. The
 * project and the resolver are created once and shared; the tests create no further files.
 */
package com.brarovia.tad.tools.qml.example;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.net.URI;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.eclipse.core.resources.IProject;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import com.brarovia.tad.tools.qml.core.internal.uia.UIAResolverFactory;
import com.brarovia.tad.tools.qml.core.model.IIndexerSnapshot.UIAQtVersion;
import com.brarovia.tad.tools.qml.core.uia.IAsset;
import com.brarovia.tad.tools.qml.core.uia.MissingUIAResourceException;
import com.brarovia.tad.tools.qml.core.uia.Selector;
import com.brarovia.tad.tools.qml.core.uia.UIAResolver;
import com.brarovia.tad.tools.qml.core.uia.UIAUtils;
import com.qnx.tools.bbt.core.device.IDeviceDescriptor;
import com.qnx.tools.bbt.core.device.Theme;
import com.qnx.tools.ide.bbt.internal.core.device.KnownDeviceListAccessor;

/** Qt 4 asset selectors: folders under assets/ and "-landscape" file names in a workspace project. */
class UIA1ResolutionTest extends PlatformTest {

    static IProject project;

    static UIAResolver resolver;

    /**
     * Every bg.png alternative resolves to this one asset URI.
     */
    static final URI BG = URI.create("asset:///images/bg.png");

    @BeforeAll
    static void start() throws Exception {
        project = createProject("qt4", "assets/main.qml", "assets/images/bg.png", "assets/720x720/images/bg.png",
                "assets/VisualStyle.dark/images/bg.png", "assets/mindw80du/images/bg.png", "assets/12ppd/images/bg.png",
                "assets/images/bg-landscape.png");
        resolver = UIAResolverFactory.get(UIAQtVersion.QT4, project);
    }

    private static List<Selector> selectors(IAsset asset) {
        return resolver.findSelectors(asset.getLocation());
    }

    @Test
    void everyAlternativeWithItsSelectors() {
        Map<String, String> found = new TreeMap<>();
        for (IAsset asset : resolver.getAssetsForURI(BG)) {
            found.put(asset.getFullPath().toString(), selectors(asset).toString());
            // Each alternative also maps back to the URI it was found by.
            assertEquals(BG, resolver.getURIfromAsset(asset));
        }
        // The folder name decides the selector. The plain images folder gives an empty list, and
        // the sorted TreeMap makes the comparison independent of the order in which the assets are
        // found.
        assertEquals(Map.of("/qt4/assets/images/bg.png", "[]",
                "/qt4/assets/720x720/images/bg.png", "[DeviceResolutionSelector(720x720)]",
                "/qt4/assets/VisualStyle.dark/images/bg.png", "[VisualStyleSelector(VisualStyle.(?i:dark))]",
                "/qt4/assets/mindw80du/images/bg.png", "[LayoutBucketSelector(mindw80du)]",
                "/qt4/assets/12ppd/images/bg.png", "[ResolutionBucketSelector(12ppd)]"), found);
        // the orientation is a dynamic selector of the file name: the same asset
        assertEquals(BG, resolver.getURIfromFile(project.getFile("assets/images/bg-landscape.png")));
        // main.qml, which is in no selector folder, gets ANY_STATIC, unlike the plain bg.png,
        // whose list is empty.
        assertEquals("[AnyStaticSelector(ANY_STATIC)]", resolver.findSelectors(project.getFile("assets/main.qml").getLocation()).toString());
    }

    @Test
    void eachDeviceGetsTheAlternativeForItsSizeAndTheme() {
        Map<String, String> picked = new TreeMap<>();
        // Selectors built from the bare folder name, used below to find which devices meet the 80
        // du width.
        List<Selector> layout = resolver.findSelectors("mindw80du");
        List<String> wide = new ArrayList<>();
        for (IDeviceDescriptor device : KnownDeviceListAccessor.getDevices()) {
            // Describes the device the way the device info does: the screen as "WIDTHxHEIGHT", the
            // du bucket, and the theme as "black" for dark and "white" otherwise.
            List<Selector> wanted = UIAUtils.findSelectorsFromDeviceInfo(Map.of("screen_res",
                    device.getWidth() + "x" + device.getHeight(), "du", "" + device.getBucket(), "defaultTheme",
                    device.getTheme() == Theme.DARK ? "black" : "white"));
            IAsset asset = resolver.getAsset(BG, wanted.toArray(new Selector[0]));
            // Whatever asset is picked, its own selectors must match the device; the device name
            // is the failure message.
            assertTrue(UIAUtils.assetSelectorsMatchDevice(selectors(asset), device), device.getName());
            picked.put(device.getName(), asset.getFullPath().toString());
            if (UIAUtils.assetSelectorsMatchDevice(layout, device)) {
                wide.add(device.getName());
            }
        }
        // For example, both 720x720 devices get the 720x720 folder, and the tablet, which matches
        // no other selector here, gets the plain file.
        assertEquals(Map.of("All-touch", "/qt4/assets/12ppd/images/bg.png",
                "Keyboard", "/qt4/assets/720x720/images/bg.png",
                "Classic keyboard", "/qt4/assets/720x720/images/bg.png",
                "Square", "/qt4/assets/VisualStyle.dark/images/bg.png",
                "Tablet", "/qt4/assets/images/bg.png"), picked);
        // 80 du wide: 960 pixels at 12 ppd, 1600 at 20, 640 at 8 (the tablet's 1024 are enough)
        assertEquals(List.of("Tablet"), wide);
    }

    @Test
    void aUriWithoutFileIsMissing() {
        URI none = URI.create("asset:///images/none.png");
        // A URI with no file gives an empty list and a null asset rather than an exception.
        assertTrue(resolver.getAssetsForURI(none).isEmpty());
        assertNull(resolver.getAsset(none));
        MissingUIAResourceException missing = assertThrows(MissingUIAResourceException.class,
                () -> resolver.getAssetsForFolderURI(URI.create("asset:///sounds"), false, List.of()));
        assertEquals("/qt4/assets/sounds", missing.getResource().getFullPath().toString());
    }
}
