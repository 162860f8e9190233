/*
 * Holds a value whose content is a single string, stored in the semantic model with no child
 * values. The content is read under the model's read-access check and logged against the direct
 * flag. It is written only through internalSet, which needs write access. In visitor traversal it
 * is a leaf.
 */
package com.brarovia.tad.tools.qml.core.internal.model.semantic;

import com.brarovia.tad.tools.qml.core.internal.model.SemanticModel;
import com.brarovia.tad.tools.qml.core.internal.util.Dumper;
import com.brarovia.tad.tools.qml.core.model.IAtomSelector;
import com.brarovia.tad.tools.qml.core.model.IBlockValue;
import com.brarovia.tad.tools.qml.core.model.IModelVisitor;
import com.brarovia.tad.tools.qml.core.model.IValue;
import com.brarovia.tad.tools.qml.core.model.IValueOwner;
import com.brarovia.tad.tools.qml.core.util.TypeUtil;
import com.brarovia.tad.tools.qml.parser.IIdentity;

public final class BlockValue extends Value implements IBlockValue {

	private String content;

	public BlockValue(SemanticModel model, IIdentity astIdentity) {
		super(model, astIdentity);
	}

	@Override
	public IValue.Kind getKind() {
		return IValue.Kind.BLOCK;
	}

	@Override
	public String getContent() {
		model.assertReadAccessAndLog(directFlag);
		return this.content;
	}

	/**
	 * A leaf node: leave is never called. The result is true only when visit returns ABORT; SKIP
	 * and any other state both give false.
	 */
	@Override
	public boolean accept(IModelVisitor visitor) {
		model.assertReadAccess();
		if (visitor.visit(this) == IModelVisitor.State.ABORT) {
			return true;
		}
		return false;
	}

	@Override
	public <T> T accept(IAtomSelector<T> selector) {
		return selector.select(this);
	}

	public boolean internalSet(boolean newIsConnected, IValueOwner newValueOwner, String newContent) {
		model.assertWriteAccess();
		// The change test runs before the assignment, so the flag passed to internalSetValue
		// compares the old content with the new. Two nulls count as unchanged only if
		// TypeUtil.equals treats them so.
		boolean valueChanged = !TypeUtil.equals(content, newContent);
		this.content = newContent;
		// The result is whatever internalSetValue reports for the change, connection and owner
		// update.
		return internalSetValue(valueChanged, newIsConnected, newValueOwner);
	}

	@Override
	public void dump(Dumper dumper) {
		model.assertReadAccess();
		dumper.printLine("BLKV:" + dumper.identity(this) + dumper.living(isConnectedToModel()) + "#" + astIdentity);
	}

	@Override
	public String toString() {
		return "[Block:" + TypeUtil.identityHexHashCode(this) + astIdentity + "]";
	}

}
