/*
 * Stand-in for the SDK's device theme (com.qnx.tools.bbt.core.device.Theme): the bright and the
 * dark visual style. getValue() is the number the preview process is sent; toString() is the name
 * used in the bar descriptor's CASCADES_THEME value.
 */
package com.qnx.tools.bbt.core.device;

public enum Theme {

    BRIGHT(0, "bright"),

    DARK(1, "dark");

    private final int value;

    private final String name;

    private Theme(int value, String name) {
        this.value = value;
        this.name = name;
    }

    public int getValue() {
        return value;
    }

    @Override
    public String toString() {
        return name;
    }
}
