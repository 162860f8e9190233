/*
 * Gives subclasses one running platform per test class. The framework starts on a per-class
 * temporary directory before any test and is stopped after the last one. Tests build workspace
 * projects through createProject. The path and framework are static because the BeforeAll and
 * AfterAll hooks are static, so every test in a class shares the same workspace contents and must
 * avoid clashing project names.
 */
package com.brarovia.tad.tools.qml.example;

import java.io.ByteArrayInputStream;
import java.nio.file.Path;

import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.io.TempDir;
import org.osgi.framework.launch.Framework;

/** Starts the platform on a fresh workspace once per test class, as the example does, and stops it after. */
abstract class PlatformTest {

    @TempDir
    static Path workspace;

    static Framework framework;

    @BeforeAll
    static void startFramework() throws Exception {
        framework = Main.startPlatform(workspace);
    }

    @AfterAll
    static void stopFramework() throws Exception {
        framework.stop();
        // Waits at most 10000 ms for shutdown. The returned event is not checked, so a slow stop
        // does not fail the class.
        framework.waitForStop(10000);
    }

    /** A new open workspace project holding the given (empty) files, folders made as needed. */
    static IProject createProject(String name, String... files) throws CoreException {
        IProject project = ResourcesPlugin.getWorkspace().getRoot().getProject(name);
        project.create(null);
        project.open(null);
        for (String path : files) {
            IFile file = project.getFile(path);
            // Parents are created first because IFile.create fails when the containing folder does
            // not exist.
            mkdirs(file.getParent());
            file.create(new ByteArrayInputStream(new byte[0]), true, null);
        }
        return project;
    }

    /**
     * Recurses upward until it reaches an existing container, then creates folders top-down on the
     * way back. The cast holds because the project already exists after create and open, so only
     * folders reach the create call.
     */
    private static void mkdirs(IContainer container) throws CoreException {
        if (!container.exists()) {
            mkdirs(container.getParent());
            ((IFolder) container).create(true, true, null);
        }
    }
}
