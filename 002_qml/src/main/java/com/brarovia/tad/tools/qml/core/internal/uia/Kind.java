/*
 * Two selector kinds, static and dynamic, each carrying one fixed marker character.
 */
package com.brarovia.tad.tools.qml.core.internal.uia;

public enum Kind {
STATIC('#'), DYNAMIC('@');

private final char systemIdChar;

private Kind(char systemIdChar) {
    this.systemIdChar = systemIdChar;
}

public char getSystemIdChar() {
    return systemIdChar;
}
}
