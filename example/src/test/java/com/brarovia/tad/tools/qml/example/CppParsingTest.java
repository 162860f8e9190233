/*
 * These tests parse the sample's counter.hpp through the CDT model the way the project indexer
 * asks for it, and check how Qt macros show up among the class members. They also check that CDT's
 * problem-marker filter drops markers on QML files and keeps them on C++ sources. The sample is
 * imported once for the class, and both tests share that project.
 */
package com.brarovia.tad.tools.qml.example;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.cdt.core.IMarkerGenerator;
import org.eclipse.cdt.core.ProblemMarkerInfo;
import org.eclipse.cdt.core.dom.ast.IASTDeclaration;
import org.eclipse.cdt.core.dom.ast.IASTSimpleDeclaration;
import org.eclipse.cdt.core.dom.ast.IASTTranslationUnit;
import org.eclipse.cdt.core.dom.ast.cpp.ICPPASTCompositeTypeSpecifier;
import org.eclipse.cdt.core.model.CoreModel;
import org.eclipse.cdt.core.model.ITranslationUnit;
import org.eclipse.cdt.internal.core.ProblemMarkerFilterManager;
import org.eclipse.core.resources.IProject;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * C++ parsing as the project indexer asks for it (IndexedCPPComponent.reload, CPPASTVisitor), and CDT's problem
 * markers through the QML filter.
 */
class CppParsingTest extends PlatformTest {

    /**
     * Set once in start and read by both tests and by marker.
     */
    static IProject project;

    @BeforeAll
    static void start() throws Exception {
        project = Main.importProject(Path.of("sample"));
    }

    @Test
    void headerGivesQObjectClassWithItsMacrosAsMembers() throws Exception {
        // The CDT model element for a header file is a translation unit, hence the cast.
        ITranslationUnit unit = (ITranslationUnit) CoreModel.getDefault().create(project.getFile("src/counter.hpp"));
        // No index is passed as the first argument, so the AST is built from this file alone.
        IASTTranslationUnit ast = unit.getAST(null, 6);

        ICPPASTCompositeTypeSpecifier counter = null;
        // If the header declared several classes, the last composite type specifier would be kept.
        for (IASTDeclaration declaration : ast.getDeclarations()) {
            if (declaration instanceof IASTSimpleDeclaration
                    && ((IASTSimpleDeclaration) declaration).getDeclSpecifier() instanceof ICPPASTCompositeTypeSpecifier) {
                counter = (ICPPASTCompositeTypeSpecifier) ((IASTSimpleDeclaration) declaration).getDeclSpecifier();
            }
        }
        assertNotNull(counter);
        assertEquals("Counter", counter.getName().getRawSignature());
        // Only the first base specifier is checked, given by its raw source text.
        assertEquals("QObject", counter.getBaseSpecifiers()[0].getNameSpecifier().getRawSignature());
        List<String> members = new ArrayList<>();
        for (IASTDeclaration member : counter.getMembers()) {
            members.add(member.getRawSignature());
        }
        assertTrue(members.stream().anyMatch(m -> m.contains("Q_OBJECT")), members.toString());
        assertTrue(members.stream().anyMatch(m -> m.contains("Q_PROPERTY(int step READ step WRITE setStep)")), members.toString());
        // The macro is expected as a member entry of its own, with the method as the very next
        // entry. If it were missing, indexOf would give -1 and the check would compare the first
        // member instead.
        int invokable = members.indexOf("Q_INVOKABLE");
        assertEquals("void reset();", members.get(invokable + 1), members.toString());
        // (?s) lets \s* span line breaks, so the signals label and the following declaration are
        // matched as one member's raw text.
        assertTrue(members.stream().anyMatch(m -> m.matches("(?s)signals\\s*:\\s*void valueChanged\\(int value\\);")), members.toString());
    }

    @Test
    void problemMarkersOnQmlFilesAreFilteredOut() {
        // The same kind of marker is rejected on a .qml resource and accepted on a .cpp one.
        assertFalse(ProblemMarkerFilterManager.getInstance().acceptMarker(marker("assets/main.qml")));
        assertTrue(ProblemMarkerFilterManager.getInstance().acceptMarker(marker("src/main.cpp")));
    }

    private static ProblemMarkerInfo marker(String file) {
        return new ProblemMarkerInfo(project.getFile(file), 3, "made-up problem", IMarkerGenerator.SEVERITY_ERROR_RESOURCE, null);
    }
}
