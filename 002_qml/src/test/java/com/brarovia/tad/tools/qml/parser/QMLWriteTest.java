/*
 * Checks that edits to a parsed QML tree are written back into the source text, which lives in one
 * shared StringBuilder. Each test starts with parse, which stores that builder in the text field
 * and resolves node identities. It then changes the tree and calls check, which compares the
 * builder to the expected text, reparses to confirm text and tree agree, and runs the integrity
 * check. The tests cover replacing values, adding and removing members and array items, moving
 * subtrees between parents, swapping the root object, and formatting or indenting.
 */
package com.brarovia.tad.tools.qml.parser;

import static org.junit.jupiter.api.Assertions.*;

import com.brarovia.tad.tools.qml.parser.ast.*;

import java.util.ArrayList;
import org.junit.jupiter.api.Test;

class QMLWriteTest
{
    /**
     * Holds the text of the latest parse, and each parse overwrites it, so check only works for
     * the tree parsed most recently.
     */
    private StringBuilder text;

    private ASTQML parse(String s)
    {
        text = new StringBuilder(s);
        // The parser context wraps this same builder, and check reads the builder back, so edits
        // to the tree rewrite the text in place.
        ASTQML qml = QMLParserUtil.parse(new ArrayList<>(), new StringBuilderParserContext(text));
        // Identities are resolved once here so that tests can later assert that a kept or moved
        // node still reports the same unique ID.
        QMLParserUtil.resolveIdentity(qml, null);
        return qml;
    }

    /** The text is the expected one, matches a fresh parse of it, and every node has its own identity. */
    private void check(ASTQML qml, String expected)
    {
        assertEquals(expected, text.toString());
        qml.getContext().validateTextInSyncWithAST();
        ASTUtils.integrityCheck(qml, true);
    }

    @Test
    void bindingsAndMembers()
    {
        ASTQML qml = parse("Page {\n    id: page\n    width: 100\n    Label {\n        text: \"a\"\n    }\n}\n");
        ASTList<ASTQMLMember> members = qml.getRootObject().getMembers();
        // Index 2 is the Label member. Trace: the list [id, width, Label] becomes [id, width,
        // size.height, Label] after the insert at 2, then [width, size.height, Label] after
        // removing index 0, so Label is at index 2 again.
        ASTQMLMember label = members.get(2);
        IIdentity labelId = label.getUniqueID();

        qml.getRootObject().getNamedValue("width").setValue(new ASTNumber(200));
        // The string x"y holds a double quote, which the writer must emit escaped inside the
        // literal.
        members.add(2, new ASTQMLNamedValue("size.height", new ASTMethodInvocation(new ASTQualifiedName("Qt", "rect"),
            new ASTNumber(1.5), ASTString.valueOf("x\"y"), new ASTBoolean(true), new ASTNull())));
        members.remove(0);
        check(qml, "Page {\n    width: 200\n    size.height: Qt.rect(1.5, \"x\\\"y\", true, null)\n    Label {\n"
            + "        text: \"a\"\n    }\n}\n");
        assertSame(label, members.get(2));
        assertEquals(labelId, label.getUniqueID());
        // The Label subtree was never touched, so its first member must still yield its original
        // text.
        assertEquals("text: \"a\"", ASTElement.getText(((ASTQMLObject) ((ASTQMLNamedValue) label).getValue()).getMembers().get(0)));
        // Changing only the text, from 200 to 300, must make the comparison between text and tree
        // fail.
        assertThrows(IllegalStateException.class, () -> ASTUtils.validateTextInSyncWithAST(text.toString().replace("200", "300"), qml));
    }

    @Test
    void arrayItemsAndMovedSubTrees()
    {
        ASTQML qml = parse("Page {\n    count: 5\n    items: [1, 2, 3]\n    kids: [\n        Item {\n            x: 1\n        },\n"
            + "        Item {\n        }\n    ]\n}\n");
        ASTQMLObject page = qml.getRootObject();
        ASTArray items = (ASTArray) page.getNamedValue("items").getValue();
        items.remove(0);
        items.add(new ASTNumber(4));
        ASTExpression four = items.get(2);
        // Adding a node that is already in this array moves it instead of duplicating it. Trace:
        // [1, 2, 3] becomes [2, 3], then [2, 3, 4], then [4, 2, 3].
        items.add(0, four);
        assertSame(four, items.get(0));

        ASTQMLNamedValue count = page.getNamedValue("count");
        ASTExpression five = count.getValue();
        ASTArray wrapped = new ASTArray();
        // setValue detaches 5 from count, and the new array then takes it as its element, giving
        // count: [5].
        count.setValue(wrapped);
        wrapped.add(five);

        ASTArray kids = (ASTArray) page.getNamedValue("kids").getValue();
        ASTExpression first = kids.get(0);
        IIdentity firstId = first.getUniqueID();
        kids.remove(first);
        // The first Item moves out of kids into a new member of the page, and must keep its unique
        // ID.
        page.getMembers().add(new ASTQMLNamedValue(first));
        check(qml, "Page {\n    count: [5]\n    items: [4, 2, 3]\n    kids: [\n        Item {\n        }\n    ]\n"
            + "    Item {\n        x: 1\n    }\n}\n");
        assertEquals(firstId, first.getUniqueID());

        // a removed member gives up its value while detached; the value keeps its text
        ASTQMLNamedValue kidsValue = page.getNamedValue("kids");
        page.getMembers().remove(kidsValue);
        ASTExpression array = kidsValue.getValue();
        kidsValue.removeValue();
        assertNull(array.getParent());
        // The detached array replaces [5] and carries its original multi-line text along with it.
        count.setValue(array);
        check(qml, "Page {\n    count: [\n        Item {\n        }\n    ]\n    items: [4, 2, 3]\n    Item {\n        x: 1\n    }\n}\n");
    }

    @Test
    void newObjectsAndRootObject()
    {
        ASTQML qml = parse("import bb.cascades 1.0\n\nPage {\n}\n");
        ASTQMLObject page = qml.getRootObject();
        ASTQMLObject button = new ASTQMLObject("Button");
        button.getMembers().add(new ASTQMLNamedValue("text", ASTString.valueOf("OK")));
        button.getMembers().add(new ASTQMLNamedValue("enabled", new ASTBoolean(false)));
        page.getMembers().add(new ASTQMLNamedValue(button));
        String withButton = "import bb.cascades 1.0\n\nPage {\n    Button {\n        text: \"OK\"\n        enabled: false\n    }\n}\n";
        check(qml, withButton);

        // Replacing the root rewrites only the object; the import line and the blank line after it
        // stay.
        qml.setRootObject(new ASTQMLObject("Container"));
        check(qml, "import bb.cascades 1.0\n\nContainer {\n}\n");
        qml.setRootObject(null);
        check(qml, "import bb.cascades 1.0\n\n");
        // Putting back the earlier root object restores its full text, Button included, and it is
        // still the same Button instance.
        qml.setRootObject(page);
        check(qml, withButton);
        assertSame(button, ((ASTQMLNamedValue) page.getMembers().get(0)).getValue());
    }

    /**
     * Input with irregular indentation, missing and extra spaces, a trailing blank and a tab,
     * shared by both formatting tests.
     */
    private static final String BAD = "Page {\n      id:page\n  Label{\n text:  \"x\"   \n\tfunction f() {\n return [1,\n 2]\n }\n"
        + "        }\n}\n";

    @Test
    void formatAndIndent()
    {
        ASTQML qml = parse(BAD);
        // Formatting sets four spaces per nesting level and one space after each colon, trims
        // trailing blanks, and indents the array's continuation line one level deeper.
        ASTUtils.format(qml, null);
        check(qml, "Page {\n    id: page\n    Label {\n        text: \"x\"\n        function f() {\n            return [1,\n"
            + "                2]\n        }\n    }\n}\n");

        ASTQML other = parse(BAD);
        // The range runs from "id" to the space before "text", so only the id line and the Label
        // line get one tab per level. Their inner spacing, such as id:page, stays as it is, and
        // lines outside the range keep their text.
        ASTUtils.indent(other, level -> "\t".repeat(level), TextRange.forOffsetLength(BAD.indexOf("id"), BAD.indexOf(" text") - BAD.indexOf("id")));
        check(other, "Page {\n\tid:page\n\tLabel{\n text:  \"x\"   \n\tfunction f() {\n return [1,\n 2]\n }\n        }\n}\n");
    }
}
