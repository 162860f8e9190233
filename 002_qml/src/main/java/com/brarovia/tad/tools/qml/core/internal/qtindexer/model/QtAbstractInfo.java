package com.brarovia.tad.tools.qml.core.internal.qtindexer.model;

import com.brarovia.tad.tools.qml.core.model.IAtomInfo;
import com.brarovia.tad.tools.qml.core.model.IAtomLocation;

import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

abstract class QtAbstractInfo implements IAtomInfo, QtAtomInfo {

	@Override
	public IAtomLocation getLocation() {
		return IAtomLocation.NO_ASSET; // *** should return asset location for qml file
	}

	@Override
	public String getDeprecatedDescription() {
		return null; // *** should implement if any deprecation through qml comment ?
	}

	@Override
	public ILink getDeclaration() {
		return null; // *** should manage ILink in the model
	}

	// ===================================================================
	abstract void integrityCheck(QtStaticModelInfo sInfo);

	/** Runs the integrity check on every atomInfo of a non-null list */
	protected static void integrityCheck(QtStaticModelInfo sInfo, List<? extends QtAbstractInfo> l) {
		QtModelBuilder.assertTrue(l != null, "Null is not allowed");
		for (QtAbstractInfo i : l) {
			i.integrityCheck(sInfo);
		}
	}

	/** Returns true if the complete list of QtAtomInfos is identical (::same) as another list */
 	protected static boolean isEquivalent(List<? extends QtAtomInfo> l1, List<? extends QtAtomInfo> l2) {
		if (l1.size() == l2.size()) {
			// Elements are compared pairwise by index, so the same atoms in a different order are
			// not equivalent. Neither list may be null.
			for (int i = l1.size() - 1; i >= 0; i--) {
				if (!l1.get(i).isEquivalent(l2.get(i)))
					return false;
			} // same content and order for sub components
			return true;
		} // same list size
		// else size differ
		return false;
	}


 	/** Returns a safe == test using any Object's equals */
 	protected static boolean safeEquals(Object obj1, Object obj2) {
 		// Two nulls are equal; one null and one non-null are not.
 		if (obj1 == null) {
 			return (obj2 == null);
 		}
 		else {
 			return (obj2== null) ? false : obj1.equals(obj2);
 		}
 	}

	/** Makes sure composite qml types are kept unchanged and normalize
	 * fundamental types to a common QML representation
	 */
	protected static String normalizeType(String type) {
		// Normalize the string type to make comparison easy
		if ("string".equals(type)) { //$NON-NLS-1$
			// Only "string" is mapped, to "QString"; any other value, null included, is returned
			// unchanged.
			type = "QString"; //$NON-NLS-1$
		}
		return type;
	}

	/**
	 * get the revision of the entity so we can allow for multiple matches with
	 * the the module matching
	 */
	Short getRevision() {
		return DEFAULT_REVISION;
	}

	/**
	 * Gives the module identifier for the component info
	 */
	protected abstract String getInfoId();

	public static void delete(List<? extends QtAbstractInfo> objects, String objId) {
		if (objId == null)
			return;
		// Walks backwards so that removing an element does not shift the indexes still to be
		// visited. A null id removes nothing.
		for (int i = objects.size() - 1; i >= 0; i--) {
			if (objId.equals(objects.get(i).getInfoId()))
				objects.remove(i);
		}
	}

	/**
	 * This user's hashmap is initialized with the revisions they are
	 * interested in. We try a match for every one of their objects, so we can
	 * signal if we found more than one. Returns the number of different
	 * revisions found. The Map should enumerate at least 2 revisions to make
	 * revision matching sensible.
	 */
	public static int collectRevisions(String name,
			List<? extends QtAbstractInfo> objects,
			Map<String, AtomicBoolean> revisions) {
		int revFound = 0;
		for (QtAbstractInfo obj : objects) {
			Short rev = obj.getRevision();
			AtomicBoolean isUsed = revisions.get(String.valueOf(rev));
			if (isUsed != null) {
				// getAndSet counts each revision only the first time it is seen. The loop stops
				// early once every expected revision has been found.
				if (!isUsed.getAndSet(true)) {
					revFound++;
					if (revFound >= revisions.size()) {
						// short circuit... if we found one of each type,
						// nothing is going to change
						break;
					}
				}
			} else {
				// It isn't an expected revision...
				// It is worth reporting
				QtModelBuilder.warning("Unknown revision " + rev
						+ " used in component " + name);
			}
		} // for all possible revisions
		return revFound;
	}
}
