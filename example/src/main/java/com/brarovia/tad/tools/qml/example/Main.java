/*
 * Boots an OSGi framework from a flat class path through Atomos, opens an Eclipse workspace in the
 * first argument's folder, copies the second argument's project folder into it and prints reports.
 * The reports cover the state of the QML bundles, whether their nature and builder are registered,
 * the project's SDK data, what the project indexer found, and the config.pri a full build wrote.
 * startPlatform runs first, because the workspace, the extension registry and the QML APIs used by
 * the print methods are reached only after it has started the bundles. It starts bundles in
 * dependency order by walking their required wires. Workbench reuses startPlatform and
 * importProject.
 */
package com.brarovia.tad.tools.qml.example;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.function.Consumer;
import java.util.TreeSet;
import java.util.stream.Stream;

import org.apache.felix.atomos.Atomos;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IWorkspace;
import org.eclipse.core.resources.IncrementalProjectBuilder;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.Platform;
import org.osgi.framework.Bundle;
import org.osgi.framework.BundleContext;
import org.osgi.framework.Constants;
import org.osgi.framework.launch.Framework;
import org.osgi.framework.wiring.BundleWire;
import org.osgi.framework.wiring.BundleWiring;
import org.osgi.framework.wiring.FrameworkWiring;

import com.brarovia.tad.tools.qml.QMLAPI;
import com.brarovia.tad.tools.qml.core.BarDescriptorAccessor;
import com.brarovia.tad.tools.qml.core.DeviceListAccessor;
import com.brarovia.tad.tools.qml.core.QMLNature;
import com.brarovia.tad.tools.qml.core.internal.indexer.IndexerSnapshot;
import com.brarovia.tad.tools.qml.core.model.IAtomInfo;
import com.brarovia.tad.tools.qml.core.model.IComponentInfo;
import com.brarovia.tad.tools.qml.core.model.IContextPropertyInfo;
import com.brarovia.tad.tools.qml.core.model.IInvokableInfo;
import com.brarovia.tad.tools.qml.core.model.IModelInfo;
import com.brarovia.tad.tools.qml.core.model.IPropertyInfo;
import com.brarovia.tad.tools.qml.core.model.ISignalInfo;
import com.brarovia.tad.tools.qml.core.model.ModelUtil;
import com.brarovia.tad.tools.qml.core.util.SDKInfo;
import com.brarovia.tad.tools.qml.parser.ast.ASTUtils;
import com.qnx.tools.bbt.core.device.IDeviceDescriptor;

/**
 * Does the host's part: starts Eclipse's platform with the two QML plug-ins on the flat class
 * path, opens a workspace, imports the sample project and prints what the plug-ins did with it.
 * <p>
 * Usage: {@code Main <workspace folder> <project folder>}
 */
public class Main {

    /**
     * Symbolic names of the two bundles whose state main prints; a bundle not present prints as
     * "not installed".
     */
    public static final String CORE_BUNDLE = "com.brarovia.tad.tools.qml.core";
    public static final String PREVIEW_BUNDLE = "com.brarovia.tad.tools.qml.simulator";
    /**
     * The nature id is looked up through the workspace, and the builder id as an extension of the
     * resources plug-in's builders point.
     */
    public static final String NATURE_ID = "com.brarovia.tad.tools.qml.core.qmlNature";
    public static final String BUILDER_ID = "com.brarovia.tad.tools.qml.core.qmlFileBuilder";

    public static void main(String[] args) throws Exception {
        // Exit status 2 marks wrong usage.
        if (args.length < 2) {
            System.err.println("usage: Main <workspace folder> <project folder>");
            System.exit(2);
        }
        Framework framework = startPlatform(Path.of(args[0]));
        try {
            BundleContext context = framework.getBundleContext();
            for (String name : List.of(CORE_BUNDLE, PREVIEW_BUNDLE)) {
                System.out.println("bundle " + name + ": " + stateName(find(context, name)));
            }
            IWorkspace workspace = ResourcesPlugin.getWorkspace();
            System.out.println("nature " + NATURE_ID + ": "
                    + (workspace.getNatureDescriptor(NATURE_ID) != null ? "registered" : "missing"));
            System.out.println("builder " + BUILDER_ID + ": "
                    + (Platform.getExtensionRegistry().getExtension(ResourcesPlugin.PI_RESOURCES, "builders", BUILDER_ID) != null
                            ? "registered" : "missing"));
            // Importing happens only after the registration checks, so those lines report the
            // platform before any project exists.
            IProject project = importProject(Path.of(args[1]));
            System.out.println("project " + project.getName() + ": " + (project.isOpen() ? "open" : "closed"));
            printSdk(project);
            printIndex(project);
            // Runs last because it changes the project: it adds the QML nature and runs a full
            // build.
            printConfigPri(project);
            // Saved inside the try, while the framework and the resources plug-in are still
            // running.
            workspace.save(true, null);
        } finally {
            // Stopping a framework is asynchronous, so waitForStop blocks for up to ten seconds
            // until it is done.
            framework.stop();
            framework.waitForStop(10000);
        }
        // as the IDE's launcher does: the project indexer's worker thread is not a daemon
        System.exit(0);
    }

    /** Prints the project's SDK flavor and capabilities, its bar-descriptor locales and its preview devices. */
    private static void printSdk(IProject project) throws CoreException {
        SDKInfo sdk = SDKInfo.get(project);
        // Copied into a TreeSet so the capabilities print in sorted order.
        System.out.println("SDK " + sdk.getExactVersion() + ": flavor " + sdk.getFlavor() + ", capabilities "
                + new TreeSet<>(sdk.getCapabilities()));
        System.out.println("locales: " + new BarDescriptorAccessor(project).getLocales());
        for (IDeviceDescriptor device : DeviceListAccessor.loadListOfAvailableDevices(project)) {
            System.out.println("device " + device.getName() + ": " + device.getKind() + " " + device.getWidth() + "x"
                    + device.getHeight() + ", " + device.getBucket() + " ppd, " + device.getOrientation() + ", "
                    + device.getTheme());
        }
    }

    /**
     * Prints what the project indexer made of the project: its custom components (QML and C++)
     * with their own members, its context properties, the JavaScript context properties each QML
     * file imports, and the images of the palette.
     */
    public static void printIndex(IProject project) throws Exception {
        // Blocks until the indexer has a snapshot for the project's current state; all the loops
        // below read from this one snapshot.
        IndexerSnapshot snapshot = (IndexerSnapshot) QMLAPI.getFileIndexerManager().getProjectIndexer(project)
                .waitForActualSnapshot();
        for (IComponentInfo component : snapshot.getGlobalModelInfo().getComponentInfoList()) {
            // Components not flagged as custom are skipped.
            if (component.isCustomComponent()) {
                System.out.println("custom component " + component.getDisplayDesc().getDisplayName() + " ("
                        + component.getLocation().getAssetType() + "): " + members(component));
            }
        }
        for (IContextPropertyInfo property : snapshot.getGlobalModelInfo().getCustomContextPropertyList()) {
            System.out.println("context property " + property.getQMLName() + ": " + property.getTypeInfo());
        }
        for (org.eclipse.core.resources.IFile file : sorted(snapshot.getQMLFiles())) {
            // The file is read with its own charset and parsed again, because createModelInfo
            // needs the file's import list.
            String text = new String(file.getContents().readAllBytes(), file.getCharset());
            IModelInfo info = snapshot.getGlobalModelInfo().createModelInfo(snapshot, file,
                    ModelUtil.parseQML(new java.util.ArrayList<>(), ASTUtils.createStringParserContext(text)).getImports());
            for (IContextPropertyInfo property : info.getContextPropertyInfoList()) {
                // Keeps a property only when its type resolves to a component that is custom; a
                // null component or a non-custom one is skipped.
                if (property.getTypeInfo().getComponentInfoOrNull() == null
                        || !property.getTypeInfo().getComponentInfoOrNull().isCustomComponent()) {
                    continue;
                }
                System.out.println(file.getName() + " JS context property " + property.getQMLName() + ": "
                        + members(property.getTypeInfo().getComponentInfoOrNull()));
            }
        }
        for (org.eclipse.core.resources.IFile image : sorted(snapshot.getImageFiles())) {
            System.out.println("image " + image.getProjectRelativePath());
        }
    }

    /**
     * Orders files by full workspace path so the output does not depend on the set's iteration
     * order.
     */
    private static List<org.eclipse.core.resources.IFile> sorted(Set<org.eclipse.core.resources.IFile> files) {
        return files.stream().sorted(java.util.Comparator.comparing(f -> f.getFullPath().toString())).toList();
    }

    /**
     * Lists the properties, signals and functions whose declaring component is this very object,
     * compared by identity; members declared by any other component are left out. Returns an empty
     * string when there are none.
     */
    private static String members(IComponentInfo component) {
        List<String> names = new java.util.ArrayList<>();
        for (IPropertyInfo property : component.getPropertyInfoList()) {
            if (property.getDeclaringComponent() == component) {
                names.add("property " + property.getQMLName());
            }
        }
        for (ISignalInfo signal : component.getSignalInfoList()) {
            if (signal.getDeclaringComponent() == component) {
                names.add("signal " + signal.getQMLName());
            }
        }
        for (IInvokableInfo invokable : component.getInvokableInfoList()) {
            if (invokable.getDeclaringComponent() == component) {
                names.add("function " + invokable.getQMLName());
            }
        }
        return String.join(", ", names);
    }

    /**
     * Makes the project a QML project, waits for its first indexing (the assets folder comes from
     * it), runs a full build and prints the config.pri the QML builder wrote.
     */
    private static void printConfigPri(IProject project) throws Exception {
        // The nature goes on first so that the full build below runs the QML builder.
        QMLNature.addNature(project, null);
        QMLAPI.getFileIndexerManager().getProjectIndexer(project).waitForActualSnapshot();
        // IProject.build blocks until the build finishes, so config.pri can be read right after
        // it.
        project.build(IncrementalProjectBuilder.FULL_BUILD, null);
        System.out.println("config.pri:");
        // Read from disk through the file's location URI rather than through the workspace API.
        System.out.print(Files.readString(Path.of(project.getFile("config.pri").getLocationURI())));
    }

    /**
     * Starts Equinox through Atomos on the class path, with the workspace in the given folder, and
     * starts every bundle, providers before their users (a flat class path has no lazy activation).
     */
    public static Framework startPlatform(Path workspace) throws Exception {
        // No extra properties and no step before the bundles start.
        return startPlatform(workspace, Map.of(), context -> {
        });
    }

    /**
     * As {@link #startPlatform(Path)}, with more framework properties and a step that runs on the
     * framework's context before the bundles start.
     */
    public static Framework startPlatform(Path workspace, Map<String, String> properties,
            Consumer<BundleContext> beforeBundles) throws Exception {
        Files.createDirectories(workspace);
        // A mutable copy, so the caller's map, which may be immutable like Map.of, is left alone,
        // and the settings below win over any caller key of the same name.
        Map<String, String> config = new HashMap<>(properties);
        // The instance area is the workspace folder; the configuration area is its .configuration
        // subfolder.
        config.put("osgi.instance.area", workspace.toUri().toString());
        config.put("osgi.configuration.area", workspace.resolve(".configuration").toUri().toString());
        // Framework storage is cleaned the first time the framework is initialized.
        config.put(Constants.FRAMEWORK_STORAGE_CLEAN, Constants.FRAMEWORK_STORAGE_CLEAN_ONFIRSTINIT);
        config.put("eclipse.consoleLog", "true");
        // Atomos must not start the class-path bundles itself, because the loops below start them
        // in dependency order.
        config.put(Atomos.ATOMOS_CONTENT_START, "false");
        // mendHeaders can replace the manifest headers of class-path jars before they are
        // installed as bundles.
        Framework framework = Atomos.newAtomos(Main::mendHeaders).newFramework(config);
        framework.start();
        BundleContext context = framework.getBundleContext();
        // Runs after the framework starts but before any bundle does, so a service registered
        // here, such as Workbench's ApplicationLauncher, exists when the bundles start.
        beforeBundles.accept(context);
        // Resolving every bundle first gives each resolved one a wiring, which startWithProviders
        // needs to find its providers; null means all unresolved bundles.
        framework.adapt(FrameworkWiring.class).resolveBundles(null);
        Set<Bundle> started = new HashSet<>();
        // These two bundles, with their providers, start before every other bundle.
        for (String first : List.of("org.apache.felix.scr", "org.eclipse.equinox.event")) {
            startWithProviders(find(context, first), started);
        }
        for (Bundle bundle : context.getBundles()) {
            startWithProviders(bundle, started);
        }
        return framework;
    }

    /**
     * Depth-first walk that starts every bundle providing one of this bundle's required wires
     * before the bundle itself. The started set is filled on entry, so each bundle is visited once
     * and dependency cycles end. The walk skips null, the system bundle with id 0, bundles with no
     * wiring (unresolved), fragments and bundles already active. A failure to start is printed and
     * the walk goes on.
     */
    private static void startWithProviders(Bundle bundle, Set<Bundle> started) {
        if (bundle == null || bundle.getBundleId() == 0 || !started.add(bundle)) {
            return;
        }
        BundleWiring wiring = bundle.adapt(BundleWiring.class);
        if (wiring == null) {
            return;
        }
        for (BundleWire wire : wiring.getRequiredWires(null)) {
            startWithProviders(wire.getProvider().getBundle(), started);
        }
        // getHeaders("") returns the raw, unlocalized headers; a Fragment-Host header marks a
        // fragment, and a fragment cannot be started.
        if (bundle.getHeaders("").get(Constants.FRAGMENT_HOST) != null || bundle.getState() == Bundle.ACTIVE) {
            return;
        }
        try {
            bundle.start();
        } catch (Exception e) {
            System.err.println("could not start " + bundle.getSymbolicName() + ": " + e);
        }
    }

    /** Three Maven Central jars whose manifests the e4 bundles cannot wire as they are. */
    private static Optional<Map<String, String>> mendHeaders(String location, Map<String, String> headers) {
        // The file name is the part after the last slash; when there is no slash, lastIndexOf
        // returns -1 and the whole location is used.
        String file = location.substring(location.lastIndexOf('/') + 1);
        // The original headers stay unchanged; the copy is returned only when one of the cases
        // below matched.
        Map<String, String> mended = new HashMap<>(headers);
        if (file.startsWith("commons-jxpath-1.3")) {
            // This jar's Import-Package header is dropped entirely.
            mended.remove(Constants.IMPORT_PACKAGE);
        } else if (file.startsWith("batik-css-")) {
            // Manifest version 2, a symbolic name and a version turn this plain jar into a bundle
            // that can be required by name.
            mended.put(Constants.BUNDLE_MANIFESTVERSION, "2");
            mended.put(Constants.BUNDLE_SYMBOLICNAME, "org.apache.batik.css");
            mended.put(Constants.BUNDLE_VERSION, "1.17.0");
        } else if (file.startsWith("xml-apis-ext-")) {
            mended.put(Constants.BUNDLE_MANIFESTVERSION, "2");
            mended.put(Constants.BUNDLE_SYMBOLICNAME, "org.w3c.css.sac");
            mended.put(Constants.BUNDLE_VERSION, "1.3.0");
            // Exports both packages at the same version given to the bundle.
            mended.put(Constants.EXPORT_PACKAGE,
                    "org.w3c.css.sac;version=\"1.3.0\",org.w3c.css.sac.helpers;version=\"1.3.0\"");
        } else {
            // Empty keeps the jar's own headers.
            return Optional.empty();
        }
        return Optional.of(mended);
    }

    /**
     * Imports a project folder the way the IDE's import wizard does with "copy into workspace":
     * the folder is copied into the workspace and opened as a project of the same name.
     */
    public static IProject importProject(Path folder) throws CoreException {
        IWorkspace workspace = ResourcesPlugin.getWorkspace();
        // The name is the last segment of the absolute, normalized path, so "samples/demo/." gives
        // "demo" rather than ".".
        String name = folder.toAbsolutePath().normalize().getFileName().toString();
        IProject project = workspace.getRoot().getProject(name);
        // An existing project is reused as it is, and its files are not copied again.
        if (!project.exists()) {
            // The copy goes to the workspace root folder under the project's name, which is where
            // create without a description places a project.
            copyTree(folder, Path.of(workspace.getRoot().getLocation().toOSString(), name));
            project.create(null);
        }
        project.open(null);
        return project;
    }

    /**
     * Files.walk visits each directory before its contents, so the target directory exists before
     * its files are copied. Existing files are overwritten. Any IOException is rethrown unchecked.
     */
    public static void copyTree(Path from, Path to) {
        try (Stream<Path> paths = Files.walk(from)) {
            for (Path source : (Iterable<Path>) paths::iterator) {
                // Resolving a string instead of a Path lets the source and target be on different
                // file systems.
                Path target = to.resolve(from.relativize(source).toString());
                if (Files.isDirectory(source)) {
                    Files.createDirectories(target);
                } else {
                    Files.copy(source, target, StandardCopyOption.REPLACE_EXISTING);
                }
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /**
     * Returns the first bundle with that symbolic name in getBundles order, or null when there is
     * none.
     */
    public static Bundle find(BundleContext context, String symbolicName) {
        for (Bundle bundle : context.getBundles()) {
            if (symbolicName.equals(bundle.getSymbolicName())) {
                return bundle;
            }
        }
        return null;
    }

    /**
     * Any state other than active, resolved or starting, including stopping and uninstalled,
     * prints as INSTALLED.
     */
    private static String stateName(Bundle bundle) {
        if (bundle == null) {
            return "not installed";
        }
        switch (bundle.getState()) {
        case Bundle.ACTIVE:
            return "ACTIVE";
        case Bundle.RESOLVED:
            return "RESOLVED";
        case Bundle.STARTING:
            return "STARTING";
        default:
            return "INSTALLED";
        }
    }
}
