/*
 * Stand-in for the SDK's list of known devices
 * (com.qnx.tools.ide.bbt.internal.core.device.KnownDeviceListAccessor): the devices of the file
 * devices.txt shipped next to this class, the unified devices among them, and the device id the
 * preview process knows a device by ("Unknown" for a device without one).
 */
package com.qnx.tools.ide.bbt.internal.core.device;

import com.qnx.tools.bbt.core.device.IDeviceDescriptor;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class KnownDeviceListAccessor {

    private static final List<IDeviceDescriptor> DEVICES = load();

    public static final IDeviceDescriptor UNIFIED_DEVICE_LSERIES = find("lseries");

    public static final IDeviceDescriptor UNIFIED_DEVICE_NSERIES = find("nseries");

    public static final IDeviceDescriptor UNIFIED_DEVICE_WSERIES = find("wseries");

    public static final IDeviceDescriptor UNIFIED_DEVICE_CLASSIC = find("classic");

    public static List<IDeviceDescriptor> getDevices() {
        return DEVICES;
    }

    public static String getCascadesDeviceId(IDeviceDescriptor device) {
        if (device instanceof DeviceDescriptor && ((DeviceDescriptor) device).cascadesId != null) {
            return ((DeviceDescriptor) device).cascadesId;
        }
        return "Unknown";
    }

    private static IDeviceDescriptor find(String cascadesId) {
        for (IDeviceDescriptor device : DEVICES) {
            if (cascadesId.equals(getCascadesDeviceId(device))) {
                return device;
            }
        }
        throw new IllegalStateException("devices.txt lacks the device " + cascadesId);
    }

    private static List<IDeviceDescriptor> load() {
        List<IDeviceDescriptor> devices = new ArrayList<>();
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(
                KnownDeviceListAccessor.class.getResourceAsStream("devices.txt"), StandardCharsets.UTF_8))) {
            String line;
            while ((line = reader.readLine()) != null) {
                if (!line.isBlank() && !line.startsWith("#")) {
                    devices.add(new DeviceDescriptor(line));
                }
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return Collections.unmodifiableList(devices);
    }
}
