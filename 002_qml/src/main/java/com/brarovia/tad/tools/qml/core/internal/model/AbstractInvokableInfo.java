package com.brarovia.tad.tools.qml.core.internal.model;

import com.brarovia.tad.tools.qml.core.internal.QMLLogger;
import com.brarovia.tad.tools.qml.core.internal.model.semantic.ParameterInfo;
import com.brarovia.tad.tools.qml.core.internal.model.semantic.analyzer.QMLSemantics;
import com.brarovia.tad.tools.qml.core.model.IAtomInfo;
import com.brarovia.tad.tools.qml.core.model.IAtomLocation;
import com.brarovia.tad.tools.qml.core.model.IBaseComponentInfo;
import com.brarovia.tad.tools.qml.core.model.IDisplayDesc;
import com.brarovia.tad.tools.qml.core.model.IInvokableInfo;
import com.brarovia.tad.tools.qml.core.model.IParameterInfo;
import com.brarovia.tad.tools.qml.core.model.ITypeInfo;
import com.brarovia.tad.tools.qml.core.model.ITypeInfoRepository;
import com.brarovia.tad.tools.qml.core.model.TypeInfoRepository;
import com.brarovia.tad.tools.qml.core.util.TypeUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Abstract implementation of the {@link IInvokableInfo} interface.
 * <p>
 * This implementation can be used in both Domains - QML and Native.
 *
 */
public abstract class AbstractInvokableInfo implements IInvokableInfo, IDisplayDesc {

	/**
	 * Also returned by toString.
	 */
	private final String id;
	private final IDisplayDesc displayDesc;
	private final String deprecated;
	protected final String qmlName;
	protected IAtomInfo.ILink location;
	protected final List<? extends IParameterInfo> parameterInfoList;
	private final boolean hasVarArgs;
	protected ITypeInfo retTypeInfo;
	protected IBaseComponentInfo baseComp = null;
	/**
	 * Set at most once through setComponentInfo. It is separate from baseComp, which this class
	 * only reads.
	 */
	private IBaseComponentInfo componentInfo;

	/**
	 * Instantiates a new abstract invokable info.
	 *
	 * @param id the ID of the invokable
	 * @param qmlName the QML name
	 * @param displayDesc the description; if null, this object serves as its own description
	 * @param parameterInfoList the parameter info list (already filled)
	 * @param retTypeInfo the return type, which must not be null
	 */
	protected AbstractInvokableInfo(final String id, final String qmlName, final IDisplayDesc displayDesc, final String deprecated, final List<? extends IParameterInfo> parameterInfoList, //
			final boolean hasVarArgs, final ITypeInfo retTypeInfo) {
		// The check runs before any field is set. Together with setRetTypeInfo, it keeps
		// retTypeInfo non-null on these paths.
		if (retTypeInfo == null) {
			throw QMLLogger.error("Null return type is not allowed!");
		}
		this.id = id;
		this.qmlName = qmlName;
		this.displayDesc = displayDesc;
		this.deprecated = deprecated;
		// A null list becomes an empty list, so the loops below and getParameterInfoList never see
		// null.
		if (parameterInfoList == null) {
			this.parameterInfoList = Collections.emptyList();
		} else {
			this.parameterInfoList = TypeUtil.immutableList(parameterInfoList, IParameterInfo.class);
		}
		this.hasVarArgs = hasVarArgs;
		this.retTypeInfo = retTypeInfo;
	}

	@Override
	public IBaseComponentInfo getDeclaringComponent() {
		return componentInfo;
	}

	@Override
	public IDisplayDesc getDisplayDesc() {
		// Without a description this object answers itself: qmlName as display name and empty
		// short and long descriptions.
		return displayDesc != null ? displayDesc : this;
	}

	@Override
	public String getDeprecatedDescription() {
		return deprecated;
	}

	@Override
	public String getDisplayName() {
		return displayDesc != null ? displayDesc.getDisplayName() : qmlName;
	}

	@Override
	public String getID() {
		return id;
	}

	@Override
	public IAtomInfo.Kind getKind() {
		return IAtomInfo.Kind.INVOKABLE_INFO;
	}

	@Override
	public String getLongDesc() {
		return displayDesc != null ? displayDesc.getLongDesc() : "";
	}

	@Override
	public List<? extends IParameterInfo> getParameterInfoList() {
		return parameterInfoList;
	}

	@Override
	public String getQMLName() {
		return qmlName;
	}

	@Override
	public String getShortDesc() {
		return displayDesc != null ? displayDesc.getShortDesc() : "";
	}

	@Override
	public boolean hasVarArgs() {
		return hasVarArgs;
	}

	/**
	 * Throws once a non-null value is set. Passing null while unset leaves the slot open for a
	 * later call.
	 */
	public final void setComponentInfo(final IBaseComponentInfo compInfo) {
		if (componentInfo != null) {
			throw QMLLogger.error("Component info already set");
		}
		componentInfo = compInfo;
	}

	@Override
	public IAtomInfo.ILink getDeclaration() {
		return this.location;
	}

	@Override
	public IAtomLocation getLocation() {
		return IAtomLocation.NOT_IMPLEMENTED;
	}

	/**
	 * Return type must not be null.
	 */
	@Override
	public ITypeInfo getReturnTypeInfo() {
		return retTypeInfo;
	}

	@Override
	public IBaseComponentInfo getBaseComponent() {
		return baseComp;
	}

	/**
	 * Resolve all types of the corresponding parameters.
	 */
	public void resolveParameterTypes(final QMLSemantics semantics) {
		// Uses the semantics' model info as the name resolver, always in the QML domain.
		resolveParameterTypes(semantics.getTypeRepository(), semantics.getModelInfo(), ITypeInfo.Domain.QML);
	}

	/**
	 * Create a typed list of parameters from the given parameter list. For untyped QML slots we try to split the parameter name from its type. If we don't find one,
	 * we fill the parameter type with "JS_UNKNOWN".
	 *
	 * @param params the parameter names
	 * @return the list of parameter infos
	 */
	protected static List<IParameterInfo> createTypedQMLParameterList(final List<String> params) {
		final List<IParameterInfo> parameterList = new ArrayList<>();
		if (params != null) {
			for (final String param : params) {
				// Splits on the last space. "int count" gives name "count" and type "int". "const
				// QString & text" gives name "text" and type "const QString &". A trailing space
				// gives an empty name, and a leading space gives an empty type.
				final int i = param.lastIndexOf(' ');
				if (i >= 0) {
					parameterList.add(new ParameterInfo(param.substring(i + 1), param.substring(0, i).trim()));
				} else {
					// With no space, the whole string is the name and the type is JS_UNKNOWN.
					parameterList.add(new ParameterInfo(param, ITypeInfoRepository.JS_UNKNOWN));
				}
			}
			// Null params also yield the same empty mutable list.
			return parameterList;
		}
		return parameterList;
	}

	/**
	 * Resolve parameter types.
	 *
	 * @param types the type repository
	 * @param resolver the resolver for type names
	 * @param domain the domain the type names belong to
	 */
	protected void resolveParameterTypes(final TypeInfoRepository types, final TypeInfoRepository.TypeNameResolver resolver, final ITypeInfo.Domain domain) {
		for (final IParameterInfo pInfo : parameterInfoList) {
			// Only ParameterInfo instances can be resolved; other IParameterInfo implementations
			// are left as given.
			if (pInfo instanceof ParameterInfo) {
				((ParameterInfo) pInfo).resolveType(types, resolver, domain);
			}
		}
	}

	/**
	 * Only fills unresolved slots. Safe to call after resolveParameterTypes.
	 */
	public void resolveUnresolvedToVariant() {
		if (retTypeInfo == null) {
			retTypeInfo = ITypeInfoRepository.QML_VARIANT;
		}
		for (final IParameterInfo pInfo : parameterInfoList) {
			if (pInfo instanceof ParameterInfo) {
				((ParameterInfo) pInfo).resolveUnresolvedToVariant();
			}
		}
	}

	/**
	 * @param ti the new return type, which must not be null
	 */
	protected void setRetTypeInfo(final ITypeInfo ti) {
		if (ti == null) {
			throw QMLLogger.error("Null return type is not allowed!");
		}
		this.retTypeInfo = ti;
	}

	@Override
	public String toString() {
		return id;
	}
}
