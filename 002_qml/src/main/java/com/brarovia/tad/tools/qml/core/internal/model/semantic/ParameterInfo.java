/*
 * Describes a named parameter whose type is either given directly or held as a name to be resolved
 * later. In an unresolved instance typeInfo is null and typeName holds the name. getTypeInfo
 * throws until resolveType or resolveUnresolvedToVariant has filled typeInfo. Both public
 * constructors run the private one first, so a null parameter name is rejected in every case.
 */
package com.brarovia.tad.tools.qml.core.internal.model.semantic;

import com.brarovia.tad.tools.qml.core.internal.QMLLogger;
import com.brarovia.tad.tools.qml.core.model.IAtomInfo;
import com.brarovia.tad.tools.qml.core.model.IAtomLocation;
import com.brarovia.tad.tools.qml.core.model.IDisplayDesc;
import com.brarovia.tad.tools.qml.core.model.IParameterInfo;
import com.brarovia.tad.tools.qml.core.model.ITypeInfo;
import com.brarovia.tad.tools.qml.core.model.ITypeInfoRepository;
import com.brarovia.tad.tools.qml.core.model.TypeInfoRepository;

public class ParameterInfo implements IParameterInfo {

	protected final String parameterName;
	protected ITypeInfo typeInfo;
	/**
	 * Right after construction exactly one of typeName and typeInfo is set. resolveType clears
	 * typeName once it has looked the name up.
	 */
	protected String typeName = null; // the not yet resolved type name, in any domain

	/**
	 * Creates resolved ParameterInfo
	 */
	public ParameterInfo (String parameterName, ITypeInfo typeInfo)
	{
		this(parameterName);
		if ( typeInfo == null ) {
			throw QMLLogger.error("Null parameter type is not allowed");
		}
		this.typeInfo = typeInfo;
	}

	/**
	 * Creates un-resolved ParameterInfo
	 */
	public ParameterInfo (String parameterName, String typeName)
	{
		this(parameterName);
		if ( typeName == null ) {
			throw QMLLogger.error("Null parameter type name is not allowed");
		}
		this.typeName = typeName;
	}

	private ParameterInfo (String parameterName)
	{
		if ( parameterName == null ) {
			throw QMLLogger.error("Null parameter name is not allowed");
		}
		this.parameterName = parameterName;
	}

	public String getParameterName()
	{
		return parameterName;
	}

	public ITypeInfo getTypeInfo()
	{
		if ( typeInfo == null ) {
			throw QMLLogger.error("ParameterInfo type is not resolved yet: " + typeName);
		}
		return typeInfo;
	}

	public void resolveType(TypeInfoRepository types, TypeInfoRepository.TypeNameResolver resolver, ITypeInfo.Domain domain)
	{
		// Does nothing when the type is already resolved, so repeated calls keep the first result.
		// If an earlier lookup left typeInfo null and cleared the name, a later call falls back to
		// QML_UNKNOWN.
		if ( typeInfo == null ) {
			if ( typeName != null ) {
				// The lookup uses the caller's domain and resolver. The name is dropped afterwards
				// whatever the repository returned.
				typeInfo = types.getType(domain, typeName, resolver);
				typeName = null;
			} else {
				typeInfo = ITypeInfoRepository.QML_UNKNOWN;
			}
		}
	}

	public IAtomInfo.Kind getKind()
	{
		return IAtomInfo.Kind.PARAMETER_INFO;
	}

	public IDisplayDesc getDisplayDesc()
	{
		// Builds a new DisplayDesc on every call, carrying only the parameter name.
		return new DisplayDesc(parameterName, null, null);
	}

	public String getDeprecatedDescription()
	{
		return null;
	}

	public IAtomInfo.ILink getDeclaration()
	{
		return null;
	}

	public IAtomLocation getLocation()
	{
		return IAtomLocation.NOT_IMPLEMENTED;
	}

	@Override
	public String toString()
	{
		return parameterName;
	}
	
	/**
	 * Used instead of resolveType when no lookup is wanted. An unresolved parameter becomes
	 * QML_VARIANT, and a parameter that is already resolved keeps its type.
	 */
	public void resolveUnresolvedToVariant() {
		if (this.typeInfo == null) {
			this.typeInfo = ITypeInfoRepository.QML_VARIANT;
			this.typeName = null;
		}
	}

}
