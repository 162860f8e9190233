/*
 * Holds the live state of one property of a semantic component: its info, whether it is the
 * component's default property, its value, its AST identity and whether it is connected to the
 * model. Reads pass through the model's read-access checks. All state changes go through
 * internalSet under write access, which reports the direct and hierarchy flags to the model as
 * dirty. The public setters hand their work to the Write* operation classes, passing this
 * property. Default and array-typed properties start with an empty ArrayValue; all others start
 * with a null value.
 */
package com.brarovia.tad.tools.qml.core.internal.model.semantic;

import com.brarovia.tad.tools.qml.core.internal.QMLLogger;
import com.brarovia.tad.tools.qml.core.internal.model.SemanticModel;
import com.brarovia.tad.tools.qml.core.internal.model.semantic.write.WritePropertyMove;
import com.brarovia.tad.tools.qml.core.internal.model.semantic.write.WritePropertyResetValue;
import com.brarovia.tad.tools.qml.core.internal.model.semantic.write.WritePropertySetComponentValue;
import com.brarovia.tad.tools.qml.core.internal.model.semantic.write.WritePropertySetEnumValue;
import com.brarovia.tad.tools.qml.core.internal.model.semantic.write.WritePropertySetReferenceValue;
import com.brarovia.tad.tools.qml.core.internal.model.semantic.write.WritePropertySetSimpleValue;
import com.brarovia.tad.tools.qml.core.internal.util.Dumper;
import com.brarovia.tad.tools.qml.core.model.IAtomSelector;
import com.brarovia.tad.tools.qml.core.model.IComponent;
import com.brarovia.tad.tools.qml.core.model.IComponentInfo;
import com.brarovia.tad.tools.qml.core.model.IComponentOwner;
import com.brarovia.tad.tools.qml.core.model.IComponentValue;
import com.brarovia.tad.tools.qml.core.model.IEnumInfo;
import com.brarovia.tad.tools.qml.core.model.IEnumValueInfo;
import com.brarovia.tad.tools.qml.core.model.IFlag;
import com.brarovia.tad.tools.qml.core.model.IModelVisitor;
import com.brarovia.tad.tools.qml.core.model.IProperty;
import com.brarovia.tad.tools.qml.core.model.IPropertyInfo;
import com.brarovia.tad.tools.qml.core.model.ITypeInfo;
import com.brarovia.tad.tools.qml.core.model.SimpleValueKind;
import com.brarovia.tad.tools.qml.core.util.TypeUtil;
import com.brarovia.tad.tools.qml.parser.IIdentity;
import com.brarovia.tad.tools.qml.parser.TextRange;

public final class Property implements IProperty, Dumper.Dumpable {

	private final SemanticModel model;
	private final Component component;
	private final IPropertyInfo propertyInfo;
	/**
	 * Fixed at construction by an identity comparison with the owning component info's default
	 * property info.
	 */
	private final boolean isDefaultProperty;

	/**
	 * These three fields are assigned only in internalSet.
	 */
	private boolean isConnected;
	private Value value;
	private IIdentity astIdentity;

	/**
	 * directFlag is logged by read-access checks and reported dirty when this property's own state
	 * changes. hierarchyFlag is reported dirty when the caller of internalSet passes hierarchy as
	 * true. Both print as this property's toString plus a suffix.
	 */
	private final IFlag directFlag = new IFlag() {
		@Override
        public String toString()
		{
			return Property.this.toString() + ":direct";
		}
	};
	private final IFlag hierarchyFlag = new IFlag() {
		@Override
        public String toString()
		{
			return Property.this.toString() + ":hierarchy";
		}
	};

	//================================================================================
	// Creation
	//================================================================================

	Property (Component component, IPropertyInfo propertyInfo)
	{
		this.model = component.getModel();
		this.component = component;
		this.propertyInfo = propertyInfo;
		this.isDefaultProperty = (component.getComponentInfo().getDefaultPropertyInfo() == propertyInfo);
		final ITypeInfo tInfo = propertyInfo.getTypeInfo();
		// The default property always gets an array value, with the boolean argument true, even
		// when its type is not an array. A non-default array type gets one with false. Any other
		// property keeps a null value until a value is set.
		if (isDefaultProperty) {
			this.value = new ArrayValue(model, null, true, tInfo);
		} else {
			if(tInfo.isArray()) {
				this.value = new ArrayValue(model, null, false, tInfo);
			}
		}
	}

	//================================================================================
	// IModelObject
	//================================================================================

	public SemanticModel getModel()
	{
		return model;
	}

	//================================================================================
	// IProperty
	//================================================================================

	public IPropertyInfo getPropertyInfo()
	{
		return propertyInfo;
	}

	@Override
	public boolean isDefaultProperty()
	{
		return isDefaultProperty;
	}

	@Override
	public boolean isArrayValueBased() {
		// Returns true exactly when the constructor created an ArrayValue.
		if (isDefaultProperty)
			return true;
			
		if (propertyInfo.getTypeInfo().isArray())
			return true;
		else
			return false;
	}

	public IFlag getDirectFlag()
	{
		return directFlag;
	}

	public IFlag getHierarchyFlag()
	{
		return hierarchyFlag;
	}

	public boolean isConnectedToModel()
	{
		model.assertReadAccessAndLog(directFlag);
		return isConnected;
	}

	public Component getOwner()
	{
		return component;
	}

	public Value getValue()
	{
		model.assertReadAccessAndLog(directFlag);
		return value;
	}

	public IIdentity getASTIdentity()
    {
		model.assertReadAccessAndLog(directFlag);
		return astIdentity;
    }

	public boolean accept(IModelVisitor visitor)
	{
		model.assertReadAccess();
		// SKIP returns false without visiting the value or calling leave. ABORT returns true at
		// once. Any other state goes on into the value. A true result means the walk should stop.
		switch (visitor.visit(this)) {
		case SKIP:
			return false;
		case ABORT:
			return true;
		}

		if ((value != null) && value.accept(visitor)) {
			return true;
		}

		return (visitor.leave(this) == IModelVisitor.State.ABORT);
	}

	public <T> T accept(IAtomSelector<T> selector)
	{
		return selector.select(this);
	}

	//================================================================================
	// Property
	//================================================================================

	public TextRange getValueTextRange()
    {
		model.assertReadAccess();
	    // A default array property uses the whole component's range. A named array property uses
	    // the AST element of the property itself. Every other case, including a default property
	    // whose type is not an array, uses the AST element of the value.
	    if (propertyInfo.getTypeInfo().isArray()) {
	    	if (isDefaultProperty) {
	    		return component.getTextRange();
	    	} else {
	    		return TextRange.forASTElement(model.getContext().getASTElementFor(this));
	    	}
	    } else {
	    	return TextRange.forASTElement(model.getContext().getASTElementFor(value));
	    }
    }

	public boolean internalSetDefaultProperty(boolean hierarchy, boolean newIsConnected)
	{
		if (! isDefaultProperty) {
			throw new IllegalStateException("This method can handle only default properties: " + this);
		}

		// A default property refreshes from its owner. The AST identity comes from the owning
		// component, and the value stays the object created in the constructor.
		return internalSet(hierarchy, newIsConnected, getOwner().getASTIdentity(), getValue());
	}

	public boolean internalSetNamedProperty(boolean hierarchy, boolean newIsConnected, IIdentity newASTIdentity, Value newValue)
	{
		if (isDefaultProperty) {
			throw new IllegalStateException("This method can handle only named properties: " + this);
		}

		return internalSet(hierarchy, newIsConnected, newASTIdentity, newValue);
	}

	private boolean internalSet(boolean hierarchy, boolean newIsConnected, IIdentity newASTIdentity, Value newValue)
	{
		model.assertWriteAccess();

		// The value is compared by reference, so an equal but different Value object counts as a
		// change. Example: isConnected going from false to true with the same identity and value
		// gives direct as true. Identical state with hierarchy false makes the method return
		// false.
		boolean direct = (isConnected != newIsConnected || !TypeUtil.equals(astIdentity, newASTIdentity) || value != newValue);

		isConnected = newIsConnected;
		astIdentity = newASTIdentity;
		value = newValue;

		// The fields already hold the new state when the model is told about the flags.
		model.addDirty(direct, directFlag);
		model.addDirty(hierarchy, hierarchyFlag);

		return (direct || hierarchy);
	}

	//================================================================================
	// Low-Level modifications -> public, but not to be called directly in most cases
	//================================================================================

	public void resetValue()
	{
		// Each low-level setter forwards to a Write* operation and does no access check of its
		// own.
		WritePropertyResetValue.perform(this);
	}

	public void setSimpleValue(SimpleValueKind simpleValueKind, Object simpleValue)
	{
		WritePropertySetSimpleValue.perform(this, simpleValueKind, simpleValue);
	}

	public void setReferenceValue(String instanceID)
	{
		WritePropertySetReferenceValue.perform(this, instanceID);
	}

	public void setEnumValue(IEnumInfo enumInfo, IEnumValueInfo enumValueInfo)
	{
		WritePropertySetEnumValue.perform(this, enumInfo, enumValueInfo);
	}

	public IComponent setComponentValue(IComponentInfo componentInfo)
	{
		return WritePropertySetComponentValue.perform(this, componentInfo);
	}

	public IComponent setCustomComponentValue(String customComponentQMLName)
	{
		return WritePropertySetComponentValue.perform(this, customComponentQMLName);
	}

	public void moveComponentValue(IComponentValue componentValueToMove)
	{
		// Throws ClassCastException for an IComponentValue that is not this package's
		// ComponentValue.
		WritePropertyMove.perform(this, (ComponentValue)componentValueToMove);
	}

	public void moveComponent(IComponent componentToMove)
	{
		// A component is moved by moving the component value that owns it. Any other kind of owner
		// is rejected with the QMLLogger error.
		IComponentOwner owner = componentToMove.getOwner();
		if (owner instanceof IComponentValue) {
			moveComponentValue((IComponentValue) owner);
		} else {
			throw QMLLogger.error("Invalid Component to move to IArrayValue: " + componentToMove);
		}
	}
	
	//================================================================================
	// Dumpable
	//================================================================================

	public boolean hasContentForDebugLogging()
	{
		// A null value or an empty array value has nothing to print; any other value does.
		if (value == null) {
			return false;
		}
		if (value instanceof ArrayValue) {
			if (((ArrayValue)value).getValueCount() != 0) {
				return true;
			}
			return false;
		}
		return true;
	}


	public void dump(final Dumper dumper)
	{
		model.assertReadAccess();
		// At NOISE level every property is printed, even an empty one. At other levels empty
		// properties are skipped.
		if ((dumper.getLevel() != Dumper.Level.NOISE) && ! hasContentForDebugLogging()) {
			return;
		}

		// isConnectedToModel repeats the read-access check and logs directFlag again.
		dumper.printLine("PROP:" + propertyInfo.getPropertyID() + dumper.living(isConnectedToModel()) + "#" + astIdentity);
		dumper.indent();
			dumper.dump(value);
		dumper.unindent();
	}

	@Override
	public String toString()
	{
		// Output looks like "[Property:<display name>@<component identity hash in hex>.<property
		// id>#<AST identity>]". The AST identity prints as "null" before the first internalSet.
		StringBuilder b = new StringBuilder();
		b.append("[Property:");
		b.append(component.getComponentInfo().getDisplayDesc().getDisplayName());
		b.append("@");
		b.append(TypeUtil.identityHexHashCode(component));
		b.append(".");
		b.append(propertyInfo.getPropertyID());
		b.append("#");
		b.append(astIdentity);
		b.append("]");
		return b.toString();
	}

}
