/*
 * Models a JavaScript file, or a file whose extension ends in qml, as a singleton custom
 * component. The file's variables become its properties and its functions become its invokables.
 * The constructor receives the field and function descriptors extracted for the file and wraps
 * each one in a JSPropertyInfo or JSFunctionInfo kept in working lists. resolvePhase1 then
 * publishes those as immutable, interface-typed lists and drops the working lists, so the property
 * and invokable getters, each guarded by assertIsResolved, read null until that call has run. The
 * component has no super components, signals, slots, enums or exports, and phase 2 resolution does
 * nothing.
 */
package com.brarovia.tad.tools.qml.core.internal.indexer.js.info;

import com.brarovia.tad.tools.qml.core.internal.indexer.IndexerSnapshot;
import com.brarovia.tad.tools.qml.core.internal.indexer.base.info.AtomLocation;
import com.brarovia.tad.tools.qml.core.internal.indexer.base.info.ComponentPaletteInfo;
import com.brarovia.tad.tools.qml.core.internal.indexer.base.info.CustomComponentInfo;
import com.brarovia.tad.tools.qml.core.internal.indexer.js.descriptor.JSFieldDescriptor;
import com.brarovia.tad.tools.qml.core.internal.indexer.js.descriptor.JSFunctionDescriptor;
import com.brarovia.tad.tools.qml.core.internal.model.semantic.DisplayDesc;
import com.brarovia.tad.tools.qml.core.internal.model.semantic.DisplayIconDesc;
import com.brarovia.tad.tools.qml.core.internal.model.semantic.analyzer.QMLElementLink;
import com.brarovia.tad.tools.qml.core.model.IAtomInfo;
import com.brarovia.tad.tools.qml.core.model.IAtomLocation;
import com.brarovia.tad.tools.qml.core.model.IBaseComponentInfo;
import com.brarovia.tad.tools.qml.core.model.IComponentInfo;
import com.brarovia.tad.tools.qml.core.model.ICustomComponentInfo;
import com.brarovia.tad.tools.qml.core.model.IDisplayIconDesc;
import com.brarovia.tad.tools.qml.core.model.IEnumInfo;
import com.brarovia.tad.tools.qml.core.model.IExportInfo;
import com.brarovia.tad.tools.qml.core.model.IInvokableInfo;
import com.brarovia.tad.tools.qml.core.model.IPropertyInfo;
import com.brarovia.tad.tools.qml.core.model.ISignalInfo;
import com.brarovia.tad.tools.qml.core.model.ISlotInfo;
import com.brarovia.tad.tools.qml.core.model.PaletteItemID;
import com.brarovia.tad.tools.qml.core.util.TypeUtil;

import java.net.URI;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.eclipse.core.resources.IFile;

/**
 * The IComponentInfo that model exported JS variables and functions.
 * An imported JavaScript file is a virtual singleton component defined by
 * 
 * ComponentID : The file name inside JavaScript folder
 * AssetType : AssetType.JS_FILE, or AssetType.QML_FILE for files with a qml extension
 * Variable : A variable declared in with `var' keyword
 * Function : A function declared with `function'
 */
public final class JSComponentInfo extends CustomComponentInfo {

    private static final IDisplayIconDesc DISPLAY_ICON_DESC = new DisplayIconDesc(
            "icons/component-unknown-16.png", //$NON-NLS-1$
            "icons/component-unknown-42.png", null); //$NON-NLS-1$

    /**
     * Asset-relative ID given by the creator; it is returned as both the component ID and the
     * component name.
     */
    protected final String componentID;
    /**
     * Immutable, interface-typed lists built by resolvePhase1; they stay null until it runs.
     */
    protected List<IPropertyInfo> properties;
    protected List<IInvokableInfo> functions;

    /**
     * Working lists filled by the constructor and set to null by resolvePhase1 once their contents
     * are copied into the resolved lists.
     */
    protected List<JSPropertyInfo> customProperties;
    protected List<JSFunctionInfo> customFunctions;

    public JSComponentInfo(IFile file, String componentID, URI assetURI,
            List<JSFieldDescriptor> varibles, List<JSFunctionDescriptor> functions,
            IBaseComponentInfo baseComp) {
        super(ICustomComponentInfo.Type.JS, DISPLAY_ICON_DESC);
        // The asset type is chosen from the lowercased extension: "QML" becomes "qml" and ends
        // with "qml", giving QML_FILE, while "js" gives JS_FILE. isAbstract depends on this
        // choice.
        this.assetLocation = new AtomLocation(
                file.getFileExtension().toLowerCase().endsWith("qml") ? IAtomLocation.AssetType.QML_FILE
                        : IAtomLocation.AssetType.JS_FILE, file, assetURI);
        this.displayDescription = new DisplayDesc(componentID,
                "JavaScript component located at " + assetURI, //$NON-NLS-1$
                ""); //$NON-NLS-1$
        // Uses the display description assigned just above, so that assignment must come first or
        // the palette entry would get null.
        this.paletteInfo = new ComponentPaletteInfo(this, componentID,
                PaletteItemID.createFromWorkspaceFile(file), this.displayDescription);

        this.componentID = componentID;
        this.customProperties = new ArrayList<JSPropertyInfo>();
        this.customFunctions = new ArrayList<JSFunctionInfo>();

        // Creates one property info per variable descriptor and one function info per function
        // descriptor, in list order. Each wrapper keeps this component as its owner, and function
        // infos also take the descriptor's display description and the base component.
        for (JSFieldDescriptor vd : varibles) {
            this.customProperties.add(new JSPropertyInfo(vd, this));
        }
        for (JSFunctionDescriptor fd : functions) {
            this.customFunctions.add(new JSFunctionInfo(fd, this, fd.getDisplayDesc(), baseComp));
        }
    }

    @Override
    public String getComponentID() {
        return this.componentID;
    }

    @Override
    public List<IComponentInfo> getSuperComponentInfoList() {
        return Collections.emptyList();
    }

    @Override
    public boolean isAbstract() {
        // Only a component backed by a QML_FILE location is reported as concrete; one built from a
        // JS file is always abstract.
        return assetLocation.getAssetType() != IAtomLocation.AssetType.QML_FILE;
    }

    @Override
    public String getComponentName() {
        return this.componentID;
    }

    @Override
    public String getCPPClassName() {
        return null;
    }

    @Override
    public IPropertyInfo getDefaultPropertyInfo() {
        return null;
    }

    @Override
    public List<? extends IPropertyInfo> getPropertyInfoList() {
        assertIsResolved();
        return properties;
    }

    @Override
    public List<IPropertyInfo> getSemanticModelPropertyInfoList() {
        assertIsResolved();
        return properties;
    }

    @Override
    public List<ISignalInfo> getSignalInfoList() {
        assertIsResolved();
        return Collections.emptyList();
    }

    @Override
    public List<ISignalInfo> getSemanticModelSignalInfoList() {
        assertIsResolved();
        return Collections.emptyList();
    }

    @Override
    public List<ISlotInfo> getSlotInfoList() {
        assertIsResolved();
        return Collections.emptyList();
    }

    @Override
    public List<IInvokableInfo> getInvokableInfoList() {
        assertIsResolved();
        return functions;
    }

    @Override
    public List<? extends IInvokableInfo> getInvokableInfoListOrNullFor(String methodName,
            int paramNum) {
        assertIsResolved();
        // Delegates matching by method name and parameter count to the inherited helper, over the
        // resolved function list.
        return getInvokableInfoListOrNullFor(functions, methodName, paramNum);
    }

    @Override
    public List<IEnumInfo> getEnumInfoList() {
        return Collections.emptyList();
    }

    @Override
    public IPropertyInfo getPropertyInfoOrNullFor(String propertyID) {
        assertIsResolved();
        return getPropertyInfoOrNull(properties, propertyID);
    }

    @Override
    public ISignalInfo getSignalInfoOrNullFor(String signalID) {
        assertIsResolved();
        return null;
    }

    /**
     * With no super components, a derivation check against any base returns false.
     */
    @Override
    public boolean isOrIsDerivedFrom(IBaseComponentInfo baseComponentInfo) {
        assertIsResolved();
        return false;
    }

    @Override
    public boolean isOrIsDerivedFrom(List<? extends IComponentInfo> baseComponentInfoList) {
        assertIsResolved();
        return false;
    }

    @Override
    public String getDeprecatedDescription() {
        return null;
    }

    @Override
    public <T> T adapt(Class<T> clazz) {
        return null;
    }

    @Override
    public boolean isResolvedPhase1() {
        return isResolvedPhase1;
    }

    /**
     * Synchronized so that concurrent callers cannot interleave the list swap. The flag is set
     * last, after both resolved lists exist, and the method always returns true.
     */
    @Override
    public synchronized boolean resolvePhase1(IndexerSnapshot is) {
        this.properties = TypeUtil.immutableList(this.customProperties, IPropertyInfo.class);
        this.functions = TypeUtil.immutableList(this.customFunctions, IInvokableInfo.class);
        this.customProperties = null;
        this.customFunctions = null;
        this.isResolvedPhase1 = true;
        return this.isResolvedPhase1;
    }

    @Override
    public synchronized void resolvePhase2(IndexerSnapshot is) {
        // Nothing to do
    }

    @Override
    public IAtomInfo.Kind getKind() {
        return IAtomInfo.Kind.COMPONENT_INFO;
    }

    @Override
    public boolean isCustomComponent() {
        return true;
    }

    @Override
    public IAtomInfo.ILink getDeclaration() {
        // The declaration target is the very start of the file, at offset 0 with zero length,
        // because the component stands for the whole file.
        return new QMLElementLink(this.assetLocation.getFile(), 0, 0);
    }

    @Override
    public URL getOnlineDocumentationLink() {
        return null;
    }

    @Override
    public List<IExportInfo> getExportInfoList() {
        return Collections.emptyList();
    }

    @Override
    public String toString() {
        return String.format("JSComponentInfo[componentID=%s]", componentID);
    }


    @Override
    public void resolveWithoutSuperClass(IndexerSnapshot is) {
        // Nothing to do
    }

    /**
     * The component is the file itself, so it is reported as a singleton rather than as a type to
     * instantiate.
     */
    @Override
    public boolean isSingleton() {
        return true;
    }
}
