/*
 * Builds the list of target devices for a project. For an R9 SDK flavor it returns a single fixed
 * unified descriptor. Otherwise it asks the platform adapter manager for the device provider that
 * belongs to the project's native SDK and keeps every device it reports except one name that is
 * filtered out.
 */
package com.brarovia.tad.tools.qml.core;

import com.qnx.tools.bbt.core.device.IDeviceDescriptor;
import com.qnx.tools.bbt.core.device.IDeviceDescriptorProvider;
import com.qnx.tools.bbt.core.sdk.IBlackBerryTabletSDKDescriptor;
import com.qnx.tools.ide.bbt.core.BBTNativeSDK;
import com.qnx.tools.ide.bbt.internal.core.device.KnownDeviceListAccessor;
import com.brarovia.tad.tools.qml.core.util.SDKInfo;

import java.util.Collection;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.Platform;

public class DeviceListAccessor {

    @SuppressWarnings("restriction")
    public static List<IDeviceDescriptor> loadListOfAvailableDevices(IProject project) {
        // The R9 flavor skips the provider lookup entirely and always yields a one-element list.
        if (SDKInfo.get(project).getFlavor() == SDKInfo.Flavor.R9) {
            return Collections.singletonList(KnownDeviceListAccessor.UNIFIED_DEVICE_LSERIES);
        }

        List<IDeviceDescriptor> devices = new LinkedList<>();
        IBlackBerryTabletSDKDescriptor sdk = IBlackBerryTabletSDKDescriptor.IRegistry.INSTANCE
                .getSDK(BBTNativeSDK.KIND, project);
        // When no provider adapter exists for the SDK, the loop is skipped and the caller gets an
        // empty list.
        IDeviceDescriptorProvider provider = (IDeviceDescriptorProvider) Platform.getAdapterManager().getAdapter(sdk,
                IDeviceDescriptorProvider.class);
        if (provider != null) {
            Collection<? extends IDeviceDescriptor> providerDevices = provider.getDevices();
            for (IDeviceDescriptor device : providerDevices) {
                // The name match ignores case, so any capitalisation of this device name is
                // dropped.
                if ("PlayBook".equalsIgnoreCase(device.getName())) {
                    continue;
                }
                devices.add(device);
            }
        }
        // Callers receive a read-only view and cannot change the list.
        return Collections.unmodifiableList(devices);
    }
}
