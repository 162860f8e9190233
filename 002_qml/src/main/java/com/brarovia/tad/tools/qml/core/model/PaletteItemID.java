/*
 * Wraps one prefixed string as a palette item identifier. The factories add an "ASSET:", "FILE:"
 * or "COMPONENT:" prefix, and encodeToString and decodeFromString hand that string out and back in
 * unchanged, so equality and hashing rest on it alone.
 */
package com.brarovia.tad.tools.qml.core.model;

import com.brarovia.tad.tools.qml.core.internal.indexer.FileIndexerUtil;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.runtime.IPath;

/**
 * PaletteItemID defines the unique identifier of an item in the palette.
 */
public final class PaletteItemID
{
    /**
     * Two ids built by different factories are equal when their strings match. For example,
     * createFromStaticComponentInfo for a component whose ID is "X" and
     * createFromCustomComponentID("X") both give "COMPONENT:X".
     */
    private final String encoded;

    private PaletteItemID(String encoded)
    {
        this.encoded = encoded;
    }

    public static PaletteItemID createFromAssetURIPath(IPath uriPath)
    {
        return new PaletteItemID("ASSET:" + uriPath.toString()); //$NON-NLS-1$
    }

    public static PaletteItemID createFromWorkspaceFile(IFile file)
    {
        return createFromWorkspaceFile(file, file.getFullPath());
    }

    /**
     * Image files need a non-null uriPath and become asset ids. QML component files use the file's
     * location and ignore uriPath. Any other file, or an image with a null uriPath, yields null.
     */
    public static PaletteItemID createFromWorkspaceFile(IFile file, IPath uriPath)
    {
        if (FileIndexerUtil.isImageFile(file))
        {
            if (uriPath != null)
                return createFromAssetURIPath(uriPath);
        }
        else if (FileIndexerUtil.isQMLComponentFile(file))
            return new PaletteItemID("FILE:" + file.getLocation().toString()); //$NON-NLS-1$

        return null;
    }

    public static PaletteItemID createFromStaticComponentInfo(IComponentInfo info)
    {
        return new PaletteItemID("COMPONENT:" + info.getComponentID()); //$NON-NLS-1$
    }

    public static PaletteItemID createFromCustomComponentID(String componentID)
    {
        return new PaletteItemID("COMPONENT:" + componentID); //$NON-NLS-1$
    }

    public static String encodeToString(PaletteItemID id)
    {
        return id.encoded;
    }

    public static PaletteItemID decodeFromString(String string)
    {
        return new PaletteItemID(string);
    }

    @Override
    public int hashCode()
    {
        return encoded.hashCode();
    }

    @Override
    public boolean equals(Object obj)
    {
        if (this == obj || obj instanceof PaletteItemID && encoded.equals(((PaletteItemID)obj).encoded))
            return true;
        return false;
    }

    @Override
    public String toString()
    {
        return encodeToString(this);
    }
}
