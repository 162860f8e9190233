/*
 * Stand-in for CDT Qt's Qt version (org.eclipse.cdt.qt.core.index.IQtVersion).
 */
package org.eclipse.cdt.qt.core.index;

public interface IQtVersion {

    int getMajor();

    int getMinor();
}
