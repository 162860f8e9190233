/*
 * Builds the preview toolbar controls for one PreviewController and keeps them in step with its
 * PreviewStateModel. The constructor creates the actions and registers the view as a model
 * listener. The two populate methods place the controls on an action toolbar and a state toolbar.
 * propertyChange then copies each model change back into checked, enabled and display states, and
 * a rendering-disabled event switches most controls through setActionsEnabled. dispose must be
 * called to unregister the listener and release the debug status and warning items.
 */
package com.brarovia.tad.tools.qml.sim.internal.command;

import com.qnx.tools.bbt.core.device.IDeviceDescriptor;
import com.qnx.tools.bbt.core.device.Theme;
import com.brarovia.tad.tools.qml.core.util.SDKInfo;
import com.brarovia.tad.tools.qml.sim.Activator;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.LinkedList;
import java.util.List;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.action.Separator;
import org.eclipse.jface.action.ToolBarManager;
import org.eclipse.swt.widgets.Display;

/**
 * 
 * Over aggregator class which provides all submenu and external control
 */
public class PreviewActionsView implements PropertyChangeListener {
	// private fields
	private final PreviewController controller;
	private final WarningContributionItem warningIcon;
	// orientation
	private final PreviewOrientationAction portrait;
	private final PreviewOrientationAction landscape;
	// device selection
	private final PreviewDeviceSelection deviceSelection;
	// theme (if exists)
	private final LinkedList<PreviewThemeAction> themes;
	// zoom managment
	private final PreviewZoomAction zoomIn;
	private final PreviewZoomAction zoomOut;
	private final PreviewZoomSelection zoomSelection;
	private final PreviewZoomAction zoomFit;
	// mouse modes
	private final PreviewMouseModeAction mouseModeSelection;
	private final PreviewMouseModeAction mouseModeTouch;
	// debug information/status icon.
	private final PreviewDebugStatusAction debugStatusIcon;
	// debug icon for recording process debug rpc messages
	private PreviewDebugRecordAction debugRecordIcon = null;

    /**
     * Public constructor 
     * @param controller the controller
     */
	public PreviewActionsView(PreviewController controller) {
		this.controller = controller;
		this.portrait = new PreviewOrientationAction(controller,
				"Portrait", Activator
						.imageDescriptor("icons/devport.png"),
				IDeviceDescriptor.Orientation.PORTRAIT);

		this.landscape = new PreviewOrientationAction(controller,
				"Landscape", Activator
						.imageDescriptor("icons/devland.png"),
				IDeviceDescriptor.Orientation.LANDSCAPE);

		this.deviceSelection = new PreviewDeviceSelection(controller);
		
		this.themes = new LinkedList<PreviewThemeAction>();
		// Theme actions are created only when the project's SDK reports the CHANGE_THEME
		// capability. Otherwise the list stays empty, so no theme separator or buttons are added
		// and the theme loops in setActionsEnabled and propertyChange do nothing.
		if (SDKInfo.get(this.getStateModel().getProject()).hasCapability(SDKInfo.Capability.CHANGE_THEME)) {
			this.themes.add(new PreviewThemeAction(controller,
					"Preview using Light theme", Activator.imageDescriptor("icons/lightth.png"),
					Theme.BRIGHT));
			this.themes.add(new PreviewThemeAction(controller,
					"Preview using Dark theme", Activator.imageDescriptor("icons/darkth.png"),
					Theme.DARK));
		}

		this.warningIcon = new WarningContributionItem();

		this.zoomIn = new PreviewZoomAction(controller, "Zoom: Zooms scene in.",
				Activator.getImageDescriptor("icons/zoomin1.png"),
				PreviewZoomAction.Type.ZOOM_IN, IAction.AS_PUSH_BUTTON);

		this.zoomOut = new PreviewZoomAction(controller, "Zoom: Zooms scene out.",
				Activator.getImageDescriptor("icons/zoomout1.png"),
				PreviewZoomAction.Type.ZOOM_OUT, IAction.AS_PUSH_BUTTON);

		this.zoomSelection = new PreviewZoomSelection(controller);
		
		// Fit to screen is a check box rather than a push button, so propertyChange can show the
		// model's auto-fit flag as its checked state.
		this.zoomFit = new PreviewZoomAction(controller,
				"Fit to screen: Zooms content of scene to fit into visible view port area.",
				Activator.getImageDescriptor("icons/fittoscreen1.png"), PreviewZoomAction.Type.FIT_ALL,
				IAction.AS_CHECK_BOX);
		
		this.mouseModeSelection = new PreviewMouseModeAction(controller,
				"Selection: Clicking on preview will be selecting components in editor.", Activator.getImageDescriptor("icons/selection.png"),
				PreviewMouseModeAction.MouseMode.SELECTION);
						
		this.mouseModeTouch = new PreviewMouseModeAction(controller,
				"Touch: Clicking on preview will be causing touch event on components.", Activator.getImageDescriptor("icons/touch.png"),
				PreviewMouseModeAction.MouseMode.TOUCH);
		
		// Display.getCurrent() returns the display only when called on an SWT UI thread and null
		// elsewhere, so the status action gets a display only if this constructor runs on that
		// thread.
		this.debugStatusIcon = new PreviewDebugStatusAction(controller,
				Display.getCurrent());
				
		// register model changed listener
		this.getStateModel().addModelChangedListener(this);
	}

	/**
	 * This method needs to be invoked during disposal of the
	 * PreviewActionsView. Otherwise memory leaks will appear.
	 */
	public void dispose() {
		// The listener is removed before the items are disposed, so model events stop reaching
		// controls whose resources are being released.
		this.getStateModel().removeModelChangedListener(this);
		this.debugStatusIcon.dispose();
		this.warningIcon.dispose();
	}
	
	/**
	 * Returns preview state model associated with view.
	 * @return state model
	 */
	PreviewStateModel getStateModel() {
		return this.controller.getStateModel();
	}
	
	/**
	 * Populates action toolbar with with configurable preview action buttons.
	 * @param tbMan action toolbar manager.
	 */
	public void populateActionToolbar(ToolBarManager tbMan) {
		tbMan.add(warningIcon);
		tbMan.add(deviceSelection);
		tbMan.add(new Separator());
		tbMan.add(this.portrait);
		tbMan.add(this.landscape);
		// The separator is added only when theme buttons follow it, so no empty group appears
		// after the orientation buttons.
		if (themes.size() > 0) {
			tbMan.add(new Separator());
		}
		for (Action action : this.themes) {
			tbMan.add(action);
		}
	}

	/**
	 * Populates state toolbar with integral preview state buttons
	 * @param tbMan state toolbar manager
	 */
	public void populateStateToolbar(ToolBarManager tbMan) {
		tbMan.add(this.mouseModeSelection);
		tbMan.add(this.mouseModeTouch);
		tbMan.add(this.zoomIn);
		tbMan.add(this.zoomOut);
		tbMan.add(this.zoomFit);
		tbMan.add(this.zoomSelection);
		// if requested show debugging status
		String debugStatusProp = System.getProperty("qmlpreview.process.debug.status");
		// Boolean.parseBoolean returns false for null and for anything other than "true" in any
		// letter case, so the debug status button appears only when that system property is set to
		// true.
		if (Boolean.parseBoolean(debugStatusProp)) {
			tbMan.add(new Separator());			
			tbMan.add(this.debugStatusIcon);
		}
		// if requested show rpc recording message button
		if (Boolean.parseBoolean(System.getProperty("qmlpreview.process.debug.rpc.recording"))) {
			tbMan.add(new Separator());
			// The record action is created here rather than in the constructor, so the field stays
			// null unless the property is true, and each call to this method creates a fresh
			// instance.
			this.debugRecordIcon = new PreviewDebugRecordAction(controller);
			tbMan.add(this.debugRecordIcon);
		}
	}

	/**
	 * Use this function to set actions enable/disable state. This service method
	 * is for convenience only.
	 * @param enabled flag if we are enabling or disabling actions.
	 */
	public void setActionsEnabled(boolean enabled) {
		this.portrait.setEnabled(enabled);
		this.landscape.setEnabled(enabled);
		this.deviceSelection.setEnabled(enabled);
		for (PreviewThemeAction a : themes) {
			a.setEnabled(enabled);
		}
		this.mouseModeSelection.setEnabled(enabled);
		this.mouseModeTouch.setEnabled(enabled);
		this.zoomIn.setEnabled(enabled);
		this.zoomOut.setEnabled(enabled);
		this.zoomSelection.setEnabled(enabled);
		this.zoomFit.setEnabled(enabled);
	}

	/**
	 * Listener for model changed events.
	 */
	@Override
	public void propertyChange(PropertyChangeEvent evt) {
		PreviewStateModel stateModel = getStateModel();
		String prop = evt.getPropertyName();
		// The warning-assets and rendering-disabled names are tested before the general
		// isStateProperty check, so each of those events runs only its own branch even if
		// isStateProperty also accepts it.
		if (PreviewStateModel.PreviewStateProp.PREVIEW_STATE_WARNING_ASSETS.compareTo(prop) == 0) {					
			// The warning list is taken from the event's new value rather than read from the
			// model.
			this.warningIcon.updateWarningIcon((List) evt.getNewValue());			
		} else if (PreviewStateModel.PreviewStateProp.PREVIEW_STATE_RENDERING_DISABLED.compareTo(prop) == 0) {
			boolean renderingDisabled = stateModel.getRenderingDisabled();
			// Controls are enabled exactly when rendering is not disabled: a model value of true
			// here gives setActionsEnabled(false).
			this.setActionsEnabled(!renderingDisabled);
		} else if (PreviewStateModel.isStateProperty(prop)) {
		    // update all controls to reflect reality
			deviceSelection.setSelectedDevice(stateModel.getDevice());
            // Each orientation button is checked when its own orientation equals the model's, so
            // with a portrait model, portrait is checked and landscape unchecked.
            this.landscape.setChecked(this.landscape.getOrientation() == stateModel
					.getOrientation());
			// On every state change this overrides the plain enable from setActionsEnabled: an
			// orientation button is enabled only if the model allows orientation changes and
			// rendering is on.
			this.landscape
					.setEnabled(stateModel.getOrientationEnabled()
							&& !stateModel.getRenderingDisabled());
			this.portrait.setChecked(this.portrait.getOrientation() == stateModel
					.getOrientation());
			this.portrait.setEnabled(stateModel.getOrientationEnabled()
					&& !stateModel.getRenderingDisabled());
			for (PreviewThemeAction t: this.themes) {
				t.setChecked(t.getTheme() == stateModel.getTheme());			
			}
			this.mouseModeSelection.setChecked(this.mouseModeSelection.getMode() == stateModel.getMouseMode());
			// Both mouse mode buttons likewise need rendering on and mouse events enabled in the
			// model, while their checked state follows the model's current mouse mode.
			this.mouseModeSelection.setEnabled(!stateModel.getRenderingDisabled() && this.getStateModel().getMouseEventsEnabled());
			this.mouseModeTouch.setChecked(this.mouseModeTouch.getMode() == stateModel.getMouseMode());
			this.mouseModeTouch.setEnabled(!stateModel.getRenderingDisabled() && this.getStateModel().getMouseEventsEnabled());
			this.zoomFit.setChecked(stateModel.getAutoFitToView());
			// The zoom combo's text is set from the model's scale, so zooming by buttons or
			// fit-to-view shows the resulting scale here.
			zoomSelection.setComboText(stateModel.getScale());
			// The status icon is updated even when it was never added to the toolbar, because it
			// is always created in the constructor.
			debugStatusIcon.setStatus(stateModel.getSyncState());
		}
	}
}
