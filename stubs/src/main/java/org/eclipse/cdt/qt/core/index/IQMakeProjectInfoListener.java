/*
 * Stand-in for CDT Qt's listener to a project's qmake information
 * (org.eclipse.cdt.qt.core.index.IQMakeProjectInfoListener).
 */
package org.eclipse.cdt.qt.core.index;

public interface IQMakeProjectInfoListener {

    void qmakeInfoChanged();
}
