package com.brarovia.tad.tools.qml.core.internal.model.semantic;

import com.brarovia.tad.tools.qml.core.model.IExportInfo;
import com.brarovia.tad.tools.qml.core.model.ILibraryInfo;

/**
 * The library info.
 */
public final class LibraryInfo implements ILibraryInfo {
	private final boolean isFromStaticModelInfo;
	private final String pluginName;
    private final int versionMajor;
    private final int versionMinor;

	/**
	 * Instantiates a new library info.
	 *
	 * @param isFromStaticModelInfo whether the library comes from the static model info
	 * @param exportInfo the export info
	 */
	public LibraryInfo(boolean isFromStaticModelInfo, IExportInfo exportInfo) {
		// Copies only the plugin name and the two version numbers from the export; its component
		// name and revision are not kept.
		this(isFromStaticModelInfo, exportInfo.getPluginName(), exportInfo.getVersionMajor(), exportInfo.getVersionMinor());
	}

	/**
	 * Instantiates a new library info.
	 *
	 * @param isFromStaticModelInfo whether the library comes from the static model info
	 * @param pluginName the plugin name
	 * @param versionMajor the version major
	 * @param versionMinor the version minor
	 */
	public LibraryInfo(boolean isFromStaticModelInfo, String pluginName, int versionMajor, int versionMinor) {
		this.isFromStaticModelInfo = isFromStaticModelInfo;
		this.pluginName = pluginName;
		this.versionMajor = versionMajor;
		this.versionMinor = versionMinor;
	}

	@Override
	public boolean isFromStaticModelInfo() {
		return isFromStaticModelInfo;
	}

	@Override
	public String getPluginName() {
		return pluginName;
	}

	@Override
	public int getVersionMajor() {
		return versionMajor;
	}

	@Override
	public int getVersionMinor() {
		return versionMinor;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		// Requires an exact class match, so a LibraryInfo equals only another LibraryInfo with all
		// four fields equal; a null plugin name equals only another null.
		if (obj != null && getClass() == obj.getClass()) {
			LibraryInfo olib = (LibraryInfo) obj;
			if (isFromStaticModelInfo != olib.isFromStaticModelInfo) {
				return false;
			}
			if (versionMajor != olib.versionMajor) {
				return false;
			}
			if (versionMinor != olib.versionMinor) {
				return false;
			}
			if (pluginName != null ? !pluginName.equals(olib.pluginName) : olib.pluginName != null) {
				return false;
			}
			return true;
		}
		return false;
	}

	@Override
	public int hashCode() {
		int result = isFromStaticModelInfo ? 1 : 0;
		result = 31 * (pluginName != null ? pluginName.hashCode() : 0);
		result = 31 * result + versionMajor;
		result = 31 * result + versionMinor;
		return result;
	}

	@Override
	public String toString() {
		// Formats as plugin:major.minor. For example, plugin "lib" with versions 1 and 2 gives
		// "lib:1.2", and a null plugin name prints as "null".
		return new StringBuilder(String.valueOf(pluginName)).append(':').append(versionMajor).append('.').append(versionMinor).toString();
	}
}
