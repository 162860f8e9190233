/*
 * Builds the static component palette from a list of component descriptions and holds fixed
 * knowledge about Cascades component classes, keyed by their component ID strings.
 * createStaticPalette runs collectComponentList once per category to filter components by base
 * class, then mergePaletteItemInfos folds paired classes into single entries. The accessibility
 * lookups read a static map of per-class property names and walk each component's super components
 * recursively. Both static maps are filled in static initializers when the class loads and are
 * only read afterwards.
 */
package com.brarovia.tad.tools.qml.core.model;

import com.brarovia.tad.tools.qml.core.internal.model.semantic.MergedPaletteItemInfo;
import com.brarovia.tad.tools.qml.core.internal.model.semantic.PaletteCategoryInfo;
import com.brarovia.tad.tools.qml.core.internal.model.semantic.PaletteItemInfo;
import com.brarovia.tad.tools.qml.core.util.TypeUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class HardCodedModelData
{

	/**
	 * Display names of the palette categories; only the four private ones are used by
	 * createStaticPalette here.
	 */
	private static final String	DISP_PANES	= "Panes";
	private static final String	DISP_CONTROLS	= "Controls";
	private static final String	DISP_LAYOUTS	= "Layout";
	private static final String	DISP_ANIMATIONS	= "Animations";
	public static final String	DISP_CUSTOM_CONTROLS	= "Custom Components";
	public static final String	DISP_PROJECT_IMAGES	= "Project Images";

	/**
	 * Component IDs, matched exactly against IComponentInfo.getComponentID(); QObject, UIObject
	 * and BaseObject are the IDs isTooGenericComponent rejects.
	 */
	private static final String	CLASS_QOBJECT	= "QObject";
	private static final String	CLASS_BB_CASCADES_LIST_ITEM_COMPONENT	= "bb::cascades::ListItemComponent";
	private static final String	CLASS_BB_CASCADES_OPTION	= "bb::cascades::Option";
	private static final String	CLASS_BB_CASCADES_VISUAL_NODE	= "bb::cascades::VisualNode";
	private static final String	CLASS_BB_CASCADES_LIST_LAYOUT	= "bb::cascades::ListLayout";
	private static final String	CLASS_BB_CASCADES_LAYOUT	= "bb::cascades::Layout";
	private static final String	CLASS_BB_CASCADES_TAB	= "bb::cascades::Tab";
	private static final String	CLASS_BB_CASCADES_ABSTRACT_ANIMATION	= "bb::cascades::AbstractAnimation";
	private static final String	CLASS_BB_CASCADES_ABSTRACT_TRANSITION	= "bb::cascades::AbstractTransition";
	private static final String	CLASS_BB_CASCADES_UIOBJECT	= "bb::cascades::UIObject";
	private static final String	CLASS_BB_CASCADES_BASEOBJECT	= "bb::cascades::BaseObject";

	public static final String	CLASS_BB_CASCADES_IMAGE_PAINT_DEFINITION= "bb::cascades::ImagePaintDefinition";
	public static final String CLASS_BB_CASCADES_IMAGE_VIEW = "bb::cascades::ImageView";

	/** Special class references for Pane implementation */
	// the container object is the root of the hierarchy
	public static final String	CLASS_BB_CASCADES_ABSTRACT_PANE	= "bb::cascades::AbstractPane";
	public static final String	CLASS_BB_CASCADES_CONTAINER	= "bb::cascades::Container";
	/**
	 * Tab/QmlTab, Page/QmlPage and WebView/QmlWebView are the pairs that mergePaletteItemInfos
	 * folds into one palette entry each.
	 */
	public static final String	CLASS_BB_CASCADES_NAVIGATION_PANE	= "bb::cascades::QmlNavigationPane";
	public static final String	CLASS_BB_CASCADES_TABBED_PANE	= "bb::cascades::TabbedPane";
	private static final String	CLASS_BB_CASCADES_QMLTAB	= "bb::cascades::QmlTab";
	private static final String	CLASS_BB_CASCADES_PAGE	= "bb::cascades::Page";
	public static final String	CLASS_BB_CASCADES_QMLPAGE	= "bb::cascades::QmlPage";
	public static final String CLASS_BB_CASCADES_CONTROL = "bb::cascades::Control";
	private static final String	CLASS_BB_CASCADES_WEBVIEW = "bb::cascades::WebView";
	private static final String	CLASS_BB_CASCADES_QMLWEBVIEW = "bb::cascades::QmlWebView";

	public static final String	CLASS_BB_CASCADES_ABSOLUTE_LAYOUT	= "bb::cascades::AbsoluteLayout";
	public static final String CLASS_BB_CASCADES_ABSOLUTE_LAYOUT_PROPERTIES = "bb::cascades::AbsoluteLayoutProperties";

	//Alignment Types
	public static final String CLASS_BB_CASCADES_HORIZONTAL_ALIGNMENT = "bb::cascades::HorizontalAlignment::Type";
	public static final String CLASS_BB_CASCADES_VERTICAL_ALIGNMENT = "bb::cascades::VerticalAlignment::Type";

	//List Views
	public static final String	CLASS_BB_CASCADES_LIST_VIEW = "bb::cascades::QmlListView";

	/**
	 * Name of the special 'parent' property
	 *
	 * This is not truly a property in the class or component. This special
	 * property is used to show the parent for an element that is declared as
	 * alias and needs a parent. Eg. TabbedPane has many tabs - these tabs are
	 * declared as aliases and they may have other sub elements declared in
	 * them. All of these sub elements need a parent. WE use this special
	 * magical property 'parent' for it
	 *
	 */
	public static final String	PROPERTY_PARENT	= "parent";
	public static final String	PROPERTY_CONTAINER_LAYOUT	= "layout";
	public static final String	PROPERTY_CONTROL_LAYOUT_PROPERTIES	= "layoutProperties";
	public static final String	PROPERTY_ALP_POSITION_X	= "positionX";
	public static final String	PROPERTY_ALP_POSITION_Y	= "positionY";
	public static final String PROPERTY_HORIZONTAL_ALIGNMENT = "horizontalAlignment";
	public static final String PROPERTY_VERTICAL_ALIGNMENT = "verticalAlignment";
	public static final String PROPERTY_CONTAINER_CONTROLS = "controls";

	/**
	 * Names of Qt value types, filled by the static block below and read only by
	 * shouldBeInlindedAsGroupPropertyForSemanticModel.
	 */
	private static List<String>	valueTypeObjects;

	/**
	 * Categories come out in insertion order (Panes, Controls, Layouts, Animations) because the
	 * map is a LinkedHashMap. Each category's items are made immutable by put, so callers cannot
	 * change the palette lists.
	 */
	public static LinkedHashMap<IPaletteCategoryInfo, List<IPaletteItemInfo>> createStaticPalette( final List<? extends IComponentInfo> allComponentList )
	{
		final LinkedHashMap<IPaletteCategoryInfo, List<IPaletteItemInfo>> map = new LinkedHashMap<IPaletteCategoryInfo, List<IPaletteItemInfo>>();

		put( map, new PaletteCategoryInfo( DISP_PANES, false), createPanes( allComponentList) );
		put( map, new PaletteCategoryInfo( DISP_CONTROLS, false), createControls( allComponentList) );
		put( map, new PaletteCategoryInfo( DISP_LAYOUTS, false), createLayouts( allComponentList) );
		put( map, new PaletteCategoryInfo( DISP_ANIMATIONS, false), createAnimations( allComponentList) );
		return map;
	}

	/**
	 * A null item collection is stored as an empty list, so every category key maps to a non-null
	 * list.
	 */
	public static void put( final LinkedHashMap<IPaletteCategoryInfo, List<IPaletteItemInfo>> map,
			final PaletteCategoryInfo paletteCategoryInfo,
			final Collection<? extends IPaletteItemInfo> paletteItemInfoList )
	{
		final List<IPaletteItemInfo> items;
		if ( paletteItemInfoList != null )
		{
			items = TypeUtil.immutableList( paletteItemInfoList, IPaletteItemInfo.class);
		} else
		{
			items = Collections.emptyList();
		}
		map.put( paletteCategoryInfo, items);
	}

	/**
	 * Collects concrete subclasses of AbstractPane and Tab, then merges the Tab/QmlTab and
	 * Page/QmlPage pairs. A merge happens only when both members of a pair are in the list.
	 */
	private static List<IPaletteItemInfo> createPanes( final List<? extends IComponentInfo> allComponentList )
	{
		final List<IPaletteItemInfo> list = collectComponentList( allComponentList, Arrays
				.asList( new String[] { CLASS_BB_CASCADES_ABSTRACT_PANE, CLASS_BB_CASCADES_TAB } ), Collections
				.<String> emptyList());
		mergePaletteItemInfos( list, CLASS_BB_CASCADES_TAB, CLASS_BB_CASCADES_QMLTAB );
		mergePaletteItemInfos( list, CLASS_BB_CASCADES_PAGE, CLASS_BB_CASCADES_QMLPAGE );
		return list;
	}

	/**
	 * Replaces the first entry with a MergedPaletteItemInfo of both entries and drops the second.
	 * set runs before remove so that firstIndex is still valid when it is used. If the second
	 * entry sits before the first, the merged entry moves up one slot but keeps its content.
	 * Example: [Page, QmlPage, Tab] with Page at 0 and QmlPage at 1 becomes [Merged(Page,
	 * QmlPage), Tab]. If either ID is not found, the list is left unchanged.
	 */
	private static void mergePaletteItemInfos( final List<IPaletteItemInfo> list, final String firstID,
			final String secondID )
	{
		final int firstIndex = findPaletteIndex( list, firstID );
		final int secondIndex = findPaletteIndex( list, secondID );

		if ( firstIndex >= 0 && secondIndex >= 0 )
		{
			list.set( firstIndex, new MergedPaletteItemInfo( list.get( firstIndex ), list.get( secondIndex ) ) );
			list.remove( secondIndex );
		}
	}

	/**
	 * Matches only the first root component info of each entry and skips entries whose root list
	 * is empty. Returns the index of the first match, or -1 if there is none.
	 */
	private static int findPaletteIndex( final List<IPaletteItemInfo> list, final String id )
	{
		for ( int i = 0; i < list.size(); i++ )
		{
			final IPaletteItemInfo info = list.get( i );

			final List<IComponentInfo> rootComponentInfoList = info.getRootComponentInfoList();
			if ( !rootComponentInfoList.isEmpty() && id.equals( rootComponentInfoList.get( 0 ).getComponentID() ) )
			{
				return i;
			}
		}
		return -1;
	}

	/**
	 * Collects concrete subclasses of VisualNode, Option and ListItemComponent, then merges
	 * WebView with QmlWebView.
	 */
	private static List<IPaletteItemInfo> createControls( final List<? extends IComponentInfo> allComponentList )
	{
		final List<IPaletteItemInfo> list = collectComponentList( allComponentList, Arrays
				.asList( new String[] { CLASS_BB_CASCADES_VISUAL_NODE, CLASS_BB_CASCADES_OPTION,
						CLASS_BB_CASCADES_LIST_ITEM_COMPONENT } ), Collections.<String> emptyList());
		mergePaletteItemInfos( list, CLASS_BB_CASCADES_WEBVIEW, CLASS_BB_CASCADES_QMLWEBVIEW );
		return list;
	}

	/**
	 * Two separate collections are concatenated, and each is sorted on its own. Layout-derived
	 * items therefore come first, followed by ListLayout-derived items, with no sort across the
	 * two parts. A component deriving from both bases appears once in each part.
	 */
	private static List<IPaletteItemInfo> createLayouts( final List<? extends IComponentInfo> allComponentList )
	{
		final List<IPaletteItemInfo> list = new ArrayList<IPaletteItemInfo>();
		list.addAll( collectComponentList( allComponentList, Collections
				.singletonList( CLASS_BB_CASCADES_LAYOUT ), Collections.<String> emptyList()));
		list.addAll( collectComponentList( allComponentList, Collections
				.singletonList( CLASS_BB_CASCADES_LIST_LAYOUT ), Collections.<String> emptyList()));
		return list;
	}

	/**
	 * The first call excludes transitions so that they are added only by the second call. The
	 * result is non-transition animations sorted by name, followed by transitions sorted by name.
	 */
	private static List<IPaletteItemInfo> createAnimations(final List<? extends IComponentInfo> allComponentList)
	{
		final List<IPaletteItemInfo> list = new ArrayList<IPaletteItemInfo>();
		list.addAll( collectComponentList( allComponentList, Collections
				.singletonList( CLASS_BB_CASCADES_ABSTRACT_ANIMATION),
				Collections.singletonList(CLASS_BB_CASCADES_ABSTRACT_TRANSITION)));
		list.addAll( collectComponentList( allComponentList, Collections
				.singletonList( CLASS_BB_CASCADES_ABSTRACT_TRANSITION),
				Collections.<String> emptyList()));
		return list;
	}

	/**
	 * The first pass resolves the include and exclude IDs to the component infos found in
	 * allComponentList; an ID with no matching component simply contributes nothing. The second
	 * pass keeps components that are non-abstract, pass isOrIsDerivedFrom for the include bases,
	 * fail it for the exclude bases, and have a non-empty export list. Each kept component becomes
	 * one PaletteItemInfo.
	 */
	private static List<IPaletteItemInfo> collectComponentList(final List<? extends IComponentInfo> allComponentList,
			final List<String> includeBaseComponentIDList, final List<String> excludeBaseComponentIDList)
	{
		final List<IComponentInfo> includeBaseComponentInfoList = new ArrayList<IComponentInfo>();
		final List<IComponentInfo> excludeBaseComponentInfoList = new ArrayList<IComponentInfo>();
		for (final IComponentInfo componentInfo : allComponentList)
		{
			if (includeBaseComponentIDList.contains(componentInfo.getComponentID()))
			{
				includeBaseComponentInfoList.add(componentInfo);
			}
			if (excludeBaseComponentIDList.contains(componentInfo.getComponentID()))
			{
				excludeBaseComponentInfoList.add(componentInfo);
			}
		}

		final List<IPaletteItemInfo> list = new ArrayList<IPaletteItemInfo>();
		for (final IComponentInfo componentInfo : allComponentList)
		{
			if (!componentInfo.isAbstract() &&
					componentInfo.isOrIsDerivedFrom(includeBaseComponentInfoList)
					&& !componentInfo.isOrIsDerivedFrom(excludeBaseComponentInfoList) &&
					!componentInfo.getExportInfoList().isEmpty()) {
				// only add components which are actual available from QML, pure C++ classes aren't useful in the palette (for our use case)
				list.add(new PaletteItemInfo(PaletteItemID.createFromStaticComponentInfo(componentInfo),
						componentInfo));
			}
		}
		// Display names are ordered with String.compareTo, which is case-sensitive, so uppercase
		// names sort before lowercase ones. Collections.sort is stable, so items with equal names
		// keep their order from allComponentList.
		Collections.sort(list, new Comparator<IPaletteItemInfo>()
		{
			@Override
			public int compare(IPaletteItemInfo o1, IPaletteItemInfo o2)
			{
				return o1.getDisplayDesc().getDisplayName().compareTo(o2.getDisplayDesc().getDisplayName());
			}
		});
		return list;
	}

	/**
	 * Only AbstractActionItem maps to "ActionBar". Every other ID, including null, yields null
	 * because the comparison calls equals on the literal.
	 */
	public static String resolveAttachedPropertiesToInlineFor( final String componentID )
	{
		if ( "bb::cascades::AbstractActionItem".equals( componentID ))
		{
			return "ActionBar";
		}
		return null;
	}

	/**
	 * Instances of this class or its direct children mustn't be allowed to be created/drawn on the screen.
	 */
	public static boolean isTooGenericComponent( final IComponentInfo cInfo )
	{
		if ( cInfo != null )
		{
			final String typeId = cInfo.getComponentID();
			if ( CLASS_BB_CASCADES_UIOBJECT.equals(typeId) ||
					CLASS_QOBJECT.equals(typeId) ||
					CLASS_BB_CASCADES_BASEOBJECT.equals(typeId) )
			{
				return true;
			}
		}
		return false;
	}

	/**
	 * Maps a component ID to the accessibility property names declared on that class itself. An
	 * empty array marks a listed class with no names of its own; an ID that is absent from the map
	 * yields null on lookup. The dotted names refer to members of the accessibility property
	 * group.
	 */
	private static Map<String, String[]> accessibilityMap = new HashMap<String, String[]>();
	public static final String ACCESSIBILITY_GROUP_PROPERTY_NAME = "accessibility";
	public static final String NAME_PROPERTY_NAME = "name";
	public static final String LABELLEDBY_PROPERTY_NAME = "labelledBy";

	private static final String ACCESSIBILITY_NAME_PROPERTY_NAME = "accessibility.name";
	private static final String  ACCESSIBILITY_LABELLEDBY_PROPERTY_NAME = "accessibility.labelledBy";
	private static final String TITLE_PROPERTY_NAME = "title";
	private static final String TEXT_PROPERTY_NAME = "text";
	private static final String DESCRIPTION_PROPERTY_NAME = "description";
	private static final String SUBTITLE_PROPERTY_NAME = "subtitle";
	private static final String STATUS_PROPERTY_NAME = "status";
	private static final String HINT_TEXT_PROPERTY_NAME = "hintText";

	static {
		accessibilityMap.put("bb::cascades::AbstractButton", new String[0]);
		accessibilityMap.put("bb::cascades::AbstractTextControl", new String[0]);
		accessibilityMap.put("bb::cascades::AbstractToggleButton", new String[0]);
		accessibilityMap.put("bb::cascades::ActivityIndicator", new String[0]);
		accessibilityMap.put("bb::cascades::Button", new String[] {TEXT_PROPERTY_NAME});
		accessibilityMap.put("bb::cascades::CheckBox", new String[] {TEXT_PROPERTY_NAME});
		accessibilityMap.put("bb::cascades::Control", new String[] {ACCESSIBILITY_LABELLEDBY_PROPERTY_NAME, ACCESSIBILITY_NAME_PROPERTY_NAME });
		accessibilityMap.put("bb::cascades::ControlDelegate", new String[0]);
		accessibilityMap.put("bb::cascades::CustomControl", new String[0]);
		accessibilityMap.put("bb::cascades::CustomListItem", new String[0]);
		accessibilityMap.put("bb::cascades::DateTimePicker", new String[] { TITLE_PROPERTY_NAME });
		accessibilityMap.put("bb::cascades::Divider", new String[0]);
		accessibilityMap.put("bb::cascades::DropDown", new String[] { TITLE_PROPERTY_NAME });
		accessibilityMap.put("bb::cascades::ForeignWindowControl", new String[0]);
		accessibilityMap.put("bb::cascades::Header", new String[] { TITLE_PROPERTY_NAME, SUBTITLE_PROPERTY_NAME });
		accessibilityMap.put("bb::cascades::ImageButton", new String[0]);
		accessibilityMap.put("bb::cascades::ImageToggleButton", new String[0]);
		accessibilityMap.put("bb::cascades::ImageView", new String[0]);
		accessibilityMap.put("bb::cascades::Label", new String[] { TEXT_PROPERTY_NAME });
		accessibilityMap.put("bb::cascades::ListView", new String[0]);
		accessibilityMap.put("bb::cascades::maps::MapView", new String[0]);
		accessibilityMap.put("bb::cascades::multimedia::BarcodeDetectorVisuals", new String[0]);
		accessibilityMap.put("bb::cascades::multimedia::BarcodeView", new String[0]);
		accessibilityMap.put("bb::cascades::multimedia::Camera", new String[0]);
		accessibilityMap.put("bb::cascades::multimedia::QmlCamera", new String[0]);
		accessibilityMap.put("bb::cascades::multimedia::QrCodeView", new String[0]);
		accessibilityMap.put("bb::cascades::Picker", new String[] { TITLE_PROPERTY_NAME, DESCRIPTION_PROPERTY_NAME	});
		accessibilityMap.put("bb::cascades::places::PlacePicker", new String[0]);
		accessibilityMap.put("bb::cascades::places::PlacePickerControl", new String[0]);
		accessibilityMap.put("bb::cascades::ProgressIndicator", new String[0]);
		accessibilityMap.put("bb::cascades::QmlControlDelegate", new String[0]);
		accessibilityMap.put("bb::cascades::QmlListView", new String[0]);
		accessibilityMap.put("bb::cascades::QmlPicker", new String[0]);
		accessibilityMap.put("bb::cascades::QmlScrollView", new String[0]);
		accessibilityMap.put("bb::cascades::QmlWebView", new String[0]);
		accessibilityMap.put("bb::cascades::RadioGroup", new String[0]);
		accessibilityMap.put("bb::cascades::ScrollView", new String[0]);
		accessibilityMap.put("bb::cascades::SegmentedControl", new String[0]);
		accessibilityMap.put("bb::cascades::Slider", new String[0]);
		accessibilityMap.put("bb::cascades::StandardListItem", new String[] { TITLE_PROPERTY_NAME, DESCRIPTION_PROPERTY_NAME, STATUS_PROPERTY_NAME });
		accessibilityMap.put("bb::cascades::StandardPickerItem", new String[] { TITLE_PROPERTY_NAME });
		accessibilityMap.put("bb::cascades::TextArea", new String[] { TEXT_PROPERTY_NAME, HINT_TEXT_PROPERTY_NAME });
		accessibilityMap.put("bb::cascades::TextField", new String[] { TEXT_PROPERTY_NAME, HINT_TEXT_PROPERTY_NAME });
		accessibilityMap.put("bb::cascades::ToggleButton", new String[0]);
		accessibilityMap.put("bb::cascades::WebView", new String[0]);
	}

	/**
	 * Returns the array stored in the map itself, so any change a caller makes to its elements
	 * alters the shared table.
	 */
	public final static String[] getAccessibilityPropertyNames(String componentID) {
		return accessibilityMap.get(componentID);
	}

	/**
	 * Returns null at once if the component's own ID is not in the map, without looking at its
	 * super components. Otherwise it appends the component's own names, then the names gathered
	 * recursively from each super component in list order; supers absent from the map add nothing,
	 * and duplicate names are kept. Example: if Button's super list held AbstractButton, and
	 * AbstractButton's super list held Control, the result would be [text,
	 * accessibility.labelledBy, accessibility.name].
	 */
	public final static String[] getAccessibilityPropertyNames(IBaseComponentInfo componentInfo) {
		List<String> accessibilityPropertyList = new ArrayList<String>();

		String accessibilityProperties[] = getAccessibilityPropertyNames(componentInfo.getComponentID());

		if (accessibilityProperties == null) {
			return null;
		}

		for (int i = 0; i < accessibilityProperties.length; i++) {
			accessibilityPropertyList.add(accessibilityProperties[i]);
		}

		List<? extends IComponentInfo> superComponentInfoList = componentInfo.getSuperComponentInfoList();

		for (IComponentInfo cInfo : superComponentInfoList) {
			// Recurses through this same overload, so the names of the whole super chain are
			// collected depth-first.
			accessibilityProperties = getAccessibilityPropertyNames(cInfo);

			if (accessibilityProperties != null) {
				for (int i = 0; i < accessibilityProperties.length; i++) {
					accessibilityPropertyList.add(accessibilityProperties[i]);
				}
			}
		}

		return accessibilityPropertyList.toArray(new String[accessibilityPropertyList.size()]);
	}

	/**
	 * A built-in component that is absent from the map returns false at once. Any other component
	 * absent from the map still has its super components searched. Names are compared exactly, so
	 * "accessibility.name" matches but "name" does not.
	 */
	public final static boolean hasAccessibilityProperty(IBaseComponentInfo componentInfo, String propertyName) {

		String accessibilityProperties[] = getAccessibilityPropertyNames(componentInfo.getComponentID());

		if ((accessibilityProperties == null) && componentInfo instanceof IBuiltInComponentInfo) {
			return false;
		}

		if (accessibilityProperties != null) {
			for (int i = 0; i < accessibilityProperties.length; i++) {
				if (accessibilityProperties[i].equals(propertyName)) {
					return true;
				}
			}
		}

		List<? extends IComponentInfo> superComponentInfoList = componentInfo.getSuperComponentInfoList();
		for (IComponentInfo cInfo : superComponentInfoList) {
			if (hasAccessibilityProperty(cInfo, propertyName)) {
				return true;
			}
		}

		return false;
	}

	/**
	 * An ID absent from the map gives false even when a super component has names. A non-empty own
	 * list gives true at once. An empty own list defers to the super components, for example
	 * AbstractButton's result depends entirely on what its supers have.
	 */
	public final static boolean hasAnyAccessibilityProperty(IBaseComponentInfo componentInfo) {
		String accessibilityProperties[] = getAccessibilityPropertyNames(componentInfo.getComponentID());

		if (accessibilityProperties == null) {
			return false;
		}

		if (accessibilityProperties.length > 0) {
			return true;
		}

		List<? extends IComponentInfo> superComponentInfoList = componentInfo.getSuperComponentInfoList();
		for (IComponentInfo cInfo : superComponentInfoList) {
			if (hasAnyAccessibilityProperty(cInfo)) {
				return true;
			}
		}

		return false;
	}

	/**
	 * Compares the toString() of the property's type info against the value-type names exactly, so
	 * the check depends on how ITypeInfo renders its type name.
	 */
	public static boolean shouldBeInlindedAsGroupPropertyForSemanticModel( IPropertyInfo propInfo ) {
		return valueTypeObjects.contains( propInfo.getTypeInfo().toString() );
	}

	/**
	 * The static initializer runs at class initialization, before any outside call to a static
	 * method, so valueTypeObjects is filled before it is read.
	 */
	static
	{//todo add 3d or other things if used
		valueTypeObjects = new ArrayList<String>();
		valueTypeObjects.add( "QVector2D" );
		valueTypeObjects.add( "QVector3D" );
		valueTypeObjects.add( "QVector4D" );
		valueTypeObjects.add( "QQuaternion" );
		valueTypeObjects.add( "QMatrix4x4" );
		valueTypeObjects.add( "QPoint" );
		valueTypeObjects.add( "QPointF" );
		valueTypeObjects.add( "QSize" );
		valueTypeObjects.add( "QSizeF" );
		valueTypeObjects.add( "QRect" );
		valueTypeObjects.add( "QRectF" );
	}

}
