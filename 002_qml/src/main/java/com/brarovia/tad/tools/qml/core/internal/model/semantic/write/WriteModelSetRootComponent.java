/*
 * Replaces or removes the root object of a model's compilation unit together with its root
 * Component. Both performSet overloads and performRemove go through the private perform.
 * performSet with component info first checks visibility, checks that the info is the model's root
 * base component or derives from it, and rejects abstract infos. performSet with a custom QML name
 * uses the root base info without those checks, and performRemove passes nulls. perform sets the
 * AST root, updates the old root, builds the new root from the new AST object and stores it in the
 * model.
 */
package com.brarovia.tad.tools.qml.core.internal.model.semantic.write;

import com.brarovia.tad.tools.qml.core.internal.QMLLogger;
import com.brarovia.tad.tools.qml.core.internal.model.MasterModel;
import com.brarovia.tad.tools.qml.core.internal.model.SemanticModel;
import com.brarovia.tad.tools.qml.core.internal.model.semantic.Component;
import com.brarovia.tad.tools.qml.core.model.IComponent;
import com.brarovia.tad.tools.qml.core.model.IComponentInfo;
import com.brarovia.tad.tools.qml.parser.ast.ASTQML;
import com.brarovia.tad.tools.qml.parser.ast.ASTQMLObject;

public class WriteModelSetRootComponent
{

	public static void performRemove(final SemanticModel model)
	{

		WriteModelSetRootComponent.perform(model, null, null);
	}

	public static IComponent performSet(
			final SemanticModel model,
			final IComponentInfo componentInfo)
	{

		WriteUtil.checkVisibleComponentInfo(model.getContext(), componentInfo);

		// For example, an info that neither is the model's root base component info nor derives
		// from it is rejected here, before the AST is touched.
		if (!componentInfo.isOrIsDerivedFrom(model.getModelInfo().getRootBaseComponentInfo()))
		{

			throw QMLLogger.error(
					"Model root does not allow component: " + //$NON-NLS-1$
						"Model: " + model + //$NON-NLS-1$
						", ComponentInfo: " + componentInfo); //$NON-NLS-1$
		}

		if (componentInfo.isAbstract())
		{

			throw QMLLogger.error("Cannot create abstract component: " + componentInfo); //$NON-NLS-1$
		}

		final IComponent component =
		perform(model, componentInfo, null);

		WriteUtil.assertComponentToHaveComponentInfo(component, componentInfo);

		return component;
	}

	public static IComponent performSet(
			final SemanticModel model,
			final String customComponentQMLName)
	{

		// This overload always uses the root base component info and skips the visibility,
		// derivation and abstract checks made by the other performSet.
		return WriteModelSetRootComponent.perform(
				model, model.getModelInfo().getRootBaseComponentInfo(), customComponentQMLName);
	}

	private static IComponent perform(
			final SemanticModel model,
			final IComponentInfo componentInfo,
			final String customComponentQMLName)
	{

		WriteUtil.assertWriteAllowed(model);

		final MasterModel context = model.getContext();

		final ASTQML astQML = context.getCompilationUnit();

		// A null componentInfo gives a null AST object, which clears the root. Otherwise the
		// custom QML name is used when it is given, and the model info's first QML name for the
		// component info when it is not.
		final ASTQMLObject astObject =
		(componentInfo != null) ? new ASTQMLObject((customComponentQMLName != null) ? customComponentQMLName
				: model.getModelInfo().getFirstQMLNameForComponentInfo(componentInfo)) : null;

		astQML.setRootObject(astObject);

		final Component oldRootComponent = model.getRootComponent();

		if (oldRootComponent != null)
		{

			// The old root is updated with false and nulls, while the new root below gets true,
			// the model and its AST object.
			UpdateComponent.updateFromAST(oldRootComponent, false, null, null);
		}

		final Component newRootComponent =
		(componentInfo != null) ? new Component(
				model, componentInfo, customComponentQMLName, astObject.getUniqueID()) : null;

		if (newRootComponent != null)
		{

			UpdateComponent.updateFromAST(newRootComponent, true, model, astObject);
		}

		// The model keeps its existing AST identity, and only its root component changes.
		model.internalSet(true, model.getASTIdentity(), newRootComponent);

		WriteUtil.markDirtyHierachyFlagsUpToRoot(model);

		return newRootComponent;
	}
}
