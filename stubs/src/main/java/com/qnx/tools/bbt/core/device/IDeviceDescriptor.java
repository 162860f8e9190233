/*
 * Stand-in for the SDK's device descriptor (com.qnx.tools.bbt.core.device.IDeviceDescriptor): a
 * device's name, kind, screen size in pixels, layout bucket (pixels per design unit), default
 * orientation and theme.
 */
package com.qnx.tools.bbt.core.device;

public interface IDeviceDescriptor {

    enum Orientation {
        PORTRAIT, LANDSCAPE
    }

    enum DeviceKind {
        PHONE, TABLET
    }

    String getName();

    DeviceKind getKind();

    int getWidth();

    int getHeight();

    int getBucket();

    Orientation getOrientation();

    Theme getTheme();
}
