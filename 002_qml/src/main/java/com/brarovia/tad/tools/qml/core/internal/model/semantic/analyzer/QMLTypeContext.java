/*
 * Resolves one name part against a single component's properties, signals, invokables and slots,
 * and also feeds that component's members to an assist handler as completion proposals. Both
 * public entry points go through the private visit. With a null handler, visit returns the first
 * matching member as semantic info. With a handler, it inserts every accepted member and returns
 * null. A group prefix taken from the first completion part narrows property proposals and turns
 * off invokable and slot handling.
 */
package com.brarovia.tad.tools.qml.core.internal.model.semantic.analyzer;

import com.brarovia.tad.tools.qml.core.IASTAssistHandler;
import com.brarovia.tad.tools.qml.core.IASTAssistHandler.Relevance;
import com.brarovia.tad.tools.qml.core.internal.model.semantic.analyzer.QMLSemantics.Constant;
import com.brarovia.tad.tools.qml.core.internal.model.semantic.analyzer.SemanticAnalyzer.Filter;
import com.brarovia.tad.tools.qml.core.internal.model.semantic.analyzer.SemanticInfo.Kind;
import com.brarovia.tad.tools.qml.core.model.IBaseComponentInfo;
import com.brarovia.tad.tools.qml.core.model.IInvokableInfo;
import com.brarovia.tad.tools.qml.core.model.IModelInfo;
import com.brarovia.tad.tools.qml.core.model.IPropertyInfo;
import com.brarovia.tad.tools.qml.core.model.ISignalInfo;
import com.brarovia.tad.tools.qml.core.model.ISlotInfo;
import com.brarovia.tad.tools.qml.core.model.ITypeInfoRepository;
import com.brarovia.tad.tools.qml.core.model.ITypeInfoRepository.TypeMatch;
import com.brarovia.tad.tools.qml.parser.ast.ASTElement;
import com.brarovia.tad.tools.qml.parser.ast.ASTMethodInvocation;
import com.brarovia.tad.tools.qml.parser.ast.ASTName;
import com.brarovia.tad.tools.qml.parser.ast.ASTQMLObject;

import java.util.List;

/**
 * Semantic analyzer resolution context for a type.
 *
 */
public final class QMLTypeContext extends ResolutionContext {
	/**
	 * Component whose members are searched; when it is null, every lookup yields null and nothing
	 * is proposed.
	 */
	private final IBaseComponentInfo compInfo;

	public QMLTypeContext(final IBaseComponentInfo info) {
		this.compInfo = info;
	}

	public SemanticInfo resolve(final QMLSemantics semantics, final SemanticInfo parentInfo, final ASTName name, final int partIndex, final boolean excludeReferences) {
		// Resolution passes null parts, so the group prefix is always null here and every member
		// section runs; the code flag is true when the name sits under a JavaScript root.
		return visit(semantics, parentInfo, name, partIndex, null, null, null, ASTElement.getJavascriptRoot(name) != null, null);
	}

	public void addProposals(final QMLSemantics semantics, final IASTAssistHandler handler, final Filter filter, final String[] parts, final boolean isInCode) {
		addProposals(semantics, handler, filter, parts, isInCode, null);
	}

	void addProposals(final QMLSemantics semantics, final IASTAssistHandler handler, final Filter filter, final String[] parts, final boolean isInCode, ASTQMLObject qmlObj) {
		visit(semantics, null, null, 0, handler, filter, parts, isInCode, qmlObj);
	}

	/**
	 * Sections run in a fixed order (properties, signals, invokables, slots), and resolve mode
	 * returns on the first hit, so a property wins over an invokable or slot of the same name.
	 */
	private SemanticInfo visit(final QMLSemantics semantics, final SemanticInfo parentInfo, final ASTName name, final int partIndex, final IASTAssistHandler handler, final Filter filter, final String[] parts, final boolean isInCode, ASTQMLObject qmlObject) {
		if (compInfo != null) {
			final String id = name != null ? name.getPartAsString(partIndex) : null;
			final String groupPrefix = getGroupPrefix(parts != null && parts.length != 0 ? parts[0] : null); // It is either null or ends with '.'
			final IModelInfo mInfo = semantics.getModelInfo();

			// Properties
			if (handler != null) {
				for (final IPropertyInfo pInfo : compInfo.getPropertyInfoList()) {
					if (!pInfo.isVirtual()) {
						final String qmlName = pInfo.getQMLName();
						final boolean isRO = pInfo.isWritable() == IPropertyInfo.Writable.NO;
						final boolean isGrP = pInfo.isGroupedProperty();
						// Outside code, a read-only property is skipped unless it is a grouped
						// property whose name differs from the handler's parent object name, so
						// read-only plain properties appear only in code.
						if (!(isGrP && !handler.getParentQMLObjectName().equals(qmlName)) && !isInCode && isRO) {
							// Group property can be written after its name, but read-only property can be used only in code
							continue;
						}
						if (filter == null || filter.accept(groupPrefix, "", pInfo, qmlObject)) {
							final int lgp = (groupPrefix != null ? groupPrefix.length() : 0);
							// A qualified property under the prefix is offered with the prefix cut
							// off: prefix "anchors." and name "anchors.left" set isQP and insert
							// "left".
							final boolean isQP = lgp > 0 && isQualifiedProp(qmlName) && qmlName.startsWith(groupPrefix);
							// Because getGroupPrefix always ends a prefix with '.', any
							// unqualified name passes once a prefix exists; without a prefix, the
							// filter's name check decides.
							if (isQP || !isQualifiedProp(qmlName) && (lgp == 0 && (filter == null || filter.accept(qmlName)) || lgp > 0 && groupPrefix.charAt(lgp - 1) == '.' || lgp > 0 && qmlName.startsWith(groupPrefix.substring(0, lgp - 1)))) {
								// With no filter the match counts as INDIRECT; a filter that
								// recorded no last match is treated as FIRST_INDIRECT.
								TypeMatch tm = filter != null ? filter.getLastTypeMatch() : TypeMatch.INDIRECT;
								if (tm == null) {
									tm = TypeMatch.FIRST_INDIRECT;
								}
								handler.insertAsProperty(isQP ? qmlName.substring(lgp) : qmlName, groupPrefix, isGrP, isInCode, tm, IASTAssistHandler.DEFAULT.getRelevance(compInfo, pInfo), pInfo, isRO);
							}
						}
					}
				}
			} else {
				final IPropertyInfo pInfo = compInfo.getPropertyInfoOrNullFor(id);
				if (pInfo != null && !pInfo.isVirtual()) {
					// The last part of a named-value name yields property-initialisation info; any
					// other use yields a plain property reference.
					if (ASTElement.isNamedValueName(name) && partIndex == name.getPartNum() - 1) {
						return new QMLPropertyInitSemanticInfo(parentInfo, semantics, name, pInfo);
					}
					return new QMLPropertySemanticInfo(parentInfo, semantics, name, pInfo);
				}
			}

			// Signals
			if (groupPrefix == null || groupPrefix.endsWith(".")) {
				if (handler != null) {
					for (final ISignalInfo sInfo : compInfo.getSignalInfoList()) {
						final String qmlName = sInfo.getQMLName();
						if (filter == null || filter.accept(null, sInfo, qmlObject)) {
							if (!isQualifiedProp(qmlName)) {
								// Unqualified signals are inserted only while
								// handler.isInBlockObjListOrSigH() is true.
								if (handler.isInBlockObjListOrSigH()) {
									handler.insertAsSignal(qmlName, sInfo.getQMLFunctionName(), sInfo.getParameterInfoList(), isInCode, IASTAssistHandler.DEFAULT.getRelevance(compInfo, sInfo), sInfo);
								}
							}
						}
					}
				} else {
					ISignalInfo sInfo;
					// In code, the id names a signal to emit, typed with the JavaScript signal
					// context; outside code it must look like a handler, so "onClicked" is looked
					// up as signal "clicked".
					if (isInCode) {
						if ((sInfo = compInfo.getSignalInfoOrNullFor(id)) != null) {
							return new Constant(parentInfo, name, Kind.SIGNAL_EMIT, sInfo, ITypeInfoRepository.JS_SIGNAL.getTypeContext(), mInfo.getRequiredImportForInvokable(sInfo));
						}
					} else if (Utils.canBeSignalHandler(id)) {
						if ((sInfo = compInfo.getSignalInfoOrNullFor(Utils.getSignalName(id))) != null) {
							return new QMLSignalInitSemanticInfo(parentInfo, name, sInfo, mInfo.getRequiredImportForInvokable(sInfo));
						}
					}
				}
			}

			// Invokables and slots are proposed only in code, and only without a group prefix.
			if (handler == null || isInCode) {
				if (groupPrefix == null) {
					// Functions
					if (handler != null) {
						for (final IInvokableInfo iInfo : compInfo.getInvokableInfoList()) {
							final String qmlName = iInfo.getQMLName();
							if (filter == null || filter.accept(null, iInfo, qmlObject)) {
								final TypeMatch tm = filter != null ? filter.getLastTypeMatch() : TypeMatch.INDIRECT;
								handler.insertAsFunction(qmlName, iInfo.getParameterInfoList(), iInfo.hasVarArgs(), isInCode, tm, IASTAssistHandler.DEFAULT.getRelevance(compInfo, iInfo), iInfo);
							}
							// Insert component context
							final IBaseComponentInfo bInfo;
							// The base-component word is inserted with SUPER_TYPE_FUNCTION
							// relevance whenever the filter accepts the base component, even if it
							// rejected the invokable itself.
							if ((bInfo = iInfo.getBaseComponent()) != null) {
								if (filter == null || filter.accept(null, bInfo, null)) {
									handler.insertAsWordWithFunctionImage(iInfo.getQMLName(), TypeMatch.INDIRECT, Relevance.SUPER_TYPE_FUNCTION, bInfo);
								}
							}
						}
					} else {
						final List<? extends IInvokableInfo> iInfos = compInfo.getInvokableInfoListOrNullFor(id, -1);
						if (iInfos != null) {
							// Only the first entry of the returned list is used.
							final IInvokableInfo iInfo = iInfos.get(0);
							final String requiredImport = mInfo.getRequiredImportForInvokable(iInfo);
							final IBaseComponentInfo cInfo = iInfo.getBaseComponent();
							// A method-invocation callee becomes invokable info; otherwise a
							// FUNCTION constant carries a new QMLTypeContext over the invokable's
							// base component (or null), so a following part resolves against that
							// component.
							return name.getParent() instanceof ASTMethodInvocation ? new QMLInvokableSemanticInfo(parentInfo, name, iInfo, requiredImport) : new Constant(parentInfo, name, Kind.FUNCTION, iInfo, cInfo != null ? new QMLTypeContext(cInfo) : null, requiredImport);
						}
					}
					for (final ISlotInfo sInfo : compInfo.getSlotInfoList()) {
						final String qmlName = sInfo.getQMLName();
						if (handler != null) {
							if (filter == null || filter.accept(null, sInfo, qmlObject)) {
								if (!isQualifiedProp(qmlName)) {
									handler.insertAsFunction(qmlName, sInfo.getParameterInfoList(), false, isInCode, TypeMatch.INDIRECT, IASTAssistHandler.DEFAULT.getRelevance(compInfo, sInfo), sInfo);
								}
							}
						} else if (qmlName.equals(id)) {
							return new Constant(parentInfo, name, Kind.SLOT, sInfo);
						}
					}
				}
			}
		}
		return null;
	}

	final IBaseComponentInfo getComponentInfo() {
		return compInfo;
	}

	final IPropertyInfo getPropertyInfoOrNull(final String propName) {
		return compInfo != null ? compInfo.getPropertyInfoOrNullFor(propName) : null;
	}

	/**
	 * Maps a handler name such as "onPressed" to signal "pressed"; returns null when no component
	 * is set or the name cannot be a handler.
	 */
	final ISignalInfo getSignalInfoOrNull(final String qmlName) {
		if (compInfo != null && Utils.canBeSignalHandler(qmlName)) {
			return compInfo.getSignalInfoOrNullFor(Utils.getSignalName(qmlName));
		}
		return null;
	}

	private static final boolean isQualifiedProp(final String propName) {
		if (propName.indexOf('.') != -1) {
			return true;
		}
		return false;
	}

	/**
	 * Cuts the name at the first carriage return, or else the first line feed, if that break is
	 * past index 0, then appends '.': "font\nx" gives "font.", "anchors" gives "anchors.", and
	 * null or empty gives null.
	 */
	public static final String getGroupPrefix(final String groupName) {
		String groupPrefix = null;
		if (groupName != null && groupName.length() > 0) {
			groupPrefix = groupName;
			int lindex = groupPrefix.indexOf('\r');
			if (lindex > 0) {
				groupPrefix = groupPrefix.substring(0, lindex);
			} else if ((lindex = groupPrefix.indexOf('\n')) > 0) {
				groupPrefix = groupPrefix.substring(0, lindex);
			}
			groupPrefix += '.';
		}
		return groupPrefix;
	}
}
