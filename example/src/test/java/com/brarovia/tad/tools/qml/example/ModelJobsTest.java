/*
 * These tests open QML files through the core document provider as the program does, then work on
 * the model contexts they get. They cover reading the live component tree, semantic analysis of
 * names and expressions, validation under severity preferences, Qt 5 default properties, model
 * writes that edit the document and undo again, and listener dirty flags. open creates the file,
 * connects it and records it for disconnection after all tests. It then polls until the model info
 * is no longer minimal, so every test sees a model that follows the indexer. Reads go through read
 * and writes through writeAccess with a label.
 */
package com.brarovia.tad.tools.qml.example;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.brarovia.tad.tools.qml.core.IQMLDocumentProvider;
import com.brarovia.tad.tools.qml.core.IQMLModelContext;
import com.brarovia.tad.tools.qml.core.ISemanticAnalyzes;
import com.brarovia.tad.tools.qml.core.ISemanticAnnotation;
import com.brarovia.tad.tools.qml.core.QMLCoreAPI;
import com.brarovia.tad.tools.qml.core.internal.editor.QMLDocumentProvider;
import com.brarovia.tad.tools.qml.core.internal.model.DirectModelNotifier;
import com.brarovia.tad.tools.qml.core.internal.preferences.QMLSemanticValidatorConstants;
import com.brarovia.tad.tools.qml.core.model.IArrayValue;
import com.brarovia.tad.tools.qml.core.model.IAtomInfo;
import com.brarovia.tad.tools.qml.core.model.IComponent;
import com.brarovia.tad.tools.qml.core.model.IComponentValue;
import com.brarovia.tad.tools.qml.core.model.IEnumInfo;
import com.brarovia.tad.tools.qml.core.model.IEnumValue;
import com.brarovia.tad.tools.qml.core.model.IFlag;
import com.brarovia.tad.tools.qml.core.model.IModel;
import com.brarovia.tad.tools.qml.core.model.IModelChangeEvent;
import com.brarovia.tad.tools.qml.core.model.IModelListener;
import com.brarovia.tad.tools.qml.core.model.IPaletteCategoryInfo;
import com.brarovia.tad.tools.qml.core.model.IPaletteItemInfo;
import com.brarovia.tad.tools.qml.core.model.IProperty;
import com.brarovia.tad.tools.qml.core.model.ISimpleValue;
import com.brarovia.tad.tools.qml.core.model.IValue;
import com.brarovia.tad.tools.qml.core.model.ModelNotifier;
import com.brarovia.tad.tools.qml.core.model.SemanticModelUtils;
import com.brarovia.tad.tools.qml.core.model.SimpleValueKind;
import com.brarovia.tad.tools.qml.core.model.StringHolder;
import com.brarovia.tad.tools.qml.parser.ast.ASTQMLNamedValue;
import com.brarovia.tad.tools.qml.parser.ast.ASTQMLObject;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.concurrent.Callable;

import org.eclipse.cdt.qt.core.index.QMakeProjectInfoFactory;
import org.eclipse.core.commands.operations.OperationHistoryFactory;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.preferences.InstanceScope;
import org.eclipse.jface.text.IDocument;
import org.eclipse.swt.widgets.Display;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** The model layer's jobs on workspace files opened as the program opens them. */
class ModelJobsTest extends PlatformTest {

    /**
     * A Page with id page and a caption property holds a Container with a Label (id title) and a
     * Button bound to page.caption. Tests derive offsets and expected texts from this string, so
     * changing it changes their expectations.
     */
    static final String MAIN = "import bb.cascades 1.0\n\nPage {\n    id: page\n    property string caption: \"Hi\"\n    Container {\n        Label {\n"
            + "            id: title\n            text: \"Hello\"\n            horizontalAlignment: HorizontalAlignment.Center\n"
            + "        }\n        Button {\n            text: page.caption\n        }\n    }\n}\n";

    /**
     * Imported once in start and shared by all tests.
     */
    static IProject project;

    /**
     * The context of open.qml, built in start and read by the first two tests.
     */
    static IQMLModelContext main;

    /**
     * Files in the order they were opened: index 0 is open.qml, and the last entry is the file a
     * test has just opened. stop disconnects every one of them.
     */
    static final List<IFile> opened = new ArrayList<>();

    static {
        // The static initializer runs when the class loads, before start, so the first model is
        // already checked.
        System.setProperty("qml.integrityCheck.enable", "true"); // text and AST out of step throws
    }

    @BeforeAll
    static void start() throws Exception {
        project = Main.importProject(Path.of("sample"));
        // Called before the first open, so the display exists before any model is built.
        Display.getDefault(); // this thread is the display thread model writes need
        main = open("open.qml", MAIN); // the first model: built before the indexer's first run ends
    }

    @AfterAll
    static void stop() throws Exception {
        for (IFile file : opened) {
            QMLCoreAPI.getQMLDocumentProvider().disconnect(file);
        }
    }

    static IQMLModelContext open(String name, String text) throws Exception {
        return open(project.getFile("assets/" + name), text);
    }

    /**
     * file.create fails if the file already exists, so each file name can be opened only once per
     * run.
     */
    static IQMLModelContext open(IFile file, String text) throws Exception {
        file.create(new ByteArrayInputStream(text.getBytes(StandardCharsets.UTF_8)), true, null);
        IQMLDocumentProvider provider = QMLCoreAPI.getQMLDocumentProvider();
        provider.connect(file);
        opened.add(file);
        IQMLModelContext context = provider.getQMLModelContext(file);
        // Polls up to 100 times with 100 ms sleeps, about 10 seconds in all, reading the minimal
        // flag under read access each time.
        for (int i = 0; i < 100 && context.readAccess(() -> context.getModelInfo().isMinimal()); i++) {
            Thread.sleep(100);
        }
        // If the model is still minimal after the polling, the test fails with this message
        // instead of running on an incomplete model.
        assertFalse(context.readAccess(() -> context.getModelInfo().isMinimal()), "the model follows its indexer");
        return context;
    }

    /**
     * All checks and component lookups in these tests run through this one helper.
     */
    static <V> V read(IQMLModelContext context, Callable<V> call) {
        return context.readInSyncAccess(call);
    }

    /**
     * When the property holds an array, the component at index is returned. Otherwise the single
     * component value is returned and index is ignored. For example, a Page's "content" gives the
     * Container, and its "controls" give the Label at 0 and the Button at 1.
     */
    static IComponent child(IComponent component, String property, int index) {
        IProperty p = component.getPropertyFor(property);
        if (p.getValue() instanceof IArrayValue) {
            return ((IComponentValue) ((IArrayValue) p.getValue()).getValueList().get(index)).getComponent();
        }
        return ((IComponentValue) p.getValue()).getComponent();
    }

    @Test
    void openFileIntoLiveModel() throws Exception {
        IQMLModelContext context = main;
        read(context, () -> {
            IModel model = context.getModel();
            IComponent page = model.getRootComponent();
            assertEquals("page", page.getInstanceID());
            // assertSame: the page's component info is the very object the model info gives for
            // Page, not an equal copy.
            assertSame(context.getModelInfo().getComponentInfoOrNullForQMLName("Page"), page.getComponentInfo());
            IComponent container = child(page, "content", 0);
            IComponent label = child(container, "controls", 0);
            IComponent button = child(container, "controls", 1);
            // A quoted string literal becomes a StringHolder compared by value.
            assertEquals(new StringHolder("Hello"), ((ISimpleValue) label.getPropertyFor("text").getValue()).getSimpleValue());
            assertEquals("Center",
                    ((IEnumValue) label.getPropertyFor("horizontalAlignment").getValue()).getEnumValue().getEnumValue());
            // text: page.caption is a binding, so its value has the BLOCK kind, not a simple
            // value.
            assertEquals(IValue.Kind.BLOCK, button.getPropertyFor("text").getValue().getKind());
            // The ID resolver maps the id title back to the same Label component.
            assertSame(label, model.getIDResolver().getReferencedComponentForInstanceID("title"));
            assertTrue(context.getSnapshot().isActual());
            assertNotNull(context.getModelInfo().getComponentInfoOrNullForQMLName("MyButton")); // the project's own
            return null;
        });
    }

    @Test
    void semanticAnalysisOfNamesAndExpressions() throws Exception {
        IQMLModelContext context = main;
        read(context, () -> {
            ISemanticAnalyzes analyzes = context.getSemanticAnalyzes();
            IComponent container = child(context.getModel().getRootComponent(), "content", 0);
            IComponent label = child(container, "controls", 0);
            // The model component maps back to its AST object, whose object id is what the
            // semantics are looked up on.
            ASTQMLObject labelObject = (ASTQMLObject) context.getASTElementFor(label);
            assertSame(label.getComponentInfo(), analyzes.getElementSemantics(labelObject.getObjectID()).getModelElementInfo());
            ASTQMLNamedValue buttonText = (ASTQMLNamedValue) context
                    .getASTElementFor(child(container, "controls", 1).getPropertyFor("text"));
            // page.caption has string type, taken from the property declaration's type.
            assertTrue(analyzes.getExpressionType(buttonText.getValue()).isString());
            IAtomInfo.ILink caption = analyzes.getElementSemantics(buttonText.getValue()).getDeclaration();
            // The first "caption" in MAIN is the property declaration, so the link points there.
            // The file is open.qml, the first entry of opened.
            assertEquals(MAIN.indexOf("caption"), caption.getOffset(), String.valueOf(caption));
            assertEquals(opened.get(0), caption.getFile());
            return null;
        });
    }

    @Test
    void validationFollowsTheSeverityPreferences() throws Exception {
        // Three problems: Nonexistent is an unknown type, the id is written in quotes, and colour
        // is not a property of Label.
        String text = "import bb.cascades 1.0\n\nPage {\n    Container {\n        Nonexistent {\n        }\n"
                + "        Label {\n            id: \"quoted\"\n            colour: 1\n        }\n    }\n}\n";
        IQMLModelContext context = open("invalid.qml", text);
        // Annotations come in source order, each reported at its own severity: INFO, WARNING,
        // ERROR.
        assertEquals(List.of("INFO Nonexistent", "WARNING \"quoted\"", "ERROR colour"),
                read(context, () -> annotations(context)));
        // Setting the quotes problem to IGNORE in the core bundle's instance preferences should
        // drop the WARNING.
        InstanceScope.INSTANCE.getNode(Main.CORE_BUNDLE)
                .put(QMLSemanticValidatorConstants.PREF_PB_QMLOBJECT_UNKONW_UNNECESSARY_ID_QUOTES, QMLSemanticValidatorConstants.IGNORE);
        try {
            IDocument document = QMLCoreAPI.getQMLDocumentProvider().getDocument(opened.get(opened.size() - 1));
            // Appending a line break changes the document, so validation runs again under the new
            // preference.
            document.set(text + "\n");
            assertEquals(List.of("INFO Nonexistent", "ERROR colour"), read(context, () -> annotations(context)));
        } finally {
            // The preference is removed in finally, so later tests see the default severity again.
            InstanceScope.INSTANCE.getNode(Main.CORE_BUNDLE)
                    .remove(QMLSemanticValidatorConstants.PREF_PB_QMLOBJECT_UNKONW_UNNECESSARY_ID_QUOTES);
        }
    }

    @Test
    void qt5ChildrenGoToTheDefaultProperty() throws Exception {
        // A project built from a .pro file, not the sample.
        IProject qt5 = createProject("qt5model", "app.pro");
        System.setProperty("qml.qt.version", "5.2"); // the stand-in reads it when the information is computed
        // The property is cleared in finally, so only this project's information is computed with
        // that version.
        try {
            QMakeProjectInfoFactory.getForActiveConfigurationIn(qt5).updateActualInfo();
        } finally {
            System.clearProperty("qml.qt.version");
        }
        // An Item nested in a Rectangle with no property name. Under Qt 5 it must go into the
        // default property, so the only error left is the unknown colour.
        IQMLModelContext context = open(qt5.getFile("main.qml"),
                "import QtQuick 2.0\nRectangle {\n    width: 10\n    Item {\n        colour: 1\n    }\n}\n");
        assertEquals(List.of("ERROR colour"), read(context, () -> annotations(context)));
    }

    /**
     * Each annotation is turned into its kind plus its element, or plus its message when it has no
     * element.
     */
    static List<String> annotations(IQMLModelContext context) {
        List<String> list = new ArrayList<>();
        for (ISemanticAnnotation a : context.getSemanticAnnotationList()) {
            String element = a.getElement() != null ? a.getElement() : a.getMessage();
            list.add(a.getKind() + " " + element);
        }
        return list;
    }

    @Test
    void writesEditTheDocumentAndUndo() throws Exception {
        // A separate file, so edits and undos never touch the shared open.qml.
        IQMLModelContext context = open("write.qml", MAIN);
        IDocument document = QMLCoreAPI.getQMLDocumentProvider().getDocument(opened.get(opened.size() - 1));
        // The components are fetched under read access and then used inside later writes.
        IComponent container = read(context, () -> child(context.getModel().getRootComponent(), "content", 0));
        IComponent label = read(context, () -> child(container, "controls", 0));
        // Writing a string value puts it back in quotes in the document, so only "Hello" turns
        // into "Bye".
        context.writeAccess("text", () -> label.getPropertyFor("text").setSimpleValue(SimpleValueKind.STRING, new StringHolder("Bye")));
        assertEquals(MAIN.replace("\"Hello\"", "\"Bye\""), document.get());
        context.writeAccess("align", () -> {
            IEnumInfo align = label.getPropertyFor("horizontalAlignment").getPropertyInfo().getTypeInfo().getEnumInfoOrNull();
            // Picks the Right value from the enum info of the property's own type.
            label.getPropertyFor("horizontalAlignment").setEnumValue(align, align.getEnumValueFor("Right"));
        });
        assertTrue(document.get().contains("horizontalAlignment: HorizontalAlignment.Right\n"), document.get());
        context.writeAccess("id", () -> label.setInstanceID("heading"));
        assertTrue(document.get().contains("id: heading\n"), document.get());
        // Every palette item whose root components include TextField is added to the container
        // with CHECK_AND_ADD.
        context.writeAccess("palette", () -> {
            for (IPaletteCategoryInfo category : context.getModelInfo().getPaletteCategoryList()) {
                for (IPaletteItemInfo item : context.getModelInfo().getPaletteItemList(category)) {
                    if (item.getRootComponentInfoList().contains(context.getModelInfo().getComponentInfoOrNullForQMLName("TextField"))) {
                        SemanticModelUtils.addPaletteItemToComponent(container, item, SemanticModelUtils.AllowanceKind.ALL,
                                SemanticModelUtils.InsertionAction.CHECK_AND_ADD);
                    }
                }
            }
        });
        assertTrue(document.get().contains("        TextField {"), document.get());
        context.writeAccess("reorder", () -> {
            IArrayValue controls = (IArrayValue) container.getPropertyFor("controls").getValue();
            List<IValue> values = new ArrayList<>(controls.getValueList());
            Collections.reverse(values);
            // Reversing Label, Button, TextField gives TextField, Button, Label, which puts
            // TextField before Label in the text.
            controls.reorder(values);
        });
        assertTrue(document.get().indexOf("TextField") < document.get().indexOf("Label"), document.get());
        context.writeAccess("remove", () -> label.removeFromParent());
        // After the label is removed, the container holds an empty TextField and then the
        // untouched Button block.
        assertEquals(MAIN.substring(0, MAIN.indexOf("        Label")) + "        TextField {\n        }\n"
                + MAIN.substring(MAIN.indexOf("        Button"), MAIN.indexOf("    }\n}")) + "    }\n}\n", document.get());
        read(context, () -> {
            assertEquals(document.get(), context.getText());
            // Only TextField and Button remain, and the model text matches the document.
            assertEquals(2, ((IArrayValue) container.getPropertyFor("controls").getValue()).getValueCount());
            return null;
        });
        // Six undos, one for each writeAccess above (text, align, id, palette, reorder, remove),
        // restore MAIN in both the document and the model.
        for (int i = 0; i < 6; i++) {
            OperationHistoryFactory.getOperationHistory()
                    .undo(((QMLDocumentProvider) QMLCoreAPI.getQMLDocumentProvider()).getUndoContext(opened.get(opened.size() - 1)), null, null);
        }
        assertEquals(MAIN, document.get());
        assertEquals(MAIN, read(context, context::getText));
    }

    @Test
    void listenerGetsDirtyFlagsOfTextChangeAndWrite() throws Exception {
        IQMLModelContext context = open("listen.qml", MAIN);
        IDocument document = QMLCoreAPI.getQMLDocumentProvider().getDocument(opened.get(opened.size() - 1));
        // the indexer may update the model too (no text flag then), on its own thread
        List<Set<IFlag>> events = Collections.synchronizedList(new ArrayList<>());
        // The listener only records the dirty flag set of each event. Events can arrive from more
        // than one thread, which is why the list is synchronized.
        IModelListener listener = new IModelListener() {
            @Override
            public void modelChanged(IModelChangeEvent event) {
                events.add(event.getDirtyFlagSet());
            }

            @Override
            public ModelNotifier getModelNotifier() {
                return DirectModelNotifier.DEFAULT;
            }
        };
        // Events are reported for text changes and for any semantic change of the model.
        context.setListener(listener, context.getTextFlag(), context.getModel().getSemanticAnyFlag());
        // Replaces the five characters of "Hello" in place with "Howdy", editing the document
        // directly, not through the model.
        document.replace(MAIN.indexOf("Hello"), 5, "Howdy");
        // A read that does nothing, passing through model access once before the events are
        // checked.
        read(context, () -> null);
        // A direct text edit must give an event carrying both the text flag and the update flag.
        assertTrue(events.stream().anyMatch(e -> e.contains(context.getTextFlag()) && e.contains(context.getUpdateFlag())), events.toString());
        // Events from the first phase are cleared, so the next check only sees those from the
        // write.
        events.clear();
        IComponent label = read(context, () -> child(child(context.getModel().getRootComponent(), "content", 0), "controls", 0));
        IFlag labelFlag = read(context, label::getHierarchyFlag);
        // The listener is registered again, now only for the label's hierarchy flag.
        context.setListener(listener, labelFlag);
        context.writeAccess("text", () -> label.getPropertyFor("text").setSimpleValue(SimpleValueKind.STRING, new StringHolder("Bye")));
        // A model write on the label must report the label's flag together with the text flag,
        // since the write changed the document.
        assertTrue(events.stream().anyMatch(e -> e.contains(labelFlag) && e.contains(context.getTextFlag())), events.toString());
        // Removed so no later change is recorded into this test's list.
        context.removeListener(listener);
    }
}
