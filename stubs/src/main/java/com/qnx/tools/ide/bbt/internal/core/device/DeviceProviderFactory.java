/*
 * Stand-in for the SDK's adapter factory that gives an SDK descriptor its device provider
 * (registered in stubs/plugin.xml under org.eclipse.core.runtime.adapters): the SDK's devices are
 * the known devices of KnownDeviceListAccessor.
 */
package com.qnx.tools.ide.bbt.internal.core.device;

import com.qnx.tools.bbt.core.device.IDeviceDescriptorProvider;
import com.qnx.tools.bbt.core.sdk.IBlackBerryTabletSDKDescriptor;

import org.eclipse.core.runtime.IAdapterFactory;

public class DeviceProviderFactory implements IAdapterFactory {

    @Override
    public <T> T getAdapter(Object adaptableObject, Class<T> adapterType) {
        if (adaptableObject instanceof IBlackBerryTabletSDKDescriptor && adapterType == IDeviceDescriptorProvider.class) {
            IDeviceDescriptorProvider provider = KnownDeviceListAccessor::getDevices;
            return adapterType.cast(provider);
        }
        return null;
    }

    @Override
    public Class<?>[] getAdapterList() {
        return new Class<?>[] { IDeviceDescriptorProvider.class };
    }
}
