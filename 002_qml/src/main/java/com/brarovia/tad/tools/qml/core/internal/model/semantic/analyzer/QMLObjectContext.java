/*
 * Builds the semantic context for one QML object literal. The constructor picks the component
 * description the object uses: the indexed component for the root object, then an aliased
 * anonymous component keyed by the file and the object's id, then an anonymous component built
 * from the object's own functions, properties and signals, and finally the component named by the
 * object's type. From that it derives a type context and a type. Name resolution (resolve) and
 * code-assist proposals (addProposals) both go through the private visit walk over the object's
 * members. The acInfo and typeContext fields can still change after construction through
 * setAnonymousComponentInfo.
 */
package com.brarovia.tad.tools.qml.core.internal.model.semantic.analyzer;

import com.brarovia.tad.tools.qml.core.IASTAssistHandler;
import com.brarovia.tad.tools.qml.core.internal.indexer.qml.descriptor.QMLAliasedAnonymousComponentDescriptor;
import com.brarovia.tad.tools.qml.core.internal.model.AbstractInvokableInfo;
import com.brarovia.tad.tools.qml.core.model.IAtomInfo;
import com.brarovia.tad.tools.qml.core.model.IAttachedPropertyInfo;
import com.brarovia.tad.tools.qml.core.model.IBaseComponentInfo;
import com.brarovia.tad.tools.qml.core.model.IComponentInfo;
import com.brarovia.tad.tools.qml.core.model.IInvokableInfo;
import com.brarovia.tad.tools.qml.core.model.IModelInfo;
import com.brarovia.tad.tools.qml.core.model.IPropertyInfo;
import com.brarovia.tad.tools.qml.core.model.ISignalInfo;
import com.brarovia.tad.tools.qml.core.model.ITypeInfo;
import com.brarovia.tad.tools.qml.core.model.ITypeInfoRepository;
import com.brarovia.tad.tools.qml.core.model.Scope;
import com.brarovia.tad.tools.qml.parser.ast.ASTElement;
import com.brarovia.tad.tools.qml.parser.ast.ASTExpression;
import com.brarovia.tad.tools.qml.parser.ast.ASTFunction;
import com.brarovia.tad.tools.qml.parser.ast.ASTList;
import com.brarovia.tad.tools.qml.parser.ast.ASTMethodInvocation;
import com.brarovia.tad.tools.qml.parser.ast.ASTName;
import com.brarovia.tad.tools.qml.parser.ast.ASTNodeTypes;
import com.brarovia.tad.tools.qml.parser.ast.ASTQMLFunction;
import com.brarovia.tad.tools.qml.parser.ast.ASTQMLMember;
import com.brarovia.tad.tools.qml.parser.ast.ASTQMLNamedValue;
import com.brarovia.tad.tools.qml.parser.ast.ASTQMLObject;
import com.brarovia.tad.tools.qml.parser.ast.ASTQMLProperty;
import com.brarovia.tad.tools.qml.parser.ast.ASTQMLSignal;
import com.brarovia.tad.tools.qml.parser.ast.ASTSimpleName;
import com.brarovia.tad.tools.qml.parser.ast.ASTStatement;
import com.brarovia.tad.tools.qml.parser.ast.ASTStatementExpression;
import com.brarovia.tad.tools.qml.parser.ast.IASTGenFunction;

import java.util.List;

import org.eclipse.core.resources.IFile;

/**
 * Annotation attached to a QML object node with kind REF_OBJECT. Its answers come from the
 * object's own members first and from its component's type context second.
 */
class QMLObjectContext extends QMLSemantics.SimpleAnnotation {
	protected final ASTQMLObject qmlObj;
	/**
	 * Not final because setAnonymousComponentInfo replaces it with a context over acInfo when an
	 * existing invokable is added to the anonymous component.
	 */
	protected QMLTypeContext typeContext;
	/**
	 * Null when the object has no type name or the model knows no component for that name; every
	 * later use guards against this.
	 */
	protected final IBaseComponentInfo componentInfo;
	protected final ITypeInfo typeInfo;
	/**
	 * Anonymous component being assembled from this object's members. It is created on the first
	 * function, property or signal member and reused by the recursive builder, so nested members
	 * accumulate into the same instance.
	 */
	protected AnonymousComponentInfo acInfo;

	QMLObjectContext(final SemanticInfo parentInfo, final QMLSemantics semantics, final ASTQMLObject qmlObj,
		final IFile file) {
		super(parentInfo, qmlObj, SemanticInfo.Kind.REF_OBJECT);
		this.qmlObj = qmlObj;
		String typeName = null;
		IComponentInfo typeComponentInfo = null;
		IBaseComponentInfo cInfo = null;
		ASTName objType;
		// With no type name, nothing is looked up, so componentInfo, typeInfo and the type
		// context's component all end up null.
		if(qmlObj != null && (objType = qmlObj.getObjectID()) != null) {
			typeName = objType.getID();
			typeComponentInfo = semantics.getModelInfo().getComponentInfoOrNullForQMLName(typeName);
			if(typeComponentInfo != null) {
				ASTList<ASTQMLMember> members = qmlObj.getMembers();
				// An object with no member list keeps the plain type component; no anonymous or
				// aliased component is searched for.
				if(members != null) {
					// Only the root object may reuse the component the semantics was built for;
					// nested objects skip straight to the aliased and anonymous lookups.
					if(ASTElement.isRootObject(qmlObj)) {
						String cid = semantics.getComponentID();
						if(cid != null) {
							cInfo = semantics.getModelInfo().getComponentInfoOrNullForComponentID(cid);
						}
					}

					if(cInfo == null) {
						// The aliased component ID combines this file with the object's id value,
						// so the same id in two files maps to different components.
						String qmlObjId = getObjectIdFor(qmlObj);
						if(qmlObjId != null) {
							String aaId = QMLAliasedAnonymousComponentDescriptor.toAliasedComponentID(file,
								qmlObjId);
							cInfo = semantics.getModelInfo()
								.getAliasedAnonymousComponentInfoOrNullForComponentID(aaId);
						}
					}

					if(cInfo == null) {
						final AnonymousComponentInfo objInfo = getAnonymousComponentInfo(semantics,
							qmlObj, typeComponentInfo);
						if(objInfo != null) {
							// The anonymous component is completed before it is stored, because
							// the type repository and type context below read it.
							objInfo.complete();
							cInfo = objInfo;
						}
					}
				}
			}
		}

		// Example: for "Rectangle { property int x: 1 }", no indexed or aliased component matches,
		// so an anonymous component holding x wins. For "Rectangle { width: 1 }", no anonymous
		// component is built and the Rectangle component is used.
		componentInfo = (cInfo != null) ? cInfo : typeComponentInfo;
		typeContext = new QMLTypeContext(componentInfo);
		typeInfo = (componentInfo != null) ? semantics.getTypeRepository()
			.getTypeForComponentInfo(componentInfo, false) : null;
	}

	/**
	 * Returns the string value of the object's "id" binding, or null. The loop does not stop at
	 * the first match, so with duplicate id bindings the last one wins. Callers must ensure the
	 * member list is non-null.
	 */
	private String getObjectIdFor(final ASTQMLObject qmlObj) {
		String id = null;
		for(final ASTQMLMember m : qmlObj.getMembers()) {
			switch(m.getType()) {
				case ASTNodeTypes.QML_NAMED_VALUE:
					final ASTQMLNamedValue nv = (ASTQMLNamedValue)m;
					final ASTName nameElem = nv.getName();
					if(nameElem != null && "id".equals(nameElem.getID())) {
						final ASTExpression value = nv.getValue();
						if(value != null) {
							id = value.getAsString();
						}
					}
			}
		}
		return id;
	}

	/**
	 * Walks the members and feeds functions, declared properties, declared signals and
	 * function-valued bindings into acInfo. It returns acInfo, which stays null if the object has
	 * none of these, so the constructor then falls back to the type component.
	 */
	protected AnonymousComponentInfo getAnonymousComponentInfo(final QMLSemantics semantics, final ASTQMLObject qmlObj, final IComponentInfo typeInfo) {
		final ASTList<ASTQMLMember> members = qmlObj.getMembers();

		if(members != null) {
			for(final ASTQMLMember m : members) {
				switch(m.getType()) {
					case ASTNodeTypes.QML_DEFAULT_NAMED_VALUE: {
						final ASTExpression value = ((ASTQMLNamedValue)m).getValue();
						if(value instanceof ASTQMLObject) {
							final ASTQMLObject obj = (ASTQMLObject)value;
							final ASTName objID = obj.getObjectID();
							if(objID != null) {
								final String objName = objID.getID();
								// Only child objects of the default property whose type name
								// starts with a lowercase letter are walked recursively. Their
								// members go into this same acInfo because the recursion shares
								// the field.
								if(objName != null && !objName.isEmpty() && Character.isLowerCase(objName.charAt(0))) {
									// The recursive call returns the shared field itself, so this
									// assignment never discards members collected so far.
									acInfo =  getAnonymousComponentInfo(semantics, obj, typeInfo);
								}
							}
						}
						break;
					}
					case ASTNodeTypes.QML_FUNCTION:
						// A null invokable makes setAnonymousComponentInfo create a new invokable
						// on acInfo from the function node and bind the two.
						setAnonymousComponentInfo(semantics, typeInfo, (ASTQMLFunction)m, null);
						break;
					case ASTNodeTypes.QML_DEFAULT_PROPERTY:
					case ASTNodeTypes.QML_PROPERTY:
						if(acInfo == null) {
							acInfo = new AnonymousComponentInfo(semantics.getAnnonymousName(), qmlObj, typeInfo);
						}
						acInfo.createProperty(semantics.getFile(), semantics, (ASTQMLProperty)m);
						break;
					case ASTNodeTypes.QML_SIGNAL:
						if(acInfo == null) {
							acInfo = new AnonymousComponentInfo(semantics.getAnnonymousName(), qmlObj, typeInfo);
						}
						acInfo.createSignal(semantics, (ASTQMLSignal)m);
						break;
					// A binding whose value is a function expression also contributes an invokable
					// to the anonymous component. Other binding values are ignored here.
					case ASTNodeTypes.QML_NAMED_VALUE:
						ASTQMLNamedValue nv = (ASTQMLNamedValue)m;
						ASTName nvName = nv.getName();
						if(nvName != null) {
							ASTExpression value = nv.getValue();
							if(value != null && value.getType() == ASTNodeTypes.STATEMENT_EXPRESSION) {
								final ASTStatement stm = ((ASTStatementExpression)value).getStatement();
								if(stm instanceof ASTFunction) {
									setAnonymousComponentInfo(semantics, typeInfo, (ASTFunction)stm, null);
								}
							}
						}
						break;
				}
			}
		}
		return acInfo;
	}

	/**
	 * Ensures acInfo exists, then registers the function. A supplied invokable is added, acInfo is
	 * completed, typeContext is rebuilt over acInfo, and the invokable's declaring component is
	 * set if missing. Without one, acInfo creates the invokable from the node. In both cases the
	 * AST function is bound to the result in semantics.
	 */
	protected void setAnonymousComponentInfo(final QMLSemantics semantics, final IBaseComponentInfo typeInfo, final IASTGenFunction f, final IInvokableInfo invInfo) {
		if(acInfo == null) {
			acInfo = new AnonymousComponentInfo(semantics.getAnnonymousName(), qmlObj, typeInfo);
		}
		final IInvokableInfo ninvInfo;
		if(invInfo != null) {
			ninvInfo = invInfo;
			acInfo.addInvokable(invInfo);
			acInfo.complete();
			// After this, proposals and resolution through typeContext see the anonymous component
			// instead of the type component chosen in the constructor.
			typeContext = new QMLTypeContext(acInfo);
			if(invInfo instanceof AbstractInvokableInfo) {
				if(invInfo.getDeclaringComponent() == null) {
					((AbstractInvokableInfo)invInfo).setComponentInfo(acInfo);
				}
			}
		}
		else {
			ninvInfo = acInfo.createInvokable(semantics, f);
		}
		semantics.bindFunction((ASTElement)f, ninvInfo);
	}

	/**
	 * Member-level proposals come first: visit with a handler inserts this object's functions,
	 * function bindings, signals and attached properties. Type-context members and the "id" entry
	 * are added afterwards.
	 */
	@Override
	public void addProposals(final QMLSemantics semantics, final IASTAssistHandler handler, final SemanticAnalyzer.Filter filter,
		final String[] parts, final boolean isInCode) {
		// A null result in code triggers a grouped-property check. If this object is the value of
		// a binding that resolves to a group property, that property's members are proposed too.
		if(visit(semantics, null, null, 0, handler, filter, isInCode) == null) {
			if(isInCode) {
				final ResolutionContext ctx = semantics.resolveNamedValueName(qmlObj);
				if(ctx instanceof SemanticInfo) {
					if(((SemanticInfo)ctx).getKind() == SemanticInfo.Kind.GROUP_PROPERTY) {
						ctx.addProposals(semantics, handler, filter, parts, true);
					}
				}
			}
		}
		typeContext.addProposals(semantics, handler, filter, parts, isInCode, qmlObj);
		if((filter == null) || filter.accept("id")) {
			// Without a filter there is no last type match, so the "id" entry is offered as an
			// indirect match.
			final ITypeInfoRepository.TypeMatch tm = (filter != null) ? filter.getLastTypeMatch() : ITypeInfoRepository.TypeMatch.INDIRECT;
				
			handler.insertAsPropertyWithIDInfo("id", "", false, isInCode, tm, IASTAssistHandler.Relevance.SUPER_TYPE_PROPERTY, true);
		}
	}

	ITypeInfo getTypeInfo() {
		return typeInfo;
	}

	/**
	 * Resolution order: binding names written directly in this object are checked against id, type
	 * properties, locally declared properties and signals. Then visit searches members, "parent"
	 * and attached properties. Last, the type context resolves anything inherited.
	 */
	@Override
	public SemanticInfo resolve(final QMLSemantics semantics, final SemanticInfo parentInfo, final ASTName name,
		final int partIndex, final boolean excludeReferences) {
		if(qmlObj != null && name != null) {
			final IModelInfo mInfo = semantics.getModelInfo();
			final String qmlName = name.getPartAsString(partIndex);
			final ASTName objectID = qmlObj.getObjectID();
			final ASTQMLNamedValue nv = (ASTQMLNamedValue)ASTElement.getParent(name, ASTNodeTypes.QML_NAMED_VALUE);
			// Applies only when name is the left-hand name of a binding and the object two levels
			// above that binding is this object, i.e. the binding is a direct member here.
			if(objectID != null && nv != null && nv.getName() == name && ASTElement.getParentByIndex(nv, 2) == qmlObj) {
				final IComponentInfo cInfo = mInfo.getComponentInfoOrNullForQMLName(objectID.getID());
				// A bare "id" binding resolves to an initializer typed by the component of the
				// object's type name.
				if("id".equals(qmlName) && name.isSimple()) {
					return new QMLPropertyInitSemanticInfo(this, semantics, name, cInfo);
				}
				
				IPropertyInfo pInfo;
				// Virtual properties are skipped here and left to the later steps. A simple name
				// such as "width" gives an initializer; a dotted name such as "anchors.fill" gives
				// a group-property reference.
				if((pInfo = typeContext.getPropertyInfoOrNull(qmlName)) != null && (!pInfo.isVirtual())) {
					if(name.isSimple()) {
						return new QMLPropertyInitSemanticInfo(this, semantics, name, pInfo);
					}
					return new QMLPropertySemanticInfo(this, semantics, name, pInfo, SemanticInfo.Kind.GROUP_PROPERTY);
				}

				final ASTQMLProperty qmlProp;
				if((qmlProp = getPropertyOrNull(qmlName)) != null) {
					return new QMLPropertyInitSemanticInfo(this, semantics, name, qmlProp);
				}

				final ISignalInfo sigInfo;
				// The first test finds a signal known to the type. The second accepts a handler
				// for a signal declared in this object, in which case sigInfo is null and is
				// passed on as null.
				if(((sigInfo = typeContext.getSignalInfoOrNull(qmlName)) != null) ||
					(getSignalOrNull(qmlName) != null)) {
					return new QMLSignalInitSemanticInfo(this, name, sigInfo, mInfo.getRequiredImportForInvokable(
						sigInfo));
				}
			}
		}

		SemanticInfo result;
		// Called in resolution mode: no handler, no filter, not in code.
		if((result = visit(semantics, null, name, partIndex, null, null, false)) != null) {
			return result;
		}
		return typeContext.resolve(semantics, this, name, partIndex, excludeReferences);
	}

	/**
	 * Works in two modes. With a null handler it resolves the name id against the members and
	 * returns the first match. With a handler it inserts proposals and returns a result only from
	 * the attached-property step. id comes from strName when given, otherwise from the requested
	 * part of name.
	 */
	private SemanticInfo visit(final QMLSemantics semantics, final String strName, final ASTName name,
		final int partIndex, final IASTAssistHandler handler, final SemanticAnalyzer.Filter filter, final boolean  isInCode) {

		final String id = (strName != null) ? strName : ((name != null) ? name.getPartAsString(partIndex) : null);
		final IModelInfo mInfo = semantics.getModelInfo();
		
		// For Delegate components, "object" is retried as "component" and then as "source", and
		// the first of those that resolves is returned. This applies only when resolving, since
		// the handler must be null.
		if((handler == null) && (componentInfo != null) && ("object".equals(id)) && "bb::cascades::Delegate".equals(componentInfo.getComponentID())) {
			SemanticInfo si;
			if((si = visit(semantics, "component", name, partIndex, handler, filter, isInCode)) != null) {
				return si;
			}
			if((si = visit(semantics, "source", name, partIndex, handler, filter, isInCode)) != null) {
				return si;
			}
		}
		
		if(qmlObj != null && qmlObj.getMembers() != null) {
			for(final ASTQMLMember m : qmlObj.getMembers()) {
				final int type = m.getType();
				switch(type) {
					case ASTNodeTypes.QML_FUNCTION:
						final ASTQMLFunction fceElem = (ASTQMLFunction)m;
						ASTName nameElem = fceElem.getName();
						if(nameElem != null) {
							// Function proposals are offered only inside code. Outside code, or
							// while resolving, the function's name is compared with id instead.
							if((handler != null) && isInCode) {
								final IInvokableInfo invInfo;
								if((invInfo = semantics.getInvokableInfo(fceElem)) != null) {
									final ITypeInfo ti = (filter instanceof QMLPropertyInitSemanticInfo) ? ((QMLPropertyInitSemanticInfo)filter).getValueType() : handler.getReqType();
									final ITypeInfo rti;
									// Functions returning void are not offered as function calls.
									// The type match compares the expected type with the return
									// type and falls back to INDIRECT when either is unknown.
									if(((rti = invInfo.getReturnTypeInfo()) != ITypeInfoRepository.CPP_VOID) && ((filter == null) || filter.accept(null, invInfo, null))) {
										final ITypeInfoRepository.TypeMatch typeMatch = ((ti != null) && (rti != null)) ? semantics.getTypeRepository().getTypeMatch(ti, rti, true, Scope.JAVASCRIPT) : ITypeInfoRepository.TypeMatch.INDIRECT;
										handler.insertAsFunction(invInfo.getQMLName(), invInfo.getParameterInfoList(), invInfo.hasVarArgs(), true, typeMatch, IASTAssistHandler.DEFAULT.getRelevance(componentInfo, invInfo), null);
									}
									final IBaseComponentInfo bInfo;
									// A function that has a base component is offered a second
									// time as a word with a function image, ranked as a super-type
									// function.
									if(((bInfo = invInfo.getBaseComponent()) != null) && ((filter == null) || filter.accept(null, bInfo, null))) {
										final ITypeInfo bti = semantics.getTypeRepository().getTypeForComponentInfo(bInfo, false);
										final ITypeInfoRepository.TypeMatch typeMatch = ((ti != null) && (bti != null)) ? semantics.getTypeRepository().getTypeMatch(ti, bti, true, Scope.JAVASCRIPT) : ITypeInfoRepository.TypeMatch.INDIRECT;
										handler.insertAsWordWithFunctionImage(invInfo.getQMLName(), typeMatch, IASTAssistHandler.Relevance.SUPER_TYPE_FUNCTION, bInfo);
									}
								}
							}
							else if((id != null) && id.equals(nameElem.getID())) {
								final IInvokableInfo iInfo = getFunctionInfo(componentInfo, nameElem);
								if(iInfo != null) {
									final IBaseComponentInfo cInfo = iInfo.getBaseComponent();
									final String requiredImport = mInfo.getRequiredImportForInvokable(iInfo);
									// Inside a call expression the name resolves to the invokable.
									// Otherwise it is a FUNCTION constant carrying a type context
									// over the function's base component, if it has one.
									return name.getParent() instanceof ASTMethodInvocation ? new QMLInvokableSemanticInfo(this, name, iInfo, requiredImport) :
										new QMLSemantics.Constant(this, name, SemanticInfo.Kind.FUNCTION,
											iInfo, (cInfo != null) ? new QMLTypeContext(cInfo) : null, requiredImport);
								}
							}
						}
						break;
					case ASTNodeTypes.QML_DEFAULT_NAMED_VALUE: // value of the default property
					case ASTNodeTypes.QML_NAMED_VALUE:
						final ASTQMLNamedValue nv = (ASTQMLNamedValue)m;
						final ASTExpression value = nv.getValue();
						if(value != null) {
							final ASTName nvName = nv.getName();
							String propID = null;
							IPropertyInfo defPropInfo = null;
							// A named binding is matched by its own name. A default-property value
							// is matched by the component's default property ID, so "Item {
							// Rectangle {} }" is found under the default property's name.
							if(type == ASTNodeTypes.QML_NAMED_VALUE) {
								if(nvName != null) {
									propID = nvName.getID();
								}
							}
							else if(componentInfo != null) { 
								defPropInfo = componentInfo.getDefaultPropertyInfo();
								if(defPropInfo != null) {
									propID = defPropInfo.getPropertyID();
								}
							}
							if(propID != null) {
								if(handler == null) {
									if(propID.equals(id)) {
										if(typeContext.getPropertyInfoOrNull(id) != null) {
											if(value.getType() == ASTNodeTypes.QML_OBJECT) {
												// An object assigned to an array-typed default
												// property does not resolve to that object's
												// context. Named bindings have no defPropInfo, so
												// their object values always do.
												if((defPropInfo == null) || (!defPropInfo.getTypeInfo().isArray())) {
													return semantics.getObjectContext((ASTQMLObject)value);
												}
											}
											else if(value.getType() != ASTNodeTypes.ARRAY) {
												final IPropertyInfo pInfo;
												if(((pInfo = componentInfo.getPropertyInfoOrNullFor(id)) != null) && (nvName != null)) {
													return new QMLPropertySemanticInfo(this, semantics, nvName, pInfo, value);
												}
											}
										}
									}
								}
								else if(value.getType() == ASTNodeTypes.STATEMENT_EXPRESSION) {
									final ASTStatement stm = ((ASTStatementExpression)value).getStatement();
									if(stm instanceof ASTFunction) {
										final IInvokableInfo invInfo;
										if(((invInfo = semantics.getInvokableInfo(stm)) != null)) {
											final ITypeInfo rti;
											if(((rti = invInfo.getReturnTypeInfo()) != ITypeInfoRepository.CPP_VOID) && ((filter == null) || filter.accept(null, invInfo, null))) {
												final ITypeInfo ti = (filter instanceof QMLPropertyInitSemanticInfo) ? ((QMLPropertyInitSemanticInfo)filter).getValueType() : null;
												final ITypeInfoRepository.TypeMatch typeMatch = ((ti != null) && (rti != null)) ? semantics.getTypeRepository().getTypeMatch(ti, rti, true, Scope.JAVASCRIPT) : ITypeInfoRepository.TypeMatch.INDIRECT;
												handler.insertAsFunction(invInfo.getQMLName(), invInfo.getParameterInfoList(), invInfo.hasVarArgs(), true, typeMatch, IASTAssistHandler.DEFAULT.getRelevance(componentInfo, invInfo), null);
											}
										}
									}
								}
							}
						}
						break;
					case ASTNodeTypes.QML_PROPERTY:
						final ASTQMLProperty propElem = (ASTQMLProperty)m;
						final ASTSimpleName nameElem2 = propElem.getPropertyName();
						if((nameElem2 != null) && (handler == null)) {
							final String qmlName = nameElem2.getID();

							// A declared property "width" also answers to its change signal
							// "widthChanged" and to the handler name Utils derives from it. The
							// handler resolves to a signal initializer and the signal resolves to
							// an emit constant.
							final String propChangedSignalName = qmlName + "Changed";
							final String propChangedSignalHandler = Utils.getSignalHandlerName(propChangedSignalName);
							if(id != null) {
								if(id.equals(qmlName)) {
									if(componentInfo != null) {
										final IPropertyInfo pInfo;
										if((pInfo = componentInfo.getPropertyInfoOrNullFor(id)) != null) {
											return new QMLPropertySemanticInfo(this, semantics, nameElem2, pInfo);
										}
									}
								}
								else if(id.equals(propChangedSignalHandler)) {
									// With no component, the signal info and import stay null, but
									// a signal-initializer result is still returned.
									ISignalInfo sInfo = null;
									String requiredImport = null;
									if(componentInfo != null) {
										sInfo = componentInfo.getSignalInfoOrNullFor(Utils.getSignalName(id));
										requiredImport = mInfo.getRequiredImportForInvokable(sInfo);
									}
									return new QMLSignalInitSemanticInfo(this, nameElem2, sInfo, requiredImport);
								}
								else if(id.equals(propChangedSignalName)) {
									ISignalInfo sInfo = null;
									String requiredImport = null;
									if(componentInfo != null) {
										sInfo = componentInfo.getSignalInfoOrNullFor(propChangedSignalName);
										requiredImport = mInfo.getRequiredImportForInvokable(sInfo);
									}
									return new QMLSemantics.Constant(this, name, SemanticInfo.Kind.SIGNAL_EMIT, sInfo, null, requiredImport);
								}
							}
						}
						break;
					case ASTNodeTypes.QML_SIGNAL:
						final ASTQMLSignal sigElem = (ASTQMLSignal)m;
						final ASTName nameElem0 = sigElem.getName();
						if(nameElem0 != null) {
							final String qmlName = nameElem0.getID();
							final ISignalInfo sInfo = (componentInfo != null) ? componentInfo.getSignalInfoOrNullFor(qmlName) : null;
							// Signals are proposed under their handler names only where the
							// handler reports a block, object-list or signal-handler position;
							// otherwise the signal name resolves to an emit constant.
							if((handler != null) && handler.isInBlockObjListOrSigH()) {
								handler.insertAsSignal(Utils.getSignalHandlerName(qmlName), qmlName, (sInfo != null) ? sInfo.getParameterInfoList() : null, isInCode, IASTAssistHandler.Relevance.OBJECT_SIGNAL, sInfo);
							}
							else if(qmlName.equals(id)) {
								return new QMLSemantics.Constant(this, name, SemanticInfo.Kind.SIGNAL_EMIT, sInfo, null, mInfo.getRequiredImportForInvokable(sInfo));
							}
						}
						break;
				}
			}
		}
		
		// "parent" resolves to the context of the enclosing QML object, found through the name
		// semantics of that object's type name. If either is missing, the search continues to
		// attached properties.
		if("parent".equals(id)) {
			final ASTQMLObject parentObj = getParentObject(qmlObj);
			
			if(parentObj != null) {
				final QMLSemantics.Annotation sm = semantics.getNameSemantics(parentObj.getObjectID());
				final ResolutionContext ctx;
				if((sm != null) && ((ctx = sm.getContext()) != null)) {
					return new SimpleSemanticInfo(this, name, SemanticInfo.Kind.PARENT, ctx);
				}
			}
		}

		// Attached properties are tried in both modes, limited to those visible in this model and
		// accepted by the filter. The first non-null result from ModelContext.visitProperty is
		// returned.
		for(final IAttachedPropertyInfo propInfo : mInfo.getAttachedPropertyInfoList()) {
			if(propInfo.isVisibleAttachedPropertyInfo(mInfo) && ((filter == null) || filter.accept(null, propInfo, null))) {
				final ITypeInfoRepository.TypeMatch tm = (filter != null) ? filter.getLastTypeMatch() : ITypeInfoRepository.TypeMatch.INDIRECT;
				final SemanticInfo si;
				if((si = ModelContext.visitProperty(semantics, this, name, id, propInfo, handler, SemanticInfo.Kind.ATTACHED_PROPERTY, tm, IASTAssistHandler.Relevance.ATTACHED_PROPERTY, propInfo, isInCode)) != null) {
					return si;
				}
			}
		}
		
		// Null means the name is not defined by this object's members, or that proposal mode
		// finished inserting entries.
		return null;
	}

	@Override
	protected boolean isQMLObjectContext() {
		return true;
	}

	final IBaseComponentInfo getComponentInfo() {
		return componentInfo;
	}

	/**
	 * Returns the first property declared in this object with the given name, or null. Inherited
	 * properties are not searched. A non-null object must have a non-null member list here.
	 */
	final ASTQMLProperty getPropertyOrNull(final String qmlName) {
		if(qmlObj != null) {
			for(final ASTQMLMember m : qmlObj.getMembers()) {
				if(m.getType() == ASTNodeTypes.QML_PROPERTY) {
					final ASTQMLProperty prop = (ASTQMLProperty)m;
					final ASTName n;
					if(((n = prop.getPropertyName()) != null) && qmlName.equals(n.getID())) {
						return prop;
					}
				}
			}
		}
		return null;
	}

	/**
	 * Takes a signal-handler name and returns the signal declared in this object that it handles.
	 * Null is returned for names that cannot be handler names or that match no local signal.
	 */
	final ASTQMLSignal getSignalOrNull(final String qmlName) {
		if((qmlObj != null) && Utils.canBeSignalHandler(qmlName)) {
			final String name = Utils.getSignalName(qmlName);
			for(final ASTQMLMember m : qmlObj.getMembers()) {
				if(m.getType() == ASTNodeTypes.QML_SIGNAL) {
					final ASTQMLSignal signal = (ASTQMLSignal)m;
					final ASTName n;
					if(((n = signal.getName()) != null) && name.equals(n.getID())) {
						return signal;
					}
				}
			}
		}
		return null;
	}
	
	/**
	 * Nearest ancestor of type QML_OBJECT as returned by ASTElement.getParent, cast without a
	 * further check.
	 */
	static ASTQMLObject getParentObject(final ASTElement elem) {
		return (ASTQMLObject)ASTElement.getParent(elem, ASTNodeTypes.QML_OBJECT);
	}

	/**
	 * Looks up invokables by name with -1 as the count argument and returns the first entry of the
	 * list. It returns null when there is no component or no list.
	 */
	private static IInvokableInfo getFunctionInfo(final IBaseComponentInfo cInfo, final ASTName fceNameElem) {
		if(cInfo != null) {
			final String fceName = fceNameElem.getID();
			final List<? extends IInvokableInfo> methods;
			if((methods = cInfo.getInvokableInfoListOrNullFor(fceName, -1)) != null) {
				// the first matching invokable is taken
				final IInvokableInfo iInfo = methods.get(0);
				return iInfo;
			}
		}
		return null;
	}

	@Override
	public IAtomInfo getModelElementInfo() {
		return componentInfo;
	}
}
