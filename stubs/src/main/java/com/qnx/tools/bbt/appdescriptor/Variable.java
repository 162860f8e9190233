/*
 * Stand-in for the SDK's model of an environment variable of the application descriptor
 * (com.qnx.tools.bbt.appdescriptor.Variable): an <env var="..." value="..."/> of bar-descriptor.xml.
 */
package com.qnx.tools.bbt.appdescriptor;

public class Variable {

    private final String name;

    private final String value;

    public Variable(String name, String value) {
        this.name = name;
        this.value = value;
    }

    public String getName() {
        return name;
    }

    public String getValue() {
        return value;
    }
}
