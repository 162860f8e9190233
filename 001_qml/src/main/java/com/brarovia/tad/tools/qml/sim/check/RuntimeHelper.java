/*
 * Finds where the qmlpreview tool lives for a project, choosing between a copy packed in an OSGi
 * bundle and one under the project's SDK install. getQmlPreviewPath calls getQmlPreviewHomePath,
 * which uses isLegacyQmlPreviewNeeded to pick a branch. getOSTypeName supplies the platform
 * directory name for both branches and decides the Windows ".exe" suffix. Two system properties
 * are read once, when the class loads, and can force the bundled copy or override its location.
 */
package com.brarovia.tad.tools.qml.sim.check;

import com.qnx.tools.ide.core.ISDKDescriptor;
import com.qnx.tools.utils.ExtendedVersion;
import com.brarovia.tad.tools.qml.core.util.SDKInfo;
import com.brarovia.tad.tools.qml.preview.rpc.Log;

import java.io.File;
import java.io.IOException;
import java.net.URL;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.FileLocator;
import org.eclipse.core.runtime.IBundleGroup;
import org.eclipse.core.runtime.IBundleGroupProvider;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Platform;
import org.osgi.framework.Bundle;

public class RuntimeHelper {
    public static final int EXIT_SUCCESS = 0;
    public static final int EXIT_FAILURE = -1;
    public static final int EXIT_CANNOT_VERIFY = 20;
    public static final int EXIT_ALREADY_DISABLED = 100;

    static final String LEGACY_QML_PREVIEW_BUNDLE_BASE_NAME = "com.brarovia.tad.tools.qml.simulator.legacy";
    
    /**
     * Read only once, at class initialization, so setting the property later has no effect;
     * Boolean.getBoolean gives true only for the text "true", ignoring case.
     */
    private static final boolean QMLPREVIEW_LEGACY_FORCE = Boolean.getBoolean("qmlpreview.legacy.force");
    private static final String QMLPREVIEW_LEGACY_HOME_PATH = System.getProperty("qmlpreview.legacy.home.path");
    
    public static String getTargetPath(IProject project)
    {
        final ISDKDescriptor.IRegistry registry = ISDKDescriptor.IRegistry.INSTANCE;
        ISDKDescriptor sdk = registry.getSDK(project);
        // Drops the target's last path segment and adds a separator, so "/opt/sdk/target" becomes
        // "/opt/sdk/"; the other path methods rely on that trailing separator when they
        // concatenate.
        String installDir = sdk.getTargetPath().removeLastSegments(1).addTrailingSeparator().toOSString();
        return installDir;
    }

    public static String getQmlPreviewHomePath(IProject project) {
        String ret;
        if (isLegacyQmlPreviewNeeded(project)){
            ret = getLegacyQmlPreviewHomePath();
        }else{
            ret = getTargetQmlPreviewHomePath(project);
        }
        return ret;
    }
    
    public static String getQmlPreviewPath(IProject project) {
        String qmlPreviewBinary = "qmlpreview";
        if (RuntimeHelper.getOSTypeName().equals("win32")) {
            qmlPreviewBinary = qmlPreviewBinary + ".exe";
        }
        // For example, on Windows this gives home + "bin/qmlpreview.exe"; "bin/" is appended
        // directly, so the home path must already end with a separator.
        return getQmlPreviewHomePath(project) + "bin/" + qmlPreviewBinary;   
    }

    static String getLegacyQmlPreviewHomePath() {
        String ret = QMLPREVIEW_LEGACY_HOME_PATH;
        // A non-empty property value is returned as given, without checking that the bundle or the
        // directory exists.
        if (ret != null && !ret.isEmpty()){
            return ret;
        }
        // The bundle name is the base name plus the OS suffix, for example "...legacy.linux".
        String bundle_name  = LEGACY_QML_PREVIEW_BUNDLE_BASE_NAME + "." + getOSTypeName();
        Bundle bundle = Platform.getBundle(bundle_name);
        if (bundle == null) {
            Log.getLogger().severe("Bundle not found: " + bundle_name);
            // At this point ret still holds the property value, so the caller receives null or an
            // empty string.
            return ret;
        }
        String path = "legacy-qmlpreview/" + getOSTypeName() + "/x86/usr/";
        final URL entry = bundle.getEntry(path);
        if (entry != null) {
            try {
                // The entry exists inside the bundle, but an absolute path needs the bundle's
                // location on disk; if that is null or an IOException occurs, ret stays null or
                // empty.
                File bundleFile = FileLocator.getBundleFile(bundle);
                if (bundleFile != null) {
                    ret = new Path(bundleFile.getAbsolutePath()).append(path).toPortableString();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }else{
            Log.getLogger().severe("File not found, bundle: " + bundle.getLocation() + " path: " + path);
        }
        return ret;
    }

    static String getTargetQmlPreviewHomePath(IProject project) {
        String libDir = getOSTypeName() + "/x86/usr/";
        // For example, on Linux this gives installDir + "linux/x86/usr/".
        return getTargetPath(project)+libDir;
    }
    
    public static String getTargetSystemWideAssetsPath(IProject project){
        return getTargetPath(project)+"qnx6/usr/share/assets/";
        
    }
    
    /**
     * Any OS other than the three mapped ones throws a RuntimeException, which also escapes from
     * every path method here that calls this one.
     */
    public static String getOSTypeName() {
        String swa_path = "";
        if (Platform.OS_WIN32.equals(Platform.getOS())) {
            swa_path = "win32";
        } else if (Platform.OS_LINUX.equals(Platform.getOS())) {
            swa_path = "linux";
        } else if (Platform.OS_MACOSX.equals(Platform.getOS())) {
            swa_path = "darwin";
        } else {
            throw new RuntimeException("Unsupported platform " + Platform.getOS());
        }
        return swa_path;
    }
    
    public static boolean hasQmlPreviewBinary(IProject project) {
        File file = new File(getQmlPreviewPath(project));
        // Checks only that the file exists, not that it can be executed.
        return file.exists() ? true : false;
    }
    
    public static String getNDKVersion()
    {
        // "unknown" is kept when no bundle group has the identifier; if several groups match, the
        // last one iterated wins.
        String version = "unknown";
        IBundleGroupProvider[] providers = Platform.getBundleGroupProviders ();
        if (providers != null)
        {
            for (IBundleGroupProvider provider : providers)
            {
                for (IBundleGroup group : provider.getBundleGroups ())
                {
                    if (group.getIdentifier().compareTo("com.qnx.tools.ide.bbt")==0)
                    {
                        version = group.getVersion();
                    }
                }
            }
        }
        return version;
    }
    
    public static ExtendedVersion getTargetVersion(IProject project){
        SDKInfo sdk_info = SDKInfo.get(project);
        return sdk_info.getVersion();
    }
    
    public static boolean isLegacyQmlPreviewNeeded(IProject project){
        // Forcing skips the SDK version lookup entirely.
        if (QMLPREVIEW_LEGACY_FORCE){
            return true;
        }
        ExtendedVersion ver = getTargetVersion(project);
        if ((ver.compareTo(ExtendedVersion.parseString("127.0.0.0")) > 0) && 
                             (ver.compareTo(ExtendedVersion.parseString("127.0.2.0")) < 0) ||
             (ver.compareTo(ExtendedVersion.parseString("10.2.2.0")) < 0)){
            return true;
        }
        return false;
    }
}
