/*
 * Stand-in for the SDK's IDE plug-in class (com.qnx.tools.ide.core.QNXIdePlugin): the build kind,
 * whether the IDE runs without a workbench, and a project's SDK target folder (from the SDK
 * registry, so from the qml.sdk.target setting).
 */
package com.qnx.tools.ide.core;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.IPath;
import org.eclipse.ui.PlatformUI;

public class QNXIdePlugin {

    /** A build of the stand-in is never an internal (developer) build. */
    public static boolean isInternalBuild() {
        return false;
    }

    /** True when no workbench runs, so no dialog can be shown. */
    public static boolean isHeadless() {
        return !PlatformUI.isWorkbenchRunning();
    }

    public static IPath getQnxTargetPath(IProject project) {
        return ISDKDescriptor.IRegistry.INSTANCE.getSDK(project).getTargetPath();
    }

    public static String getQnxTarget(IProject project) {
        return getQnxTargetPath(project).toOSString();
    }
}
