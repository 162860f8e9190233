/*
 * Holds an asset's type, workspace file and URI exactly as passed to the constructor and hands
 * each back through the IAtomLocation getters; there are no setters, so the values never change
 * after construction.
 */
package com.brarovia.tad.tools.qml.core.internal.indexer.base.info;

import com.brarovia.tad.tools.qml.core.model.IAtomLocation;

import java.net.URI;

import org.eclipse.core.resources.IFile;

public final class AtomLocation implements IAtomLocation {
    private IAtomLocation.AssetType type;
    private IFile file;
    private URI uri;

    public AtomLocation(IAtomLocation.AssetType type, IFile file, URI uri) {
        super();
        this.type = type;
        this.file = file;
        this.uri = uri;
    }

    @Override
    public IAtomLocation.AssetType getAssetType() {
        return type;
    }

    @Override
    public IFile getFile() {
        return file;
    }

    @Override
    public URI getAssetURI() {
        return uri;
    }
}
