/*
 * Stand-in for the SDK's descriptor of a native SDK of a given kind
 * (com.qnx.tools.bbt.core.sdk) and its registry: the SDK of kind BBTNativeSDK.KIND is the one
 * described by the settings in BBTNativeSDK; other kinds are not installed (null).
 */
package com.qnx.tools.bbt.core.sdk;

import com.qnx.tools.ide.bbt.core.BBTNativeSDK;
import com.qnx.tools.ide.core.ISDKDescriptor;

import org.eclipse.core.resources.IProject;

public interface IBlackBerryTabletSDKDescriptor extends ISDKDescriptor {

    interface IRegistry {

        IRegistry INSTANCE = (kind, project) -> BBTNativeSDK.KIND.equals(kind) ? new BBTNativeSDK() : null;

        IBlackBerryTabletSDKDescriptor getSDK(String kind, IProject project);
    }
}
