/*
 * Imports the sample project, adds a QML file holding a component type the model cannot resolve,
 * and runs QMLCoreAPI.preprocess on that file's context with a placeholder template. The first
 * test checks that the unknown element becomes a Container filled from the template with its name.
 * The second checks that allowing the hook inserts a selection-range property into every
 * component, placeholder included.
 */
package com.brarovia.tad.tools.qml.example;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.brarovia.tad.tools.qml.core.IQMLDocumentProvider;
import com.brarovia.tad.tools.qml.core.IQMLModelContext;
import com.brarovia.tad.tools.qml.core.QMLCoreAPI;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;

import org.eclipse.core.resources.IFile;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** The text the preview loads: unknown components replaced, selection hooks when allowed. */
class PreviewPreprocessTest extends PlatformTest {

    static final String TEXT = "import bb.cascades 1.0\n\nPage {\n    Container {\n        Nonexistent {\n            size: 3\n        }\n"
            + "        Label {\n            text: \"kept\"\n        }\n    }\n}\n";

    /**
     * COMPONENT_NAME marks where the unknown type's name goes, as the first test's expected text
     * shows.
     */
    static final String TEMPLATE = "background:Color.Red;Label{text:\"COMPONENT_NAME\"}";

    static IFile file;

    static IQMLModelContext context;

    @BeforeAll
    static void start() throws Exception {
        file = Main.importProject(Path.of("sample")).getFile("assets/unknown.qml");
        file.create(new ByteArrayInputStream(TEXT.getBytes(StandardCharsets.UTF_8)), true, null);
        IQMLDocumentProvider provider = QMLCoreAPI.getQMLDocumentProvider();
        // The provider is connected before the context is asked for, and stop disconnects it after
        // the tests.
        provider.connect(file);
        context = provider.getQMLModelContext(file);
        // the model knows the types once the indexer has delivered them
        for (int i = 0; i < 600 && context.readAccess(() -> context.getModelInfo().isMinimal()); i++) {
            // Polls every 100 ms, up to 600 tries (about a minute), while the model is still
            // minimal. On timeout the loop simply ends and the tests fail on the preprocessed
            // text.
            Thread.sleep(100);
        }
    }

    @AfterAll
    static void stop() throws Exception {
        QMLCoreAPI.getQMLDocumentProvider().disconnect(file);
    }

    @Test
    void unknownComponentBecomesThePlaceholderAndTheRestStays() {
        // The whole unknown element, body included, becomes one Container line followed by two
        // newlines.
        String expected = TEXT.replace("Nonexistent {\n            size: 3\n        }",
                "Container{background:Color.Red;Label{text:\"Nonexistent\"}}\n\n");
        assertEquals(expected, QMLCoreAPI.preprocess(context, null, TEMPLATE, false));
    }

    @Test
    void everyComponentGetsItsRangeWhenTheHookIsAllowed() {
        String text = QMLCoreAPI.preprocess(context, null, TEMPLATE, true);
        // For Page, start is its offset in TEXT and end is one past the final closing brace, so
        // the range spans the whole Page element.
        String page = "toolSupportQmlPreviewContext: ({\"selection\": {\"start\": " + TEXT.indexOf("Page") + ", \"end\": "
                + (TEXT.lastIndexOf('}') + 1) + "}});";
        // The property must appear right after the first opening brace, which belongs to Page.
        assertTrue(text.startsWith(TEXT.substring(0, TEXT.indexOf('{') + 1) + "property variant " + page), text);
        // Page, Container, the placeholder and Label
        assertEquals(4, text.split("toolSupportQmlPreviewContext", -1).length - 1, text);
    }
}
