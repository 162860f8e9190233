/*
 * Holds the keys, severity values and defaults for semantic problem preferences, and resolves each
 * key against the instance-scope preference node of the QML core plug-in. Keys are built from a
 * shared prefix, the static block maps every key to a default severity, and getPreferenceString
 * prefers a stored value over that default. getAllKeys exposes the keys of the default map, so a
 * key is listed there only once it has a default entry.
 */
package com.brarovia.tad.tools.qml.core.internal.preferences;

import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.eclipse.core.runtime.preferences.IEclipsePreferences;
import org.eclipse.core.runtime.preferences.InstanceScope;

/**
 * Preferences class for semantic validator.
 */
public class QMLSemanticValidatorConstants {

    // Problem types strings used in preference
    public static final String ERROR = "error";
    public static final String WARNING = "warning";
    public static final String INFO = "info";
    public static final String IGNORE = "ignore";

    /**
     * Names the node in instance scope that PREFERENCES reads from.
     */
    private static final String QML_CORE_PLUGIN_ID = "com.brarovia.tad.tools.qml.core";
    
    public static final String PREF_SEMANTIC_PROBLEM_PREFIX = "com.brarovia.tad.tools.qml.core.semantic.problem";
    /**
     * Only PREF_PB_ASSET_NO_DEFAULT is built on this prefix; the other asset keys sit under the
     * semantic prefix.
     */
    public static final String PREF_ASSET_PROBLEM_PREFIX = "com.brarovia.tad.tools.qml.core.asset.problem";
    
    // Preference Keys
    public static final String PREF_PB_COMMON_UNKNOWN_IDENTIFIER = PREF_SEMANTIC_PROBLEM_PREFIX + ".common.unknown.identifier";
    public static final String PREF_PB_COMMON_INCORRECT_IDENTIFIER = PREF_SEMANTIC_PROBLEM_PREFIX + ".common.incorrect.identifier";
    public static final String PREF_PB_COMMON_UNKNOWN_MEMBER = PREF_SEMANTIC_PROBLEM_PREFIX + ".common.unknown.member";

    public static final String PREF_PB_QMLOBJECT_UNKONW_COMPONENT_TYPE = PREF_SEMANTIC_PROBLEM_PREFIX + ".qmlobject.unkonw.component.type";
    public static final String PREF_PB_QMLOBJECT_UNKONW_UNNECESSARY_ID_QUOTES = PREF_SEMANTIC_PROBLEM_PREFIX + ".qmlobject.unkonw.unnecessary.id.quotes";

    public static final String PREF_PB_ASSET_NOT_FOUND = PREF_SEMANTIC_PROBLEM_PREFIX + ".asset.not.found";
    public static final String PREF_PB_ASSET_NO_DEFAULT = PREF_ASSET_PROBLEM_PREFIX + ".asset.no.default";
    public static final String PREF_PB_ASSET_UNKONWN_SCHEME = PREF_SEMANTIC_PROBLEM_PREFIX + ".asset.unkonwn.scheme";
    public static final String PREF_PB_ASSET_UNKONWN_ASSET_EXPRESSION = PREF_SEMANTIC_PROBLEM_PREFIX + ".asset.unkonwn.asset.expression";
    public static final String PREF_PB_ASSET_NOT_SUPPORTED_FILE = PREF_SEMANTIC_PROBLEM_PREFIX + ".asset.not.supported.file";

    public static final String PREF_PB_IMPORT_UNKONWN_LIBRARY = PREF_SEMANTIC_PROBLEM_PREFIX + ".import.unkonwn.library";
    public static final String PREF_PB_IMPORT_UNKONWN_VERSION_LIBRARY = PREF_SEMANTIC_PROBLEM_PREFIX + ".import.unkonwn.version.library";
    public static final String PREF_PB_IMPORT_FOLDER_NOT_EXIST = PREF_SEMANTIC_PROBLEM_PREFIX + ".import.folder.not.exist";
    public static final String PREF_PB_IMPORT_JS_REQUIRE_AS_CLAUSE = PREF_SEMANTIC_PROBLEM_PREFIX + ".import.js.require.as.clause";

    public static final String PREF_PB_INVALID_INVOKE_NO_RETURN_FUNCTION = PREF_SEMANTIC_PROBLEM_PREFIX + ".invalid.invoke.no.return.function";

    public static final String PREF_PB_DEPRECATED_ELEMENT = PREF_SEMANTIC_PROBLEM_PREFIX + ".deprecated.element";
    public static final String PREF_PB_NO_ACCESSIBILITY = PREF_SEMANTIC_PROBLEM_PREFIX + ".no.accessibility";

    /**
     * Both statics must be set before the static block runs, since Java initialises static fields
     * and blocks in text order; moved below it, the map would still be null when put is called.
     */
    private static IEclipsePreferences PREFERENCES = InstanceScope.INSTANCE.getNode(QML_CORE_PLUGIN_ID);
    private static Map<String, String> DEFAULT_VALUE_MAP = new HashMap<String, String>();
    
    static {
        // Each key gets one default; a repeated put for the same key would replace the earlier
        // severity without notice.
        DEFAULT_VALUE_MAP.put(PREF_PB_COMMON_UNKNOWN_IDENTIFIER, INFO);
        DEFAULT_VALUE_MAP.put(PREF_PB_COMMON_INCORRECT_IDENTIFIER, ERROR);
        DEFAULT_VALUE_MAP.put(PREF_PB_COMMON_UNKNOWN_MEMBER, INFO);

        DEFAULT_VALUE_MAP.put(PREF_PB_QMLOBJECT_UNKONW_COMPONENT_TYPE, INFO);
        DEFAULT_VALUE_MAP.put(PREF_PB_QMLOBJECT_UNKONW_UNNECESSARY_ID_QUOTES, WARNING);

        DEFAULT_VALUE_MAP.put(PREF_PB_ASSET_NOT_FOUND, WARNING);
        DEFAULT_VALUE_MAP.put(PREF_PB_ASSET_NO_DEFAULT, WARNING);
        DEFAULT_VALUE_MAP.put(PREF_PB_ASSET_UNKONWN_SCHEME, INFO);
        DEFAULT_VALUE_MAP.put(PREF_PB_ASSET_UNKONWN_ASSET_EXPRESSION, INFO);
        DEFAULT_VALUE_MAP.put(PREF_PB_ASSET_NOT_SUPPORTED_FILE, WARNING);

        DEFAULT_VALUE_MAP.put(PREF_PB_IMPORT_UNKONWN_LIBRARY, INFO);
        DEFAULT_VALUE_MAP.put(PREF_PB_IMPORT_UNKONWN_VERSION_LIBRARY, INFO);
        DEFAULT_VALUE_MAP.put(PREF_PB_IMPORT_FOLDER_NOT_EXIST, WARNING);
        DEFAULT_VALUE_MAP.put(PREF_PB_IMPORT_JS_REQUIRE_AS_CLAUSE, ERROR);

        DEFAULT_VALUE_MAP.put(PREF_PB_INVALID_INVOKE_NO_RETURN_FUNCTION, WARNING);
        DEFAULT_VALUE_MAP.put(PREF_PB_DEPRECATED_ELEMENT, WARNING);
        DEFAULT_VALUE_MAP.put(PREF_PB_NO_ACCESSIBILITY, WARNING);
    }

    /**
     * Returns value for given preference key
     * @param key
     * @return value for key
     */
    public static String getPreferenceString(String key) {
        // A stored value wins when present; with nothing stored the default is used, and a key
        // absent from the default map yields null. For example, PREF_PB_COMMON_UNKNOWN_IDENTIFIER
        // with no stored value returns info.
        String value = PREFERENCES.get(key, null);
        return value != null ? value : DEFAULT_VALUE_MAP.get(key);
    }

    /**
     * Returns default value for given preference key
     * @param key
     * @return default value
     */
    public static String getDefaultValue(String key) {
        // Ignores the preference node entirely; a key without a default yields null.
        return DEFAULT_VALUE_MAP.get(key);
    }

    /**
     * Returns all available keys
     * @return unmodifiable collection of keys
     */
    public static Collection<String> getAllKeys() {
        // The view wraps the map's key set, so callers cannot change it but it follows any later
        // change to the map.
        return Collections.unmodifiableCollection(DEFAULT_VALUE_MAP.keySet());
    }
}
