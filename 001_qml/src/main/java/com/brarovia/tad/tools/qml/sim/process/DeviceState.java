/*
 * Holds the settings for one simulated device view (descriptor, size, orientation, theme, scale,
 * colors and file name) and flattens them into a string-keyed map with asMap. The one-argument
 * constructor fills defaults from a device descriptor. The two-argument constructor builds from a
 * new descriptor and then copies the user-chosen settings from an earlier state.
 */
package com.brarovia.tad.tools.qml.sim.process;

import com.qnx.tools.bbt.core.device.IDeviceDescriptor;
import com.qnx.tools.bbt.core.device.Theme;
import com.qnx.tools.ide.bbt.internal.core.device.KnownDeviceListAccessor;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.swt.graphics.RGB;

public class DeviceState {
	public IDeviceDescriptor device;
	public int width;
	public int height;
	public IDeviceDescriptor.Orientation orientation;
	public Theme theme;
	public float scale;
	public String fileName = "";
	public RGB primaryColor;
	public RGB primaryBase;
	protected String deviceName;

	public Map<String, Object> asMap() {
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("file", fileName);
		map.put("device", deviceName);
		map.put("width", width);
		map.put("height", height);
		map.put("scale", scale);
		// orientation.name() and theme.getValue() throw if either field has been set to null after
		// construction.
		map.put("orientation", orientation.name());
		map.put("theme", theme.getValue());
		map.put("themeString", getThemeString());
		return map;
	}

	private String getThemeString() {
		String themeString = "";
		// Example: with primaryColor RGB(255,0,0), primaryBase RGB(0,0,255) and theme BRIGHT, this
		// returns "bright?primaryColor=0xff0000&amp;primaryBase=0x0000ff". With neither color set
		// it returns just "bright" or "dark".
		if (primaryColor != null) {
			themeString += "primaryColor=" + rgbToHex(primaryColor);
		}
		if (primaryBase != null) {
			if (themeString.length() > 0)
				themeString += "&amp;";
			themeString += "primaryBase=" + rgbToHex(primaryBase);
		}
		// Any theme whose value differs from BRIGHT's is shown as "dark".
		String displayedTheme = (theme.getValue() == Theme.BRIGHT.getValue()) ? "bright"
				: "dark";
		if (themeString.length() > 0) {
			displayedTheme += "?" + themeString;
		}
		return displayedTheme;
	}

	private String rgbToHex(RGB color) {
		// Each channel becomes two lower-case hex digits with zero padding, so RGB(16,255,0) gives
		// "0x10ff00".
		return "0x" + String.format("%02x", color.red)
				+ String.format("%02x", color.green)
				+ String.format("%02x", color.blue);
	}

	public DeviceState(IDeviceDescriptor desc) {
		device = desc;
		deviceName = KnownDeviceListAccessor.getCascadesDeviceId(desc);
		width = desc.getWidth();
		height = desc.getHeight();
		orientation = desc.getOrientation();
		scale = 1;
		theme = Theme.BRIGHT;

		// Only the dimensions are swapped here, so a 1280x768 descriptor becomes 768x1280. The
		// orientation copied from the descriptor is left unchanged.
		if ("Unknown".equals(deviceName)
				&& desc.getKind() == IDeviceDescriptor.DeviceKind.PHONE) {
			deviceName = "Colt";
			// unknown phones are always given portrait dimensions
			if (width > height) {
				int t = width;
				width = height;
				height = t;
			}
		}
	}

	public DeviceState(IDeviceDescriptor desc, DeviceState old) {
		this(desc); // width, height, orientation, deviceName
		theme = old.theme;
		primaryColor = old.primaryColor;
		primaryBase = old.primaryBase;
		scale = old.scale;
		// Width, height and device name still come from the new descriptor, but the orientation
		// now comes from the old state.
		orientation = old.orientation;
		fileName = old.fileName;
	}

}
