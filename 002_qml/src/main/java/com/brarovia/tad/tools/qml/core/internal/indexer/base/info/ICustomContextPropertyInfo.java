/*
 * A context property info whose type is filled in later: implementations take an indexer snapshot
 * and a type name resolver and work out their type from them.
 */
package com.brarovia.tad.tools.qml.core.internal.indexer.base.info;

import com.brarovia.tad.tools.qml.core.internal.indexer.IndexerSnapshot;
import com.brarovia.tad.tools.qml.core.model.IContextPropertyInfo;
import com.brarovia.tad.tools.qml.core.model.TypeInfoRepository;

public interface ICustomContextPropertyInfo extends IContextPropertyInfo {
        // Resolve type with the provided type name resolver.
        public void resolveType(IndexerSnapshot indexer, TypeInfoRepository.TypeNameResolver resolver);
}
