/*
 * Stand-in for the SDK's device provider (com.qnx.tools.bbt.core.device.IDeviceDescriptorProvider),
 * got for an SDK descriptor through the platform's adapter manager (see DeviceProviderFactory).
 */
package com.qnx.tools.bbt.core.device;

import java.util.Collection;

public interface IDeviceDescriptorProvider {

    Collection<? extends IDeviceDescriptor> getDevices();
}
