/*
 * Stand-in for CDT Qt's factory of a project's qmake information
 * (org.eclipse.cdt.qt.core.index.QMakeProjectInfoFactory). Instead of running qmake, the
 * information comes from the project and three system properties:
 *   valid            when the project is open and has a top-level .pro file
 *   qml.qt.version     the Qt version, major.minor (default 4.8)
 *   qml.qt.importPaths Qt's import folders, separated by the path separator
 *                      (default <qml.sdk.target>/usr/lib/qt4/imports)
 *   qml.qt.qmlPaths    Qt's QML module folders, likewise (default <qml.sdk.target>/usr/lib/qt4/qml)
 * One holder is kept per project.
 */
package org.eclipse.cdt.qt.core.index;

import com.qnx.tools.ide.core.ISDKDescriptor;

import java.io.File;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;

public class QMakeProjectInfoFactory {

    private static final Map<IProject, IQMakeProjectInfo> INFOS = new WeakHashMap<>();

    public static synchronized IQMakeProjectInfo getForActiveConfigurationIn(IProject project) {
        return INFOS.computeIfAbsent(project, ProjectInfo::new);
    }

    private record QtVersion(int major, int minor) implements IQtVersion {

        @Override
        public int getMajor() {
            return major;
        }

        @Override
        public int getMinor() {
            return minor;
        }
    }

    private record QMakeInfo(boolean valid, IQtVersion version, List<String> importPath, List<String> qmlPath)
            implements IQMakeInfo {

        @Override
        public boolean isValid() {
            return valid;
        }

        @Override
        public IQtVersion getQtVersion() {
            return version;
        }

        @Override
        public List<String> getQtImportPath() {
            return importPath;
        }

        @Override
        public List<String> getQtQmlPath() {
            return qmlPath;
        }
    }

    private static final class ProjectInfo implements IQMakeProjectInfo {

        private final IProject project;

        private final List<IQMakeProjectInfoListener> listeners = new CopyOnWriteArrayList<>();

        private IQMakeInfo actual;

        ProjectInfo(IProject project) {
            this.project = project;
        }

        @Override
        public synchronized IQMakeInfo getActualInfo() {
            if (actual == null) {
                actual = compute();
            }
            return actual;
        }

        @Override
        public IQMakeInfo updateActualInfo() {
            IQMakeInfo info = compute();
            IQMakeInfo old;
            synchronized (this) {
                old = actual;
                actual = info;
            }
            if (old != null && !old.equals(info)) {
                for (IQMakeProjectInfoListener listener : listeners) {
                    listener.qmakeInfoChanged();
                }
            }
            return info;
        }

        @Override
        public void addListener(IQMakeProjectInfoListener listener) {
            listeners.add(listener);
        }

        @Override
        public void removeListener(IQMakeProjectInfoListener listener) {
            listeners.remove(listener);
        }

        private IQMakeInfo compute() {
            // CDT Qt takes these values from qmake. Here nothing is run, so the content of the
            // .pro file never changes the result. Only the presence of a top-level .pro file and
            // the qml.qt system properties do.
            String target = ISDKDescriptor.IRegistry.INSTANCE.getSDK(project).getTargetPath().toString();
            String[] version = System.getProperty("qml.qt.version", "4.8").split("\\.");
            return new QMakeInfo(hasProFile(), new QtVersion(Integer.parseInt(version[0]), Integer.parseInt(version[1])),
                    paths("qml.qt.importPaths", target + "/usr/lib/qt4/imports"),
                    paths("qml.qt.qmlPaths", target + "/usr/lib/qt4/qml"));
        }

        private boolean hasProFile() {
            try {
                if (project.isOpen()) {
                    for (IResource member : project.members()) {
                        if (member.getType() == IResource.FILE && "pro".equals(member.getFileExtension())) {
                            return true;
                        }
                    }
                }
            } catch (CoreException e) {
                // an unreadable project has no valid qmake information
            }
            return false;
        }

        private static List<String> paths(String property, String defaultPath) {
            return List.of(System.getProperty(property, defaultPath).split(File.pathSeparator));
        }
    }
}
