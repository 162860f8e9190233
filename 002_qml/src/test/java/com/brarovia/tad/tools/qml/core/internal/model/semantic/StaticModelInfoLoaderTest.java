/*
 * Writes a component definition XML file to a temporary folder and loads it into a model with
 * StaticModelInfoLoader. It checks that the file's component, export, signal and enum are read and
 * joined to the builtin components. The separately built minimal model still has the builtins but
 * not the file's component.
 */
package com.brarovia.tad.tools.qml.core.internal.model.semantic;

import static org.junit.jupiter.api.Assertions.*;

import com.brarovia.tad.tools.qml.core.model.IComponentInfo;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class StaticModelInfoLoaderTest {

    @Test
    void loadsComponentDefinitionFileOverTheBuiltins(@TempDir Path dir) throws Exception {
        Path xml = dir.resolve("acme.xml");
        Files.writeString(xml, "<components version=\"2\">\n"
                + " <component componentID=\"acme::Dial\" superComponentID=\"QObject\" qmlName=\"Dial\" abstract=\"false\">\n"
                + "  <export path=\"acme.Dial\" major=\"1\" minor=\"0\"/>\n"
                + "  <property propertyID=\"value\" type=\"int\"/>\n"
                + "  <signal functionName=\"moved\"><parameter parameterName=\"to\" type=\"int\"/></signal>\n"
                + " </component>\n"
                + " <enum enumID=\"acme::Dial::Mode\"><enumValue value=\"Free\"/><enumValue value=\"Stepped\"/></enum>\n"
                + "</components>\n");

        StaticModelInfo m = StaticModelInfoLoader.createModelInfoFromFile(xml.toString());
        IComponentInfo dial = m.getComponentInfoOrNullForComponentID("acme::Dial");
        // The export path acme.Dial gives the plugin name acme, the part before the component
        // name.
        assertEquals("acme", dial.getExportInfoList().get(0).getPluginName());
        assertNotNull(dial.getPropertyInfoOrNullFor("objectName")); // inherited from the builtin QObject
        // The signal moved gets its handler name by adding the prefix on and capitalising the
        // name, giving onMoved.
        assertEquals("onMoved", dial.getSignalInfoOrNullFor("moved").getQMLOnFunctionName());
        // Both enumValue entries of the enum are kept.
        assertEquals(2, m.getEnumInfoOrNullForEnumID("acme::Dial::Mode").getEnumValueInfoList().size());

        StaticModelInfo minimal = StaticModelInfoLoader.getMinimalModelInfo();
        assertNotNull(minimal.getComponentInfoOrNullForComponentID("QQuickRectangle"));
        assertNull(minimal.getComponentInfoOrNullForComponentID("acme::Dial"));
    }
}
