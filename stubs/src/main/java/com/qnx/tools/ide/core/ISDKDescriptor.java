/*
 * Stand-in for the SDK's descriptor of an installed SDK (com.qnx.tools.ide.core.ISDKDescriptor)
 * and its registry. There is one SDK on this machine, described by the system properties read in
 * BBTNativeSDK; every project, and a null project, gets it.
 */
package com.qnx.tools.ide.core;

import com.qnx.tools.ide.bbt.core.BBTNativeSDK;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.IPath;

public interface ISDKDescriptor {

    /** The SDK version, such as "10.3.1.0". */
    String getVersion();

    /** The SDK's target folder (the folder holding usr/share/assets, usr/lib, ...). */
    IPath getTargetPath();

    interface IRegistry {

        IRegistry INSTANCE = project -> new BBTNativeSDK();

        ISDKDescriptor getSDK(IProject project);
    }
}
