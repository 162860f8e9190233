package com.brarovia.tad.tools.qml.example;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;

import java.nio.file.Path;

import org.eclipse.core.resources.IFile;
import org.eclipse.wst.jsdt.core.IField;
import org.eclipse.wst.jsdt.core.IFunction;
import org.eclipse.wst.jsdt.core.IJavaScriptElement;
import org.eclipse.wst.jsdt.core.IParent;
import org.eclipse.wst.jsdt.core.JavaScriptCore;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.osgi.framework.launch.Framework;

/** The JavaScript model of the sample's util.js, read the way the indexer's JSASTExtractor reads it. */
class JavaScriptModelTest {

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
    void topLevelVariableAndFunctionOfUtilJs() throws Exception {
        IFile file = Main.importProject(Path.of("sample")).getFile("assets/util.js");
        IJavaScriptElement[] children = ((IParent) JavaScriptCore.create(file)).getChildren();
        assertEquals(2, children.length);
        assertEquals("separator", assertInstanceOf(IField.class, children[0]).getElementName());
        IFunction greeting = assertInstanceOf(IFunction.class, children[1]);
        assertEquals("greeting", greeting.getElementName());
        assertArrayEquals(new String[] { "name" }, greeting.getParameterNames());
        assertEquals(23, greeting.getSourceRange().getOffset());
    }
}
