/*
 * Tracks which components declare each QML instance ID and which references point at it, so that
 * an ID can be resolved to its component. Each ID maps to an IDEntry that holds the declaring
 * components and the references. An entry exists while either set is non-empty and is removed once
 * both are empty. update keeps a reverse map from each component to its current name. Every change
 * marks a flag dirty on the model context, and the read methods assert read access against those
 * flags.
 */
package com.brarovia.tad.tools.qml.core.internal.model.semantic;

import com.brarovia.tad.tools.qml.core.internal.model.SemanticModel;
import com.brarovia.tad.tools.qml.core.internal.util.Dumper;
import com.brarovia.tad.tools.qml.core.model.IComponent;
import com.brarovia.tad.tools.qml.core.model.IComponentInfo;
import com.brarovia.tad.tools.qml.core.model.IFlag;
import com.brarovia.tad.tools.qml.core.model.IIDResolver;
import com.brarovia.tad.tools.qml.core.util.TypeUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

public final class IDResolver implements IIDResolver, Dumper.Dumpable {

	final private IFlag resolverFlag;
	final private SemanticModel model;
	/**
	 * An entry can exist with no components when only references name the ID.
	 */
	final private Map<String, IDEntry> referenceIDToIDEntryMap;
    /**
     * Holds only components connected to the model, each mapped to the single name it is currently
     * registered under.
     */
    final private Map<Component, String> componentToInstanceIDMap;

	public IDResolver(SemanticModel model) {
		this.model = model;
		this.resolverFlag = new IFlag() {
			@Override
			public String toString() {
				return IDResolver.this + ":resolver";
			}
		};
		this.referenceIDToIDEntryMap = new HashMap<String, IDResolver.IDEntry>();
        this.componentToInstanceIDMap = new HashMap<Component, String>();
	}

	@Override
	public IFlag getResolverFlag() {
		return this.resolverFlag;
	}

	@Override
    public Map<String, List<? extends IComponent>> getDeclaredInstanceIDMap() {
		// Only IDs declared by at least one component are included. An ID declared by two
		// components maps to a two-element list, and IDs known only through references are left
		// out.
		model.assertReadAccessAndLog(resolverFlag);
		final Map<String, List<? extends IComponent>> map = new HashMap<String, List<? extends IComponent>>();
		for (Map.Entry<String, IDEntry> entry : referenceIDToIDEntryMap.entrySet()) {
			IDEntry value = entry.getValue();
			if (value.isInstanceIDDeclaredInComponent()) {
				map.put(entry.getKey(), value.getComponentListCopy());
			}
		}
		return map;
	}

	@Override
	public IComponent getReferencedComponentForInstanceID(String referenceID) {
		model.assertReadAccessAndLog(resolverFlag);
		// Returns null for an unknown ID, for an ID that is only referenced, and for an ID shared
		// by several components.
		IDEntry entry = referenceIDToIDEntryMap.get(referenceID);
		return entry != null ? entry.getExactlyOneComponent() : null;
	}

	@Override
	public List<String> getReferenceIDListForExactlyOneComponentDerivedFrom(
			List<IComponentInfo> baseComponentInfoList) {
		// Leaves out IDs that are only referenced and IDs claimed by more than one component,
		// because getExactlyOneComponent returns null for both.
		model.assertReadAccessAndLog(resolverFlag);
		final List<String> referenceIDList = new ArrayList<String>();
		for (Map.Entry<String, IDEntry> entry : referenceIDToIDEntryMap.entrySet()) {
			IComponent exactlyOneComponent = entry.getValue().getExactlyOneComponent();
			if (exactlyOneComponent != null && exactlyOneComponent.getComponentInfo().isOrIsDerivedFrom(baseComponentInfoList)) {
				referenceIDList.add(entry.getKey());
			}
		}
		return referenceIDList;
	}

	/*
	 * Package
	 */

    void update(Component component) {
        // Moves a component from its registered name to its current one. For example, renaming
        // from "a" to "b" removes it from entry a (dropped if now empty), adds it to entry b and
        // marks the flags dirty. If the name is unchanged, nothing is marked dirty.
        String oldName = componentToInstanceIDMap.get(component);
        // A disconnected component gets a null new name, so this call only unregisters it.
        String newName = component.isConnectedToModel()? component.getInstanceID() : null;
        if (TypeUtil.equals(oldName, newName)) {
            return;
        }
        if (oldName != null) {
            componentToInstanceIDMap.remove(component);
            // The entry must exist: registering a name always creates its entry, and removeIfEmpty
            // drops only entries whose component set is empty.
            IDEntry entry = referenceIDToIDEntryMap.get(oldName);
            entry.remove(component);
            removeIfEmpty(entry);
        }
        if (newName != null) {
            // After the old name has been removed, a component still present in the map would
            // break the rule of one registered name per component.
            if (componentToInstanceIDMap.containsKey(component)) {
                throw new IllegalStateException("Component is already registered in IDResolver: " + component);
            }
            componentToInstanceIDMap.put(component, newName);
            IDEntry entry = referenceIDToIDEntryMap.get(newName);
            if (entry == null) {
                entry = new IDEntry(newName);
                referenceIDToIDEntryMap.put(newName, entry);
            }
            entry.add(component);
        }

        // Any change of registration marks the resolver flag dirty, so readers of
        // getDeclaredInstanceIDMap or the lookup methods are notified.
        model.getContext().addDirty(resolverFlag);
        model.markUpToAnyFlag();
    }

	Reference createReference(List<IComponentInfo> allowedComponentInfoList, String referenceID) {
        if (referenceID == null) {
            throw new IllegalStateException("Null referenceID");
        }
	    // A reference can be created before any component declares the ID. Its entry then has no
	    // components, and resolution returns null until exactly one component takes that ID.
	    IDEntry entry = referenceIDToIDEntryMap.get(referenceID);
	    if (entry == null) {
	        entry = new IDEntry(referenceID);
	        referenceIDToIDEntryMap.put(referenceID, entry);
	    }
	    Reference reference = new Reference(allowedComponentInfoList, entry);
	    entry.add(reference);
        return reference;
	}

    void removeReference(Reference reference) {
        String referenceID = reference.getReferenceID();
        IDEntry entry;
        entry= referenceIDToIDEntryMap.get(referenceID);
        // A reference always keeps its entry alive, so a missing entry here means the reference
        // was already removed or was never created by this resolver.
        if (entry == null) {
            throw new IllegalStateException("Cannot find IDEntry for: " + referenceID);
        }
        entry.remove(reference);
        removeIfEmpty(entry);
    }

    private void removeIfEmpty(IDEntry entry) {
        // Keeps the map free of entries with no components and no references.
        if (entry.isEmpty()) {
            referenceIDToIDEntryMap.remove(entry.getReferenceID());
        }
    }

	/*
	 * Debug
	 */
	@Override
	public void dump(Dumper dumper) {
		dumper.printLine("Resolver");
		dumper.indent();
		dumper.dump(referenceIDToIDEntryMap);
		dumper.unindent();
	}

	@Override
	public String toString() {
		return "[Resolver:@" + TypeUtil.identityHexHashCode(this) + "#" + this.model.toString() + "]";
	}

	/**
	 * Holds the components and references for one ID. referenceFlag marks changes to the component
	 * set for code that reads this entry.
	 */
	class IDEntry implements Dumper.Dumpable {

		final private IFlag referenceFlag;
		final private String instanceID;

        final private Set<Component> componentSet;

        final private Set<Reference> referenceSet;

		private IDEntry(String instanceID) {
			this.referenceFlag = new IFlag() {
				@Override
				public String toString() {
					return "referenceFlag(" + IDEntry.this.instanceID + ")";
				}
			};
			this.instanceID = instanceID;
			this.componentSet = new HashSet<Component>();
            this.referenceSet = new HashSet<Reference>();
		}

	    /**
	     * Try to get exactly one component, but only if the component
	     * does not share its instanceID with another component.
	     * Returns null if there is no component or multiple components with the same instance ID.
	     * @return the unique component for this instance ID.
	     */
		public IComponent getExactlyOneComponent() {
		    model.assertReadAccessAndLog(referenceFlag);
		    // Zero components or two or more components give null; only a set with exactly one
		    // element returns that component.
		    Iterator<Component> iterator = componentSet.iterator();
			if (iterator.hasNext()) {
			    Component component = iterator.next();
				if (!iterator.hasNext()) {
					return component;
				}
			}
			return null;
		}

		/*
		 * Package
		 */

		IFlag getReferenceFlag() {
			return this.referenceFlag;
		}

		String getReferenceID() {
			return this.instanceID;
		}

		private void add(Component component) {
			// Adding or removing a component changes what this ID resolves to, so the entry's flag
			// is marked dirty. Adding or removing a reference does not mark it.
			model.getContext().addDirty(referenceFlag);
			model.markUpToAnyFlag();
			componentSet.add(component);
		}

		private void remove(Component component) {
			model.getContext().addDirty(referenceFlag);
            model.markUpToAnyFlag();
			componentSet.remove(component);
		}

        private void add(Reference reference) {
            referenceSet.add(reference);
        }

        private void remove(Reference reference) {
            referenceSet.remove(reference);
        }

		private boolean isEmpty() {
		    model.assertReadAccessAndLog(referenceFlag);
		    // Counts as empty only when neither components nor references remain, which is the
		    // condition removeIfEmpty checks.
		    return componentSet.isEmpty() && referenceSet.isEmpty();
		}

		private boolean isInstanceIDDeclaredInComponent() {
			model.assertReadAccessAndLog(referenceFlag);
			return !componentSet.isEmpty();
		}

		public List<Component> getComponentListCopy() {
		    model.assertReadAccessAndLog(referenceFlag);
			return new ArrayList<Component>(componentSet);
		}

		// Dump
		@Override
		public void dump(Dumper dumper) {
            model.assertReadAccess();
			dumper.printLine("ENRY:" + instanceID + dumper.identity(this));
			dumper.indent();
			dumper.dumpComparablesOnly(componentSet);
            dumper.dumpComparablesWithIdentityOnly(referenceSet);
			dumper.unindent();
		}

		@Override
		public String toString() {
			return "[Entry:@" + TypeUtil.identityHexHashCode(this) + "#" + this.instanceID + "]";
		}
	}
}
