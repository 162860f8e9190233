/*
 * Reads the SDK version that the platform's SDK registry links to a project and derives from it a
 * release flavor, a set of editor capabilities and a Cascades version string. An instance is built
 * only through get, which falls back to an all-zero version when the project has no SDK. Flavor
 * and capabilities are computed on first request and cached in fields, so each instance keeps a
 * fixed view of the version it was made with.
 */
package com.brarovia.tad.tools.qml.core.util;

import com.qnx.tools.ide.core.ISDKDescriptor;
import com.qnx.tools.utils.ExtendedVersion;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

import org.eclipse.core.resources.IProject;

public class SDKInfo {
	
	public enum Capability {
		CHANGE_THEME,
		UI_ADAPTABILITY,
		CHANGE_ORIENTATION,
		ZOOM_CHANGE
	}
	
	public enum Flavor {
		
		/**
		 * Holds the zero version, so every real SDK version orders at or above it.
		 */
		UNSUPPORTED(NO_VERSION),
		
		R9(ExtendedVersion.parseString("10.0.9.1673")),
		
		R10(ExtendedVersion.parseString("10.1.0.0"));
		
		private final ExtendedVersion version;
		
		private Flavor(ExtendedVersion version) {
			this.version = version;
		}
	}
	
	private static final ExtendedVersion NO_VERSION = ExtendedVersion.parseString("0.0.0.0");
	
	private ExtendedVersion version;
	
	private Flavor flavor;
	
	private Set<Capability> capabilities;
	
	private SDKInfo(ISDKDescriptor sdk) {
		if (sdk!=null) {
			version = ExtendedVersion.parseString(sdk.getVersion());
		} else {
			version = NO_VERSION;
		}
	}
	
	public static SDKInfo get(IProject project) {
		ISDKDescriptor.IRegistry registry = ISDKDescriptor.IRegistry.INSTANCE;
		ISDKDescriptor sdk = registry.getSDK(project);
		return new SDKInfo(sdk);
	}
	
	public static String getCascadesVersion(IProject project) {
		SDKInfo sdkInfo = SDKInfo.get(project);
		if(sdkInfo!=null) {
			ExtendedVersion sdkVersion = sdkInfo.getVersion();
			if ( sdkVersion!=null) {
				if ( sdkVersion.compareTo(ExtendedVersion.parseString("10.3.1.0"))>=0) {
					return "1.4";
				} else if ( sdkVersion.compareTo(ExtendedVersion.parseString("10.3.0.0"))>=0) {
					return "1.3";
				} else if ( sdkVersion.compareTo(ExtendedVersion.parseString("10.2.0.0"))>=0) {
					return "1.2";
				}
			}
		}
		return "1.0";
	}
	
	public ExtendedVersion getVersion() { 
		return version; 
	}

	
	public Flavor getFlavor() {
		if (flavor==null) {
			flavor = getFlavorImpl(version);
		}
		return flavor;
	}
	
	/**
	 * Versions below R9's are UNSUPPORTED, versions from R9's up to but not including R10's are
	 * R9, and all others are R10.
	 */
	private static Flavor getFlavorImpl(ExtendedVersion v) {
		if ( v==null || v.compareTo(Flavor.R9.version)<0) {
			return Flavor.UNSUPPORTED;
		} else if ( v.compareTo(Flavor.R10.version)<0) {
			return Flavor.R9;
		} else {
			return Flavor.R10;
		}
	}
	
	public Set<Capability> getCapabilities() {
		if (capabilities == null) {
			capabilities = getCapabilitiesImpl();
		}
		return capabilities;
	}
	
	/**
	 * R10 gets every Capability, R9 only ZOOM_CHANGE and CHANGE_ORIENTATION, and UNSUPPORTED an
	 * empty set. The set is unmodifiable, so callers cannot alter the cached value.
	 */
	private Set<Capability> getCapabilitiesImpl() {
		if (capabilities == null) {
			Flavor flavor = getFlavor();
			Set<Capability> cap = new HashSet<Capability>();
			if (flavor.equals(Flavor.R10)) {
				cap.addAll(Arrays.asList(Capability.values()));
			} else if (flavor.equals(Flavor.R9)) {
				cap.add(Capability.ZOOM_CHANGE);
				cap.add(Capability.CHANGE_ORIENTATION);
			}
			capabilities = Collections.unmodifiableSet(cap);
		}
		return capabilities;
	}

	public String getExactVersion() {
		if ( version==null) {
			return "Unknown";
		} else {
			return version.toString();
		}
	}

	public boolean hasCapability(Capability capability) {
		return getCapabilities().contains(capability);
	}
	
}
