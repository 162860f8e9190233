/*
 * A value type that adds its text content to the direct flag every value has.
 */
package com.brarovia.tad.tools.qml.core.model;

public interface IBlockValue extends IValue {

    @Override
    public IFlag getDirectFlag();

    public String getContent();
}
