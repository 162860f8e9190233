/*
 * Builds a project named qt5 with images/bg.png, three "+name" variants of it and a folder whose
 * name contains a space, and tests UIAdaptability2. The tests cover the selector that each
 * variant's folder gives, which variant wins when several selectors are given, and listing a
 * folder. Each test makes its own resolver on the shared project.
 */
package com.brarovia.tad.tools.qml.example;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.brarovia.tad.tools.qml.core.internal.uia.uia2.UIAdaptability2;
import com.brarovia.tad.tools.qml.core.uia.IAsset;
import com.brarovia.tad.tools.qml.core.uia.Selector;
import com.brarovia.tad.tools.qml.core.uia.UIAResolver;

import java.net.URI;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.eclipse.core.resources.IProject;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** Qt 5 file selectors: "+platform", "+locale" and other "+name" folders in a workspace project. */
class UIA2ResolutionTest extends PlatformTest {

    static IProject project;

    static final URI BG = URI.create("project:///images/bg.png");

    @BeforeAll
    static void start() throws Exception {
        project = createProject("qt5", "qml/main.qml", "images/bg.png", "images/+android/bg.png", "images/+en_GB/bg.png",
                "images/+tablet/bg.png", "my images/a.png");
    }

    @Test
    void everyAlternativeWithItsSelectors() {
        UIAResolver resolver = new UIAdaptability2(project);
        Map<String, String> found = new TreeMap<>();
        for (IAsset asset : resolver.getAssetsForURI(BG)) {
            found.put(asset.getFullPath().toString(), resolver.findSelectors(asset.getLocation()).toString());
            assertEquals(BG, resolver.getURIfromAsset(asset));
        }
        // Unlike the Qt 4 resolver, the plain file here gets ANY_STATIC rather than an empty list.
        assertEquals(Map.of("/qt5/images/bg.png", "[AnyStaticSelector(ANY_STATIC)]",
                "/qt5/images/+android/bg.png", "[Qt5PlatformSelector(+android)]",
                "/qt5/images/+en_GB/bg.png", "[Qt5LocaleSelector(+en_GB)]",
                "/qt5/images/+tablet/bg.png", "[Qt5GeneralSelector(+tablet)]"), found);
        assertTrue(resolver.getAssetsForURI(URI.create("project:///images/none.png")).isEmpty());
    }

    @Test
    void bestMatchFollowsTheGivenSelectors() throws Exception {
        UIAResolver resolver = new UIAdaptability2(project);
        // A relative URI is resolved against the QML file that uses it. With no selectors, the
        // plain file is chosen.
        assertEquals("/qt5/images/bg.png", resolver.getAsset(project.getFile("qml/main.qml"), URI.create("../images/bg.png")).getFullPath().toString());
        assertEquals("/qt5/images/+android/bg.png", best(resolver, "+android"));
        // a locale outranks a platform: two kinds never weigh the same
        assertEquals("/qt5/images/+en_GB/bg.png", best(resolver, "+android", "+en_GB"));
        // A general selector outranks both a locale and a platform, so with all three given,
        // +tablet wins.
        assertEquals("/qt5/images/+tablet/bg.png", best(resolver, "+android", "+en_GB", "+tablet"));
        assertNull(resolver.getAsset(URI.create("project:///images/none.png")));
    }

    @Test
    void aFolderWhoseNameHasASpaceIsListed() throws Exception {
        // The multi-argument URI constructor quotes the space in the path. The listing must still
        // find the file inside "my images".
        List<IAsset> files = new UIAdaptability2(project).getAssetsForFolderURI(new URI("project", "", "/my images", null),
                false, List.of());
        assertEquals("/qt5/my images/a.png", files.get(0).getFullPath().toString());
    }

    private static String best(UIAResolver resolver, String... selectors) {
        // Turns the folder names into selectors and returns the workspace path of the best asset
        // for BG.
        return resolver.getAsset(BG, resolver.findSelectors(selectors).toArray(new Selector[0])).getFullPath().toString();
    }
}
