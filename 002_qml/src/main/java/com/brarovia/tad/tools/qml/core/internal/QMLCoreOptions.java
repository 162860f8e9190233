package com.brarovia.tad.tools.qml.core.internal;

import com.qnx.tools.ide.core.QNXIdePlugin;

/**
 * QML Core Plug-in specific options.
 */
public class QMLCoreOptions
{

    // GENERAL OPTIONS
    // ==============================================================================================================
    /**
     * If true, internal errors will be logged.
     */
    public static final boolean OPTION_LOG_INTERNAL_ERRORS = !"0".equals(System.getProperty("QNX_INTERNAL_DEV", "0"));

    /**
     * If true, it is an internal build.
     */
    public static final boolean OPTION_IS_INTERNAL_BUILD = QNXIdePlugin.isInternalBuild();

    /**
     * If true the integrity check will be performed.
     */
    public static final boolean OPTION_QML_INTEGRITY_CHECK_ENABLED = Boolean.getBoolean("qml.integrityCheck.enable");

    /**
     * If true, logs messages.
     */
    public static final boolean OPTION_LOG_MESSAGES = true;

    /**
     * If true eclipse will show fatal error dialog in case of a fatal error.
     */
    public static final boolean OPTION_SHOW_FATAL_ERROR_DIALOG = !Boolean.getBoolean("disable.fatal.error.dialog");

    /**
     * If true information about semantic model changes are logged.
     */
    public static final boolean OPTION_LOG_SEMANTIC_MODEL_CHANGES = Boolean.getBoolean("log.semantic.model.changes");

    /**
     * If true new semantic model will not be calculated on QML file changes made from write access.
     */
    public static final boolean OPTION_DO_NOT_SCHEDULE_UPDATE_FOR_CHANGE_MADE_IN_WRITE_ACCESS = true;

    /**
     * If true and no change in text is recognized then the update will not be performed.
     */
    public static final boolean OPTION_DO_NOT_PERFORM_UPDATE_WHEN_NO_CHANGE_IN_TEXT_IS_RECOGNIZED = true;

    /**
     * If set to true, QML Syntax Editor outline page view mode will be changed to debug view mode from content based view mode.
     */
    public final static boolean DEBUG_SYNTAX_OUTLINE_VIEW_MODE = Boolean.getBoolean("debug.syntax.outline.view.mode");

    /**
     * If set to true, semantic outline page view mode will be changed to debug view mode from content based view mode.
     */
    public final static boolean DEBUG_SEMANTIC_OUTLINE_VIEW_MODE = Boolean.getBoolean("debug.semantic.outline.view.mode");
    /**
     * If set to true, model access debug mode will be turned on.
     */
    public final static boolean DEBUG_MODEL_ACCESS = Boolean.getBoolean("debug.model.access");

    /**
     * If set to true, model access thread debug mode will be turned on.
     */
    public final static boolean DEBUG_MODEL_ACCESS_THREAD = Boolean.getBoolean("debug.model.access.thread");

    /**
     * Path to the Model inform XML definition file to be loaded. Can be defined using -Dcustom.model.xml.file on the command line.
     */
    public static final String OPTION_MODEL_INFO_LOADER_CUSTOM_MODEL_XML = System.getProperty("custom.model.xml.file", null);

    /**
     * If true, prints statically loaded model info loader statistics
     */
    public static final boolean OPTION_PRINT_STATIC_MODEL_INFO_LOADER_REPORT = Boolean.getBoolean("print.static.model.info.loader.report");

    /**
     * If true the properties view is included in the default QML editor perspective.
     */
    public static final boolean OPTION_SHOW_PROPERTIES_VIEW_IN_QML_PERSPECTIVE = true;

    /**
     * If true the integrity check will be performed.
     */
    public static final boolean OPTION_INTEGRITY_CHECK;
    /**
     * Every option here is fixed once, when the class is initialized. Changing a system property
     * later has no effect. This flag reads minfo.check and is independent of
     * OPTION_QML_INTEGRITY_CHECK_ENABLED, which reads qml.integrityCheck.enable. Setting one does
     * not set the other.
     */
    static
    {
        String thePoroperty = System.getProperty("minfo.check");
        // An unset property gives null, and parseBoolean returns false for it. Only "true", in any
        // letter case, enables the option, so "1" or "yes" leave it off. This makes the parse
        // equivalent to Boolean.getBoolean used by the other options.
        OPTION_INTEGRITY_CHECK = Boolean.parseBoolean(thePoroperty);
    };

    /**
     * If true the indexer logging will be performed.
     */
    public static final boolean OPTION_INDEXER_LOG_ENABLED;
    static
    {
        String thePoroperty = System.getProperty("indexer.log.enable");
        // Enabled with -Dindexer.log.enable=true on the command line.
        OPTION_INDEXER_LOG_ENABLED = Boolean.parseBoolean(thePoroperty);
    };

    /**
     * If true the marker updater logging will be performed.
     */
    public static final boolean OPTION_MARKER_UPDATER_LOG_ENABLED;
    static
    {
        String thePoroperty = System.getProperty("markerUpdater.log.enable");
        // Enabled with -DmarkerUpdater.log.enable=true. The property name is case-sensitive.
        OPTION_MARKER_UPDATER_LOG_ENABLED = Boolean.parseBoolean(thePoroperty);
    };

    /**
     * If true the type system logging will be enabled.
     */
    public static final boolean OPTION_TYPE_SYSTEM_LOG_ENABLED;
    static
    {
        String thePoroperty = System.getProperty("types.log.enable");
        // Enabled with -Dtypes.log.enable=true. It is independent of the type system assertion
        // flag below.
        OPTION_TYPE_SYSTEM_LOG_ENABLED = Boolean.parseBoolean(thePoroperty);
    };

    /**
     * If true the type system assertions will be enabled.
     */
    public static final boolean OPTION_TYPE_SYSTEM_ASSERT_ENABLED;
    static
    {
        String thePoroperty = System.getProperty("types.assert.enable");
        // Enabled with -Dtypes.assert.enable=true. This is separate from the JVM's own -ea
        // assertion switch.
        OPTION_TYPE_SYSTEM_ASSERT_ENABLED = Boolean.parseBoolean(thePoroperty);
    };

    /**
     * If true the plugin is running in a JUnit plugin test
     */
    public static final boolean OPTION_QML_RUNNING_IN_UNITTEST = Boolean.getBoolean("qml.running_in_unittest");

    /**
     * Indexing delay.
     */
    public static final int DELAY_INDEXER = 1000;

    /**
     * Validate delay.
     */
    public static final long DELAY_VALIDATE = 200;

    /**
     * Time planned for the processing of the damage.
     */
    public static final long DELAY_PROCESSING_DAMAGE = 500;

    /**
     * Time planned for the processing of the snapshot.
     */
    public static final long DELAY_PROCESSING_SNAPSHOT = 2000;

    /**
     * If set to true, visual editor area will be disabled
     */
    public final static boolean OPTION_QML_EDITOR_VISUAL_EDITOR_AREA_DISABLE = Boolean.getBoolean("qml.editor.visual.editor.area.disable");

    /**
     * If set to true, the old preview preprocessing will be in use
     */
    public final static boolean OPTION_USE_OLD_QML_PREVIEW_PREPROCESSING = Boolean.getBoolean("use.old.qml.preview.preprocesing");

}
