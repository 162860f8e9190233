/*
 * Stand-in for CDT Qt's qmake information holder of a project
 * (org.eclipse.cdt.qt.core.index.IQMakeProjectInfo): the last computed information, a fresh
 * computation, and listeners told when a fresh computation differs from the last.
 */
package org.eclipse.cdt.qt.core.index;

public interface IQMakeProjectInfo {

    IQMakeInfo getActualInfo();

    IQMakeInfo updateActualInfo();

    void addListener(IQMakeProjectInfoListener listener);

    void removeListener(IQMakeProjectInfoListener listener);
}
