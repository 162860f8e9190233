package com.brarovia.tad.tools.qml.core.internal.indexer.js.descriptor;

import com.brarovia.tad.tools.qml.core.internal.QMLLogger;
import com.brarovia.tad.tools.qml.core.internal.indexer.ComponentID;
import com.brarovia.tad.tools.qml.core.internal.indexer.IndexedFile;
import com.brarovia.tad.tools.qml.core.internal.indexer.js.JSASTExtractor;
import com.brarovia.tad.tools.qml.core.internal.indexer.js.info.JSComponentInfo;
import com.brarovia.tad.tools.qml.core.internal.indexer.qml.Util;
import com.brarovia.tad.tools.qml.core.model.IBaseComponentInfo;
import com.brarovia.tad.tools.qml.core.uia.UIAResolver;

import java.net.URI;
import java.util.List;

import org.eclipse.core.resources.IFile;
import org.eclipse.wst.jsdt.core.IJavaScriptElement;

/**
 * Descriptor of a JS Javascript file containing the compnent ID and JS objects descriptors
 */
public final class JSFileDescriptor {
    /**
     * The asset descriptor ID.
     */
    protected String componentID;

    /**
     * The hash of the text related to this descriptor. Used to detect text changes without doing string comparisons.
     */
    protected int textHash;

    /**
     * All fields found in the JS file
     */
    protected List<JSFieldDescriptor> fields;

    /**
     * All functions found in the JS file
     */
    protected List<JSFunctionDescriptor> functions;

    /**
     * The javascript file that originated this descriptor
     */
    protected IFile file;

    /**
     * The JS asset URI
     */
    protected URI assetURI;

    /**
     * The comment, if any, at the beginning of JS file containing documentation
     * about this js-file
     */
    protected String rootComment;

    /**
     * Constructor
     * 
     * @param resolver
     *            The UIA resolver
     * @param newFile
     *            The file that originated this descriptor
     * @param parent
     *            The java script element that contains the text
     * @param text
     *            The text that will be used to extract the fields and functions
     * @param status
     *            The status of the update process
     */
    public JSFileDescriptor(UIAResolver resolver, IFile newFile, IJavaScriptElement parent, String text,
            IndexedFile.UpdateStatus status) {
        // This sets the file, the component ID and the asset URI, and marks an update as needed
        // before any extraction runs.
        updateLocation(newFile, status, resolver);
        // Only the hash of the text is kept, and a null text stores 0.
        this.textHash = getTextHash(text);
        // If extraction throws, the warning is logged and fields and functions are not assigned.
        try {
            JSASTExtractor ext = new JSASTExtractor(parent, newFile);
            fields = ext.getFields();
            functions = ext.getFunctions();
        } catch (Exception e) {
            QMLLogger.warning(e);
        }
    }

    /**
     * Checks whether the provided text is the same as this descriptor
     * 
     * @param text
     *            The text to compare
     * @return True, if the text is the same as the indexed one
     */
    public boolean isSameText(String text) {
        boolean bEqual = false;
        // Only hashes are compared, so any text with an equal hash code is treated as the indexed
        // text.
        if (this.textHash == text.hashCode()) {
            bEqual = true;
        }
        return bEqual;
    }

    /**
     * Gets the integer hash code from provided text
     * 
     * @param text
     * @return The hash code
     */
    private static int getTextHash(String text) {
        return text != null ? text.hashCode() : 0;
    }

    /**
     * Updates this descriptor with the provided root
     * 
     * @param parent
     *            The JavaScript element
     * @param text
     *            The custom text use to build this descriptor
     * @param status
     *            The update status
     */
    public void update(IJavaScriptElement parent, String text, IndexedFile.UpdateStatus status) {
        int newTextHash = getTextHash(text);
        // When the hash is the same, nothing is re-extracted and the status is not touched.
        if (this.textHash == newTextHash) {
            return;
        }

        this.textHash = newTextHash;
        // The status is marked changed whenever the text differs, even if the extracted elements
        // turn out to be equal.
        status.setIsChanged();

        try {
            JSASTExtractor ext = new JSASTExtractor(parent, this.file);
            // Stored lists are always replaced so that element locations stay current; an update
            // is requested only when the newly extracted fields or functions differ.
            List<JSFieldDescriptor> newFields = ext.getFields();
            List<JSFunctionDescriptor> newFunctions = ext.getFunctions();
            boolean bDiffer = !Util.areEqual(this.fields, newFields) || !Util.areEqual(this.functions, newFunctions);
            this.fields = newFields;
            this.functions = newFunctions;
            if (bDiffer) {
                status.setUpdateIsNeeded();
            }
        } catch (Exception e) {
            QMLLogger.warning(e);
        }
    }

    @Override
    public boolean equals(Object obj) {
        // Text hash and asset URI are not part of equality, only component ID, fields, functions
        // and file.
        if (obj instanceof JSFileDescriptor) {
            JSFileDescriptor qfd = (JSFileDescriptor) obj;
            if (Util.areEqual(this.componentID, qfd.componentID) && Util.areEqual(this.fields, qfd.fields)
                    && Util.areEqual(this.functions, qfd.functions) && Util.areEqual(this.file, qfd.file)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Checks if this descriptor does not contain any object
     */
    public boolean isEmpty() {
        boolean bEmpty = false;
        if (this.fields.isEmpty() && this.functions.isEmpty()) {
            bEmpty = true;
        }
        return bEmpty;
    }

    /**
     * Updates this descriptor with the new file
     * 
     * @param newFile
     *            The new file
     * @param status
     *            The status of the update
     * @param resolver
     *            The UIA resolver
     */
    public void updateLocation(IFile newFile, IndexedFile.UpdateStatus status, UIAResolver resolver) {
        // The component ID comes from the file's asset-relative path, so moving or renaming the
        // file changes it.
        this.file = newFile;
        this.componentID = ComponentID.toComponentIDFromAssetRelativePath(
                com.brarovia.tad.tools.qml.core.internal.indexer.js.Util.getAssetRelativePathAsString(newFile, resolver));

        // If the URI lookup fails, the failure is only logged and assetURI keeps whatever value it
        // had before.
        try {
            this.assetURI = resolver.getURIfromFile(newFile);
        } catch (Exception e) {
            QMLLogger.warning(e);
        }

        // An update is always requested, even when the new file is the same as the current one.
        status.setUpdateIsNeeded();
    }

    /**
     * Nothing is dumped for JS file descriptors
     * 
     * @param inner
     *            The string buffer
     * @param prefix
     *            The prefix to use in all lines
     */
    public void dump(StringBuilder inner, StringBuilder prefix) {
    }

    /**
     * Creates a component info from this descriptor
     * 
     * @param baseComp
     *            The base component where this custom component inherits from
     * 
     * @return The custom component info
     */
    public JSComponentInfo createComponentInfo(IBaseComponentInfo baseComp) {
        // Without a non-empty component ID no component info is built, and callers receive null.
        if (this.componentID != null && !this.componentID.isEmpty()) {
            return new JSComponentInfo(this.file, this.componentID, this.assetURI, this.fields, this.functions,
                    baseComp);
        }
        QMLLogger.warning("Could not create QML component for file '" + this.file + "'. Maybe it is not an asset.");
        return null;
    }

    /**
     * Gets the component ID
     */
    public String getComponentID() {
        return this.componentID;
    }

    /**
     * Gets the file that contains this descriptor
     */
    public IFile getFile() {
        return this.file;
    }
}
