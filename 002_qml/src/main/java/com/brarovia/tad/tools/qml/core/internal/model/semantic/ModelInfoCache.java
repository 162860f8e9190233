/*
 * Caches ModelInfo objects by the pair of an import descriptor and a file. put stores an entry for
 * a pair, and get returns the entry stored for an equal pair. Each call builds a new key object.
 * Lookups still find earlier entries because the key compares its parts by value, not by object
 * identity.
 */
package com.brarovia.tad.tools.qml.core.internal.model.semantic;

import com.brarovia.tad.tools.qml.core.internal.indexer.qml.ImportResolver;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.core.resources.IFile;

final class ModelInfoCache
{
    /**
     * Equality and hashing accept a null file as a distinct key part. The uid must be non-null, or
     * equals and hashCode throw a NullPointerException.
     */
    private static final class ModelInfoCacheKey
    {
        private final ImportResolver.UniqueImportDescriptor uid;
        private final IFile file;

        ModelInfoCacheKey(ImportResolver.UniqueImportDescriptor uid, IFile file)
        {
            this.uid = uid;
            this.file = file;
        }

        public boolean equals(Object object)
        {
            if (object instanceof ModelInfoCacheKey) {
                ModelInfoCacheKey other = (ModelInfoCacheKey) object;
                return uid.equals(other.uid) && (file != null ? file.equals(other.file) : other.file == null);
            }
            return false;
        }

        public int hashCode()
        {
            return 31 * uid.hashCode() + (file != null ? file.hashCode() : 0);
        }
    }

    private final Map<ModelInfoCacheKey,ModelInfo> cachedModelInfos;

    ModelInfoCache()
    {
        cachedModelInfos = new HashMap<ModelInfoCacheKey,ModelInfo>();
    }

    public ModelInfo get(ImportResolver.UniqueImportDescriptor uid, IFile file)
    {
        ModelInfoCacheKey key = new ModelInfoCacheKey(uid, file);
        // Returns null both for a pair that was never stored and for a pair stored with a null
        // model.
        return cachedModelInfos.get(key);
    }

    public void put(ImportResolver.UniqueImportDescriptor uid, IFile file, ModelInfo model)
    {
        ModelInfoCacheKey key = new ModelInfoCacheKey(uid, file);
        cachedModelInfos.put(key, model);
    }
}
