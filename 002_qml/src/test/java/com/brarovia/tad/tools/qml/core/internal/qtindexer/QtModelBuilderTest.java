/*
 * Builds static models through QtModelBuilder from stub SDK and qmake descriptions and checks what
 * they hold. With Qt major 4 and an import path naming no real folder, the cascades components
 * checked depend on the SDK version string. With Qt 5, components are read from the qmldir,
 * qmltypes and QML files under the import path and linked to builtin Qt Quick types. The helpers
 * model and export keep the stubs and the export format in one place.
 */
package com.brarovia.tad.tools.qml.core.internal.qtindexer;

import static org.junit.jupiter.api.Assertions.*;

import com.brarovia.tad.tools.qml.core.internal.qtindexer.model.QtModelBuilder;
import com.brarovia.tad.tools.qml.core.model.IComponentInfo;
import com.brarovia.tad.tools.qml.core.model.IExportInfo;
import com.brarovia.tad.tools.qml.core.model.IPaletteCategoryInfo;
import com.brarovia.tad.tools.qml.core.model.IPaletteItemInfo;
import com.brarovia.tad.tools.qml.core.model.IStaticModelInfo;
import com.qnx.tools.ide.core.ISDKDescriptor;

import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.eclipse.cdt.qt.core.index.IQMakeInfo;
import org.eclipse.cdt.qt.core.index.IQtVersion;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class QtModelBuilderTest {

    /**
     * Only the SDK version, the Qt major and the import path vary. The Qt minor is fixed at 2, and
     * the same single folder serves as both import path and QML path.
     */
    private static IStaticModelInfo model(String sdkVersion, int qtMajor, String importPath) {
        ISDKDescriptor sdk = new ISDKDescriptor() {
            public String getVersion() { return sdkVersion; }
            public IPath getTargetPath() { return new Path("/no-target"); }
        };
        List<String> paths = List.of(importPath);
        IQMakeInfo qmake = new IQMakeInfo() {
            public boolean isValid() { return true; }
            public IQtVersion getQtVersion() {
                return new IQtVersion() {
                    public int getMajor() { return qtMajor; }
                    public int getMinor() { return 2; }
                };
            }
            public List<String> getQtImportPath() { return paths; }
            public List<String> getQtQmlPath() { return paths; }
        };
        return QtModelBuilder.getModelInfoFromQMakeConfig("p", sdk, qmake);
    }

    /**
     * Formats the first export as plugin/name major.minor, for instance Acme.Widgets/Gauge 1.0.
     */
    private static String export(IComponentInfo c) {
        IExportInfo e = c.getExportInfoList().get(0);
        return e.getPluginName() + "/" + e.getComponentName() + " " + e.getVersionMajor() + "." + e.getVersionMinor();
    }

    @Test
    void cascadesModelBySdkVersion() {
        IStaticModelInfo m = model("10.0.9.0", 4, "/no-imports");
        IComponentInfo button = m.getComponentInfoOrNullForComponentID("bb::cascades::Button");
        assertEquals("bb::cascades::AbstractButton", button.getSuperComponentInfoList().get(0).getComponentID());
        assertEquals("bb.cascades/Button 1.0", export(button));
        assertNotNull(button.getPropertyInfoOrNullFor("enabled"));
        assertNotNull(button.getSignalInfoOrNullFor("clicked"));
        // The property's type resolves to an enum info, whose ID names the enum type nested in its
        // class.
        assertEquals("bb::cascades::HorizontalAlignment::Type", button.getPropertyInfoOrNullFor("horizontalAlignment")
                .getTypeInfo().getEnumInfoOrNull().getEnumID());
        assertEquals(4, m.getEnumInfoOrNullForEnumID("bb::cascades::VerticalAlignment::Type").getEnumValueInfoList().size());
        assertEquals("bb::cascades::ListItemProperties",
                m.getAttachedPropertyInfoFor("ListItem").getAttachedComponentInfo().getComponentID());
        assertNotNull(m.getComponentInfoOrNullForComponentID("bb::cascades::QmlPage").getDefaultPropertyInfo());
        assertEquals("QObject", m.getQObjectComponentInfo().getComponentID());
        assertTrue(m.getLibraryInfoSet().stream().anyMatch(l -> l.getPluginName().equals("bb.cascades")));

        // Flattens the palette into category:componentID strings from the first root component of
        // each item, so one containsAll call can check several categories at once.
        List<String> palette = new ArrayList<>();
        for (Map.Entry<IPaletteCategoryInfo, List<IPaletteItemInfo>> e : m.getPaletteLinkedMap().entrySet()) {
            for (IPaletteItemInfo item : e.getValue()) {
                palette.add(e.getKey().getDisplayName() + ":" + item.getRootComponentInfoList().get(0).getComponentID());
            }
        }
        assertTrue(palette.containsAll(List.of("Panes:bb::cascades::QmlPage", "Controls:bb::cascades::Label",
                "Layout:bb::cascades::StackLayout", "Animations:bb::cascades::FadeTransition")), palette.toString());

        assertNull(m.getComponentInfoOrNullForComponentID("bb::cascades::TextArea"));
        IStaticModelInfo newer = model("10.2.0.4", 4, "/no-imports");
        assertEquals("bb.cascades/TextArea 1.2", export(newer.getComponentInfoOrNullForComponentID("bb::cascades::TextArea")));
        assertNull(newer.getComponentInfoOrNullForComponentID("bb::cascades::Divider"));
        // a trunk SDK (major "127", compared as text) picks its own releases: 127.0.1.3000 is before the second
        IStaticModelInfo trunk = model("127.0.1.3000", 4, "/no-imports");
        assertNotNull(trunk.getComponentInfoOrNullForComponentID("bb::cascades::ProgressIndicator"));
        assertNull(trunk.getComponentInfoOrNullForComponentID("bb::cascades::TextArea"));
    }

    @Test
    void qt5ModelFromImportPath(@TempDir java.nio.file.Path dir) throws Exception {
        java.nio.file.Path mod = Files.createDirectories(dir.resolve("Acme/Widgets"));
        Files.writeString(mod.resolve("qmldir"),
                "module Acme.Widgets\ntypeinfo widgets.qmltypes\nFancyButton 1.2 FancyButton.qml\n");
        Files.writeString(mod.resolve("widgets.qmltypes"), "Module {\n Component {\n  name: \"AcmeGauge\"\n"
                + "  prototype: \"QQuickItem\"\n  exports: [\"Acme.Widgets/Gauge 1.0\"]\n  exportMetaObjectRevisions: [0]\n"
                + "  Property { name: \"value\"; type: \"double\" }\n }\n}\n");
        Files.writeString(mod.resolve("FancyButton.qml"),
                "import QtQuick 2.0\nRectangle {\n    property string label\n    signal pressed()\n}\n");

        // The qmldir declares the module Acme.Widgets, and its folder path Acme/Widgets under the
        // import path matches that name.
        IStaticModelInfo m = model("10.3.1.0", 5, dir.toString());
        assertEquals(5, m.getQtVersion().getMajor());
        IComponentInfo gauge = m.getComponentInfoOrNullForComponentID("AcmeGauge");
        assertEquals("Acme.Widgets/Gauge 1.0", export(gauge));
        // The prototype QQuickItem becomes the super component, so inherited properties such as
        // width are found on the gauge.
        assertEquals("QQuickItem", gauge.getSuperComponentInfoList().get(0).getComponentID());
        assertNotNull(gauge.getPropertyInfoOrNullFor("width"));
        // FancyButton comes from the qmldir entry with version 1.2 and its QML file. Its root
        // Rectangle maps to QQuickRectangle, which gives it color alongside its declared label.
        IComponentInfo fancy = m.getComponentInfoOrNullForComponentID("FancyButton");
        assertEquals("Acme.Widgets/FancyButton 1.2", export(fancy));
        assertEquals("QQuickRectangle", fancy.getSuperComponentInfoList().get(0).getComponentID());
        assertNotNull(fancy.getPropertyInfoOrNullFor("label"));
        assertNotNull(fancy.getPropertyInfoOrNullFor("color"));
    }
}
