/*
 * Stand-in for CDT Qt's qmake information of a project (org.eclipse.cdt.qt.core.index.IQMakeInfo):
 * whether it is valid, the Qt version, and Qt's import (Qt 4) and QML (Qt 5) module folders.
 */
package org.eclipse.cdt.qt.core.index;

import java.util.List;

/**
 * Declares only four of the members of CDT Qt's IQMakeInfo.
 */
public interface IQMakeInfo {

    boolean isValid();

    IQtVersion getQtVersion();

    List<String> getQtImportPath();

    List<String> getQtQmlPath();
}
