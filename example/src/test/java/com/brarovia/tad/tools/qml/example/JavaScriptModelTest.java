/*
 * Reads the sample's util.js through JSDT into the indexer's JSASTExtractor. It checks that
 * exactly one top-level variable and one function are found, with the function's parameter name
 * and source offset.
 */
package com.brarovia.tad.tools.qml.example;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.brarovia.tad.tools.qml.core.internal.indexer.js.JSASTExtractor;
import com.brarovia.tad.tools.qml.core.internal.indexer.js.descriptor.JSFunctionDescriptor;

import java.nio.file.Path;
import java.util.List;

import org.eclipse.core.resources.IFile;
import org.eclipse.wst.jsdt.core.JavaScriptCore;
import org.junit.jupiter.api.Test;

/** The top-level functions and variables of the sample's util.js, as the indexer's JSASTExtractor reads them. */
class JavaScriptModelTest extends PlatformTest {

    @Test
    void functionAndVariableOfUtilJs() throws Exception {
        IFile file = Main.importProject(Path.of("sample")).getFile("assets/util.js");
        // The extractor takes both the JSDT element for the file and the workspace file itself.
        JSASTExtractor extractor = new JSASTExtractor(JavaScriptCore.create(file), file);
        // Both lists are read by index 0 first. The size checks that follow show there is nothing
        // else.
        assertEquals("separator", extractor.getFields().get(0).getName());
        assertEquals(1, extractor.getFields().size());
        JSFunctionDescriptor greeting = extractor.getFunctions().get(0);
        assertEquals("greeting", greeting.getName());
        assertEquals(List.of("name"), greeting.getParameterNames());
        assertEquals(1, extractor.getFunctions().size());
        // The link offset is a character offset into util.js. Any edit before the function
        // declaration moves it.
        assertEquals(23, greeting.getLink().getOffset());
    }
}
