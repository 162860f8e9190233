/*
 * Carries out writes on the semantic QML model by editing the parsed AST, then brings the model
 * back in step with it. The typical write path is a precondition check (assertWriteAllowed), then
 * an AST edit (writeMemberValue or one of the array helpers), then a re-read of the edited node by
 * UpdateProperty or UpdateSignal, and last markDirtyHierachyFlagsUpToRoot. Every helper finds its
 * AST nodes through the model context's getASTElementFor mapping from atoms to AST elements, so
 * that mapping must be current before a helper runs. Array helpers cover both explicit `name: [
 * ... ]` bindings and default-property values, which may sit in one named array or be scattered as
 * unnamed child objects among the members.
 */
package com.brarovia.tad.tools.qml.core.internal.model.semantic.write;

import com.brarovia.tad.tools.qml.core.IQMLModelContext;
import com.brarovia.tad.tools.qml.core.internal.QMLLogger;
import com.brarovia.tad.tools.qml.core.internal.model.MasterModel;
import com.brarovia.tad.tools.qml.core.internal.model.semantic.ArrayValue;
import com.brarovia.tad.tools.qml.core.internal.model.semantic.Component;
import com.brarovia.tad.tools.qml.core.internal.model.semantic.Property;
import com.brarovia.tad.tools.qml.core.internal.model.semantic.Signal;
import com.brarovia.tad.tools.qml.core.internal.model.semantic.Value;
import com.brarovia.tad.tools.qml.core.internal.model.util.MarkDirtyHierarchySelector;
import com.brarovia.tad.tools.qml.core.model.IArrayValue;
import com.brarovia.tad.tools.qml.core.model.IAtom;
import com.brarovia.tad.tools.qml.core.model.IBaseComponentInfo;
import com.brarovia.tad.tools.qml.core.model.IComponent;
import com.brarovia.tad.tools.qml.core.model.IComponentInfo;
import com.brarovia.tad.tools.qml.core.model.IModelInfo;
import com.brarovia.tad.tools.qml.core.model.IProperty;
import com.brarovia.tad.tools.qml.core.model.ITypeInfo;
import com.brarovia.tad.tools.qml.core.model.IValue;
import com.brarovia.tad.tools.qml.core.model.Scope;
import com.brarovia.tad.tools.qml.core.model.TypeInfoRepository;
import com.brarovia.tad.tools.qml.parser.ast.ASTArray;
import com.brarovia.tad.tools.qml.parser.ast.ASTElement;
import com.brarovia.tad.tools.qml.parser.ast.ASTExpression;
import com.brarovia.tad.tools.qml.parser.ast.ASTList;
import com.brarovia.tad.tools.qml.parser.ast.ASTName;
import com.brarovia.tad.tools.qml.parser.ast.ASTQMLMember;
import com.brarovia.tad.tools.qml.parser.ast.ASTQMLNamedValue;
import com.brarovia.tad.tools.qml.parser.ast.ASTQMLObject;
import com.brarovia.tad.tools.qml.parser.ast.ASTUtils;
import com.brarovia.tad.tools.qml.parser.internal.QMLParser;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class WriteUtil
{
	/**
	 * Matches by identity (==), not equals, so an equal but distinct node is not found. It never
	 * returns -1: a missing element raises the logged error instead.
	 */
	public static int indexOf(final ASTList<?> astList, final Object astElement)
	{
		for (int i = 0; i < astList.size(); ++i)
		{
			if (astList.get(i) == astElement)
				return i; // element found
		}
		throw QMLLogger.error("Cannot find element in ASTList: " + astElement);
	}
	
	/**
	 * Same identity search as the ASTList overload, but over an ASTArray; it also throws rather
	 * than returning -1.
	 */
	public static int indexOf(final ASTArray astArray, final Object astElement)
	{
		for (int i = 0; i < astArray.size(); ++i)
		{
			if (astArray.get(i) == astElement)
				return i; // element found
		}
		throw QMLLogger.error("Cannot find element in ASTList: " + astElement);
	}
	
	/**
	 * Precondition: the element's parent must be an ASTList, or the cast throws
	 * ClassCastException.
	 */
	public static void removeFromParentASTList(final ASTElement astElement)
	{
		final ASTList<?> astList = (ASTList<?>)astElement.getParent();
		final int index = indexOf(astList, astElement);
		
		astList.remove(index);
	}
	
	/**
	 * Precondition: the element's parent must be an ASTArray; the removal position is found by
	 * identity.
	 */
	public static void removeFromParentASTArray(final ASTElement astElement)
	{
		final ASTArray astArray = (ASTArray)astElement.getParent();
		final int index = indexOf(astArray, astElement);
		
		astArray.remove(index);
	}
	
	/**
	 * Searches the members depth-first. A plain name matches a named value directly. A dotted name
	 * is resolved through child objects that have an id. For "rect.width" and a child with id
	 * "rect", the id has length 4, which is less than 10, and charAt(4) is '.', so the search goes
	 * on with "width" inside that child. Returns null when nothing matches.
	 */
	public static ASTQMLNamedValue findNamedValueByName(final ASTList<ASTQMLMember> astMembers, final String namedValueName)
	{
		for (final ASTQMLMember astMember: astMembers)
		{
			ASTQMLNamedValue astNamedValue;
			
			astNamedValue = ASTUtils.isNamedValueMatchingName(astMember, namedValueName);
			if (null != astNamedValue)
			{
				return astNamedValue;
			}
			
			final ASTQMLObject astObject = ASTUtils.isASTQMLObjectValueInDefaultNamedValue(astMember);
			if (null != astObject)
			{
				final ASTName name = astObject.getObjectID();
				final String id = UpdateUtil.getID(name);
				// The length and '.' checks stop id "rect" from matching names such as "rect"
				// itself or "rectangle.x".
				if ((null != id)
					&& namedValueName.startsWith(id)
					&& (id.length() < namedValueName.length())
					&& (namedValueName.charAt(id.length()) == '.'))
				{
					astNamedValue = findNamedValueByName(astObject.getMembers(), namedValueName.substring(id.length() + 1));
					if (null != astNamedValue)
					{
						return astNamedValue;
					}
				}
			}
		}
		return null;
	}
	
	/**
	 * Checks three preconditions in order: the atom is attached to a model, the context has
	 * ModelInfo, and the AST has no unrecoverable error. Each failure throws the logged error.
	 */
	public static void assertWriteAllowed(final IAtom atom)
	{
		if (!atom.isConnectedToModel())
			throw QMLLogger.error("Atom has to be connected to model: " + atom);
		
		final IQMLModelContext ctx = atom.getModel().getContext();
		if (null == ctx.getModelInfo())
			throw QMLLogger.error("ModelInfo is null.");
		
		if (ctx.hasAnyUnrecoverableError())
			throw QMLLogger.error("Write access is not allowed when there is an error in AST: " + atom);
	}
	
	/**
	 * Visits the given atom and then each owner in turn until getOwner returns null, so the whole
	 * chain up to the root is marked. A null argument does nothing.
	 */
	public static void markDirtyHierachyFlagsUpToRoot(IAtom atom)
	{
		for (; atom != null; atom = atom.getOwner())
			atom.accept(MarkDirtyHierarchySelector.getDefault());
	}
	
	public static boolean isValidInstanceID(final String id)
	{
		//  1) it can only contain [_a-zA-Z0-9]
		//  2) the first character has to be lower case letter or '_'
		//  3) it can not be QML or JavaScript keyword or special QML type
		
		final int n = id.length();
		// An empty id is rejected before the character loop.
		if (n <= 0)
			return false;
		
		char c;
		
		for (int i = 0; i < n; ++i)
		{
			c = id.charAt(i);
			
			// is the char supported!
			if ((c < 0) || (c >= 128))
				return false;
			
			// '_' is allowed at any position, including the first.
			if (c != '_')
			{
				if (i == 0)
				{
					if (!Character.isLowerCase(c))
						return false;
				}
				else
				{
					if (!Character.isLetterOrDigit(c))
						return false;
				}
			}
		}
		
		// The keyword lookup in QMLParser can throw IOException, which is rethrown as the logged
		// error, so callers never see a checked exception.
		try
		{
			// Any id that the parser lists as a JS or QML keyword, QML type, or reserved or
			// future-reserved word is refused.
			if (QMLParser.isSymbol(id, new int[][] { 
					QMLParser.JS_KEYWORDS, 
					QMLParser.JS_START_KEYWORDS, 
					QMLParser.QML_KEYWORDS, 
					QMLParser.QML_TYPES, 
					QMLParser.RESERVED_WORDS, 
					QMLParser.FUTURE_RESERVED_WORDS }))
			{
				return false;
			}
			
			for (final String addType : QMLParser.ADDITIONAL_QML_TYPES)
			{
				if (id.equals(addType))
					return false;
			}
			
			return true;
		}
		catch (final IOException e)
		{
			throw QMLLogger.error(e);
		}
	}
	
	/**
	 * The AST is written first so that UpdateProperty can rebuild the property from the node it
	 * now holds. Dirty marking starts at the owning component, not at the property.
	 */
	public static void writePropertyValue(final Property property, final ASTExpression newASTExpression)
	{

		final ASTQMLNamedValue newASTNamedValue = writeMemberValue(property, property.getPropertyInfo().getQMLName(), newASTExpression);
		UpdateProperty.updateFromASTNamedProperty(property, true, newASTNamedValue);

		markDirtyHierachyFlagsUpToRoot(property.getOwner());
	}
	
	/**
	 * Same order as writePropertyValue, with UpdateSignal re-reading the signal handler binding.
	 */
	public static void writeSignalValue(final Signal signal, final ASTExpression newASTExpression)
	{
		final ASTQMLNamedValue newASTNamedValue = writeMemberValue(signal, signal.getSignalInfo().getQMLName(), newASTExpression);
		UpdateSignal.updateFromAST(signal, true, newASTNamedValue);

		markDirtyHierachyFlagsUpToRoot(signal.getOwner());
	}
	
	/**
	 * Returns the named value that now holds newASTExpression, either reused or newly inserted.
	 * The owner must be a Component whose AST node is an ASTQMLObject; the AST is never created or
	 * recovered here.
	 */
	static ASTQMLNamedValue writeMemberValue(final IAtom member, final String memberQMLName, final ASTExpression newASTExpression)
	{
		final IQMLModelContext context = member.getModel().getContext();
		
		final Component component = (Component)member.getOwner();
		
		// NOTE: here just accept the value of component or fail, do not ask for recovery or create element!
    	final ASTQMLObject astObject = (ASTQMLObject)context.getASTElementFor(component);
    	
		final ASTList<ASTQMLMember> astMembers = astObject.getMembers();
		final ASTQMLNamedValue oldASTNamedValue = (ASTQMLNamedValue)context.getASTElementFor(member);
		final ASTQMLNamedValue existingASTNamedValue = findNamedValueByName(astMembers, memberQMLName);
		
		// Consistency check: if the model already maps the member to an AST node, the lookup by
		// name must reach that same node; otherwise the model and AST disagree and the write is
		// refused.
		if ((oldASTNamedValue != null) && (existingASTNamedValue != oldASTNamedValue))
		{
			throw QMLLogger.error("Not matching ASTQMLNamedValue for : " + member + ", Expected: " + oldASTNamedValue + ", Found: " + existingASTNamedValue);
		}
		
		final ASTQMLNamedValue result;
		// An existing binding keeps its position and only its value is replaced.
		if (existingASTNamedValue != null)
		{
			existingASTNamedValue.setValue(newASTExpression);
			result = existingASTNamedValue;
		}
		else
		{
			ASTQMLNamedValue newASTNamedValue = new ASTQMLNamedValue(memberQMLName, newASTExpression);

			// A new binding goes after the last non-default named value, so named bindings stay
			// ahead of child objects in the source.
			int indexAfter = findIndexAfterLastNamedNamedValueOrZero(astMembers);
			astMembers.add(indexAfter, newASTNamedValue);
			
			result = newASTNamedValue;
		}

		return result;
	}
	
	/**
	 * Scans all members and remembers only the last non-default named value. For [a: 1, Item {},
	 * b: 2, Rect {}] the last is b at index 2, so 3 is returned. With no named value, including an
	 * empty list, it returns 0.
	 */
	static private int findIndexAfterLastNamedNamedValueOrZero(ASTList<ASTQMLMember> astMembers)
	{
		ASTQMLMember lastNamedValue = null;
		int lastNamedValueIndex = -1;
		for (int i = 0; i < astMembers.size(); ++i)
		{
			ASTQMLMember member = astMembers.get(i);
			if ((member instanceof ASTQMLNamedValue) && (!((ASTQMLNamedValue)member).isDefault()))
			{
				lastNamedValue = member;
				lastNamedValueIndex = i;
			}
		}
		int indexAfter = ((null != lastNamedValue) ? (lastNamedValueIndex + 1) : 0);
		return indexAfter;
	}
	
	/**
	 * A null element means append and returns the member count. Otherwise it returns the index of
	 * the named value whose value is that exact element, or throws if none holds it.
	 */
	static public int getIndexOfASTNamedValueWithValue(ASTList<ASTQMLMember> astMembers, ASTElement astElement)
	{
		if (null == astElement)
		{
			return astMembers.size();
		}
		else
		{
			for (int i = 0; i < astMembers.size(); ++i)
			{
				final ASTQMLMember astMember = astMembers.get(i);
				if (astMember instanceof ASTQMLNamedValue)
				{
					final ASTQMLNamedValue astNamedValue = (ASTQMLNamedValue)astMember;
					if (astNamedValue.getValue() == astElement)
						return i;
				}
			}
			throw QMLLogger.error("Internal error: cannot find named value by ASTExpression: " + astElement);
		}
	}

	/**
	 * Compares by identity, so an equal but distinct info object still fails.
	 */
	public static void assertComponentToHaveComponentInfo(final IComponent component, final IComponentInfo componentInfo)
	{
		if (component.getComponentInfo() != componentInfo)
			throw QMLLogger.error("Cannot properly resolve type of created component: ComponentInfo: " + componentInfo +
									"Component: " + component);
	}
	
	/**
	 * Builds a copy of the value list with newValue at index and hands it to internalSet, keeping
	 * the array's current connection state and owner property. The index must be within 0 and the
	 * current size, as assertIndexInArrayValueCount checks, or List.add throws.
	 */
	public static void insertToArrayValue(final ArrayValue arrayValue,  final int index, 
													  final Value newValue)
	{
		final List<Value> newValueList = new ArrayList<Value>(arrayValue.getValueList());
		newValueList.add(index, newValue);
		
		arrayValue.internalSet(
				true,
				arrayValue.isConnectedToModel(),
				arrayValue.getOwnerProperty(),
				newValueList);
	}
	
	/**
	 * Turns `x: a` into `x: [a]`. An existing ASTArray is returned unchanged. The array replaces
	 * the scalar as the binding's value first, and then the old expression becomes its single
	 * element.
	 */
	private static ASTArray convertQMLNamedNamedValueValueToASTArray(ASTQMLNamedValue astNamedValue)
	{
		// A default named value is an unnamed child object, which has no binding to wrap.
		if (astNamedValue.isDefault())
			throw QMLLogger.error("Default QMLNamedValue cannot be converted to ASTArray: " + astNamedValue);
		
		final ASTExpression astExpression = astNamedValue.getValue();
		if (astExpression instanceof ASTArray)
		{
			return (ASTArray)astExpression;
		}
		else
		{
			final ASTArray newASTArrayValue = new ASTArray();
			astNamedValue.setValue(newASTArrayValue);
			newASTArrayValue.add(astExpression);
			
			return newASTArrayValue;
		}
	}
	
	/**
	 * Returns the ASTArray behind a non-default array property. If the property has no binding
	 * yet, it inserts an empty `name: []` after the last named value, re-reads the property from
	 * it and marks dirty starting at the property, then returns the empty array.
	 */
	public static ASTArray convertNamedArrayValueToASTArray(final ArrayValue arrayValue)
	{
		final IQMLModelContext context = arrayValue.getModel().getContext();
		final Property property = arrayValue.getOwnerProperty();
		final ASTQMLNamedValue astNamedValue = (ASTQMLNamedValue)context.getASTElementFor(property);
		if (null != astNamedValue)
		{
			return convertQMLNamedNamedValueValueToASTArray(astNamedValue);
		}
		else
		{
			final ASTQMLObject astObject = (ASTQMLObject)context.getASTElementFor(property.getOwner());
			final ASTList<ASTQMLMember> astMembers = astObject.getMembers();
			
			final ASTArray newASTArrayValue = new ASTArray();
			final ASTQMLNamedValue newASTNamedValue = new ASTQMLNamedValue(property.getPropertyInfo().getQMLName(), newASTArrayValue);
			int indexAfter = findIndexAfterLastNamedNamedValueOrZero(astMembers);
			astMembers.add(indexAfter, newASTNamedValue);
			
			UpdateProperty.updateFromASTNamedProperty(property, true, newASTNamedValue);
			
			markDirtyHierachyFlagsUpToRoot(property);
			
			return newASTArrayValue;
		}
	}
	
	/**
	 * A null beforeElement appends at the end. Otherwise beforeElement must be a direct child of
	 * the array, or indexOf throws.
	 */
	public static void insertIntoASTArrayBefore(final ASTArray astArray, final ASTExpression newASTElementToAdd, final ASTElement beforeElement)
	{
		final int beforeIndexInASTArray = ((null != beforeElement) ? indexOf(astArray, beforeElement) : astArray.size());
		
		astArray.add(beforeIndexInASTArray, newASTElementToAdd);
	}
	
	/**
	 * Returns the AST node of the value now at index, which is the node a new value should go
	 * before. An index at or past the count returns null, meaning append. A value without an AST
	 * node throws.
	 */
	public static ASTElement findASTElementForValueAt(final ArrayValue arrayValue, final int index)
	{
		final IValue beforeValue = (index >= arrayValue.getValueCount()) ? null : arrayValue.getValueList().get(index);
		
		final ASTElement beforeElement;
		if (null != beforeValue)
		{
			final MasterModel context = arrayValue.getModel().getContext();
			beforeElement = context.getASTElementFor(beforeValue);
			
			if (null == beforeElement)
				throw QMLLogger.error("Internal error: cannot find element for: " + beforeValue);
		}
		else
		{
			beforeElement = null; // insert at the end of array
		}
		return beforeElement;
	}
	
	/**
	 * The upper bound is inclusive, so that inserting at the end is allowed. With 3 values,
	 * indices 0 to 3 pass and 4 or -1 throws.
	 */
	public static void assertIndexInArrayValueCount(final ArrayValue arrayValue, final int index)
	{
		final int valueListCount = arrayValue.getValueCount();
		if ((index >= 0) && (index <= valueListCount))
			return;
		
		throw QMLLogger.error("Index out-of-bounds of array value: 0 <= " + index + " <= " + valueListCount);
	}
	
	/**
	 * Returns true when the enclosing named value itself was taken out of its member list, and
	 * false when only the expression was removed. keepNamedNamedValue keeps an emptied named
	 * binding in place.
	 */
	public static boolean removeASTElementRepresentingValueInArrayValue(final ASTExpression expression, final boolean keepNamedNamedValue)
	{
		final ASTElement parent = expression.getParent();
		// Inside an array, the binding is dropped only when this was the last element and
		// keepNamedNamedValue is false. In that case the array's parent is cast to
		// ASTQMLNamedValue.
		if (parent instanceof ASTArray)
		{
			final ASTArray parentArray = (ASTArray)parent;
			parentArray.remove(expression);
			if (!parentArray.isEmpty())
			{
				return false;
			}
			else
			{
				if (!keepNamedNamedValue)
				{
					removeASTQMLNamedValueFromParent((ASTQMLNamedValue)parentArray.getParent());
					return true;
				} else
					return false;
			}
		} 
		else if (parent instanceof ASTQMLNamedValue)
		{
			final ASTQMLNamedValue parentNamedValue = (ASTQMLNamedValue)parent;
			// For a named binding holding a single value, the value is always cleared. Whether the
			// binding is also removed from its parent follows the flag, which is why the result is
			// !keepNamedNamedValue.
			if (!parentNamedValue.isDefault())
			{
				if (!keepNamedNamedValue)
					removeASTQMLNamedValueFromParent(parentNamedValue);
				
				parentNamedValue.removeValue();
				return !keepNamedNamedValue;
			}
			else // default named value
			{
				// the default property case is handle different way
				// default named value is removed completely
				removeASTQMLNamedValueFromParent(parentNamedValue);
				
				parentNamedValue.removeValue();
				return true;
			}
		}
		else
		{
			throw QMLLogger.error("Unrecognized AST parent for ASTExpression to remove from: " + parent);
		}
	}

	private static void removeASTQMLNamedValueFromParent(final ASTQMLNamedValue namedValue)
	{
		// Assumes the named value's parent is a member list; the unchecked cast only fails later,
		// when an element is used as a different type.
		final ASTList<ASTQMLNamedValue> parentMembers = (ASTList<ASTQMLNamedValue>)namedValue.getParent();
		parentMembers.remove(namedValue);
	}
	
	/**
	 * Inserts newASTExpression before beforeASTElement, or appends when it is null. A non-default
	 * property always goes through its named array. For the default property, the new object goes
	 * either into the named default array, when preferInsertionToProperty and the position allow
	 * it, or into the members as a new unnamed child object.
	 */
	public static void insertIntoArrayValueBeforeASTElement(final ArrayValue arrayValue, final ASTElement beforeASTElement, final ASTQMLObject newASTExpression, final boolean preferInsertionToProperty)
	{
		if (arrayValue.isValueOfDefaultProperty())
		{
			// Append case for the default property: it first tries the named default array, and
			// otherwise adds an unnamed child at the end of the members, because a null element
			// makes getIndexOfASTNamedValueWithValue return the size.
			if (null == beforeASTElement)
			{
				// NOTE: this works more like appending value to default property!
				// TODO: enforce singular default property!
				final IProperty property = (IProperty)arrayValue.getOwner();
				final IComponent component = property.getOwner();
				
				// NOTE: here just accept the value of component or fail, do not ask for recovery or create element!
		    	final ASTQMLObject astObject = (ASTQMLObject)arrayValue.getModel().getContext().getASTElementFor(component);
				final ASTList<ASTQMLMember> astMembers = astObject.getMembers();
				
				if (preferInsertionToProperty)
				{
					final ASTQMLMember defaultAstMember = findNamedValueByName(astMembers, property.getPropertyInfo().getQMLName());
					if (insertInTODefaultProperty(defaultAstMember, newASTExpression))
						return;
				}
				
				final int beforeIndexInMembers = getIndexOfASTNamedValueWithValue(astMembers, beforeASTElement);
				astMembers.add(beforeIndexInMembers, new ASTQMLNamedValue(newASTExpression));
			}
			else
			{
				final ASTElement beforeASTElementParent = beforeASTElement.getParent();
				// Here the before element sits inside the named default array.
				if (beforeASTElementParent instanceof ASTArray)
				{
					final ASTArray astArray = (ASTArray)beforeASTElementParent;
					final int beforeIndex = indexOf(astArray, beforeASTElement);
					
					// Inserting before the first array element without preferring the property
					// puts the new child as an unnamed member just ahead of the named default
					// binding, so the source order still matches the model order.
					if (!preferInsertionToProperty && beforeASTElement.equals(astArray.get(0)))
					{
						//TODO: optimize by directly traversing from array definition
						final ASTList<ASTQMLMember> parentAstList = getParentASTList(beforeASTElementParent);
						if (null != parentAstList)
						{
							final ASTQMLMember defaultAstMember = findNamedValueByName(parentAstList, ((IProperty)arrayValue.getOwner()).getPropertyInfo().getQMLName());
							final int index = parentAstList.indexOf(defaultAstMember);
							
							parentAstList.add(index, new ASTQMLNamedValue(newASTExpression));
							return;
						}
					}
					
					// Otherwise the new object goes into the array at the before element's
					// position.
					astArray.add(beforeIndex, newASTExpression);
				} 
				else
				{
					// Here the before element is the value of an unnamed child member, so its
					// parent is that member and the member's parent is the member list.
					final ASTList<ASTQMLMember> astMembers = (ASTList<ASTQMLMember>)beforeASTElementParent.getParent();
					final ASTQMLMember defaultAstMember = findNamedValueByName(astMembers, ((IProperty)arrayValue.getOwner()).getPropertyInfo().getQMLName());
					final int index = astMembers.indexOf(defaultAstMember);
					final ASTQMLMember nextMember = (astMembers.size() > index + 1) ? astMembers.get(index + 1) : null;
					
					if (preferInsertionToProperty && (null != defaultAstMember))
					{
						// Only when the before element's member comes right after the named
						// default binding does appending to that array keep the order; in other
						// positions a new unnamed member is inserted instead.
						if (beforeASTElementParent.equals(nextMember))
						{
							if (insertInTODefaultProperty(defaultAstMember, newASTExpression))
								return;
						}
					}
					
					final int beforeIndex = indexOf(astMembers, beforeASTElementParent);
					
					astMembers.add(beforeIndex, new ASTQMLNamedValue(newASTExpression));
				}
			}
		}
		else
		{
			// Non-default properties are first turned into an array binding, creating `name: []`
			// if needed.
			final ASTArray astArray = convertNamedArrayValueToASTArray(arrayValue);
			insertIntoASTArrayBefore(astArray, newASTExpression, beforeASTElement);
		}
	}
	
	/**
	 * Returns the first ASTList ancestor, not counting the element itself, or null if the root is
	 * reached without one.
	 */
	private static ASTList<ASTQMLMember> getParentASTList(final ASTElement element)
	{
		ASTElement parent = element.getParent();
		while (null != parent)
		{
			if (parent instanceof ASTList<?>) //TODO: this cast is not ideal
			{
				return (ASTList<ASTQMLMember>)parent;
			}
			
			parent = parent.getParent();
		}
		return null;
	}
	
	/**
	 * Appends at the end of the member's ASTArray and returns true. It returns false when the
	 * member is null or its value is not an array, so the caller can fall back to inserting an
	 * unnamed child.
	 */
	private static boolean insertInTODefaultProperty(ASTQMLMember defaultASTMember, final ASTQMLObject newASTExpression)
	{
		if (null != defaultASTMember)
		{
			final ASTQMLNamedValue namedValue = (ASTQMLNamedValue)defaultASTMember;
			final ASTExpression value = namedValue.getValue();
			if (value instanceof ASTArray)
			{
				final ASTArray astArray = (ASTArray)value;
				astArray.add(astArray.size(), newASTExpression);
				return true;
			}
		}
		return false;
	}

	/**
	 * Returns the default property's array binding. It wraps an existing scalar value into an
	 * array, or, if there is none, adds `name: []` at the very end of the members, not after the
	 * last named value. No model update or dirty marking happens here.
	 */
	public static ASTArray findOrCreateASTArrayForDefaultArrayValue(final IArrayValue arrayValue)
	{
		final IProperty property = arrayValue.getOwnerProperty();
		final IComponent component = property.getOwner();
		
		final IQMLModelContext context = component.getModel().getContext();
		// NOTE: here just accept the value of component or fail, do not ask for recovery or create element!
    	final ASTQMLObject astObject = (ASTQMLObject)context.getASTElementFor(component);
		final ASTList<ASTQMLMember> astMembers = astObject.getMembers();
		final String qmlName = property.getPropertyInfo().getQMLName();
		ASTQMLNamedValue astNamedValue = findNamedValueByName(astMembers, qmlName);
		
		if (astNamedValue != null)
		{
			return convertQMLNamedNamedValueValueToASTArray(astNamedValue);
		}
		else
		{
			final ASTArray astArray = new ASTArray();
			astNamedValue = new ASTQMLNamedValue(qmlName, astArray);
			astMembers.add(astNamedValue);
			return astArray;
		}
	}
	
	/**
	 * Visibility is checked in the JAVASCRIPT scope; a missing ModelInfo is reported separately
	 * from an invisible component info.
	 */
	public static void checkVisibleComponentInfo(final MasterModel context, final IComponentInfo componentInfo)
	{
		final IModelInfo mInfo = context.getModelInfo();
		if (null == mInfo)
			throw QMLLogger.error("ModelInfo is null for " + context);

		if (!mInfo.isVisibleComponentInfo(componentInfo, Scope.JAVASCRIPT))
			throw QMLLogger.error("IComponentInfo is not visible in actual ModelInfo: " + componentInfo);
	}
	
	/**
	 * Repeats the name lookup until it finds nothing, so duplicate bindings and dotted names
	 * reached through child ids are all removed.
	 */
	public static void removeAllMembersWithName(final IComponent component, final String memberName)
	{
		final IQMLModelContext context = component.getModel().getContext();
		final ASTQMLObject astObject = (ASTQMLObject)context.getASTElementFor(component);
		final ASTList<ASTQMLMember> astMembers = astObject.getMembers();
		
		while (true)
		{
			ASTQMLNamedValue astNamedValue = findNamedValueByName(astMembers, memberName);
			if (astNamedValue == null)
				break;
			
			//TODO: optimize traversing from parent instead!
			ASTElement parent = astNamedValue.getParent();
			removeFromParentASTList(astNamedValue);
			
			//NOTE: remove group property objects that became empty
			while (true)
			{
				if (!(parent instanceof ASTList<?>)) //TODO: dangerous!
					break;
				
				final ASTList<ASTQMLMember> parentASTList = ((ASTList<ASTQMLMember>)parent);
				if (!parentASTList.isEmpty())
					break;
				
				final ASTQMLObject parentParent = (ASTQMLObject)parent.getParent();
				if (parentParent == astObject)
					break;
			
				if (UpdateUtil.isCandidateForASTObjectOfGroupProperty(parentParent))
				{
					final ASTQMLNamedValue parentParentParent = (ASTQMLNamedValue)parentParent.getParent();
					parent = parentParentParent.getParent();
					removeFromParentASTList(parentParentParent);
				}
				else
				{
					break;
				}
			}
		}
	}

	/**
	 * A null beforeValue gives the list size, meaning append. A value not in the list gives -1
	 * from List.indexOf.
	 */
	public static int getIndexOfBeforeValue(final ArrayValue arrayValue, final IValue beforeValue)
	{
		final List<Value> valueList = arrayValue.getValueList();
		final int beforeValueIndex = (null != beforeValue) ? valueList.indexOf(beforeValue) : valueList.size();
		return beforeValueIndex;
	}

	/**
	 * Returns the component info of the first entry in tInfo's type list that TypeInfoRepository
	 * allows for cInfo, in list order. It returns null if either argument is null or nothing
	 * matches. Each entry's info may be null and is still passed to the check.
	 */
	public static IComponentInfo getFirstMatchingComponentInfo(final ITypeInfo tInfo, final IBaseComponentInfo cInfo)
	{
		if ((null != tInfo) && (null != cInfo))
		{
			for (final ITypeInfo ti : tInfo.getTypeInfoList())
			{
				final IComponentInfo ci = ti.getComponentInfoOrNull();
				if (TypeInfoRepository.isTypeAllowed(ci, cInfo))
					return ci;
			}
		}
		return null;
	}
	
}
