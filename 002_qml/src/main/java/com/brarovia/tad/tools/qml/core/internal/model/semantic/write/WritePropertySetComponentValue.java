/*
 * Creates a new component as the value of a property that is not array-based. It writes a fresh
 * ASTQMLObject into the property and then reads back the component the property holds. The
 * component-info overload checks visibility, that the property's type allows the info and that the
 * info is not abstract. It then passes the model info's first QML name to the custom-name overload
 * and asserts the info of the result. The custom-name overload performs the write itself.
 */
package com.brarovia.tad.tools.qml.core.internal.model.semantic.write;

import com.brarovia.tad.tools.qml.core.internal.QMLLogger;
import com.brarovia.tad.tools.qml.core.internal.model.SemanticModel;
import com.brarovia.tad.tools.qml.core.internal.model.semantic.Property;
import com.brarovia.tad.tools.qml.core.model.IComponent;
import com.brarovia.tad.tools.qml.core.model.IComponentInfo;
import com.brarovia.tad.tools.qml.core.model.IComponentValue;
import com.brarovia.tad.tools.qml.core.model.IValue;
import com.brarovia.tad.tools.qml.parser.ast.ASTExpression;
import com.brarovia.tad.tools.qml.parser.ast.ASTQMLObject;

public class WritePropertySetComponentValue
{

	public static IComponent perform(
			final Property property,
			final IComponentInfo componentInfo)
	{

		final SemanticModel semanticModel = property.getModel();

		WriteUtil.checkVisibleComponentInfo(semanticModel.getContext(), componentInfo);

		if (!property.getPropertyInfo().getTypeInfo().isComponentInfoAllowed(componentInfo))
		{

			throw QMLLogger.error(
					"Property does not allow component: " + //$NON-NLS-1$
						"Property: " + property + //$NON-NLS-1$
						", ComponentInfo: " + componentInfo); //$NON-NLS-1$
		}

		if (componentInfo.isAbstract())
		{

			throw QMLLogger.error("Cannot create abstract component: " + componentInfo); //$NON-NLS-1$
		}

		final IComponent component =
		perform(property, semanticModel.getModelInfo().getFirstQMLNameForComponentInfo(componentInfo));

		WriteUtil.assertComponentToHaveComponentInfo(component, componentInfo);

		return component;
	}

	public static IComponent perform(
			final Property property,
			final String customComponentQMLName)
	{

		WriteUtil.assertWriteAllowed(property.getOwner());

		if (property.isArrayValueBased())
		{

			throw QMLLogger.error("Unsupported operation for array properties: " + property); //$NON-NLS-1$
		}

		final ASTExpression newASTExpression =
		new ASTQMLObject(customComponentQMLName);

		// The created component is taken from the property's value after the write, not from the
		// new AST object.
		WriteUtil.writePropertyValue(property, newASTExpression);

		final IValue value = property.getValue();

		// The call returns only if the property now holds a component value with a non-null
		// component. Any other result throws.
		if (value instanceof IComponentValue)
		{

			final IComponentValue componentValue = (IComponentValue) value;

			final IComponent component = componentValue.getComponent();

			if (component == null)
			{
				throw QMLLogger.error(
						"New component has not been properly created: " + // $NON-NLS-1-2$
							componentValue);
			}

			return component;
		}

		throw QMLLogger.error("Cannot properly resolve newly created component value: " + // $NON-NLS-1-2$
			value);
	}
}
