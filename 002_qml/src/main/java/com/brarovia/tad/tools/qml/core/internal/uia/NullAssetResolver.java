/*
 * Implements a resolver that does nothing: each lookup returns null, an empty list, false or its
 * input unchanged, and every reference is reported valid. The private constructor means only
 * anonymous subclasses declared in this class exist. These are two shared, stateless singletons
 * that differ only in their scheme methods: TEST_ASSET_RESOLVER recognises just the "asset"
 * scheme, while NULL_RESOLVER recognises none and gives "nulluia" as its default.
 */
package com.brarovia.tad.tools.qml.core.internal.uia;

import com.brarovia.tad.tools.qml.core.uia.IAsset;
import com.brarovia.tad.tools.qml.core.uia.Selector;
import com.brarovia.tad.tools.qml.core.uia.UIAResolver;

import java.net.URI;
import java.net.URISyntaxException;
import java.util.Collections;
import java.util.List;

import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;

/**
 * NullAssetResolver is dummy compatible implementation of UIAResolver interface.
 */
public abstract class  NullAssetResolver implements UIAResolver {


    /**
     * A resolver used for file system JUnit test.
     */
    public static final UIAResolver TEST_ASSET_RESOLVER = new NullAssetResolver() {
        @Override
        public List<SchemeType> getAvailableSchemes() {
            // Offers only assetScheme, declared at the end of the class.
            return Collections.<SchemeType> singletonList(assetScheme);
        }

        @Override
        public boolean isRecognizableScheme(String scheme) {
            // The match is case-sensitive, and a null argument gives false.
            return assetScheme.getScheme().equals(scheme);
        }

        @Override
        public String getDefaultScheme() {
            // This is the same string as assetScheme's scheme, so the default scheme is always
            // recognisable.
            return TEST_ASSET_SCHEME;
        }
    };

    /**
     * Singleton of null resolver.
     */
    public static final UIAResolver NULL_RESOLVER =  new NullAssetResolver() {
        @Override
        public List<SchemeType> getAvailableSchemes() {
            // No schemes are offered, and isRecognizableScheme rejects everything to match, while
            // getDefaultScheme still returns a name that is not in this list.
            return Collections.emptyList();
        }

        @Override
        public boolean isRecognizableScheme(String scheme) {
            return false;
        }

        @Override
        public String getDefaultScheme() {
            return "nulluia";
        }
    };



    /**
     * Because the constructor is private, only classes nested in this one can extend it, even
     * though it is abstract.
     */
    private NullAssetResolver() {
        // not instantiable
    }

    @Override
    public String getEditorPathFromURI(IFile context, IAsset selectedLocation) {
        return null;
    }

    @Override
    public URI getURIfromAsset(IAsset filename) {
        return null;
    }

    @Override
    public URI getURIfromFile(IFile filename) {
        return null;
    }

    @Override
    public List<IAsset> getAssetsForContextFile(IFile contextFile, URI path) {
        return Collections.emptyList();
    }

    @Override
    public IContainer getAssetsContainerRoot() {
        return null;
    }

    @Override
    public IAsset getAsset(URI path, Selector... selectors) {
        return null;
    }

    @Override
    public IAsset getAsset(IFile context, URI path) throws URISyntaxException {
        return null;
    }

    @Override
    public List<Selector> findSelectors(IPath path) {
       return Collections.emptyList();
    }

    @Override
    public List<IAsset> getAssetsForFolderURI(URI path, boolean ordered, List<Selector> selectors) {
        return Collections.<IAsset>emptyList();
    }

    @Override
    public List<IAsset> getAssetsForURI(URI path) {
        return Collections.<IAsset>emptyList();
    }

    @Override
    public IPath getPathRelativeToAssetsContainerRoot(IPath location) {
        return null;
    }

    @Override
    public IPath getPathRelativeToProject(IPath location) {
        return null;
    }

    @Override
    public boolean isAssetsContainerRootValid() {
        // Reported invalid to match getAssetsContainerRoot, which returns null.
        return false;
    }

    @Override
    public IStatus isValidReference(IPath reference) {
        // Nothing is checked, so no reference fails validation through this resolver.
        return Status.OK_STATUS;
    }

    @Override
    public URI resolveURI(IFile context, URI asset) throws URISyntaxException {
        // The reference is returned unchanged and the context is ignored.
        return asset;
    }

    @Override
    public List<Selector> findSelectors(String... candidates) {
        return Collections.emptyList();
    }

    private static final String TEST_ASSET_SCHEME = "asset";
    /**
     * This field is initialised after the two resolvers above, but they read it only inside their
     * methods, so it is set by the time any of those methods can run.
     */
    private static final SchemeType assetScheme = new SchemeType() {
        @Override public String getScheme() { return TEST_ASSET_SCHEME; }
        @Override public String getText() { return "Project assets"; }
        @Override public String getTooltipText() { return "Project asseets"; }
    };
}
