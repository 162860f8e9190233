/*
 * Builds a small config element tree by hand: a named section, a debug section inside it and a
 * section with an else branch inside that, all under a root. It then checks types, names, parent
 * links, the split between content and else branch, and which sections count as empty.
 */
package com.brarovia.tad.tools.qml.core.internal.conf;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.brarovia.tad.tools.qml.core.internal.conf.Element.Type;
import com.brarovia.tad.tools.qml.core.internal.conf.VariableElement.ValueType;

import java.util.List;

import org.junit.jupiter.api.Test;

/** The config.pri element tree as the translator builds it and the writer reads it. */
class ConfigTreeTest {

    @Test
    void sectionsVariablesCommentsAndElseBranches() {
        RootElement root = new RootElement();
        ParentElement device = ParentElement.createNamedSection(root, "device");
        // The profile section sits inside the debug section of device, so device holds content two
        // levels down.
        ParentElementWithElse profile = ParentElementWithElse.createNamedSectionWithElse(ParentElement.createDebugSection(device), "profile");
        VariableElement libs = VariableElement.createLibs(profile, false);
        libs.setContent("-lbb");
        // The debug flag sends these libs to the else branch, as the assertions below show, with
        // an append value type.
        VariableElement debugLibs = VariableElement.createLibs(profile, true);
        debugLibs.setContent("-lbbdebug");
        // A variable created without setContent leaves the simulator section with no content.
        VariableElement.createNamedVariable(ParentElement.createNamedSection(root, "simulator"), "CONFIG", ValueType.APPEND, false);
        // Inserting at index 0 shifts the sections so that top becomes [comment, device,
        // simulator], which is why simulator is read at index 2.
        root.add(0, AbstractElement.comment("Generated"));

        List<Element<?>> top = root.getContent();
        assertEquals(Type.ROOT, root.getType());
        assertEquals(Type.COMMENT, top.get(0).getType());
        assertEquals("Generated", top.get(0).getName());
        assertFalse(top.get(0).isContentEmpty());
        // the else branch is kept apart from the section's own content
        assertEquals(List.of(libs), profile.getContent());
        assertEquals(List.of(debugLibs), profile.getElseBranch());
        assertSame(profile, debugLibs.getParent());
        assertEquals("+=", debugLibs.getValueType().getOperator());
        // a section holding only unset variables is empty (the writer skips it); one with content is not
        assertFalse(device.isContentEmpty());
        assertTrue(top.get(2).isContentEmpty());
        assertEquals("simulator", top.get(2).getName());
    }
}
