/*
 * Runs QtIndexerTest's main in a fresh JVM on a temporary imports folder that holds one module
 * with a qmldir and a qmltypes file. It then checks the exit code, the timing line in the output
 * and the model.txt file written into the working folder.
 */
package com.brarovia.tad.tools.qml.core.internal.qtindexer;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class QtIndexerTestMainTest {

    @Test
    void commandBuildsTheModelOfTheImportDirs(@TempDir Path dir) throws Exception {
        Path mod = Files.createDirectories(dir.resolve("imports/Acme"));
        Files.writeString(mod.resolve("qmldir"), "module Acme\ntypeinfo acme.qmltypes\n");
        Files.writeString(mod.resolve("acme.qmltypes"), "Module {\n Component {\n  name: \"AcmeDial\"\n"
                + "  exports: [\"Acme/Dial 1.0\"]\n  exportMetaObjectRevisions: [0]\n"
                + "  Property { name: \"angle\"; type: \"double\" }\n }\n}\n");

        // as the README runs it; with types.log.enable the model is also written to model.txt
        Process p = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "-Dtypes.log.enable=true",
                "-cp", System.getProperty("java.class.path"), QtIndexerTest.class.getName(),
                dir.resolve("imports").toString()).directory(dir.toFile()).redirectErrorStream(true).start();
        // The output is read to its end before waitFor, with stderr merged into it, so a full pipe
        // cannot block the child while the test waits.
        String out = new String(p.getInputStream().readAllBytes());
        assertEquals(0, p.waitFor(), out);
        assertTrue(out.matches("(?s).*Done in \\d+\\[s\\].*"), out);
        // model.txt is looked for in dir because the process was started with dir as its working
        // folder.
        String model = Files.readString(new File(dir.toFile(), "model.txt").toPath());
        assertTrue(model.contains("name: \"AcmeDial\"") && model.contains("angle"), model);
    }
}
