/*
 * Central string constants for the QML tooling: plugin, builder, nature and extension-point IDs,
 * bundle-relative icon paths, file extensions, preference keys, the version of the config.pri file
 * format, and build configuration names. All members are static final, so `String` constants
 * declared with literal or concatenated-literal initializers are inlined by the compiler into the
 * classes that read them.
 */
package com.brarovia.tad.tools.qml.internal;

import java.util.Arrays;
import java.util.List;

public class QMLConstants {
    // -- plugin ID
    public static final String ID_PLUGIN_QML = "com.brarovia.tad.tools.qml";

    public static final String QML_CORE_PLUGIN_ID = "com.brarovia.tad.tools.qml.core";

    public static final String BUILDER_ID = "com.brarovia.tad.tools.qml.core.qmlFileBuilder";

    public static final String NATURE_ID = "com.brarovia.tad.tools.qml.core.qmlNature";

    /**
     * The <code>QMLModelValidator</code> extension point ID
     */
    public static final String ID_MODEL_VALIDATOR_EXTENSION = "com.brarovia.tad.tools.qml.core.model.validator";

    /**
     * The <code>QMLModelInfoContributor</code> extension point ID
     */
    public static final String ID_MODEL_INFO_CONTRIBUTOR_EXTENSION = "com.brarovia.tad.tools.qml.core.modelinfo.contributor";

    /**
     * The <code>StatusDisplayer</code> extension point ID.  
     */
    public static final String ID_STATUS_DISPLAYER_EXTENSION = "com.brarovia.tad.tools.qml.qmlConfigPriStatusDisplayer";

    // icons
    public static final String IMAGE_QML_FILE = "icons/qml-file.png";
    
    public static final String IMAGE_CA_IMAGE = "icons/ca-image.png";

    public static final String IMAGE_COMPONENT_UNKNOWN_16 = "icons/component-unknown-16.png";
    public static final String IMAGE_COMPONENT_UNKNOWN_42 = "icons/component-unknown-42.png";
    
    /**
     * Several component icons reuse shared files: the 16px QML and image icons point at the
     * qml-file and ca-image icons, and their 42px variants all fall back to
     * component-unknown-42.png.
     */
    public static final String IMAGE_COMPONENT_QML_16 = "icons/qml-file.png";
    public static final String IMAGE_COMPONENT_QML_42= "icons/component-unknown-42.png";
    
    public static final String IMAGE_COMPONENT_CPP_16 = "icons/component-cpp-16.png";
    public static final String IMAGE_COMPONENT_CPP_42 = "icons/component-cpp-42.png";
    
    public static final String IMAGE_COMPONENT_IMAGE_16 = "icons/ca-image.png";
    public static final String IMAGE_COMPONENT_IMAGE_42 = "icons/component-unknown-42.png";
    
    /**
     * Prefix and size suffixes are split out so a component icon path can be composed, e.g.
     * "icons/components/" + name + "-16.png".
     */
    public static final String IMAGE_COMPONENT_PREFIX = "icons/components/";
    
    public static final String IMAGE_16_SUFFIX = "-16.png";
    public static final String IMAGE_42_SUFFIX = "-42.png";
    
    public static final String FILE_EXT_QML = "qml";
    /**
     * Concatenating two compile-time constants yields the constant ".qml", so it still works as a
     * switch label or annotation value.
     */
    public static final String FILE_EXT_DOT_QML = "." + FILE_EXT_QML;
    public static final String FILE_EXT_JS = "js";
    public static final String FILE_EXT_DOT_JS = "." + FILE_EXT_JS;
    
    public static final String QML_DOC_BASE_URL = "http://developer.blackberry.com/cascades/reference/";

    /**
     * The trailing dot makes a prefix match stop at a package boundary, so "com.brarovia.tadx" does not
     * match.
     */
    public final static String PACKAGE_PREFIX_COM_RIM_TAD = "com.brarovia.tad.";

    // preferences for config.pri builder
    public static final String PREF_WHITELIST = "white-list";
    /**
     * Preference keys stored for the config.pri builder; they must stay stable, or previously
     * saved values stop being found.
     */
    public static final String PREF_CONFIG_PRI = "config-pri";
    public static final String PREF_NAME_HASH = "hash";
    public static final String PREF_NAME_VERSION = "version";

    public static final String PREF_NAME_SUPPRESS_DIALOG = "suppress-dialog";

    // file versions
    public static final String FILE_CONFIG_PRI_CURRENT_VERSION = "2.0";
    
    // config names
    public static final String CONFIG_NAME_DEVICE_DEBUG = "Device-Debug";
    public static final String CONFIG_NAME_DEVICE_RELEASE = "Device-Release";
    public static final String CONFIG_NAME_DEVICE_PROFILE = "Device-Profile";
    public static final String CONFIG_NAME_SIMULATOR_DEBUG = "Simulator-Debug";
    /**
     * Arrays.asList returns a fixed-size list backed by the array: add or remove throws
     * UnsupportedOperationException, but set still replaces an entry for every caller. Entries
     * keep the declared order, the three device configurations first and the simulator
     * configuration last.
     */
    public static final List<String> ALL_CONFIG_NAMES = Arrays.asList(new String[] {CONFIG_NAME_DEVICE_DEBUG,
            CONFIG_NAME_DEVICE_RELEASE, CONFIG_NAME_DEVICE_PROFILE, CONFIG_NAME_SIMULATOR_DEBUG });
    
    public static final String ALWAYS = "always";
    public static final String NEVER = "never";

        
}
