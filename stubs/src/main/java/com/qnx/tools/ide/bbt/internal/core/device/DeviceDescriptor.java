/*
 * Part of the SDK device stand-in: one line of devices.txt (see KnownDeviceListAccessor).
 */
package com.qnx.tools.ide.bbt.internal.core.device;

import com.qnx.tools.bbt.core.device.IDeviceDescriptor;
import com.qnx.tools.bbt.core.device.Theme;

final class DeviceDescriptor implements IDeviceDescriptor {

    final String cascadesId;

    private final String name;

    private final DeviceKind kind;

    private final int width;

    private final int height;

    private final int bucket;

    private final Orientation orientation;

    private final Theme theme;

    /** Reads "id; name; kind; width; height; bucket; orientation; theme" ("-" for no id). */
    DeviceDescriptor(String line) {
        String[] f = line.split(";");
        cascadesId = "-".equals(f[0].trim()) ? null : f[0].trim();
        name = f[1].trim();
        kind = DeviceKind.valueOf(f[2].trim());
        width = Integer.parseInt(f[3].trim());
        height = Integer.parseInt(f[4].trim());
        bucket = Integer.parseInt(f[5].trim());
        orientation = Orientation.valueOf(f[6].trim());
        theme = Theme.valueOf(f[7].trim());
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public DeviceKind getKind() {
        return kind;
    }

    @Override
    public int getWidth() {
        return width;
    }

    @Override
    public int getHeight() {
        return height;
    }

    @Override
    public int getBucket() {
        return bucket;
    }

    @Override
    public Orientation getOrientation() {
        return orientation;
    }

    @Override
    public Theme getTheme() {
        return theme;
    }

    @Override
    public String toString() {
        return name;
    }
}
