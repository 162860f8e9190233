/*
 * Describes a set of context properties and invokables that apply only when a file's import
 * statements activate it.
 */
package com.brarovia.tad.tools.qml.core.model;

import com.brarovia.tad.tools.qml.core.internal.indexer.qml.ImportResolver;

import java.util.Collection;
import java.util.List;

public interface IContextObject {
    public Collection<? extends IContextPropertyInfo> getContextProperties();

    public Collection<? extends IInvokableInfo> getContextInvokables();

    /**
     * The imports are passed as descriptors from ImportResolver.
     */
    public boolean isActivatedBy(List<ImportResolver.IImportDesc> importStatements);
}
