package com.brarovia.tad.tools.qml.core.uia;

import com.qnx.tools.bbt.core.device.IDeviceDescriptor;
import com.brarovia.tad.tools.qml.core.internal.uia.UIAAssets;
import com.brarovia.tad.tools.qml.core.internal.uia.uia1.DeviceResolutionSelector;
import com.brarovia.tad.tools.qml.core.internal.uia.uia1.LayoutBucketSelector;
import com.brarovia.tad.tools.qml.core.internal.uia.uia1.ResolutionBucketSelector;
import com.brarovia.tad.tools.qml.core.internal.uia.uia1.UIA1Recognizers;

import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.eclipse.core.resources.IFile;

public class UIAUtils {
	
	public static final String DEFAULT_PROJECT_QMLFILES_FOLDER = "assets";
	
	
	/**
	 * Given a device, create a list of compatible selector instances based on the device's information
	 * @param deviceInfo the map containing key-value pairs of device information
	 * @return the list of selectors
	 */
	public static List<Selector> findSelectorsFromDeviceInfo(Map<String, String> deviceInfo ) {
		
		// A null or empty map yields the shared immutable empty list, as does a map whose values
		// produce no selectors.
		if (deviceInfo == null || deviceInfo.isEmpty())
			return Collections.emptyList();
		
		// A set, so a selector recognized from more than one key is kept once; the order of the
		// returned list is therefore unspecified.
		final Collection<Selector> result = new HashSet<Selector>();
		
		String str = null;
		if ( deviceInfo.containsKey("screen_res") ) {
			str = deviceInfo.get("screen_res");
			findSelectors(result, str);
		}

		if ( deviceInfo.containsKey("du") ) {
			// The density value gets a "ppd" suffix before recognition, e.g. "12" becomes "12ppd",
			// the same form assetSelectorsMatchDevice builds from the device bucket.
			str = deviceInfo.get("du") + "ppd";
			findSelectors(result, str);
		}

		if ( deviceInfo.containsKey("defaultTheme") ) {
			String theme = deviceInfo.get("defaultTheme");
			String style;
			// "black" and "white" map to the dark and bright styles; any other theme is used as
			// is, e.g. "custom" becomes "VisualStyle.custom".
			if ( "black".equals(theme)) {
				style = "VisualStyle.dark";
			} else if ("white".equals(theme)) {
				style = "VisualStyle.bright";
			} else {
				style = "VisualStyle."+theme;
			}
			findSelectors(result, style);
		}

		// Empty results give the immutable empty list and non-empty ones a mutable LinkedList, so
		// callers must not add to the result.
		if ( result.isEmpty()) {
			return Collections.emptyList();
		} else {
			return new LinkedList<Selector>(result);
		}
	}
	
	/**
	 * Create an asset from a file
	 * @param file File that represents the asset
	 * @return IAsset wrapper for the file
	 */
	public static IAsset createAsset(IFile file) {
		return new UIAAssets.ProjectAsset(file);
	}

	/**
	 * A null or empty result from the recognizer adds nothing.
	 */
	private static void findSelectors(Collection<Selector> result, String str) {
		Collection<? extends Selector> selectors = UIA1Recognizers.recognizeStaticSelectors(str);
		if ( selectors != null && !selectors.isEmpty() ) {
			result.addAll(selectors);
		}
	}
	
	/**
	 * Check if a list of Selectors match to a device
	 * @param selectors List of Selectors
	 * @param device Device to check
	 * @return True if Selectors match to Device, False otherwise
	 */
	public static boolean assetSelectorsMatchDevice(List<Selector> selectors, IDeviceDescriptor device) {
		// Every selector must match. An empty list matches any device, and selectors of other
		// classes are not checked.
		for (Selector selector : selectors) {
			String value = selector.getValue();
			if (selector instanceof DeviceResolutionSelector) {
				// Exact text match, e.g. a 720 by 1280 device only matches the value "720x1280".
				String resolution = device.getWidth() + "x" + device.getHeight();
				if (!resolution.equals(value)) {
					return false;
				}
			}
			if (selector instanceof LayoutBucketSelector) {
				int minHeight = -1;
				int minWidth = -1;
				// Layout values give sizes in du that are multiplied by the device bucket, e.g.
				// "w90h120du" with bucket 8 needs at least 720 by 960 pixels. A non-numeric part
				// throws NumberFormatException.
				int wIndex = value.indexOf('w');
				int hIndex = value.indexOf('h');
				int duIndex = value.indexOf("du");
				if (wIndex > -1) {
					// has width, may or may not have height
					if (hIndex > -1) {
						int ressource = Integer.valueOf(value.substring(wIndex + 1, hIndex));
						minWidth = ressource * device.getBucket();
					} else if (duIndex > -1) {
						int ressource = Integer.valueOf(value.substring(wIndex + 1, duIndex));
						minWidth = ressource * device.getBucket();
					}
				}
				// A height is only read when "du" follows it; a width before 'h' is read without
				// "du".
				if (hIndex > -1 && duIndex > -1) {
					int ressource = Integer.valueOf(value.substring(hIndex + 1, duIndex));
					minHeight = ressource * device.getBucket();
				}
				
				// -1 means the value gave no bound in that direction.
				if (minWidth > -1 && device.getWidth() < minWidth) {
					return false;
				}
				if (minHeight > -1 && device.getHeight() < minHeight) {
					return false;
				}
			}
			if ( selector instanceof ResolutionBucketSelector) {
				// e.g. bucket 12 must match the value "12ppd" exactly.
				String bucket = device.getBucket() + "ppd";
				if ( !bucket.equals(value)) {
					return false;
				}
			}
		}
		return true;
	}

	
	
}
