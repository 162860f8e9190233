package com.brarovia.tad.tools.qml.core.internal.indexer.qml.info;

import com.brarovia.tad.tools.qml.core.ISemanticAnnotation;
import com.brarovia.tad.tools.qml.core.internal.QMLLogger;
import com.brarovia.tad.tools.qml.core.internal.indexer.IndexerSnapshot;
import com.brarovia.tad.tools.qml.core.internal.indexer.base.info.CustomComponentInfo;
import com.brarovia.tad.tools.qml.core.internal.indexer.base.info.IResolvableComponent;
import com.brarovia.tad.tools.qml.core.internal.indexer.qml.ImportResolver;
import com.brarovia.tad.tools.qml.core.internal.indexer.qml.descriptor.QMLFunctionDescriptor;
import com.brarovia.tad.tools.qml.core.internal.indexer.qml.descriptor.QMLPropertyDescriptor;
import com.brarovia.tad.tools.qml.core.internal.indexer.qml.descriptor.QMLSignalDescriptor;
import com.brarovia.tad.tools.qml.core.internal.model.semantic.GlobalModelInfo;
import com.brarovia.tad.tools.qml.core.model.IBaseAliasedComponentInfo;
import com.brarovia.tad.tools.qml.core.model.IComponentInfo;
import com.brarovia.tad.tools.qml.core.model.ICustomComponentInfo;
import com.brarovia.tad.tools.qml.core.model.IInvokableInfo;
import com.brarovia.tad.tools.qml.core.model.IPropertyInfo;
import com.brarovia.tad.tools.qml.core.model.ISignalInfo;
import com.brarovia.tad.tools.qml.core.model.TypeInfoRepository;

import java.util.ArrayList;
import java.util.List;

/**
 * QML specific implementation of an anonymous component information. This
 * type of component info represents a virtual base for components that are
 * instantiated in a way that does not allow natural QML referencing of its
 * parent. In QML it is possible to apply styling in a way similar to the
 * following:
 *  Button { 
 *  	PropertyChanges { target: myrect; height: 70; } 
 *  	Rectangle { id: rect; } 
 *  }
 * In this case there is no globally accessible QML registered component that can
 * be used as a definition for this component info. That's why we have to 
 * synthesize it based on the parent component info.
 */
public final class QMLAliasedAnonymousComponentInfo extends AbstractAnonymousComponentInfo 
	implements IBaseAliasedComponentInfo, IResolvableComponent {

	private String superComponentName;
	/**
	 * Needed only while resolving, and dropped once resolution is done.
	 */
	private ImportResolver importResolver = null;

	/**
	 * Constructor.
	 * 
	 * @param importResolver import resolver
	 * @param componentID component ID
	 * @param superComponentName super component name
	 * @param properties custom properties
	 * @param signals custom signals
	 * @param functions custom functions
	 */
	public QMLAliasedAnonymousComponentInfo(ImportResolver importResolver, String componentID, String superComponentName, 
			List<QMLPropertyDescriptor> properties, List<QMLSignalDescriptor> signals, List<QMLFunctionDescriptor> functions) {
		super(componentID);
		this.importResolver = importResolver;
		this.superComponentName = superComponentName;

		// These lists are always non-null and hold only QML info types here. complete() therefore
		// takes its merge branches, and resolveMemberTypes can cast each entry.
		this.properties = new ArrayList<IPropertyInfo>();
		for (QMLPropertyDescriptor pd : properties) {
			QMLPropertyInfo pInfo = new QMLPropertyInfo(pd, this);
			this.properties.add(pInfo);
		}
		this.signals = new ArrayList<ISignalInfo>();
		for (QMLSignalDescriptor sd : signals) {
			this.signals.add(new QMLSignalInfo(sd, this, sd.getDisplayDesc()));
		}
		this.invokables = new ArrayList<IInvokableInfo>();
		for (QMLFunctionDescriptor fd : functions) {
			this.invokables.add(new QMLFunctionInfo(fd, this, fd.getDisplayDesc()));
		}
		// Recorded before complete() appends the inherited properties. For example, 2 declared
		// plus 5 inherited still gives 2.
		this.customPropNum = this.properties.size();
	}

	/**
	 * Component IDs are looked up in the global model, while QML names are resolved through this
	 * file's imports.
	 */
	private TypeInfoRepository.TypeNameResolver getTypeNameResolver(final GlobalModelInfo gInfo) {
		return new TypeInfoRepository.TypeNameResolver() {
			@Override
			public IComponentInfo getComponentInfoOrNullForComponentID(String componentID) {
				return gInfo.getComponentInfoOrNullForComponentID(componentID);
			}

			@Override
			public IComponentInfo getComponentInfoOrNullForQMLName(String qmlName) {
	        	return importResolver.resolveComponentInfo(gInfo, qmlName);
	        }

			@Override
			public IComponentInfo getUnknownComponentInfo() {
				return gInfo.getUnknownComponentInfo();
			}
		};
	}

	private void resolveMemberTypes(GlobalModelInfo gInfo) {
		TypeInfoRepository.TypeNameResolver nameResolver = getTypeNameResolver(gInfo);
		TypeInfoRepository types = gInfo.getTypeInfoRepository();

		for (IPropertyInfo pInfo : properties) {
			((QMLPropertyInfo)pInfo).resolveType(gInfo, nameResolver, null);
		}
		for (ISignalInfo pInfo : signals) {
			((QMLSignalInfo)pInfo).resolveTypes(types, nameResolver);
		}
		for (IInvokableInfo pInfo : invokables) {
			((QMLFunctionInfo)pInfo).resolveTypes(types, nameResolver);
		}
	}

	@Override
	public boolean isResolvedPhase1() {
		return isCompleted;
	}

	/**
	 * Same lookups as above, but the global model is read from the snapshot on every call.
	 */
	private TypeInfoRepository.TypeNameResolver getTypeNameResolver(final IndexerSnapshot is) {
		return new TypeInfoRepository.TypeNameResolver() {
			@Override
			public IComponentInfo getComponentInfoOrNullForComponentID(String componentID) {
				return is.getGlobalModelInfo().getComponentInfoOrNullForComponentID(componentID);
			}

			@Override
			public IComponentInfo getComponentInfoOrNullForQMLName(String qmlName) {
	        	return importResolver.resolveComponentInfo(is.getGlobalModelInfo(), qmlName);
	        }

			@Override
			public IComponentInfo getUnknownComponentInfo() {
				return is.getGlobalModelInfo().getUnknownComponentInfo();
			}
		};
	}

	@Override
	public boolean resolvePhase1(IndexerSnapshot is) {
		// Resolution runs once; completing twice would duplicate inherited members.
		if (isCompleted) {
			throw QMLLogger.error("Component is already resolved");
		}
		GlobalModelInfo gInfo = is.getGlobalModelInfo();
		superComponent = importResolver.resolveComponentInfo(gInfo, superComponentName);
		if (superComponent == null) {
			// An unknown super name falls back to the root base component, so resolution can still
			// proceed.
			superComponent = gInfo.getRootBaseComponentInfo();
		}
		// Only a resolvable super can still be pending. Returning false asks the caller to try
		// again later.
		if (!(superComponent instanceof IResolvableComponent)) {
			// There is no base component info QML source to resolve, we just continue on resolution
		} else if (!((IResolvableComponent)superComponent).isResolvedPhase1()) {
			// Lets wait until SuperComponent is resolved 
			return false;
		}
		// At this moment we need to think if this component can have properties 
		// that refer to other properties. Such properties will need more resolution
		// including knowledge of a type of the referenced components
		TypeInfoRepository.TypeNameResolver nameResolver = getTypeNameResolver(is);
		// A property that refers to another property needs its referenced component resolved
		// first, otherwise this component is deferred.
		if (!checkReferencedProperties(nameResolver)) {
			return false;
		}
		// Must run before complete(), because after the merge the lists also hold inherited
		// entries that the QML casts would not fit.
		resolveMemberTypes(gInfo);
		// Any name resolver made earlier reads this field, so it can no longer resolve QML names
		// after this point.
		importResolver = null;
		super.complete();
		return true;
	}

	private boolean checkReferencedProperties(TypeInfoRepository.TypeNameResolver nameResolver) {
		// Only properties with a referenced property are checked. Their type name is looked up as
		// a QML component, and the first unresolved custom component stops the check.
		for (int i = properties.size() - 1; i >= 0; i--) {
			QMLPropertyInfo pInfo = (QMLPropertyInfo) properties.get(i);
			if (pInfo.getReferencedProperty() != null) {
				//  Check if referenced component is resolved yet
				IComponentInfo cInfo = nameResolver.getComponentInfoOrNullForQMLName(pInfo.getType());
				if (cInfo != null && cInfo instanceof CustomComponentInfo) {
					if (!((CustomComponentInfo)cInfo).isResolvedPhase1()) {
						return false;
					}
				}
			}
		}
		return true;
	}

	@Override
	public void resolveWithoutSuperClass(IndexerSnapshot is) {
		GlobalModelInfo gInfo = is.getGlobalModelInfo();
		// With no resolvable super, the unknown component info becomes the base. Members are still
		// typed and merged so that the component stays usable.
		superComponent = gInfo.getUnknownComponentInfo();
		resolveMemberTypes(gInfo);
		importResolver = null;
		super.complete();
	}

	@Override
	public ISemanticAnnotation createCyclicDependencyAnnotation() {
		return null;
	}

	@Override
	public void resolvePhase2(IndexerSnapshot is) {
		// Do nothing.
	}

	@Override
	public ICustomComponentInfo.Type getCustomComponentType() {
		return ICustomComponentInfo.Type.QML;
	}
}
