/*
 * Decides whether a QML editor gets a live preview, and otherwise returns the
 * IVisualEditorDisplay.NULL placeholder. The checks run in this order: the ignore system property,
 * then the SDK flavor, then the project's qmake info. A preview is built only when the project
 * uses Qt major version 4 and RuntimeHelper finds the preview binary for it. contextToAssetsPath
 * is a separate helper that turns an editor context into the absolute path of the project's assets
 * folder.
 */
package com.brarovia.tad.tools.qml.sim;

import com.brarovia.tad.tools.qml.QMLAPI;
import com.brarovia.tad.tools.qml.core.IQMLModelContext;
import com.brarovia.tad.tools.qml.core.IVisualEditorDisplay;
import com.brarovia.tad.tools.qml.core.IVisualEditorFactory;
import com.brarovia.tad.tools.qml.core.uia.UIAResolver;
import com.brarovia.tad.tools.qml.core.util.SDKInfo;
import com.brarovia.tad.tools.qml.sim.check.RuntimeHelper;

import org.eclipse.cdt.qt.core.index.IQMakeInfo;
import org.eclipse.cdt.qt.core.index.IQMakeProjectInfo;
import org.eclipse.cdt.qt.core.index.IQtVersion;
import org.eclipse.cdt.qt.core.index.QMakeProjectInfoFactory;
import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IStatus;

public class VisualEditorFactory implements IVisualEditorFactory{

	/**
	 * Returns the assets container's file system location with a trailing separator, and throws
	 * NotInProjectException when the input file has no project.
	 */
	public static String contextToAssetsPath(IQMLModelContext context) {
		IProject p = context.getInputFile().getProject();

		if (p == null) {
			throw new NotInProjectException("Opening file does not belong to any opened project in workspace. Disabling QML Preview.");
		}
		UIAResolver uiaResolver = QMLAPI.getFileIndexerManager().getProjectIndexer(p).getSnapshot().getUIAResolver();
		IContainer assetsContainer = uiaResolver.getAssetsContainerRoot();
		return assetsContainer.getLocation().addTrailingSeparator().toString();
	}

	@Override
	public IVisualEditorDisplay create(IController displayController) {

		// Setting the system property com.brarovia.tad.tools.qml.simulator.ignore to "true" turns the
		// preview off entirely.
		Boolean ignoreVisualEditor = Boolean.parseBoolean(System.getProperty("com.brarovia.tad.tools.qml.simulator.ignore", "false"));
		// The ignore property and the unsupported-SDK check both return early, without the INFO
		// log written on the final path.
		if(ignoreVisualEditor) {
			return IVisualEditorDisplay.NULL;
		}

		SDKInfo sdkInfo = SDKInfo.get(null);
		if(sdkInfo.getFlavor() == SDKInfo.Flavor.UNSUPPORTED) {
			return IVisualEditorDisplay.NULL;
		}

		try {
			IQMLModelContext context = displayController.getContext();
			IProject project = context.getInputFile().getProject();

			// Uses the qmake info of the project's active configuration. When the cached info is
			// invalid it is refreshed once, and if it is still invalid no preview is created.
			IQMakeProjectInfo projectInfo = QMakeProjectInfoFactory.getForActiveConfigurationIn(project);
			IQMakeInfo info = projectInfo.getActualInfo();
			if (!info.isValid()) {
				info = projectInfo.updateActualInfo();
			}

			if (info.isValid()) {
				IQtVersion version = info.getQtVersion();
				// The preview is available only for projects using Qt 4.
				boolean previewAvailable = version != null && version.getMajor() == 4;

				// Both conditions must hold. A project on any other Qt major version, or one
				// without the preview binary, falls through to the empty instance.
				if (previewAvailable && RuntimeHelper.hasQmlPreviewBinary(project)) {
					return new QMLPreview(displayController);
				}
			}
		}
		catch (Exception e) {
			// Any exception during the checks or during preview construction is logged as an error
			// and also leads to the empty instance.
			Activator.log(IStatus.ERROR, e.getMessage(), e);
		}

		// Reached whenever no preview was created after the project checks, whether or not an
		// exception occurred.
		Activator.log(IStatus.INFO, "Returning empty instance. No visual editor available.");
		return IVisualEditorDisplay.NULL;
	}

	@Override
	public void setInitializationData(IConfigurationElement config, String propertyName, Object data) throws CoreException {
	}
}
