/*
 * Represents an image file as a palette entry, and the same object also serves as that entry's
 * display description and asset location, which is why getDisplayDesc and getLocation return this.
 * The display name and short description come from the workspace file. The palette ID is built
 * from the file and the project's virtual path. createBody writes the asset URI as a URL, either
 * into a component's imageSource property or directly into a property atom. COMPARATOR sorts
 * entries by display name, ignoring case.
 */
package com.brarovia.tad.tools.qml.core.internal.indexer.base.info;

import com.brarovia.tad.tools.qml.core.internal.model.semantic.DisplayIconDesc;
import com.brarovia.tad.tools.qml.core.model.IAtom;
import com.brarovia.tad.tools.qml.core.model.IAtomLocation;
import com.brarovia.tad.tools.qml.core.model.IComponent;
import com.brarovia.tad.tools.qml.core.model.IComponentInfo;
import com.brarovia.tad.tools.qml.core.model.IDisplayDesc;
import com.brarovia.tad.tools.qml.core.model.IDisplayIconDesc;
import com.brarovia.tad.tools.qml.core.model.IPaletteItemInfo;
import com.brarovia.tad.tools.qml.core.model.IProperty;
import com.brarovia.tad.tools.qml.core.model.PaletteItemID;
import com.brarovia.tad.tools.qml.core.model.SimpleValueKind;

import java.net.URI;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.runtime.IPath;

public final class ImagePaletteInfo implements IPaletteItemInfo, IDisplayDesc, IAtomLocation {

    /**
     * A single static icon description shared by every image entry, so all images show the same
     * icons.
     */
    private static final IDisplayIconDesc DISPLAY_ICON_DESC = new DisplayIconDesc("icons/ca-image.png", "icons/component-unknown-42.png", null); //$NON-NLS-1$ //$NON-NLS-2$

    private final PaletteItemID paletteItemID;

    private final IFile file;

    private final IComponentInfo info;

    private final URI assetURI;

    public ImagePaletteInfo(IFile file, IComponentInfo info, URI assetURI,IPath projectVirtualPath) {
        super();
        this.file = file;
        paletteItemID = PaletteItemID.createFromWorkspaceFile(file, projectVirtualPath);
        this.info = info;
        this.assetURI = assetURI;
    }

    @Override
    public PaletteItemID getPaletteItemID() {
        return paletteItemID;
    }

    @Override
    public IDisplayDesc getDisplayDesc() {
        return this;
    }

    @Override
    public IDisplayIconDesc getDisplayIconDesc() {
        return DISPLAY_ICON_DESC;
    }

    @Override
    public List<IComponentInfo> getRootComponentInfoList() {
        return Collections.<IComponentInfo> singletonList(info);
    }

    @Override
    public String getDisplayName() {
        return file.getName();
    }

    @Override
    public String getShortDesc() {
        // The path is made relative to the project's parent, which is the workspace root, so
        // /proj/img/a.png is shown as proj/img/a.png.
        return "Image located at: " + file.getFullPath().makeRelativeTo(file.getProject().getParent().getFullPath());
    }

    @Override
    public String getLongDesc() {
        return ""; // no long desc required. //$NON-NLS-1$
    }

    @Override
    public void createBody(IAtom object) {
        IProperty property = null;
        // For a component, the imageSource property is the one filled in; a bare property is
        // filled in directly; any other atom, or a component for which getPropertyFor returns
        // null, is left unchanged.
        if (object instanceof IComponent)
            property = ((IComponent) object).getPropertyFor("imageSource"); //$NON-NLS-1$
        else if (object instanceof IProperty)
            property = (IProperty) object;

        if (property != null)
            property.setSimpleValue(SimpleValueKind.URL, assetURI.toString());
    }

    public static final Comparator<IPaletteItemInfo> COMPARATOR = new Comparator<IPaletteItemInfo>() {

        @Override
        public int compare(IPaletteItemInfo i1, IPaletteItemInfo i2) {
            String n1 = getSafeDisplayName(i1);
            String n2 = getSafeDisplayName(i2);
            // An entry without a display name compares as equal to any other entry. Otherwise
            // names are compared ignoring case, so logo.png sorts before Splash.png.
            if (n1 == null || n2 == null)
                return 0;
            else
                return i1.getDisplayDesc().getDisplayName().compareToIgnoreCase(i2.getDisplayDesc().getDisplayName());
        }

    };

    /**
     * Returns null as soon as the entry, its description or its name is null, which lets the
     * comparator check all three without throwing.
     */
    private static String getSafeDisplayName(IPaletteItemInfo pii) {
        if (pii != null) {
            IDisplayDesc dd = pii.getDisplayDesc();
            if (dd != null) {
                String s = dd.getDisplayName();
                if (s != null) {
                    return s;
                }
            }
        }
        return null;
    }

    @Override
    public URI getAssetURI() {
        return assetURI;
    }

    @Override
    public IAtomLocation getLocation() {
        return this;
    }

    @Override
    public IAtomLocation.AssetType getAssetType() {
        return IAtomLocation.AssetType.IMAGE;
    }

    @Override
    public IFile getFile() {
        return file;
    }

}
