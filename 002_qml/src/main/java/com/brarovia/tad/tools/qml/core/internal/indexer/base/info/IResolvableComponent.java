/*
 * Contract for component infos that are resolved in steps against an indexer snapshot.
 * resolvePhase1 returns whether it succeeded, resolveWithoutSuperClass and resolvePhase2 return
 * nothing, and isResolvedPhase1 reports how the first phase went. The interface also exposes the
 * location, the custom component type and a cyclic-dependency annotation.
 */
package com.brarovia.tad.tools.qml.core.internal.indexer.base.info;

import com.brarovia.tad.tools.qml.core.ISemanticAnnotation;
import com.brarovia.tad.tools.qml.core.internal.indexer.IndexerSnapshot;
import com.brarovia.tad.tools.qml.core.model.IAtomLocation;
import com.brarovia.tad.tools.qml.core.model.ICustomComponentInfo;

public interface IResolvableComponent {

	/**
	 * Returns the location of the atom to which the info "belongs".
	 */
	public IAtomLocation getLocation();

	public boolean resolvePhase1(IndexerSnapshot indexer);

	public void resolveWithoutSuperClass(IndexerSnapshot indexerSnapshot);

	public void resolvePhase2(IndexerSnapshot indexerSnapshot);
	
	public boolean isResolvedPhase1();

	public ICustomComponentInfo.Type getCustomComponentType();

	public ISemanticAnnotation createCyclicDependencyAnnotation();
}
