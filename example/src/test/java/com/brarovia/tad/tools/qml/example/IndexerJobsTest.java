/*
 * These tests drive the sample's project indexer with file writes and deletes, and inspect the
 * IndexerSnapshot it publishes. They cover custom components from QML files and registered C++
 * classes, singletons, errors for inheritance cycles, context properties seen by main.qml, and
 * palette images. Every query first calls snapshot(), which blocks until the snapshot is current,
 * so writes made just before are reflected. Method order is set by @Order. Only the editing test
 * carries one, with Integer.MAX_VALUE, so it runs after all others, which keep JUnit's default
 * order value.
 */
package com.brarovia.tad.tools.qml.example;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTimeoutPreemptively;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.brarovia.tad.tools.qml.QMLAPI;
import com.brarovia.tad.tools.qml.core.ISemanticAnnotation;
import com.brarovia.tad.tools.qml.core.internal.indexer.IndexerSnapshot;
import com.brarovia.tad.tools.qml.core.model.IComponentInfo;
import com.brarovia.tad.tools.qml.core.model.IContextPropertyInfo;
import com.brarovia.tad.tools.qml.core.model.IExportInfo;
import com.brarovia.tad.tools.qml.core.model.IFileIndexer;
import com.brarovia.tad.tools.qml.core.model.IModelInfo;
import com.brarovia.tad.tools.qml.core.model.IPaletteCategoryInfo;
import com.brarovia.tad.tools.qml.core.model.IPaletteItemInfo;
import com.brarovia.tad.tools.qml.core.model.ModelUtil;
import com.brarovia.tad.tools.qml.parser.ast.ASTUtils;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

/** The project indexer, started by the core plug-in, on the sample project. */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class IndexerJobsTest extends PlatformTest {

    /**
     * Imported once and shared. The files that tests write or delete persist from one test to the
     * next.
     */
    static IProject project;

    /**
     * The indexer belongs to project. The editing test adds a listener to it, which stays
     * registered for the rest of the run.
     */
    static IFileIndexer indexer;

    @BeforeAll
    static void start() throws Exception {
        project = Main.importProject(Path.of("sample"));
        indexer = QMLAPI.getFileIndexerManager().getProjectIndexer(project);
    }

    /**
     * The cast gives access to getGlobalModelInfo and getAnnotations, which the tests need.
     */
    static IndexerSnapshot snapshot() {
        return (IndexerSnapshot) indexer.waitForActualSnapshot();
    }

    /**
     * A linear search over all components. It returns the first custom component whose display
     * name matches, or null when none does, which the delete checks rely on.
     */
    static IComponentInfo custom(IndexerSnapshot snapshot, String name) {
        for (IComponentInfo component : snapshot.getGlobalModelInfo().getComponentInfoList()) {
            if (component.isCustomComponent() && component.getDisplayDesc().getDisplayName().equals(name)) {
                return component;
            }
        }
        return null;
    }

    /**
     * Writes UTF-8 text, replacing the contents of an existing file or creating a new one. The
     * parent folder must exist. Replacing is forced and keeps no local history.
     */
    static IFile write(String path, String text) throws Exception {
        IFile file = project.getFile(path);
        ByteArrayInputStream in = new ByteArrayInputStream(text.getBytes(StandardCharsets.UTF_8));
        if (file.exists()) {
            file.setContents(in, true, false, null);
        } else {
            file.create(in, true, null);
        }
        return file;
    }

    @Test
    void qmlFilesBecomeComponentsSingletonsAndCyclesAreReported() throws Exception {
        IComponentInfo button = custom(snapshot(), "MyButton");
        assertEquals("label", button.getPropertyInfoOrNullFor("label").getQMLName());
        // The signal's QML name is the handler name: "on" plus the signal name with its first
        // letter upper-cased, so pressedTwice gives onPressedTwice.
        assertEquals("onPressedTwice", button.getSignalInfoOrNullFor("pressedTwice").getQMLName());
        // The second argument is the argument count. Exactly one overload of reset takes no
        // arguments.
        assertEquals(1, button.getInvokableInfoListOrNullFor("reset", 0).size());

        write("assets/Shared.qml", "pragma Singleton\nimport bb.cascades 1.0\nContainer {\n    property int count: 0\n}\n");
        // CycleA is based on CycleB and CycleB on CycleA. The indexer must finish and report the
        // cycle instead of looping.
        write("assets/CycleA.qml", "import bb.cascades 1.0\nCycleB {\n}\n");
        IFile cycleB = write("assets/CycleB.qml", "import bb.cascades 1.0\nCycleA {\n}\n");
        IndexerSnapshot snapshot = snapshot();
        assertTrue(snapshot.getGlobalModelInfo().getCustomContextPropertyList().stream()
                .anyMatch(p -> p.getQMLName().equals("Shared") && p.isSingleton()));
        // The annotations of both files are merged into a new list, because the error may sit on
        // either file and addAll must not change the snapshot's own list.
        List<ISemanticAnnotation> annotations = new ArrayList<>(snapshot.getAnnotations().get(project.getFile("assets/CycleA.qml")));
        annotations.addAll(snapshot.getAnnotations().get(cycleB));
        assertTrue(annotations.stream().anyMatch(a -> a.getKind() == ISemanticAnnotation.Kind.ERROR), annotations.toString());
    }

    @Test
    void registeredQObjectClassBecomesComponent() {
        IComponentInfo counter = custom(snapshot(), "Counter");
        IExportInfo export = counter.getExportInfoList().get(0);
        // Plugin name, major.minor version and component name are joined into one string, so a
        // mismatch shows all three at once.
        assertEquals("sample.counter 1.0 Counter", export.getPluginName() + " " + export.getVersionMajor() + "."
                + export.getVersionMinor() + " " + export.getComponentName());
        assertEquals("step", counter.getPropertyInfoOrNullFor("step").getQMLName());
        assertEquals("onValueChanged", counter.getSignalInfoOrNullFor("valueChanged").getQMLName());
        assertEquals(1, counter.getInvokableInfoListOrNullFor("reset", 0).size());
        assertEquals(1, counter.getInvokableInfoListOrNullFor("increment", 0).size());
    }

    @Test
    void cyclicCppBasesAndADocumentSetUpInANestedBlockAreIndexed() throws Exception {
        // CycleA and CycleB name each other as bases, and CycleC derives from the cycle. Walking
        // the bases must terminate.
        write("src/cycle.hpp", "#include <QObject>\n"
                + "class CycleA : public CycleB\n{\n    Q_OBJECT\npublic:\n    void a();\n};\n"
                + "class CycleB : public CycleA\n{\n    Q_OBJECT\npublic:\n    void b();\n};\n"
                + "class CycleC : public CycleA\n{\n    Q_OBJECT\npublic:\n    void c();\n};\n");
        // The context property is set inside an if block, so the indexer has to look into nested
        // blocks of setUp to find it.
        write("src/nested.cpp", "#include <bb/cascades/QmlDocument>\n#include \"counter.hpp\"\n"
                + "using namespace bb::cascades;\nvoid setUp(QObject *owner)\n{\n    if (owner) {\n"
                + "        Counter *nested = new Counter(owner);\n"
                + "        QmlDocument *qml = QmlDocument::create(\"asset:///main.qml\").parent(owner);\n"
                + "        qml->setContextProperty(\"nestedCounter\", nested);\n    }\n}\n");
        // The wait runs in another thread and is cut off after 60 seconds. An indexer stuck on the
        // cyclic bases fails this test instead of hanging the suite.
        IndexerSnapshot snapshot = assertTimeoutPreemptively(Duration.ofSeconds(60), IndexerJobsTest::snapshot);
        assertEquals("Counter", contextPropertyOfMainQml(snapshot, "nestedCounter").getDisplayDesc().getDisplayName());
        // Both files are removed so later tests see the sample's own C++ sources only.
        project.getFile("src/cycle.hpp").delete(true, null);
        project.getFile("src/nested.cpp").delete(true, null);
    }

    @Test
    void importedScriptBecomesContextPropertyOfTheQmlFile() throws Exception {
        // util.js reaches main.qml as the context property Util, per this test's name.
        IComponentInfo util = utilOfMainQml(snapshot());
        assertEquals("separator", util.getPropertyInfoOrNullFor("separator").getQMLName());
        // greeting is looked up with one argument.
        assertEquals(1, util.getInvokableInfoListOrNullFor("greeting", 1).size());
    }

    static IComponentInfo utilOfMainQml(IndexerSnapshot snapshot) throws Exception {
        return contextPropertyOfMainQml(snapshot, "Util");
    }

    /**
     * Reads main.qml with the file's own charset and parses it only for its imports. It builds
     * model info for main.qml from the current snapshot and those imports, then returns the
     * component info behind the first context property with the given QML name, or null. The fresh
     * list passed to parseQML is not kept.
     */
    static IComponentInfo contextPropertyOfMainQml(IndexerSnapshot snapshot, String name) throws Exception {
        IFile main = project.getFile("assets/main.qml");
        String text = new String(main.getContents().readAllBytes(), main.getCharset());
        IModelInfo info = snapshot.getGlobalModelInfo().createModelInfo(snapshot, main,
                ModelUtil.parseQML(new ArrayList<>(), ASTUtils.createStringParserContext(text)).getImports());
        for (IContextPropertyInfo property : info.getContextPropertyInfoList()) {
            if (property.getQMLName().equals(name)) {
                return property.getTypeInfo().getComponentInfoOrNull();
            }
        }
        return null;
    }

    @Test
    void assetImagesAreInThePalette() {
        IndexerSnapshot snapshot = snapshot();
        List<String> images = new ArrayList<>();
        // Only items in the "Project Images" category are collected, as project-relative paths.
        // The sample is expected to have exactly one image.
        for (IPaletteCategoryInfo category : snapshot.getGlobalModelInfo().getPaletteCategoryList()) {
            if (category.getDisplayName().equals("Project Images")) {
                for (IPaletteItemInfo item : snapshot.getGlobalModelInfo().getPaletteItemList(category)) {
                    images.add(item.getLocation().getFile().getProjectRelativePath().toString());
                }
            }
        }
        assertEquals(List.of("assets/images/bg.png"), images);
    }

    @Test
    @Order(Integer.MAX_VALUE) // changes the sample's files the other tests read
    void editAddAndDeleteGiveNewSnapshotsAndListenersHear() throws Exception {
        // The latch opens on the first listener call of any kind.
        CountDownLatch heard = new CountDownLatch(1);
        // The listener is added before the write, so the snapshot caused by the write reaches it.
        indexer.addIndexerListener((snapshot, changed, cascade) -> heard.countDown());
        // The new util.js replaces greeting with farewell. Other tests read the original file,
        // which is why this test runs last.
        IFile util = write("assets/util.js", "var separator = \", \";\nfunction farewell(name) {\n    return name;\n}\n");
        assertEquals(1, utilOfMainQml(snapshot()).getInvokableInfoListOrNullFor("farewell", 1).size());
        // The listener may run on the indexer's own thread, so the test waits up to 10 seconds for
        // it.
        assertTrue(heard.await(10, TimeUnit.SECONDS));

        write("assets/Extra.qml", "import bb.cascades 1.0\nLabel {\n}\n");
        assertEquals("Extra", custom(snapshot(), "Extra").getDisplayDesc().getDisplayName());
        project.getFile("assets/Extra.qml").delete(true, null);
        assertNull(custom(snapshot(), "Extra"));
        util.delete(true, null);
        // Once util.js is deleted, no custom component by that name may remain.
        assertNull(custom(snapshot(), "util.js"));

        // deleted and written again before the delayed run: the file stays in the index
        write("assets/Extra.qml", "import bb.cascades 1.0\nLabel {\n}\n");
        // A single write after the deletes makes Extra a component again.
        assertNotNull(custom(snapshot(), "Extra"));
        project.getFile("assets/Extra.qml").delete(true, null);
        // Deleting and writing again at once must leave the file indexed, even though the delete
        // was seen first.
        write("assets/Extra.qml", "import bb.cascades 1.0\nLabel {\n}\n");
        assertNotNull(custom(snapshot(), "Extra"));
    }

    @Test
    void theStaticIndexerAnswersAWaitForItsSnapshot() {
        // The static indexer is shared by the workspace, not tied to a project. A wait on it must
        // return a snapshot within 10 seconds.
        IFileIndexer staticIndexer = QMLAPI.getFileIndexerManager().getStaticIndexer();
        assertNotNull(assertTimeoutPreemptively(Duration.ofSeconds(10), staticIndexer::waitForActualSnapshot));
    }
}
