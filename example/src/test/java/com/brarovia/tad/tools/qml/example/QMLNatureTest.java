/*
 * Checks QMLNature.isQMLProject against two projects. The imported sample must be recognised and
 * then gain the Qt and QML natures, with the QML builder first in its build spec. A bare project
 * whose .pro file configures cascades but has no bar descriptor must not be recognised. Because
 * the natures are added by a background job, the first test waits for that job and for indexing
 * before reading the project description.
 */
package com.brarovia.tad.tools.qml.example;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayInputStream;
import java.nio.file.Path;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.eclipse.cdt.qt.core.QtNature;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IProjectDescription;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.jobs.IJobChangeEvent;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.core.runtime.jobs.JobChangeAdapter;
import org.junit.jupiter.api.Test;

import com.brarovia.tad.tools.qml.core.QMLNature;

/** QMLNature.isQMLProject recognises the sample project and adds the Qt and QML natures. */
class QMLNatureTest extends PlatformTest {

    @Test
    void barDescriptorAndMarkedProFileMakeAQmlProject() throws Exception {
        // Jobs are matched by display name; if either name differs, the latch never reaches zero
        // and the 60-second wait fails.
        List<String> jobs = List.of("Adding QML nature.", "QML file indexing");
        CountDownLatch done = new CountDownLatch(jobs.size());
        // Registered before the import, so jobs that finish quickly are still counted.
        Job.getJobManager().addJobChangeListener(new JobChangeAdapter() {
            @Override
            public void done(IJobChangeEvent event) {
                if (jobs.contains(event.getJob().getName())) {
                    done.countDown();
                }
            }
        });
        IProject sample = Main.importProject(Path.of("sample"));
        assertTrue(QMLNature.isQMLProject(sample));
        assertTrue(done.await(60, TimeUnit.SECONDS), "nature and indexing jobs ran");
        IProjectDescription description = sample.getDescription();
        // Order matters: the Qt nature comes first, then the QML nature.
        assertArrayEquals(new String[] { QtNature.ID, Main.NATURE_ID }, description.getNatureIds());
        assertEquals(Main.BUILDER_ID, description.getBuildSpec()[0].getBuilderName());
    }

    @Test
    void noQmlProjectWithoutBarDescriptor() throws Exception {
        IProject bare = ResourcesPlugin.getWorkspace().getRoot().getProject("bare");
        bare.create(null);
        bare.open(null);
        // Only the .pro file with the cascades line is created, so the result turns on the missing
        // bar descriptor.
        bare.getFile("bare.pro").create(new ByteArrayInputStream("CONFIG += cascades10\n".getBytes()), true, null);
        assertFalse(QMLNature.isQMLProject(bare));
    }
}
