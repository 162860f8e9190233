/*
 * Parses QML text through a StringBuilderParserContext and walks the resulting trees. The tests
 * cover each construct, visitor order, error recovery, object literals and identity matching
 * between two parses. Every test collects syntax errors into the errors list, which starts empty
 * per test because JUnit gives each test method its own instance. Element kinds are compared as
 * the numbers getType returns.
 */
package com.brarovia.tad.tools.qml.parser;

import static org.junit.jupiter.api.Assertions.*;

import com.brarovia.tad.tools.qml.parser.ast.*;
import com.brarovia.tad.tools.qml.parser.internal.QMLParser;

import java.util.ArrayList;
import java.util.List;
import org.junit.jupiter.api.Test;

class QMLParserTest
{
    private final List<ASTParserError> errors = new ArrayList<>();

    private ASTQML parse(String text)
    {
        return QMLParserUtil.parse(errors, new StringBuilderParserContext(new StringBuilder(text)));
    }

    /**
     * Members of Page by index: 0 id, 1 count, 2 kids, 3 txt, 4 done, 5 add, 6 anchors.fill, 7
     * font, 8 onClicked, 9 handler, 10 items, 11 Label. The casts below rely on this order.
     */
    private static final String DOC = "import bb.cascades 1.2 as C\nimport \"lib.js\" as Lib\npragma Singleton\n"
        + "/** Main\n * page */\nPage {\n    id: page\n    property int count: -3\n    default property list<Item> kids\n"
        + "    readonly property alias txt: label.text\n    signal done(string msg, int code)\n"
        + "    function add(a, b) { var s = a + b; return s * 2 }\n    anchors.fill: parent\n    font { bold: true }\n"
        + "    onClicked: { for (var k in o) try { k.f(1)[0].g } catch (e) {} }\n    handler: function(x) { return !x }\n"
        + "    items: [ Item {}, 'a\\'b' ]\n    Label { text: qsTr(\"hi\") + Lib.s; color: \"red\" }\n}\n";

    @Test
    void parsesEveryConstruct()
    {
        ASTQML qml = parse(DOC);
        assertEquals(List.of(), errors);
        ASTUtils.integrityCheck(qml, false);
        ASTQMLImport imp = qml.getImports().get(0);
        assertEquals("bb.cascades", imp.getPathAsString());
        assertEquals(164, imp.getPath().getType());
        assertEquals(2, imp.getVersion().getMinor());
        assertEquals("C", imp.getAs().getID());
        assertTrue(qml.getImports().get(1).getPath() instanceof ASTString);
        assertEquals("Singleton", qml.getPragmas().getFirst().getPragmaId().getAsString());

        ASTQMLObject root = qml.getRootObject();
        assertSame(qml, root.getParent());
        // The comment markers and leading asterisks are dropped, leaving Main and page on two
        // lines.
        assertEquals("Main\npage", ASTUtils.getResolvedBlockCommentForElement(root));
        assertArrayEquals(new int[] { 6, 0 }, qml.getCoordinates(root.getStartCharIndex(), null));
        ASTList<ASTQMLMember> m = root.getMembers();
        assertEquals(154, m.getType());
        assertEquals("page", root.getNamedValueAsString("id"));

        ASTQMLProperty count = (ASTQMLProperty) m.get(1);
        assertEquals(156, count.getType());
        // The unary minus is folded into the number, giving -3.0 rather than a negation over 3.
        assertEquals(-3.0, ((ASTNumber) count.getPropertyValue()).getNumberValue());
        ASTQMLProperty kids = (ASTQMLProperty) m.get(2);
        assertTrue(kids.isDefault() && kids.getType() == 152 && kids.getPropertyType().isListType());
        assertEquals("list<Item>", ASTQMLPropertyType.getTypeDeclaration(kids.getPropertyType()));
        assertEquals("label.text", ((ASTQMLProperty) m.get(3)).getPropertyValue().getAsString());
        ASTQMLSignal sig = (ASTQMLSignal) m.get(4);
        assertEquals("int", sig.getParameters().get(1).getParamType().getID());

        ASTQMLFunction fn = (ASTQMLFunction) m.get(5);
        assertEquals(145, fn.getType());
        assertEquals(2, fn.getParameterList().size());
        ASTReturn ret = (ASTReturn) fn.getBody().getStatements().get(1);
        assertEquals(115, ret.getReturnValue().getType());

        ASTQMLNamedValue anchors = (ASTQMLNamedValue) m.get(6);
        assertEquals("anchors.fill", anchors.getName().getID());
        assertEquals(2, anchors.getName().getPartNum());
        // Two levels up from the named value is the root object.
        assertSame(root, ASTElement.getParentByIndex(anchors, 2));
        ASTQMLNamedValue font = (ASTQMLNamedValue) m.get(7);
        assertTrue(font.isDefault() && font.getType() == 153);
        assertEquals("font", ((ASTQMLObject) font.getValue()).getObjectID().getID());

        ASTStatementExpression script = (ASTStatementExpression) root.getNamedValue("onClicked").getValue();
        ASTForIter forIn = (ASTForIter) ((ASTBlock) script.getStatement()).getStatements().get(0);
        assertEquals(55, forIn.getType());
        ASTTryCatch tc = (ASTTryCatch) forIn.getBodyStatement();
        assertSame(tc, tc.getVariableName().getParent());
        ASTExpressionStatement st = (ASTExpressionStatement) tc.getTryBlock().getStatements().get(0);
        ASTFieldAccess fa = (ASTFieldAccess) st.getExpression();
        // k.f(1)[0].g nests as the field access g over the array access [0] over the call k.f(1).
        ASTMethodInvocation call = (ASTMethodInvocation) ((ASTArrayAccess) fa.getObject()).getArray();
        assertEquals("k.f", ((ASTName) call.getMethod()).getID());
        assertEquals("k.f(1)[0].g", ASTElement.getText(fa));
        assertNotNull(ASTElement.getJavascriptRoot(fa));
        // A dotted QML property name lies outside any JavaScript, so it has no JavaScript root.
        assertNull(ASTElement.getJavascriptRoot(anchors.getName()));

        ASTStatementExpression handler = (ASTStatementExpression) root.getNamedValue("handler").getValue();
        assertEquals(86, handler.getStatement().getType());
        ASTArray items = (ASTArray) root.getNamedValue("items").getValue();
        assertEquals(160, items.get(0).getType());
        // getValue keeps the backslash escape as written, while getAsString resolves it to a'b.
        assertEquals("a\\'b", ((ASTString) items.get(1)).getValue());
        assertEquals("a'b", items.get(1).getAsString());
        ASTQMLObject label = ASTUtils.isASTQMLObjectValueInDefaultNamedValue(m.get(11));
        assertEquals("red", label.getNamedValueAsString("color"));
        assertEquals(4, label.getNamedValue("text").getValue().getType());
    }

    @Test
    void visitorOrderWithSkipAndAbort()
    {
        ASTQML qml = parse("A {\n property int p: 1\n x: 2\n y: 3\n}");
        List<String> trace = new ArrayList<>();
        qml.accept(new ASTVisitor.Adapter() {
            @Override
            public State visit(ASTElement e)
            {
                // Returning ABORT at the number 3 ends the walk at once, so the trace stops on
                // that visit with no leave calls after it.
                trace.add("v" + e.getType());
                return e instanceof ASTNumber && ASTElement.getText(e).equals("3") ? State.ABORT : State.CONTINUE;
            }

            @Override
            public State visit(ASTQMLProperty p)
            {
                // This overload runs instead of the generic visit. SKIP keeps the property's
                // children out of the trace, but its leave is still recorded.
                trace.add("prop");
                return State.SKIP;
            }

            @Override
            public State leave(ASTElement e)
            {
                trace.add("l" + e.getType());
                return State.CONTINUE;
            }
        });
        assertEquals(List.of("v144", "v160", "v147", "l147", "v154", "prop", "l156", "v157", "v147", "l147", "v159",
            "l159", "l157", "v157", "v147", "l147", "v159"), trace);
    }

    @Test
    void syntaxErrorsGivePartialTree()
    {
        ASTQML qml = parse("Item {\n  x: 1 y: 2\n  Rect { f() { } }\n  height: 5\n  onA: { var = 1; b() }\n");
        int[] lines = errors.stream().mapToInt(e -> qml.getCoordinates(e.getStartOffset(), null)[0]).toArray();
        assertArrayEquals(new int[] { 2, 3, 5, 5 }, lines);
        ASTUtils.integrityCheck(qml, false);
        ASTQMLObject root = qml.getRootObject();
        // height comes after the broken lines and is still parsed, so parsing goes on past errors.
        assertEquals("5", root.getNamedValueAsString("height"));
        ASTBlock block = (ASTBlock) ((ASTStatementExpression) root.getNamedValue("onA").getValue()).getStatement();
        // var = 1 becomes an error expression inside a block that is otherwise kept, and b() after
        // it still parses.
        assertTrue(((ASTExpressionStatement) block.getStatements().get(0)).getExpression() instanceof ASTError);
        assertEquals(19, ((ASTExpressionStatement) block.getStatements().get(1)).getExpression().getType());
        List<ASTParserError> again = new ArrayList<>();
        // Walking the tree for errors again finds as many as the parse reported, so each error is
        // held in the tree.
        QMLParserUtil.collectParsingErrors(qml, again);
        assertEquals(errors.size(), again.size());
    }

    @Test
    void qmltypesEnumObjectLiteral()
    {
        ASTQML qml = parse("Module {\n Component { name: \"Q\"; exports: [\"M/Q 1.0\"]\n"
            + "  Enum { name: \"E\"; values: { \"A\": 0, \"B\": -1 } } }\n}");
        assertTrue(errors.isEmpty());
        // Member 0 of Module is Component; within Component, members 0 and 1 are name and exports,
        // and member 2 is Enum.
        ASTQMLObject comp = ASTUtils.isASTQMLObjectValueInDefaultNamedValue(qml.getRootObject().getMembers().get(0));
        ASTQMLObject en = ASTUtils.isASTQMLObjectValueInDefaultNamedValue(comp.getMembers().get(2));
        ReadIterable<ASTMember> values = ((ASTObject) en.getNamedValue("values").getValue()).getMembers();
        assertEquals("B", values.get(1).getMemberID().getAsString());
        // The minus sign on a value inside the object literal gives the integer -1.
        assertEquals(-1, ((ASTNumber) values.get(1).getValue()).getInteger());
    }

    @Test
    void resolveIdentityKeepsMatchingNodes() throws Exception
    {
        ASTQML old = parse("A {\n x: 1\n B { }\n}");
        QMLParserUtil.resolveIdentity(old, null);
        ASTQML neu = parse("A {\n y: 2\n x: 1\n B { }\n}");
        // The new text inserts y before x. x and B keep the identities of their matches in the old
        // tree even though B moves from index 1 to 2, and y, which has no match, still gets an
        // identity.
        QMLParserUtil.resolveIdentity(neu, old);
        ASTQMLObject o = old.getRootObject();
        ASTQMLObject n = neu.getRootObject();
        assertSame(o.getNamedValue("x").getUniqueID(), n.getNamedValue("x").getUniqueID());
        assertSame(o.getMembers().get(1).getUniqueID(), n.getMembers().get(2).getUniqueID());
        assertNotNull(n.getNamedValue("y").getUniqueID());
        ASTUtils.integrityCheck(neu, true);
        // isSymbol lexes each text alone: var is one JavaScript keyword token, while myId maps to
        // IDENT and is in neither set.
        assertTrue(QMLParser.isSymbol("var", new int[][] { QMLParser.JS_KEYWORDS }));
        assertFalse(QMLParser.isSymbol("myId", new int[][] { QMLParser.JS_KEYWORDS, QMLParser.QML_TYPES }));
    }
}
