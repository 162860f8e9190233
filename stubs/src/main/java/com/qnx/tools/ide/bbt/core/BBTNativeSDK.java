/*
 * Stand-in for the SDK's native SDK descriptor (com.qnx.tools.ide.bbt.core.BBTNativeSDK): the SDK
 * installed on this machine, as two system properties describe it.
 *   qml.sdk.target   the SDK's target folder (default ~/qml-sdk/target_10_3_1/qnx6)
 *   qml.sdk.version  the SDK version (default 10.3.1.0)
 * They are read when the descriptor is made, so each registry call sees the current values.
 */
package com.qnx.tools.ide.bbt.core;

import com.qnx.tools.bbt.core.sdk.IBlackBerryTabletSDKDescriptor;

import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;

public class BBTNativeSDK implements IBlackBerryTabletSDKDescriptor {

    public static final String KIND = "native";

    public static final String TARGET_PROPERTY = "qml.sdk.target";

    public static final String VERSION_PROPERTY = "qml.sdk.version";

    private final IPath targetPath = new Path(System.getProperty(TARGET_PROPERTY,
            System.getProperty("user.home") + "/qml-sdk/target_10_3_1/qnx6"));

    private final String version = System.getProperty(VERSION_PROPERTY, "10.3.1.0");

    @Override
    public String getVersion() {
        return version;
    }

    @Override
    public IPath getTargetPath() {
        return targetPath;
    }
}
