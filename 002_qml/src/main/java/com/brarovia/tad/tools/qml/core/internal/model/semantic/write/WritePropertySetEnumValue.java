/*
 * Writes an enum value into a property that is not array-based, as a two-part qualified name.
 * Before the AST is changed, it checks write access on the owner. It also checks that the enum
 * info belongs to the context's model info, that the property's type allows the enum, and that the
 * enum value is in the enum's value list.
 */
package com.brarovia.tad.tools.qml.core.internal.model.semantic.write;

import com.brarovia.tad.tools.qml.core.internal.QMLLogger;
import com.brarovia.tad.tools.qml.core.internal.model.semantic.Property;
import com.brarovia.tad.tools.qml.core.internal.model.util.ModelInfoInSyncWithSemanticValidator;
import com.brarovia.tad.tools.qml.core.model.IEnumInfo;
import com.brarovia.tad.tools.qml.core.model.IEnumValueInfo;
import com.brarovia.tad.tools.qml.core.model.SemanticModelUtils;
import com.brarovia.tad.tools.qml.parser.ast.ASTExpression;
import com.brarovia.tad.tools.qml.parser.ast.ASTQualifiedName;

public class WritePropertySetEnumValue
{

	public static void perform(
			final Property property,
			final IEnumInfo enumInfo,
			final IEnumValueInfo enumValueInfo)
	{

		WriteUtil.assertWriteAllowed(property.getOwner());

		if (property.isArrayValueBased())
		{

			throw QMLLogger.error("Unsupported operation for array properties: " + property); //$NON-NLS-1$
		}

		// This rejects enum infos that are not held by the model info of the property's context.
		if (!ModelInfoInSyncWithSemanticValidator.isValidEnumInfo(property.getModel().getContext(), enumInfo))
		{

			throw QMLLogger.error("EnumInfo is not held by actual ModelInfo: " + enumInfo); //$NON-NLS-1$
		}

		if (!SemanticModelUtils.isEnumInfoAllowed(property.getPropertyInfo().getTypeInfo(), enumInfo))
		{

			throw QMLLogger.error(
					"Property does not allow enum: " + //$NON-NLS-1$
						"Property: " + property + //$NON-NLS-1$
						", Enum: " + enumInfo); //$NON-NLS-1$
		}

		// The value must be in this enum's value list, so a value from another enum throws even
		// when the property allows both enums.
		if (!enumInfo.getEnumValueInfoList().contains(enumValueInfo))
		{

			throw QMLLogger.error(
					"Incompatible enum with enum value: " + //$NON-NLS-1$
						"Enum: " + enumInfo + //$NON-NLS-1$
						", Enum Value: " + enumValueInfo); //$NON-NLS-1$
		}

		// The first part is the enum's QML name as resolved against the model info, and the second
		// part is the value text. For example, an enum named A with a value B gives A.B.
		final ASTExpression newASTExpression =
		new ASTQualifiedName(
				new String[] {
						enumInfo.getQMLName(property.getModel().getModelInfo()),
						enumValueInfo.getEnumValue()
				});

		// Unlike the component writes, nothing is read back from the property after this write.
		WriteUtil.writePropertyValue(property, newASTExpression);
	}
}
