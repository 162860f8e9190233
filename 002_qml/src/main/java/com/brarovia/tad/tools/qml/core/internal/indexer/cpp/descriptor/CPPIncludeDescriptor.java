/*
 * Holds the name, path and system flag of one include. The fields are set only in the constructor
 * and have no setters. equals compares all three fields through Util.areEqual, and toString prints
 * the same three.
 */
package com.brarovia.tad.tools.qml.core.internal.indexer.cpp.descriptor;

import com.brarovia.tad.tools.qml.core.internal.indexer.cpp.Util;

public class CPPIncludeDescriptor
{
    private String  name;
    private String  path;
    private boolean isSystem;

    public CPPIncludeDescriptor(String name, String path, boolean isSystem)
    {
        this.name = name;
        this.path = path;
        this.isSystem = isSystem;
    }

    public String getName()
    {
        return name;
    }

    public String getPath()
    {
        return path;
    }

    public boolean isSystem()
    {
        return isSystem;
    }

    @Override
    public String toString()
    {
        return new StringBuilder().append("CPPIncludeDescriptor [name=").append(name).append(", path=").append(path).append(", isSystem=").append(isSystem).append("]").toString();
    }

    @Override
    public boolean equals(Object obj)
    {
        // Null and objects of any other class fail the instanceof test, so they return false
        // before the cast.
        if (!(obj instanceof CPPIncludeDescriptor))
            return false;
        CPPIncludeDescriptor des = (CPPIncludeDescriptor) obj;
        if (Util.areEqual(name, des.name) && Util.areEqual(path, des.path) && isSystem == des.isSystem)
            return true;
        return false;
    }
}
