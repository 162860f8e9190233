/*
 * Turns preview UI requests into updates of a shared PreviewStateModel: zoom, scrolling, scene and
 * frame sizes, device, theme, colors, frame-marker sync state and warnings. Zoom and scroll
 * requests go through verifyScale and verifySceneOrigin, which clamp against a fit-to-view scale
 * derived from scene and frame size and against the scaled frame extent; size changes refit while
 * auto-fit is on. updatePreviewSource runs under the context's readAccess, collects other assets
 * sharing the file's URI, then either raises a syntax warning or resolves the asset URI. Themes
 * come from the project's CASCADES_THEME environment variable, then from visualstyle path
 * segments, then from the device default.
 */
package com.brarovia.tad.tools.qml.sim.internal.command;

import com.qnx.tools.bbt.appdescriptor.AppDescriptor;
import com.qnx.tools.bbt.appdescriptor.Variable;
import com.qnx.tools.bbt.core.device.IDeviceDescriptor;
import com.qnx.tools.bbt.core.device.IDeviceDescriptor.Orientation;
import com.qnx.tools.bbt.core.device.Theme;
import com.qnx.tools.ide.bbt.core.BBTProjectUtil;
import com.qnx.tools.ide.bbt.internal.core.device.KnownDeviceListAccessor;
import com.brarovia.tad.tools.qml.QMLAPI;
import com.brarovia.tad.tools.qml.core.IInputFile;
import com.brarovia.tad.tools.qml.core.IQMLEditor;
import com.brarovia.tad.tools.qml.core.IQMLModelContext;
import com.brarovia.tad.tools.qml.core.model.IIndexerSnapshot;
import com.brarovia.tad.tools.qml.core.uia.IAsset;
import com.brarovia.tad.tools.qml.core.uia.Selector;
import com.brarovia.tad.tools.qml.core.uia.UIAResolver;
import com.brarovia.tad.tools.qml.core.uia.UIAUtils;
import com.brarovia.tad.tools.qml.core.util.SWTUtil;
import com.brarovia.tad.tools.qml.parser.TextRange;
import com.brarovia.tad.tools.qml.sim.internal.MathUtil;
import com.brarovia.tad.tools.qml.sim.internal.command.PreviewMouseModeAction.MouseMode;
import com.brarovia.tad.tools.qml.sim.internal.command.PreviewStateModel.ColorType;
import com.brarovia.tad.tools.qml.sim.internal.command.PreviewStateModel.SyncState;

import java.io.UnsupportedEncodingException;
import java.math.BigDecimal;
import java.net.URI;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.graphics.Rectangle;

public class PreviewController {
	private final PreviewStateModel stateModel;
	private final IQMLEditor editor;
	
	//ratio of a current zoom to the next zoom step
	private float scaleQuotient = 1.25f;
	/**
	 * Ceiling that verifyScale applies to any scale above the fit-to-view scale.
	 */
	private float maxScale = 16f;
	
	public PreviewController(PreviewStateModel stateModel, IQMLEditor editor) {
		this.stateModel = stateModel;
		this.editor = editor;
	}

	public void dispose() {
	}
	
	public PreviewStateModel getStateModel() {
		return stateModel;
	}
	
	/**
	 * Synchronized so concurrent senders never get the same marker. Example: received 4, the sent
	 * marker becomes 5, and 5 differs from 4, so the state turns NOT_SYNC until a matching marker
	 * is reported back.
	 */
	public synchronized int incrementSentFrameMarker() {
		int fm = stateModel.getSentFrameMarker() + 1;
		stateModel.setSentFrameMarker(fm);
		stateModel.setSyncState(getSyncState(fm));
		return fm;
	}
	
	public void updateReceivedFrameMarker(int frameMarker) {
		stateModel.setReceivedFrameMarker(frameMarker);
		stateModel.setSyncState(getSyncState(frameMarker));
	}
	
	public void setErrorSyncState () {
		stateModel.setSyncState(SyncState.ERROR);
	}
	
	/**
	 * Frames stop being accepted on every call. The warning text and rendering flag are only
	 * replaced while rendering is not already disabled, so a warning that disabled rendering stays
	 * until clearWarningMessage runs.
	 */
	public void changeWarningMessage(String title, String details, boolean renderingDisabled) {
		disableAcceptFrames();
		if (!stateModel.getRenderingDisabled()) {
			stateModel.setRenderingDisabled(renderingDisabled);
			stateModel.setWarningText(title, details);
		}
	}
	
	/**
	 * Does not re-enable frame acceptance; allowAcceptFrames has to be called separately.
	 */
	public void clearWarningMessage() {
		stateModel.setRenderingDisabled(false);
		stateModel.setWarningText(null, null);
	}
	
	public void allowAcceptFrames () {
		stateModel.setAcceptFrames(true);
	}
	
	public void disableAcceptFrames () {
		stateModel.setAcceptFrames(false);
	}
	
	public void firePreviewSourceChanged() {
		initAssetURI (false);
	}
	
	/**
	 * Device and theme are guessed first but applied only after a URI was resolved and stored. A
	 * missing file path or URI leaves the model untouched. A CoreException from the read access is
	 * swallowed. changeDevice picks a theme of its own, which changeTheme then overrides with the
	 * path-derived one.
	 */
	public void initAssetURI (boolean guessUIAParams) {
		try{
			// get the filepath of the source file
			IPath filePath = getInputFileRelativePath();
			if (filePath == null) return;
			
			IDeviceDescriptor uiaDevice = null;
			Theme uiaTheme = null;
			// optionally rediscover the device and theme from the UIA selectors of the file
			// and activate them in the preview as well
			if (guessUIAParams) {
				uiaDevice = getUIADevice(filePath);
				uiaTheme = getUIATheme(filePath);
			}
			
			URI assetURI = resolveAssetURI ();
			if (assetURI == null) return;
			
			stateModel.setAssetURI (assetURI);
			
			if (uiaDevice != null)
				changeDevice (uiaDevice);
			
			if (uiaTheme != null)
				changeTheme (uiaTheme);
			
		} catch (CoreException e) {
		}
	}
	
	/**
	 * Resolves under the context's read access. Returns null when the input is not inside the
	 * project, no indexer snapshot exists, or the resolver rejects the file with
	 * IllegalArgumentException.
	 */
	public URI resolveAssetURI () throws CoreException {
		final IProject project = stateModel.getProject();
		final IPath filePath = getInputFileRelativePath();
		if (filePath == null) return null;
		final IQMLModelContext context = stateModel.getContext();
		
		return context.readAccess(new Callable<URI>() {

			@Override
			public URI call() {
				IIndexerSnapshot indexerSnapshot = stateModel.getContext().getSnapshot();
				if (indexerSnapshot == null) return null;
				
				UIAResolver resolver = indexerSnapshot.getUIAResolver();
				try{
					return resolver.getURIfromFile(project.getFile(filePath));
				} catch (IllegalArgumentException e) {
					return null;
				}
			}
			
		});	
	}
	
	/**
	 * Example: project at /ws/app and input at /ws/app/assets/main.qml gives assets/main.qml. Null
	 * when the input has no absolute path, no project is set, or the file does not exist.
	 */
	private IPath getInputFileRelativePath () {
		IInputFile inputFile = stateModel.getContext().getInputFile();		
		IProject project = stateModel.getProject();	
		IPath filePath = inputFile.getAbsolutePath();
		if (filePath != null && project != null && inputFile.exists()) {
			filePath = filePath.makeRelativeTo(project.getLocation());
			return filePath;
		} else {
			return null;
		}
		
	}

	/**
	 * Selectors come from the project indexer's snapshot for the resource's location. The first
	 * available device, in list order, whose selectors match is returned.
	 */
	private IDeviceDescriptor getUIADevice(IPath assetPath) {
		// get preview file selectors
		IProject project = stateModel.getProject();
		IFile file = stateModel.getResource();
		
		UIAResolver resolver = QMLAPI.getFileIndexerManager().getProjectIndexer(project).getSnapshot().getUIAResolver();
		List<Selector> fileSelectors = resolver.findSelectors(file.getLocation());
		List<IDeviceDescriptor> devices = getStateModel().getAvailableDevices();
		// return the matching device descriptor from the list of all available devices or null if nothing was found
		for (IDeviceDescriptor d : devices){
			if (UIAUtils.assetSelectorsMatchDevice(fileSelectors, d)) {
				return d;
			}
		}
		
		return null;
	}
	
	/**
	 * Segments are checked from the root down, case-insensitively, and the first visualstyle match
	 * wins. Example: assets/VisualStyle.Dark/main.qml gives DARK.
	 */
	private Theme getUIATheme(IPath assetPath) {
		// look for a visual style folder among the path segments
		String[] pathSegments = assetPath.segments();
		for (String segment : pathSegments) {
			if (segment.compareToIgnoreCase("visualstyle.dark") == 0) {
				return Theme.DARK;
			}
			if (segment.compareToIgnoreCase("visualstyle.bright") == 0) {
				return Theme.BRIGHT;
			}
		}
		
		return null;
	}
	
	/**
	 * Refits only when auto-fit is on, so a manual zoom survives resizing.
	 */
	public void changeSceneSize (Point sceneSize) {
		stateModel.setSceneSize(sceneSize);
		checkAutoFitToView();
	}
	
	public void changeFrameSize (Point frameSize) {
		stateModel.setFrameSize(frameSize);
		checkAutoFitToView();
	}
	
	
	
	public void changeSceneOrigin(Point sceneOrigin) {
		stateModel.setSceneOrigin(sceneOrigin);
	}
	
	/**
	 * The requested origin is clamped into the scrollable range before it is stored.
	 */
	public void moveScene(Point diff) {
		Point origin = stateModel.getSceneOrigin();
		stateModel.setSceneOrigin(verifySceneOrigin(new Point(origin.x + diff.x, origin.y + diff.y)));
	}
	
	/**
	 * Each unit of direction moves the origin 20 pixels, sign inverted: direction 1 subtracts 20
	 * from origin.x.
	 */
	public void moveSceneHorizontally (int direction) {
		moveScene(new Point(-direction * 20, 0));
	}

	public void moveSceneVertically (int direction) {
		moveScene(new Point(0, -direction * 20));
	}
	
	/**
	 * verifyScale snaps any scale at or below the fit scale to the fit scale, so this always
	 * applies the fit scale.
	 */
	public void fitToView () {
		stateModel.setScale(verifyScale(getSceneFitScale()));
		stateModel.setAutoFitToView(true);
	}
	
	
	public void zoomIn () {
		zoomIn (null);
	}
	
	public void zoomIn (Point newOrigin) {
		changeZoom (+1, newOrigin);
	}
	
	public void zoomOut () {
		zoomOut (null);
	}
	
	public void zoomOut (Point newOrigin) {
		changeZoom (-1, newOrigin);
	}
	
	
	/**
	 * Example: scale 1.0 zoomed in becomes 1.25, and origin (100,40) scales to (125,50); zooming
	 * out divides by 1.25. The origin changes only if clamping left the scale different, so
	 * zooming at a limit does not move the view. The origin is clamped before setScale runs, so
	 * verifySceneOrigin still sees the old scale.
	 */
	private void changeZoom (int direction, Point newOrigin) {
		//for zooming out this value will be inverted
		//the principle of calculation is the following:
		//- always zoom forward i.e. zoom somewhere between 1.25 and 1.55 and 1.95 and so on
		//- if the result of zooming out is less than 1 after the inversion it would be between 1 and 0.8 and 0.8 and 0.64 which is correct for step scaling
		float scaleQuotient = getScaleQuotient();
		if (direction < 0)
			scaleQuotient = 1/scaleQuotient;
		
		float scale;
		scale = verifyScale(stateModel.getScale() * scaleQuotient);
		if (newOrigin == null) {
			Point oldOrigin = stateModel.getSceneOrigin();
			newOrigin = new Point((int)(oldOrigin.x * scaleQuotient), (int)(oldOrigin.y * scaleQuotient));
		}
		if (scale != stateModel.getScale()) {
			stateModel.setSceneOrigin(verifySceneOrigin(newOrigin));
		}
		stateModel.setScale(scale);
	}
	
	/**
	 * Keeps the image point under the cursor in place. Example: origin (0,0), cursor (100,50),
	 * zoom in: the image point becomes (125,63) after ceil of 62.5. On the canvas that is
	 * (125,63), a delta of (25,13), so the new origin is (25,13) before changeZoom clamps it.
	 */
	public void zoomMouseWheel(int direction, Point zoomCanvasLocation) {
		Point imageCoordsBeforeResize = getImageCoords(zoomCanvasLocation);
		
		float scaleQuotient = getScaleQuotient();
		if (direction < 0) {
			scaleQuotient = 1 / scaleQuotient;
		}
	
		Point imageCoordsAfterResize = 
				new Point ((int)Math.ceil(imageCoordsBeforeResize.x * scaleQuotient), (int)Math.ceil(imageCoordsBeforeResize.y * scaleQuotient));
		//this point on the canvas after zooming would differ from the point that was clicked by the cursor
		Point canvasCoordsAfterResize = getCanvasCoords(imageCoordsAfterResize);
		//calculate the difference between the point that was clicked by the cursor before zooming/shrinking and the point on the canvas after the zooming/shrinking
		int originDeltaX = canvasCoordsAfterResize.x - zoomCanvasLocation.x;
		int originDeltaY = canvasCoordsAfterResize.y - zoomCanvasLocation.y;
		
		//adjust the preview position so that the point that was clicked by the cursor after the zooming/shrinking should be the same as before zooming/shrinking 
		Point origin = stateModel.getSceneOrigin();
		Point newOrigin = new Point(origin.x + originDeltaX, origin.y + originDeltaY);
		changeZoom(direction, newOrigin);
	}
	
	/**
	 * A zoom at or below the fit scale snaps to it and turns auto-fit back on.
	 */
	public void setZoomTo (float zoom) {
		stateModel.setScale(verifyScale(zoom));
	}
	
	public void changeOrientation (Orientation orientation) {
		stateModel.setOrientation(orientation);
	}
	
	/**
	 * The three unified devices force portrait orientation and disable switching it. Theme
	 * precedence is app descriptor, then path segment, then device default. No theme is set when
	 * the input path cannot be resolved.
	 */
	public void changeDevice (IDeviceDescriptor device) {
		boolean disableOrientation = KnownDeviceListAccessor.UNIFIED_DEVICE_NSERIES.equals(device) || 
				KnownDeviceListAccessor.UNIFIED_DEVICE_WSERIES.equals(device) || 
				KnownDeviceListAccessor.UNIFIED_DEVICE_CLASSIC.equals(device);
		if (disableOrientation) {
			stateModel.setOrientationEnabled(false);
			stateModel.setOrientation(IDeviceDescriptor.Orientation.PORTRAIT);
		} else {
			stateModel.setOrientationEnabled(true);
		}		
		stateModel.setDevice(device);		
		// get the project-relative path
		IPath filePath = getInputFileRelativePath();
		if (filePath == null)
			return;
		
		Theme themeFromBarDescriptor = getThemeFromBarDescriptor();
		Theme uiaTheme = getUIATheme(filePath);
		if (themeFromBarDescriptor != null) {
			stateModel.setTheme(themeFromBarDescriptor);
		} else if (uiaTheme != null) {
			stateModel.setTheme(uiaTheme);
		} else {
			stateModel.setTheme(getDefaultTheme(device));
		}
	}
	
	public void checkAutoFitToView () {
		if (stateModel.getAutoFitToView()) {
			fitToView();
		}
	}
	
	public void changeTheme (Theme theme) {
		stateModel.setTheme(theme);
	}
	
	private float getScaleQuotient () {
		return scaleQuotient;
	}
	
	/**
	 * Leaves 40 pixels of margin and rounds down to two decimals. Example: scene 800x600 with
	 * frame 768x1280 gives 760/768 = 0.98 and 560/1280 = 0.43, so 0.43. It returns 1 if any
	 * dimension is zero and -1 if no scene size is known.
	 */
	private float getSceneFitScale () {
		Point sceneSize = stateModel.getSceneSize();
		Point frameSize = stateModel.getFrameSize();
		if (sceneSize != null) {
			//if the frame or the scene size is zero the return scale equal to 1
			if (sceneSize.x != 0 && sceneSize.y != 0 && frameSize.x != 0 && frameSize.y !=0) {
				float scaleX = 
						MathUtil.precisionRound((sceneSize.x - 40f)/ frameSize.x, 2, BigDecimal.ROUND_DOWN);
				
				float scaleY = 
						MathUtil.precisionRound((sceneSize.y - 40f)/ frameSize.y, 2, BigDecimal.ROUND_DOWN);
				float fitScale = Math.min(scaleX, scaleY);
				return fitScale;
			} else {
				return 1f;
			}
		} else {
			return -1f;
		}
		
	}
	
	private Theme getDefaultTheme (IDeviceDescriptor device) {
		Theme theme = device.getTheme();
		if (theme == null) {
			theme = Theme.BRIGHT;
		}
		return theme;
	}
	
	
	/**
	 * Example with fit 0.43: a request for 0.4 becomes 0.43 and enables auto-fit; a request for 20
	 * becomes 16 and disables it. Negative results, possible when the fit scale is -1, are raised
	 * to 0.
	 */
	private float verifyScale(float scale) {
		float sceneFitScale = getSceneFitScale();
		if (sceneFitScale >= scale) {
			scale = sceneFitScale;
			stateModel.setAutoFitToView(true);
		} else {
			if (scale > maxScale) scale = maxScale; 
			stateModel.setAutoFitToView (false);
		}
		if (scale < 0) scale = 0f;
		
		return scale;
	}
	
	/**
	 * Mutates and returns the given point. The largest origin is the scaled frame extent minus the
	 * visible scene plus 20 pixels of slack, never below 0. Example: frame width 768 at scale 2
	 * gives 1536, and with scene width 800 the maximum x is 756.
	 */
	private Point verifySceneOrigin(Point point) {
		if (point.x < 0) point.x = 0;
		if (point.y < 0) point.y = 0;
		
		int wholeSceneX = (int) Math.ceil(stateModel.getFrameSize().x * stateModel.getScale());
		int wholeSceneY = (int) Math.ceil(stateModel.getFrameSize().y * stateModel.getScale());
		Point sceneSize = stateModel.getSceneSize();
		int maxOriginX = wholeSceneX-sceneSize.x + 20;
		
		if (maxOriginX < 0) maxOriginX = 0;
		int maxOriginY = wholeSceneY-sceneSize.y + 20;
		
		if (maxOriginY < 0) maxOriginY = 0;
		
		if (point.x > maxOriginX) point.x = maxOriginX;
		if (point.y > maxOriginY) point.y = maxOriginY;
		
		return point;		
	}
	
	/**
	 * Canvas to image coordinates by adding the origin; getCanvasCoords is the exact inverse.
	 */
	private Point getImageCoords (Point canvasCoords) {
		Point origin = stateModel.getSceneOrigin();
		return new Point (canvasCoords.x + origin.x, canvasCoords.y + origin.y);
	}
	
	private Point getCanvasCoords (Point imageCoords) {
		Point origin = stateModel.getSceneOrigin();
		return new Point (imageCoords.x - origin.x, imageCoords.y - origin.y);
	}
	
	private SyncState getSyncState (int frameMarker) {
		SyncState syncState = frameMarker == stateModel.getReceivedFrameMarker() ? SyncState.SYNC : SyncState.NOT_SYNC;
		return syncState;		
	}
	
	public void updateSceneSelection (Rectangle selectedRect) {
		stateModel.setSceneSelection(selectedRect);
	}
	
	/**
	 * Clears any selection first so a rectangle from the old mode does not carry over.
	 */
	public void changeMouseMode (MouseMode mode) {
		updateSceneSelection(null);
		stateModel.setMouseMode(mode);
	}
	
	

	/**
	 * The warning-asset list excludes the previewed file itself. It is replaced only when a
	 * snapshot and URI exist; otherwise the previous list stays.
	 */
	public void updatePreviewSource() {
		final IQMLModelContext context = stateModel.getContext();
		
		// run the initialization of asset URI model in a runnable wrapped inside a readAccess
		context.readAccess(new Runnable() {
			@Override
			public void run() {
				// use uiaresolver to get the warning assets
				IIndexerSnapshot snapshot = context.getSnapshot();
				if (snapshot != null){
					UIAResolver resolver = snapshot.getUIAResolver();
					IFile file = context.getInputFile().getWorkspaceFile();
					URI uri = resolver.getURIfromFile(file);
					// check if there are some
					if (uri != null) {
						List<IAsset> assets = resolver.getAssetsForURI(uri);
						List<IAsset> names = new ArrayList<IAsset>();
						// check if they are different from the currently previewed file
						for (IAsset asset : assets){
							if (!asset.getLocation().equals(file.getLocation())) {
								names.add(asset);
							}
						}
						stateModel.setWarningAssets(names);
					}
				}
				
				// On syntax errors a warning is shown without disabling rendering and sync is
				// marked ERROR; otherwise the asset URI is resolved again.
				boolean unrecoverableContextError =context.hasAnyUnrecoverableError();
				if (unrecoverableContextError) {
					changeWarningMessage("QML source contains syntactic errors.", null, false);
					setErrorSyncState();
				} else {
					try {
						firePreviewSourceChanged();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				
			}

		});
	}
	
	public void setMouseEventToolsEnabled (boolean enabled) {
		stateModel.setMouseEventsEnabled(enabled);
	}
	
	
	//Preview simulator Color settings section
	
	public void setPreviewColor (RGB rgb, ColorType colorType) {
		// Other color types are ignored. A null rgb is passed through, which
		// setCascadesThemeFromBarDescriptor uses to clear colors.
		switch (colorType) {
		case PRIMARY_COLOR: 
			stateModel.setPrimaryColor(rgb);
			break;
		case PRIMARY_BASE: 
			stateModel.setPrimaryBase(rgb);
			break;
		}
	}
	
	
	
	//Preview simulator Theme settings section
	
	private URI getThemeURIFromBarDescriptor () {
		// The first CASCADES_THEME variable wins. URI.create throws IllegalArgumentException on a
		// malformed value, and it is not caught here.
		AppDescriptor descriptor = BBTProjectUtil.getAppDescriptorModel(stateModel.getProject());
		String value = null;
		for (Variable variable : descriptor.getEnvironment()) {
			if (variable.getName().equals("CASCADES_THEME")) {
				value = variable.getValue();
				break;
			}
		}
		if (value != null) {
			return URI.create(value);
		} else {
			return null;
		}
	}
	
	/**
	 * Only the URI path is compared, ignoring case, with the string form of DARK or BRIGHT; the
	 * query is ignored, and any other path gives null.
	 */
	private Theme getThemeFromBarDescriptor () {
		Theme theme = null;
		URI themeUri = getThemeURIFromBarDescriptor();
		if (themeUri != null) {
			String themeString = themeUri.getPath();
			if (themeString != null) {
				if (themeString.equalsIgnoreCase(Theme.DARK.toString())) {
					theme = Theme.DARK;
				} else if (themeString.equalsIgnoreCase(Theme.BRIGHT.toString())) {
					theme = Theme.BRIGHT;
				}
			}
		}
		return theme;
	}
	
	
	/**
	 * Without the variable, both colors are cleared and the theme is untouched. Otherwise a
	 * recognized path sets the theme, and the primaryColor and primaryBase query values set the
	 * colors. A missing or unparsable hex value yields null and clears that color.
	 */
	public void setCascadesThemeFromBarDescriptor () {
		URI themURI = getThemeURIFromBarDescriptor();
		if (themURI == null) {
			setPreviewColor(null, ColorType.PRIMARY_COLOR);
			setPreviewColor(null, ColorType.PRIMARY_BASE);
			return;
		}
		
		String themeString = themURI.getPath();
		Theme theme = null;
		
		RGB primaryColor = null;
		RGB primaryBase = null;
		if (themeString != null) {
			if (themeString.equalsIgnoreCase(Theme.DARK.toString())) {
				theme = Theme.DARK;
			} else if (themeString.equalsIgnoreCase(Theme.BRIGHT.toString())) {
				theme = Theme.BRIGHT;
			}
		}
		
		try {
			Map<String, String> colors = getUrlParameters(themURI);
			primaryColor = hex2Rgb(colors.get("primaryColor"));
			primaryBase = hex2Rgb(colors.get("primaryBase"));
		} catch (UnsupportedEncodingException e) {
		}
		
		if (theme != null) {
			changeTheme(theme);
		}
		setPreviewColor(primaryColor, ColorType.PRIMARY_COLOR);
		setPreviewColor(primaryBase, ColorType.PRIMARY_BASE);
	
	}

	
	/**
	 * Pairs split on '&' then '='. A key without '=' maps to an empty string, a repeated key keeps
	 * its last value, and in "a=b=c" only "b" is kept. Both parts are URL-decoded as UTF-8, so '+'
	 * becomes a space.
	 */
	private Map<String, String> getUrlParameters (URI uri) throws UnsupportedEncodingException  {
	    Map<String, String> params = new HashMap<String, String>();
	    String query = uri.getQuery();
	    if (query != null) {
		    for (String param : query.split("&")) {
		        String pair[] = param.split("=");
		        String key = URLDecoder.decode(pair[0], "UTF-8");
		        String value = "";
		        if (pair.length > 1) {
		            value = URLDecoder.decode(pair[1], "UTF-8");
		        }
		        params.put(new String(key), new String (value));
		    }
	    }
	    return params;
	}
	
	/**
	 * Six-character input gets a '#' so Integer.decode reads it as hex. Example: "0092CC" gives
	 * 0x0092CC, so r 0, g 146, b 204. Already prefixed forms decode directly, and only the low 24
	 * bits are used.
	 */
	private RGB hex2Rgb (String hex) {
		if (hex == null) return null;
		if (hex.length() == 6) {
			hex = "#"+hex;
		}
	    int h;
	    try {
	    	h = Integer.decode(hex);
	    } catch (NumberFormatException e) {
	    	return null;
	    }
	    
	    int r = (h & 0xFF0000) >> 16;
	    int g = (h & 0xFF00) >> 8;
	    int b = h & 0xFF;
	    return new RGB(r, g, b);
	}
	
	
	//Highlight section
	public void selectTextInEditor (TextRange text_range) {
		SWTUtil.selectInTextViewer(editor, text_range);
	}
	
	

}
