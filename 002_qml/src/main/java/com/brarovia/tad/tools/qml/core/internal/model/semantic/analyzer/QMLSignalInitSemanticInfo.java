/*
 * Annotates a signal handler name and resolves or proposes the signal's parameter names inside the
 * handler. Both resolve and addProposals go through visit. With an assist handler, every named
 * parameter is offered as a proposal. Without one, the name's first part is matched against the
 * parameter names, and the match is returned as a REF_SIGNAL_PARAM Constant.
 */
package com.brarovia.tad.tools.qml.core.internal.model.semantic.analyzer;

import com.brarovia.tad.tools.qml.core.IASTAssistHandler;
import com.brarovia.tad.tools.qml.core.model.IAtomInfo;
import com.brarovia.tad.tools.qml.core.model.IParameterInfo;
import com.brarovia.tad.tools.qml.core.model.ISignalInfo;
import com.brarovia.tad.tools.qml.core.model.ITypeInfo;
import com.brarovia.tad.tools.qml.core.model.ITypeInfoRepository;
import com.brarovia.tad.tools.qml.parser.ast.ASTName;

import java.util.ArrayList;
import java.util.List;

public final class QMLSignalInitSemanticInfo extends QMLSemantics.SimpleAnnotation
{
	QMLSignalInitSemanticInfo(SemanticInfo parentInfo, ASTName name, ISignalInfo sInfo, String requiredImport) {
		super(parentInfo, name, SemanticInfo.Kind.SIGNAL_HANDLER, requiredImport);
		this.sInfo = sInfo;
	}

	public SemanticInfo resolve(QMLSemantics semantics, SemanticInfo parentInfo, /*@Nullable*/ASTName name, int partIndex, boolean excludeReferences) {
		// Only part index 0 can match; any other index returns null.
		return visit(semantics, name, partIndex, null, false);
	}

	public void addProposals(QMLSemantics semantics, IASTAssistHandler handler, /*@Nullable*/SemanticAnalyzer.Filter filter, String /*@Nullable*/[] parts, boolean isInCode) {
		visit(semantics, null, 0, handler, isInCode);
	}

	private SemanticInfo visit(QMLSemantics semantics, /*@Nullable*/ASTName name, int partIndex, /*@Nullable*/IASTAssistHandler handler, boolean isInCode) {
		String id = name != null ? name.getPartAsString(0) : null;

		// A null signal or a nonzero part index gives neither a match nor any proposals.
		if (sInfo != null && partIndex == 0){
			for (IParameterInfo pinfo : sInfo.getParameterInfoList())
			{
				String param = pinfo.getParameterName();
				if (param != null)
				{
					// When proposing, nothing is returned, so every parameter is inserted and the
					// method ends with null.
					if (handler != null)
					{
						handler.insertAsWordWithKeywordImage(param, ITypeInfoRepository.TypeMatch.FIRST_INDIRECT, IASTAssistHandler.Relevance.FCE_PARAM, sInfo);
					}
					else if (param.equals(id))
					{
						ITypeInfo ti = pinfo.getTypeInfo();
						ResolutionContext ctx;
						// The parameter type's context supports member lookup on the parameter; a
						// null type falls back to a block scope holding only this name.
						if (ti != null)
						{
							ctx = ti.getTypeContext();
						}
						else
						{
							// A hack to provide accurate info for unresolved type
							List<ASTName> pars = new ArrayList<ASTName>(1);
							pars.add(name);
							ctx = new BlockScope(pars);
						}
						return new QMLSemantics.Constant(this, name, SemanticInfo.Kind.REF_SIGNAL_PARAM, sInfo, ctx);
					}
				}
			}
		}

		return null;
	}

	public IAtomInfo getModelElementInfo() {
		return sInfo;
	}

	private final ISignalInfo sInfo;
}
