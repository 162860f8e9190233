/*
 * Holds the preview's user-adjustable settings and announces each change as a PropertyChangeEvent
 * whose name is the matching enum constant's string. Most setters first compare the new value with
 * the current one and fire only on a real change, passing the old and new values; listeners
 * subscribe through addModelChangedListener. Orientation, device, theme and the two colours live
 * in the shared deviceState object, which getDeviceState returns after refreshing its file name
 * from the asset URI. The other view state is held in plain fields. Device lists are cached in a
 * static map keyed by SDK version and shared by every instance.
 */
package com.brarovia.tad.tools.qml.sim.internal.command;

import com.qnx.tools.bbt.core.device.IDeviceDescriptor;
import com.qnx.tools.bbt.core.device.Theme;
import com.qnx.tools.ide.bbt.internal.core.device.KnownDeviceListAccessor;
import com.qnx.tools.utils.ExtendedVersion;
import com.brarovia.tad.tools.qml.core.DeviceListAccessor;
import com.brarovia.tad.tools.qml.core.IQMLModelContext;
import com.brarovia.tad.tools.qml.core.uia.IAsset;
import com.brarovia.tad.tools.qml.core.util.SDKInfo;
import com.brarovia.tad.tools.qml.sim.process.DeviceState;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.net.URI;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.graphics.Rectangle;

/**
 * Holds preview state that can be set by the user interface
 */
public class PreviewStateModel {

	/**
	 * Specifies the type of color to be used as reference/base to compute the palette
	 */
	public enum ColorType {
		PRIMARY_COLOR, PRIMARY_BASE
	}

	/**
	 * Events triggered by change in PreviewController state variables
	 */
	public enum PreviewStateProp {
		PREVIEW_STATE_SCALE, PREVIEW_STATE_WARNING_TEXT, PREVIEW_STATE_WARNING_ASSETS, PREVIEW_STATE_RENDERING_DISABLED, 
		PREVIEW_STATE_SCENE_SIZE, PREVIEW_STATE_SCENE_ORIGIN,
		PREVIEW_STATE_FRAME_SIZE, PREVIEW_STATE_AUTO_FIT_TO_VIEW,
		PREVIEW_STATE_SENT_FRAME_MARKER, PREVIEW_STATE_RECEIVED_FRAME_MARKER, PREVIEW_STATE_SYNC_STATE,
		PREVIEW_STATE_SCENE_SELECTION, PREVIEW_STATE_MOUSE_MODE, PREVIEW_STATE_MOUSE_EVENTS_ENABLED;

		/**
		 * Overload taking a String, separate from Enum's own compareTo. It returns 0 only when the
		 * string exactly equals the constant's name, and a null string throws
		 * NullPointerException.
		 */
		public int compareTo(String s) {
			return s.compareTo(this.toString());
		}
	}

	/**
	 * Tells whether an event name belongs to this enum by trying every constant in turn.
	 */
	public static boolean isStateProperty(String prop) {
		for (PreviewStateProp p : PreviewStateProp.values()) {
			if (p.compareTo(prop) == 0)
				return true;
		}
		return false;
	}
	/**
	 * Events triggered by change in PreviewController source variables
	 */
	public enum PreviewSourceProp {
		PREVIEW_SOURCE_ORIENTATION, PREVIEW_SOURCE_DEVICE, PREVIEW_SOURCE_THEME, PREVIEW_SOURCE_PRIMARY_COLOR, PREVIEW_SOURCE_PRIMARY_BASE, PREVIEW_SOURCE_ASSET_URI;

		public int compareTo(String s) {
			return s.compareTo(this.toString());

		}

	}

	public static boolean isSourceProperty(String prop) {
		for (PreviewSourceProp p : PreviewSourceProp.values()) {
			if (p.compareTo(prop) == 0)
				return true;
		}
		return false;
	}

	public enum PreviewRpcProp {
		PREVIEW_RPC_RECORDING_STATE;

		public int compareTo(String s) {
			return s.compareTo(this.toString());

		}
	}
	
	/**
	 * Describes current synchronization state between app on device and tooling on desktop
	 */
	public enum SyncState {
		NOT_SYNC, SYNC, ERROR
	}
	
	public static final String CASCADES_THEME_VAR = "CASCADES_THEME";
	private final IQMLModelContext context;
	private URI assetURI = null;
	private float scale = 1.0f;
	private Point sceneSize = new Point(0, 0);
	private Point sceneOrigin = new Point(0, 0);

	private boolean autoFitToView = true;
	private Point frameSize = new Point(0, 0);

	private boolean orientationEnabled = true;

	private DeviceState deviceState;

	private String warningText = null;
	private String warningDetails = null;

	private boolean renderingDisabled = false;

	private boolean acceptFrames = true;
	private boolean acceptErrors = true;	
	/**
	 * Volatile so that a read from another thread sees the latest marker written.
	 */
	private volatile int sentFrameMarker = 0;
 	private volatile int receivedFrameMarker = 0;
 	private SyncState syncState = SyncState.NOT_SYNC; 	

	private final PropertyChangeSupport pcs = new PropertyChangeSupport(this);

	private Rectangle selectedSceneRect;

	private PreviewMouseModeAction.MouseMode mouseMode = PreviewMouseModeAction.MouseMode.SELECTION;

	private boolean mouseEventsEnabled = false;

	public void dispose() {

	}

	/**
	 * Tracks devices per platform version to avoid multiple device process checks in a session
	 */
	private final static Map<ExtendedVersion, List<IDeviceDescriptor>> deviceListCache = new HashMap<ExtendedVersion, List<IDeviceDescriptor>>();

	/**
	 * Starts on the unified L-series device at scale 1, portrait and the bright theme.
	 */
	public PreviewStateModel(IQMLModelContext context) {
		this.context = context;

		deviceState = new DeviceState(KnownDeviceListAccessor.UNIFIED_DEVICE_LSERIES);
		deviceState.scale = 1.0f;
		deviceState.orientation = IDeviceDescriptor.Orientation.PORTRAIT;
		deviceState.theme = Theme.BRIGHT;
	}

	void setWarningAssets(List<IAsset> assets) {
		// Nothing is stored, and because the old value is null the event always fires, even when
		// the same list is passed again.
		pcs.firePropertyChange(PreviewStateProp.PREVIEW_STATE_WARNING_ASSETS.toString(), null, assets);
	}

	public ExtendedVersion getCurrentTargetVarsion() {
		SDKInfo sdkInfo = SDKInfo.get(getProject());
		return sdkInfo.getVersion();
	}

	// Reuses values per platform version to avoid multiple device process checks in a session
	private synchronized static List<IDeviceDescriptor> getAvailableDevicesForProject(IProject project) {
		// Static and synchronized, so concurrent callers see one shared cache and each SDK version
		// is loaded at most once. Every caller receives the same list object.
		SDKInfo sdkInfo = SDKInfo.get(project);
		final ExtendedVersion sdkVersion = sdkInfo.getVersion();
		// Uses containsKey, so even a null list stored for a version is reused instead of being
		// reloaded.
		if (deviceListCache.containsKey(sdkVersion)) {
			return deviceListCache.get(sdkVersion);
		}
		List<IDeviceDescriptor> devices = DeviceListAccessor.loadListOfAvailableDevices(project);
		deviceListCache.put(sdkVersion, devices);
		return devices;
	}

	public List<IDeviceDescriptor> getAvailableDevices() {
		return getAvailableDevicesForProject(getProject());
	}

	public IQMLModelContext getContext() {
		return context;
	}

	public IFile getResource() {
		return context.getInputFile().getWorkspaceFile();
	}

	public IProject getProject() {
		IFile resource = getResource();
		return resource == null ? null : resource.getProject();
	}

	public float getScale() {
		return scale;
	}

	public void setScale(float scale) {
		// Exact float comparison: any difference, however small, fires an event.
		boolean changed = scale != this.scale;
		if (changed) {
			float oldScale = this.scale;

			this.scale = scale;

			pcs.firePropertyChange(PreviewStateProp.PREVIEW_STATE_SCALE.toString(), oldScale, scale);
		}
	}

	public String getWarningText() {
		return warningText;
	}

	public String getWarningDetails() {
		return warningDetails;
	}

	/**
	 * Details are stored on every call, but only a change in the text fires an event. The check is
	 * null-aware: null to null is no change, null to "x" or "x" to null is a change, and otherwise
	 * the strings are compared.
	 */
	public void setWarningText(String text, String details) {
		warningDetails = details;

		boolean changed = false;
		if (warningText == null) {
			changed = text != null;
		} else if (text == null) {
			changed = true;
		} else {
			changed = (warningText.compareTo(text) != 0);
		}

		if (changed) {
			String oldText = warningText;

			warningText = text;
			pcs.firePropertyChange(PreviewStateProp.PREVIEW_STATE_WARNING_TEXT.toString(), oldText, text);
		}
	}

	public boolean getRenderingDisabled() {
		return renderingDisabled;
	}

	public void setRenderingDisabled(boolean renderingDisabled) {
		// XOR is true only when the new and current flags differ.
		boolean changed = (renderingDisabled ^ this.renderingDisabled);
		if (changed) {
			boolean oldRenderingDisabled = this.renderingDisabled;

			this.renderingDisabled = renderingDisabled;
			pcs.firePropertyChange(PreviewStateProp.PREVIEW_STATE_RENDERING_DISABLED.toString(), oldRenderingDisabled,
					renderingDisabled);
		}
	}

	public boolean getAcceptFrames() {
		return acceptFrames;
	}

	public void setAcceptFrames(boolean acceptFrames)
	{
		// Stored silently. Unlike most setters, no event is fired.
		this.acceptFrames = acceptFrames;
	}

	public boolean getAcceptErrors() {
		return acceptErrors;
	}

	public void setAcceptErrors(boolean acceptErrors)
	{
		this.acceptErrors = acceptErrors;
	}
	
	public Point getSceneSize() {
		return sceneSize;
	}

	public void setSceneSize(Point sceneSize) {
		// Compares by value with Point.equals. A null argument throws NullPointerException.
		boolean changed = !sceneSize.equals(this.sceneSize);
		if (changed) {

			Point oldSceneSize = this.sceneSize;

			this.sceneSize = sceneSize;
			pcs.firePropertyChange(PreviewStateProp.PREVIEW_STATE_SCENE_SIZE.toString(), oldSceneSize, sceneSize);
		}
	}

	public Point getSceneOrigin() {
		return sceneOrigin;
	}

	public void setSceneOrigin(Point sceneOrigin) {
		boolean changed = !sceneOrigin.equals(this.sceneOrigin);
		if (changed) {

			Point oldSceneOrigin = this.sceneOrigin;

			this.sceneOrigin = sceneOrigin;

			pcs.firePropertyChange(PreviewStateProp.PREVIEW_STATE_SCENE_ORIGIN.toString(), oldSceneOrigin, sceneOrigin);
		}
	}

	public Point getFrameSize() {
		return frameSize;
	}

	public void setFrameSize(Point frameSize) {
		boolean changed = !frameSize.equals(this.frameSize);
		if (changed) {
			Point oldFrameSize = this.frameSize;

			this.frameSize = frameSize;
			pcs.firePropertyChange(PreviewStateProp.PREVIEW_STATE_FRAME_SIZE.toString(), oldFrameSize, frameSize);
		}
	}

	public boolean getAutoFitToView() {
		return autoFitToView;
	}

	public void setAutoFitToView(boolean autoFitToView) {
		boolean changed = (autoFitToView ^ this.autoFitToView);
		if (changed) {
			boolean oldAutoFitToView = this.autoFitToView;

			this.autoFitToView = autoFitToView;
			pcs.firePropertyChange(PreviewStateProp.PREVIEW_STATE_AUTO_FIT_TO_VIEW.toString(), oldAutoFitToView,
					autoFitToView);
		}
	}

	public boolean getOrientationEnabled() {
		return orientationEnabled;
	}

	public IDeviceDescriptor.Orientation getOrientation() {
		return deviceState.orientation;
	}

	public void setOrientation(IDeviceDescriptor.Orientation orientation) {
		boolean changed = orientation != deviceState.orientation;
		if (changed) {
			IDeviceDescriptor.Orientation oldOrientation = deviceState.orientation;

			deviceState.orientation = orientation;
			pcs.firePropertyChange(PreviewSourceProp.PREVIEW_SOURCE_ORIENTATION.toString(), oldOrientation, orientation);
		}
	}

	public IDeviceDescriptor getDevice() {
		return deviceState.device;
	}

	public void setDevice(IDeviceDescriptor device) {
		// Builds a new DeviceState from the new device and the old state, so a reference obtained
		// earlier from getDeviceState keeps the old object. A null device throws
		// NullPointerException.
		boolean changed = !device.equals(deviceState.device);
		if (changed) {
			IDeviceDescriptor oldDevice = deviceState.device;
			deviceState = new DeviceState(device, deviceState);
			pcs.firePropertyChange(PreviewSourceProp.PREVIEW_SOURCE_DEVICE.toString(), oldDevice, device);
		}
	}

	public Theme getTheme(){
		return deviceState.theme;
	}

	public boolean setTheme(Theme theme) {
		// Returns whether the theme actually changed, so callers can react only to real changes.
		boolean changed = theme != deviceState.theme;
		if (changed) {
			Theme oldTheme = deviceState.theme;
			deviceState.theme = theme;
			pcs.firePropertyChange(PreviewSourceProp.PREVIEW_SOURCE_THEME.toString(), oldTheme, theme);
		}
		return changed;
	}

	public String getAssetURIString() {
		if (assetURI == null)
			return "";
		return assetURI.toString();
	}

	/**
	 * Always stores the URI and fires, since the old value passed is null.
	 */
	public void setAssetURI(URI assetURI) {
		
		this.assetURI = assetURI;
		pcs.firePropertyChange(PreviewSourceProp.PREVIEW_SOURCE_ASSET_URI.toString(), null, assetURI);
	}	

	public DeviceState getDeviceState(){
		// The file name is refreshed on each call and is "" when no asset URI is set.
		deviceState.fileName = getAssetURIString();
		return deviceState;
	}	

	public int getSentFrameMarker() {
		return sentFrameMarker;
	}

	public void setSentFrameMarker(int frameMarker) {
		boolean changed = (sentFrameMarker != frameMarker);
		if (changed) {
			int oldFrameMarker = sentFrameMarker;

			sentFrameMarker = frameMarker;
			pcs.firePropertyChange(PreviewStateProp.PREVIEW_STATE_SENT_FRAME_MARKER.toString(), oldFrameMarker,
					frameMarker);
		}
	}

	public int getReceivedFrameMarker() {
		return receivedFrameMarker;
	}

	public void setReceivedFrameMarker(int frameMarker) {
		boolean changed = (receivedFrameMarker != frameMarker);
		if (changed) {
			int oldFrameMarker = receivedFrameMarker;

			receivedFrameMarker = frameMarker;
			pcs.firePropertyChange(PreviewStateProp.PREVIEW_STATE_RECEIVED_FRAME_MARKER.toString(), oldFrameMarker,
					frameMarker);
		}
	}	

	public SyncState getSyncState() {
		return syncState;
	}

	public void setSyncState(SyncState syncState) {
		boolean changed = (this.syncState != syncState);
		if (changed) {
			SyncState oldSyncState = this.syncState;

			this.syncState = syncState;
			pcs.firePropertyChange(PreviewStateProp.PREVIEW_STATE_SYNC_STATE.toString(), oldSyncState,
					syncState);
		}
	}

	public void addModelChangedListener(PropertyChangeListener listener) {
		pcs.addPropertyChangeListener(listener);
	}

	public void removeModelChangedListener(PropertyChangeListener listener) {
		pcs.removePropertyChangeListener(listener);
	}

	public void notifyRPCRecordingChanged(boolean recording_on) {
		// The old value is null, so this fires on every call regardless of the previous recording
		// state.
		pcs.firePropertyChange(PreviewRpcProp.PREVIEW_RPC_RECORDING_STATE.toString(), null, recording_on);
	}

	public void setOrientationEnabled(boolean enabled) {
		this.orientationEnabled = enabled;
	}
	
	public void setSceneSelection(Rectangle selectedRect) {
		// Null-aware check: null is a change only if a selection existed, and otherwise the
		// rectangles are compared by value.
		boolean changed = selectedRect == null ? selectedSceneRect != null : !selectedRect.equals(selectedSceneRect);
		if (changed) {
			Rectangle oldSelectedRect = selectedSceneRect;

			selectedSceneRect = selectedRect;
			pcs.firePropertyChange(PreviewStateProp.PREVIEW_STATE_SCENE_SELECTION.toString(), oldSelectedRect, selectedRect);
		}
	}

	public Rectangle getSceneSelection() {
		return selectedSceneRect;
	}

	public void setMouseMode(PreviewMouseModeAction.MouseMode mode) {
		boolean changed = (mode != mouseMode);
		if (changed) {
			PreviewMouseModeAction.MouseMode oldMode = mouseMode;

			mouseMode = mode;
			pcs.firePropertyChange(PreviewStateProp.PREVIEW_STATE_MOUSE_MODE.toString(), oldMode, mode);
		}
	}

	public PreviewMouseModeAction.MouseMode getMouseMode() {
		return mouseMode;
	}

	public void setMouseEventsEnabled(boolean enabled) {
		// No explicit change check here, but PropertyChangeSupport drops events whose boxed old
		// and new values are equal. Setting false twice therefore fires nothing the second time.
		boolean oldValue = mouseEventsEnabled;
		mouseEventsEnabled = enabled;
		pcs.firePropertyChange(PreviewStateProp.PREVIEW_STATE_MOUSE_EVENTS_ENABLED.toString(), oldValue, enabled);
	}

	public boolean getMouseEventsEnabled() {
		return mouseEventsEnabled;
	}


	public void setPrimaryColor(RGB rgb) {
		// Identity check: a new RGB instance with equal components is stored.
		// PropertyChangeSupport then finds the two values equal and fires no event.
		boolean changed = (rgb != deviceState.primaryColor);
		if (changed) {
			RGB oldRgb = deviceState.primaryColor;
			deviceState.primaryColor = rgb;
			pcs.firePropertyChange(PreviewSourceProp.PREVIEW_SOURCE_PRIMARY_COLOR.toString(), oldRgb, rgb);
		}
	}	

	public RGB getPrimaryColor() {
		return deviceState.primaryColor;
	}	

	public void setPrimaryBase(RGB rgb) {
		// Same identity check as setPrimaryColor, so an equal-valued new RGB is stored without an
		// event.
		boolean changed = (rgb != deviceState.primaryBase);
		if (changed) {
			RGB oldRgb = deviceState.primaryBase;
			deviceState.primaryBase = rgb;
			pcs.firePropertyChange(PreviewSourceProp.PREVIEW_SOURCE_PRIMARY_BASE.toString(), oldRgb, rgb);
		}
	}	

	public RGB getPrimaryBase() {
		return deviceState.primaryBase;
	}

}
