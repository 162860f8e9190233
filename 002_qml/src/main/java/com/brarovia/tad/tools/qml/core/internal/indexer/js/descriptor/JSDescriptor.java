package com.brarovia.tad.tools.qml.core.internal.indexer.js.descriptor;

import com.brarovia.tad.tools.qml.core.internal.indexer.qml.Util;
import com.brarovia.tad.tools.qml.core.internal.model.semantic.analyzer.QMLElementLink;
import com.brarovia.tad.tools.qml.core.model.IAtomInfo;
import com.brarovia.tad.tools.qml.core.model.IDisplayDesc;

import org.eclipse.core.resources.IFile;

/**
 * Describes the JavaScript elements found in the file
 */
abstract class JSDescriptor {
    /**
     * The element name
     */
    protected final String name;

    /**
     * The document offset where element is defined
     */
    protected final int offset;

    /**
     * The length, in chars, of the element
     */
    protected final int length;

    /**
     * The file where this element was defined
     */
    protected final IFile file;

    /**
     * The display descriptor for this element
     */
    protected IDisplayDesc displayDesc;

    /**
     * Constructor
     * 
     * @param file
     *            The file where the element is defined
     * @param name
     *            The element name
     * @param offset
     *            The offset, in document, where element is defined
     * @param length
     *            The length, in chars, of the element
     */
    public JSDescriptor(IFile file, String name, int offset, int length) {
        // The name is the only identity that equals uses, so a null name is rejected at
        // construction rather than allowed into comparisons.
        if (name == null) {
            throw new IllegalArgumentException();
        }
        this.file = file;
        this.name = name;
        this.offset = offset;
        this.length = length;
    }

    /**
     * Equality uses the name only. File, offset and length are ignored, so same-named elements at
     * different places compare equal at this level.
     */
    @Override
    public boolean equals(Object obj) {
        if (obj instanceof JSDescriptor) {
            if (Util.areEqual(name, ((JSDescriptor) obj).name)) {
                return true;
            }
        }
        return false;
    }

    public final String getName() {
        return name;
    }

    /**
     * Returns a link that can be used to navigate to the JS declaration where this element was defined
     */
    public IAtomInfo.ILink getLink() {
        // A new link is built on each call from the stored file, offset and length, covering the
        // element's full extent.
        return new QMLElementLink(file, offset, length);
    }

    /**
     * Returns a help display descriptor for this element
     */
    public IDisplayDesc getDisplayDesc() {
        return displayDesc;
    }

    /**
     * Generates the default description for defined JS elements
     * 
     * @return The description
     */
    protected String generateDefinedDescription() {
        // The text is the file's project-relative path, e.g. a file at assets/js/util.js gives
        // "Defined in assets/js/util.js".
        return "Defined in " + file.getProjectRelativePath().toString();
    }
}
