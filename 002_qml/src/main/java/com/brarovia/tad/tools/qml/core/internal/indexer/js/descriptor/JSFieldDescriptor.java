package com.brarovia.tad.tools.qml.core.internal.indexer.js.descriptor;

import com.brarovia.tad.tools.qml.core.internal.model.semantic.DisplayDesc;

import org.eclipse.core.resources.IFile;
import org.eclipse.wst.jsdt.core.IField;

/**
 * Describes the JavaScript fields found in the file
 */
public final class JSFieldDescriptor extends JSDescriptor {
    /**
     * Constructor
     * 
     * @param file
     *            The file where the field is defined
     * @param field
     *            The JavaScript field
     * @param offset
     *            The offset, in document, where the field is defined
     * @param length
     *            The length, in chars, of the field
     */
    public JSFieldDescriptor(IFile file, IField field, int offset, int length) {
        super(file, field.getElementName(), offset, length);
        // Fields get only the location text as their description. The display name and long
        // description are left as empty strings.
        this.displayDesc = new DisplayDesc("", generateDefinedDescription(), "");
    }

    /**
     * The other object must also be a field descriptor, so a field and a function with the same
     * name are never equal.
     */
    @Override
    public boolean equals(Object obj) {
        boolean bEqual = false;
        if (obj instanceof JSFieldDescriptor) {
            bEqual = super.equals(obj);
        }
        return bEqual;
    }
}
