/*
 * Describes a C++ property found at an offset and length in a file, keeping its type, accessor
 * names, notifier, revision and attribute flags. The constructor stores every value and only then
 * builds displayDesc, because the description text is read from the notifier. After construction
 * only the type and the default flag can change. Two descriptors are equal when the superclass
 * considers them equal and their names match.
 */
package com.brarovia.tad.tools.qml.core.internal.indexer.cpp.descriptor;

import com.brarovia.tad.tools.qml.core.internal.indexer.cpp.Util;
import com.brarovia.tad.tools.qml.core.internal.model.semantic.DisplayDesc;

import org.eclipse.core.resources.IFile;

/**
 * A property entry representing a cxx property.
 * 
 */
public final class CPPPropertyDescriptor extends CPPDescriptor
{
    private String  type;
    private String  setter;
    private String  getter;
    private String  reseter;
    private String  notifier;
    private String  revision;
    private boolean isDesignable;
    private boolean isScriptable;
    private boolean isStored;
    private boolean isUser;
    private boolean isConstant;
    private boolean isFinal;
   
    /**
     * The constructor never sets this, so it stays false until setDefault is called.
     */
    private boolean isDefault;

    public CPPPropertyDescriptor(IFile file, int offset, int length, String type, String name, String setter, String getter, String reseter, String notifier, String revision, boolean isDesignable,
            boolean isScriptable, boolean isStored, boolean isUser, boolean isConstant, boolean isFinal)
    {
        super(file, offset, length, name);
        this.type = type;
        this.setter = setter;
        this.getter = getter;
        this.reseter = reseter;
        this.notifier = notifier;
        this.revision = revision;
        this.isDesignable = isDesignable;
        this.isScriptable = isScriptable;
        this.isStored = isStored;
        this.isUser = isUser;
        this.isConstant = isConstant;
        this.isFinal = isFinal;

        // This must run after the field assignments, because generatePropertyDescription reads
        // notifier. A null notifier gives the text "On change generates signal null".
        displayDesc = new DisplayDesc("", generatePropertyDescription(), generateDefinedDescription());
    }

    private String generatePropertyDescription()
    {
        StringBuilder sb = new StringBuilder();
        sb.append("On change generates signal ").append(notifier);        
        return sb.toString();
    }

    public boolean isDefault()
    {
        return isDefault;
    }

    public void setDefault(boolean isDefault)
    {
        this.isDefault = isDefault;
    }

    public String getType()
    {
        return type;
    }

    /**
     * Only the stored type changes. displayDesc was built in the constructor and is not rebuilt
     * here.
     */
    public void setType(String id)
    {
        this.type = id;
    }

    public String getSetter()
    {
        return setter;
    }

    public String getGetter()
    {
        return getter;
    }

    public String getReseter()
    {
        return reseter;
    }

    public String getNotifier()
    {
        return notifier;
    }

    public String getRevision()
    {
        return revision;
    }

    public boolean isDesignable()
    {
        return isDesignable;
    }

    public boolean isScriptable()
    {
        return isScriptable;
    }

    public boolean isStored()
    {
        return isStored;
    }

    public boolean isUser()
    {
        return isUser;
    }

    public boolean isConstant()
    {
        return isConstant;
    }

    public boolean isFinal()
    {
        return isFinal;
    }

    /**
     * The result is built from the name, not from the notifier, so it can differ from getNotifier.
     * For example, the name "width" gives "widthChanged" whatever notifier was declared.
     */
    public String getSignalName()
    {
        return name + "Changed";
    }

    @Override
    public boolean equals(Object obj)
    {
        // Besides superclass equality, only the name is compared. Type, accessors, revision and
        // flags do not affect equality.
        if (obj instanceof CPPPropertyDescriptor && super.equals(obj))
        {
            CPPPropertyDescriptor pd = (CPPPropertyDescriptor) obj;
            if (Util.areEqual(name, pd.name))
            {
                return true;
            }
        }
        return false;
    }

    @Override
    public String toString()
    {
        return new StringBuilder().append("CPPPropertyDescriptor [type=").append(type).append(", name=").append(name).append("]").toString();
    }
}
