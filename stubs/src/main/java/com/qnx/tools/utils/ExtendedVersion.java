/*
 * Stand-in for the SDK's ExtendedVersion (com.qnx.tools.utils): a dotted version such as
 * "10.3.1.995", parsed from a string and compared numerically component by component, a missing
 * component counting as 0 ("10.3.0" equals "10.3.0.0").
 */
package com.qnx.tools.utils;

import java.util.Arrays;

public final class ExtendedVersion implements Comparable<ExtendedVersion> {

    private final int[] components;

    private final String text;

    private ExtendedVersion(int[] components, String text) {
        this.components = components;
        this.text = text;
    }

    /** Parses a dotted version; a component that is not a number throws NumberFormatException. */
    public static ExtendedVersion parseString(String version) {
        String text = version.trim();
        String[] parts = text.split("\\.");
        int[] components = new int[parts.length];
        for (int i = 0; i < parts.length; i++) {
            components[i] = Integer.parseInt(parts[i]);
        }
        return new ExtendedVersion(components, text);
    }

    public Integer getMajor() {
        return components[0];
    }

    private int get(int index) {
        return index < components.length ? components[index] : 0;
    }

    @Override
    public int compareTo(ExtendedVersion other) {
        for (int i = 0; i < Math.max(components.length, other.components.length); i++) {
            int c = Integer.compare(get(i), other.get(i));
            if (c != 0) {
                return c;
            }
        }
        return 0;
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof ExtendedVersion && compareTo((ExtendedVersion) other) == 0;
    }

    @Override
    public int hashCode() {
        int length = components.length;
        while (length > 0 && components[length - 1] == 0) {
            length--;
        }
        return Arrays.hashCode(Arrays.copyOf(components, length));
    }

    @Override
    public String toString() {
        return text;
    }
}
