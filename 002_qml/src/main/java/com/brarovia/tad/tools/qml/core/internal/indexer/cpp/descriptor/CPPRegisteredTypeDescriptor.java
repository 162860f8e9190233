/*
 * Records a registered type: its uri, major and minor version, the name it has on the QML side,
 * the C++ class name and whether it can be created. The file location goes to the superclass, with
 * qmlName used as the descriptor's name. Every field is final, so a descriptor cannot change once
 * built. equals checks superclass equality and every registration field except timestamp, so the
 * same registration seen in two scans compares equal.
 */
package com.brarovia.tad.tools.qml.core.internal.indexer.cpp.descriptor;

import com.brarovia.tad.tools.qml.core.internal.indexer.cpp.Util;

import java.util.Date;

import org.eclipse.core.resources.IFile;

public class CPPRegisteredTypeDescriptor extends CPPDescriptor
{
    private final String  uri;
    private final int     versionMajor;
    private final int     versionMinor;
    private final String  qmlName;
    private final String  cppName;
    private final Date    timestamp;
    private final boolean isCreatable;

    public CPPRegisteredTypeDescriptor(IFile file, int offset, int length, String uri, int versionMajor, int versionMinor, String qmlName, String cppName, boolean isCreatable)
    {
        // qmlName becomes the superclass name, so lookups by descriptor name match the QML name,
        // not cppName.
        super(file, offset, length, qmlName);
        this.uri = uri;
        this.versionMajor = versionMajor;
        this.versionMinor = versionMinor;
        this.qmlName = qmlName;
        this.cppName = cppName;
        // This records when the descriptor object was created, not anything read from the file.
        // equals and toString ignore it.
        this.timestamp = new Date();

        this.isCreatable = isCreatable;
    }

    public Date getTimestamp()
    {
        return timestamp;
    }

    /**
     * Returns uri of registered type
     * 
     * @return String
     */
    public String getURI()
    {
        return uri;
    }

    /**
     * Returns qml name of registered type
     * 
     * @return String
     */
    public String getQMLName()
    {
        return qmlName;
    }

    /**
     * Returns cpp name of registered type
     * 
     * @return String
     */
    public String getCPPName()
    {
        return cppName;
    }

    /**
     * Returns major version
     * 
     * @return int
     */
    public int getVersionMajor()
    {
        return versionMajor;
    }

    /**
     * Returns minor version
     * 
     * @return int
     */
    public int getVersionMinor()
    {
        return versionMinor;
    }

    /**
     * Returns boolean flag for uncreatable types
     * 
     * @return boolean false for uncreatable types
     */
    public boolean isCreatable()
    {
        return isCreatable;
    }

    @Override
    public boolean equals(Object obj)
    {
        if (!(obj instanceof CPPRegisteredTypeDescriptor))
            return false;
        CPPRegisteredTypeDescriptor des = (CPPRegisteredTypeDescriptor) obj;
        // Superclass equality is checked first, then uri, qmlName, cppName, both version numbers
        // and isCreatable. The timestamp is left out on purpose.
        if (super.equals(obj) && Util.areEqual(uri, des.uri) && Util.areEqual(qmlName, des.qmlName) && Util.areEqual(cppName, des.cppName) && Util.areEqual(versionMajor, des.versionMajor)
                && Util.areEqual(versionMinor, des.versionMinor) && Util.areEqual(isCreatable, des.isCreatable))
            return true;
        return false;
    }

    @Override
    public String toString()
    {
        return new StringBuilder().append("CPPRegisteredTypeDescriptor [file=").append(file).append(", uri=").append(uri).append(", versionMajor=").append(versionMajor).append(", versionMinor=")
                .append(versionMinor).append(", qmlName=").append(qmlName).append(", cppName=").append(cppName).append(" ,isCreatable=").append(isCreatable).append("]").toString();
    }
}
