/*
 * These tests check the config.pri text that the QML project builder writes. Each test copies the
 * sample into a temporary folder and lets the caller rewrite the .cproject text. The copy is then
 * imported, given the QML nature and fully built once the project indexer has a current snapshot.
 * configPri then reads the generated file from disk. Auto-building is switched off for the whole
 * class, so config.pri only changes when a test calls build or incremental. Tests add files, edit
 * bar-descriptor.xml, change the suppress-dialog preference or delete config.pri, then rebuild and
 * compare the output.
 */
package com.brarovia.tad.tools.qml.example;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayInputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.function.UnaryOperator;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IWorkspace;
import org.eclipse.core.resources.IWorkspaceDescription;
import org.eclipse.core.resources.IncrementalProjectBuilder;
import org.eclipse.core.resources.ResourcesPlugin;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.brarovia.tad.tools.qml.QMLAPI;
import com.brarovia.tad.tools.qml.core.QMLNature;
import com.brarovia.tad.tools.qml.core.QMLProjectPreferences;

/** The QML builder writes config.pri from the project's managed build, files and bar-descriptor. */
class ConfigPriBuildTest extends PlatformTest {

    /**
     * One temporary directory is shared by the whole class. Each test passes qmlProject its own
     * folder name ("full", "edited", "changed", "profiled"), so the copies and imported projects
     * stay apart.
     */
    @TempDir
    static Path copies;

    @BeforeAll
    static void start() throws Exception {
        // getDescription returns a copy, so the changed description only takes effect once
        // setDescription hands it back. Without this, the workspace could rebuild after any
        // resource change, and an assertion might read output from a build the test did not
        // trigger.
        IWorkspace ws = ResourcesPlugin.getWorkspace();
        IWorkspaceDescription description = ws.getDescription();
        description.setAutoBuilding(false);
        ws.setDescription(description);
    }

    /** A copy of the sample under another name, its .cproject changed, as a built QML project. */
    private static IProject qmlProject(String name, UnaryOperator<String> cproject) throws Exception {
        // Each copy lives under the shared temp directory, named after the test's folder name.
        Path folder = copies.resolve(name);
        Main.copyTree(Path.of("sample"), folder);
        Path file = folder.resolve(".cproject");
        // The operator gets the whole .cproject text and its result replaces the file before
        // import, so the build sees the edited configurations. UnaryOperator.identity() keeps the
        // sample's own configurations.
        Files.writeString(file, cproject.apply(Files.readString(file)));
        IProject project = Main.importProject(folder);
        QMLNature.addNature(project, null);
        // Blocks until the project indexer's snapshot is current, so the first full build runs
        // after the indexer has seen the imported files.
        QMLAPI.getFileIndexerManager().getProjectIndexer(project).waitForActualSnapshot();
        return build(project);
    }

    /**
     * A full build regenerates without looking at resource deltas. The project is returned so
     * calls chain, as in configPri(build(project)).
     */
    private static IProject build(IProject project) throws Exception {
        project.build(IncrementalProjectBuilder.FULL_BUILD, null);
        return project;
    }

    /**
     * Reads through the file's location on disk with java.nio instead of workspace contents, so it
     * gets exactly what the builder wrote. It throws if config.pri does not exist.
     */
    private static String configPri(IProject project) throws Exception {
        return Files.readString(Path.of(project.getFile("config.pri").getLocationURI()));
    }

    @Test
    void fullBuildWritesConfigurationsSourcesAssetsAndTranslations() throws Exception {
        // The sample's .cproject is kept unchanged, so every expected block comes from the
        // sample's own configurations.
        IProject project = qmlProject("full", UnaryOperator.identity());
        String pri = configPri(project);
        // In the release branch, the non-profile block carries the include path, the library and
        // the library folder from the sample's managed build, each entry followed by a blank line.
        assertTrue(pri.contains("    CONFIG(release, debug|release) {\n        !profile {\n"
                + "            INCLUDEPATH += $$quote($$BASEDIR/../common/public)\n\n"
                + "            DEPENDPATH += $$quote($$BASEDIR/../common/public)\n\n"
                + "            LIBS += -lcommon\n\n"
                + "            LIBS += $$quote(-L$$BASEDIR/../common/arm/so.le-v7)\n\n"
                + "            PRE_TARGETDEPS += $$quote($$BASEDIR/../common/arm/so.le-v7)\n\n"), pri);
        assertTrue(pri.contains("simulator {\n    CONFIG(debug, debug|release) {\n        !profile {\n"), pri);
        // The expected asset order is plain string order of the paths: "MyButton.qml" comes before
        // "images/" because upper-case letters sort before lower-case ones. Sources and headers of
        // the group share one block.
        assertTrue(pri.contains("config_pri_assets {\n    OTHER_FILES += \\\n"
                + "        $$quote($$BASEDIR/assets/MyButton.qml) \\\n"
                + "        $$quote($$BASEDIR/assets/images/bg.png) \\\n"
                + "        $$quote($$BASEDIR/assets/main.qml) \\\n"
                + "        $$quote($$BASEDIR/assets/util.js)\n}\n\n"
                + "config_pri_source_group1 {\n    SOURCES += $$quote($$BASEDIR/src/main.cpp)\n\n"
                + "    HEADERS += $$quote($$BASEDIR/src/counter.hpp)\n}\n"), pri);
        // endsWith pins TRANSLATIONS as the last thing in the file. Each locale gives a
        // TARGET-based .ts name, and the plain $${TARGET}.ts comes last.
        assertTrue(pri.endsWith("TRANSLATIONS = $$quote($${TARGET}_en_GB.ts) \\\n    $$quote($${TARGET}_fr.ts) \\\n"
                + "    $$quote($${TARGET}.ts)\n"), pri);
        // Without a precompiled.h in the project, no precompile setting is written at all.
        assertFalse(pri.contains("precompile"), pri);

        // An empty precompiled.h at the project root is enough. The next full build adds
        // precompile_header and names the file.
        create(project, "precompiled.h");
        assertTrue(configPri(build(project)).contains(
                "CONFIG += precompile_header\n\nPRECOMPILED_HEADER = $$quote($$BASEDIR/precompiled.h)\n"));
    }

    @Test
    void userEditedConfigPriFollowsTheSuppressDialogPreference() throws Exception {
        IProject project = qmlProject("edited", UnaryOperator.identity());
        String generated = configPri(project);
        QMLProjectPreferences preferences = QMLAPI.getQMLPreferenceManager().getPreferences(project);
        String edited = generated + "LIBS += -lmine\n";
        // Each row pairs a suppress-dialog value with the config.pri expected after the build:
        // "never" and "ask" keep the user's edited file, "always" replaces it with the generated
        // text.
        String[][] cases = { { "never", edited }, { "ask", edited }, { "always", generated } };
        for (String[] c : cases) {
            // The edited text is written again at the start of every case. The "always" case
            // overwrites the file, and each case must start from the same user edit. The arguments
            // force the write and keep no local history.
            project.getFile("config.pri").setContents(new ByteArrayInputStream(edited.getBytes()), true, false, null);
            preferences.setValue("suppress-dialog", c[0]);
            // "ask" has no one to ask without a workbench: the user's file stays
            assertEquals(c[1], configPri(build(project)), c[0]);
        }
    }

    @Test
    void incrementalBuildRegeneratesForAddedFilesTheDescriptorAndAMissingConfigPri() throws Exception {
        IProject project = qmlProject("changed", UnaryOperator.identity());
        // Empty files are created after the first full build, so the following incremental build
        // must notice them through the resource delta.
        create(project, "precompiled.h");
        create(project, "assets/extra.qml");
        create(project, "src/extra.cpp");
        String pri = configPri(incremental(project));
        assertTrue(pri.contains("$$quote($$BASEDIR/assets/extra.qml)") && pri.contains("$$quote($$BASEDIR/src/extra.cpp)")
                && pri.contains("precompile_header"), pri);

        IFile descriptor = project.getFile("bar-descriptor.xml");
        // Changing the locale from fr to fr-CA should rename the translation file. The hyphen
        // becomes an underscore, giving $${TARGET}_fr_CA.ts.
        String xml = Files.readString(Path.of(descriptor.getLocationURI())).replace("<packageLocale>fr<", "<packageLocale>fr-CA<");
        descriptor.setContents(new ByteArrayInputStream(xml.getBytes()), true, false, null);
        assertTrue(configPri(incremental(project)).contains("$$quote($${TARGET}_fr_CA.ts)"));
        // With config.pri deleted and nothing else changed, an incremental build still has to
        // write it again.
        project.getFile("config.pri").delete(true, null);
        assertTrue(incremental(project).getFile("config.pri").exists());
    }

    /**
     * Creates an empty file, forcing the creation. IFile.create fails if the file already exists
     * or its parent folder is missing; assets and src are present in the sample.
     */
    private static void create(IProject project, String name) throws Exception {
        project.getFile(name).create(new ByteArrayInputStream(new byte[0]), true, null);
    }

    /**
     * An incremental build works from the changes since the previous build, unlike build, which
     * always regenerates in full.
     */
    private static IProject incremental(IProject project) throws Exception {
        project.build(IncrementalProjectBuilder.INCREMENTAL_BUILD, null);
        return project;
    }

    @Test
    void deviceProfileWritesDeviceDebugInTheElseBranch() throws Exception {
        // The lambda turns the sample's device-debug configuration into two: a profile copy
        // followed by the original debug one.
        IProject project = qmlProject("profiled", text -> {
            // DOTALL lets .*? cross line breaks, and the reluctant quantifier stops at the first
            // closing tag. The match is therefore only the device-debug element, not everything up
            // to the last cconfiguration.
            Matcher debug = Pattern.compile("<cconfiguration id=\"sample.config.device.debug\">.*?</cconfiguration>",
                    Pattern.DOTALL).matcher(text);
            // Asserting inside the lambda makes the test fail at once if the sample's .cproject no
            // longer has this configuration.
            assertTrue(debug.find());
            // The copy is renamed in its id and its name, and its library folder suffix goes from
            // so.le-v7-g to so.le-v7-p. The two configurations can then be told apart in the
            // output.
            String profile = debug.group().replace("device.debug", "device.profile")
                    .replace("Device-Debug", "Device-Profile").replace("so.le-v7-g", "so.le-v7-p");
            // Splicing the copy in at the match start puts the profile configuration directly
            // before the untouched debug one.
            return text.substring(0, debug.start()) + profile + text.substring(debug.start());
        });
        String pri = configPri(project);
        // The same CONFIG list of group names closes each configuration branch.
        String config = "            CONFIG += \\\n"
                + "                config_pri_assets \\\n"
                + "                config_pri_source_group1\n";
        // The generated file starts with its header and BASEDIR. The device debug block comes
        // first: the profile settings (so.le-v7-p) go in the profile branch and the plain debug
        // settings (so.le-v7-g) in its else branch.
        assertTrue(pri.startsWith("# Config.pri file version 2.0. Auto-generated by IDE. Any changes made by user will be lost!\n"
                + "BASEDIR = $$quote($$_PRO_FILE_PWD_)\n\n"
                + "device {\n    CONFIG(debug, debug|release) {\n        profile {\n"
                + "            INCLUDEPATH += $$quote($$BASEDIR/../common/public)\n\n"
                + "            DEPENDPATH += $$quote($$BASEDIR/../common/public)\n\n"
                + "            LIBS += -lcommon\n\n"
                + "            LIBS += $$quote(-L$$BASEDIR/../common/arm/so.le-v7-p)\n\n"
                + "            PRE_TARGETDEPS += $$quote($$BASEDIR/../common/arm/so.le-v7-p)\n\n"
                + config
                + "        } else {\n"
                + "            INCLUDEPATH += $$quote($$BASEDIR/../common/public)\n\n"
                + "            DEPENDPATH += $$quote($$BASEDIR/../common/public)\n\n"
                + "            LIBS += -lcommon\n\n"
                + "            LIBS += $$quote(-L$$BASEDIR/../common/arm/so.le-v7-g)\n\n"
                + "            PRE_TARGETDEPS += $$quote($$BASEDIR/../common/arm/so.le-v7-g)\n\n"
                + config
                + "        }\n\n    }\n\n"
                + "    CONFIG(release, debug|release) {\n        !profile {\n"), pri);
    }
}
