package com.brarovia.tad.tools.qml.core.model;

import java.util.Collection;
import java.util.List;
import java.util.Set;

import org.eclipse.core.resources.IFile;

/**
 * Provides information about the structure of QML as loaded from qml modules.
 */
public interface IModelInfo extends TypeInfoRepository.TypeNameResolver {

    /**
     * Returns true if this is a reduced model from an indexer without a C index.
     */
    public boolean isMinimal();

    /**
     * @return true if the name of a custom component is known for this model.
     */
    public boolean isContainingCustomComponents();

    /**
     * Returns a Set with ILibraryInfo instances describing
     * the libraries that are represented by this QMLModelInfo.
     */
    public Set<ILibraryInfo> getLibraryInfoSet();

    /**
     * Returns a List of IComponentInfo instances.
     */
    public List<IComponentInfo> getComponentInfoList();

    /**
     * Checks presence in this model only. Visibility within a Scope is answered separately by
     * isVisibleComponentInfo.
     */
    public boolean hasComponentInfo(IComponentInfo componentInfo);

    /**
     * The answer depends on the Scope passed, so a result for one scope must not be reused for
     * another.
     */
    public boolean isVisibleComponentInfo(IComponentInfo componentInfo, Scope scope);

    /**
     * Returns a List of IEnumInfo instances.
     */
    public List<? extends IEnumInfo> getEnumInfoList();

    /**
     * Unlike isVisibleComponentInfo this takes no Scope, so the answer depends only on the enum
     * and this model.
     */
    public boolean isVisibleEnumInfo(IEnumInfo enumInfo);

    public String getRequiredImportForProperty(IPropertyInfo propertyInfo);

    public String getRequiredImportForInvokable(IInvokableInfo invokableInfo);

    /**
     * Returns a List of IAttachedPropertyInfo instances.
     */
    public List<? extends IAttachedPropertyInfo> getAttachedPropertyInfoList();

    /**
     * Returns the attached property info if available
     *
     * @param qmlName
     * @return IAttachedPropertyInfo for a given qml type or null
     */
    public IAttachedPropertyInfo getAttachedPropertyInfoFor(String qmlName);

    /**
     * Returns a List of IContextPropertyInfo instances.
     */
    public List<? extends IContextPropertyInfo> getContextPropertyInfoList();

    /**
     * Returns a List of IInvokableInfo instances.
     */
    public List<? extends IInvokableInfo> getContextInvokableInfoList();

    /**
     * @param the
     *            enumID for which infos are needed
     * @return enum info, calling getEnumInfoOrNullForEnumID is preferred over
     *         this method because it will never exit the IDE.
     * @throws should
     *             never be used only in debug version of the IDE
     */
    public IEnumInfo getEnumInfoForEnumID(String enumID);

    /**
     * @param the
     *            enumID for which infos are needed
     * @return enum info if exist otherwise null
     */
    public IEnumInfo getEnumInfoOrNullForEnumID(String enumID);

    /**
     * @param ComponentID
     *            for which infos are needed
     * @return Component info, calling getComponentInfoOrNullForComponentID is
     *         preferred over this method because it will never exit the IDE.
     * @throws should
     *             never be used only in debug version of the IDE
     */
    public IComponentInfo getComponentInfoForComponentID(String componentID);

    /**
     * @param ComponentID
     *            for which infos are needed
     * @return Component info if exist otherwise null
     */
    @Override
    public IComponentInfo getComponentInfoOrNullForComponentID(String componentID);

    /**
     * NOTE: This method is not a 1 to 1 mapping calling the inverse of getQMLNamesForComponentInfo
     *
     * This is especially important with namespaces/namespaceExtensions and components defined in javascript
     *
     * Only returns first component matching
     *
     * @return IComponentInfo with a given qml name(e.g. Rectangle, QtQuick.Rectangle, PurePage ) or null if no perfect match found.
     */
    @Override
    public IComponentInfo getComponentInfoOrNullForQMLName(String qmlName);

    /**
     * NOTE: This method will only give back infos from custom components.
     *
     * @param file
     * @return returns a custom component info for a file or null if none was found.
     */
    public IComponentInfo getComponentInfoOrNullForFile(IFile file);

    /**
     * NOTE: This method will only give back all qmlnames(public and private) for a given componentInfo
     *
     * @param componentInfo
     * @return returns a qml name list for a given componentInfo or else null
     */
    public List<String> getQMLNamesForComponentInfo(IComponentInfo componentInfo);

    /**
     * NOTE: This method will only give back the first qml for a given componentInfo use getQMLNamesForComponentInfo for
     * all of them.
     *
     * @param componentInfo
     * @return returns the first qml name of a component info when there are multiples
     */
    public String getFirstQMLNameForComponentInfo(IComponentInfo componentInfo);

    /**
     * Returns a list of the palette categories.
     *
     * @return a list of the palette categories
     */
    public List<? extends IPaletteCategoryInfo> getPaletteCategoryList();

    /**
     * Returns the palette item infos for a given category.
     *
     * @param category
     * @return palette category infos.
     */
    public List<? extends IPaletteItemInfo> getPaletteItemList(IPaletteCategoryInfo category);

    /**
     * Will lookup the IPaletteItemInfo for a IPaletteItemID
     *
     * @param IPaletteItemID
     *            the PaletteItemInfo which should be searched
     * @return PaletteItemInfo if found, otherwise null
     */
    public IPaletteItemInfo getPaletteItemOrNullFor(PaletteItemID paletteItemID);

    /**
     * Returns the IComponentInfo for the base class all Qt components
     * derive from.
     */
    public IComponentInfo getQObjectComponentInfo();

    /**
     * Returns the IComponentInfo for a base class all unknown components
     * derives from.
     */
    @Override
    public IComponentInfo getUnknownComponentInfo();

    /**
     * Returns the IComponentInfo for a base class all components defined
     * in QML derive from
     */
    public IComponentInfo getRootBaseComponentInfo();

    /**
     * For a type information, this will return all component infos which are
     * assignment compatible. In case the type information is unknown, only
     * component infos with an unknown component info base class.
     */
    public List<IComponentInfo> getPossibleComponentInfoList(ITypeInfo typeInfo);

    /**
     * Returns all asset ids known to the model
     */
    public Collection<IAtomLocation> getAllAssetLocations();

    public boolean isWhitelisted(String typeID);

    public ITypeInfoRepository getTypeRepository();

    /**
     * @param componentName
     * @param exportNamespaces
     * @return errors may cause this method to return null;
     */
    public List<IExportInfo> getExportInfoListForComponentName(String componentName, boolean exportNamespaces);

    /**
     * Returns the base component for the aliased anonymous type.
     *
     * @param ComponentID
     *            for which infos are needed
     */
    public IBaseComponentInfo getAliasedAnonymousComponentInfoOrNullForComponentID(String componentID);
}
