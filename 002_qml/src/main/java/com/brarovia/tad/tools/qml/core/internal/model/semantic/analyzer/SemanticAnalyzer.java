/*
 * Walks a parsed QML document tree and records semantic annotations and inferred types for its
 * nodes in one QMLSemantics instance. The public analyze entry point creates a fresh analyzer and
 * resolves the imports before the root object. The recursive resolve then dispatches on each
 * node's type, keeping a QMLScope stack that is pushed and popped around objects, blocks,
 * functions, for-each bodies and signal handler values. Expression cases return the type they
 * infer and usually record it through addType, so parent expressions build on their children's
 * types. Node types without a dedicated case fall back to resolving their direct children.
 * PropertyFilter accepts or rejects candidate properties, signals and names against a list of
 * names already present, and keeps the last type match it computed.
 */
package com.brarovia.tad.tools.qml.core.internal.model.semantic.analyzer;

import com.brarovia.tad.tools.qml.core.internal.indexer.ComponentID;
import com.brarovia.tad.tools.qml.core.internal.model.AbstractInvokableInfo;
import com.brarovia.tad.tools.qml.core.internal.model.ICustomInvokableInfo;
import com.brarovia.tad.tools.qml.core.internal.model.semantic.analyzer.QMLSemantics.Annotation;
import com.brarovia.tad.tools.qml.core.internal.model.semantic.analyzer.QMLSemantics.CompositeAnnotation;
import com.brarovia.tad.tools.qml.core.internal.model.semantic.analyzer.QMLSemantics.Constant;
import com.brarovia.tad.tools.qml.core.internal.model.semantic.analyzer.SemanticInfo.Kind;
import com.brarovia.tad.tools.qml.core.model.IAtomInfo;
import com.brarovia.tad.tools.qml.core.model.IBaseComponentInfo;
import com.brarovia.tad.tools.qml.core.model.IComponentInfo;
import com.brarovia.tad.tools.qml.core.model.IInvokableInfo;
import com.brarovia.tad.tools.qml.core.model.IModelInfo;
import com.brarovia.tad.tools.qml.core.model.IPropertyInfo;
import com.brarovia.tad.tools.qml.core.model.ISignalInfo;
import com.brarovia.tad.tools.qml.core.model.IStaticTypeInfoRepository;
import com.brarovia.tad.tools.qml.core.model.ITypeInfo;
import com.brarovia.tad.tools.qml.core.model.ITypeInfo.Domain;
import com.brarovia.tad.tools.qml.core.model.ITypeInfoRepository;
import com.brarovia.tad.tools.qml.core.model.ITypeInfoRepository.TypeMatch;
import com.brarovia.tad.tools.qml.core.model.TypeInfoRepository;
import com.brarovia.tad.tools.qml.parser.ast.ASTArray;
import com.brarovia.tad.tools.qml.parser.ast.ASTArrayAccess;
import com.brarovia.tad.tools.qml.parser.ast.ASTBinaryExpression;
import com.brarovia.tad.tools.qml.parser.ast.ASTBlock;
import com.brarovia.tad.tools.qml.parser.ast.ASTBoolean;
import com.brarovia.tad.tools.qml.parser.ast.ASTElement;
import com.brarovia.tad.tools.qml.parser.ast.ASTExpression;
import com.brarovia.tad.tools.qml.parser.ast.ASTFieldAccess;
import com.brarovia.tad.tools.qml.parser.ast.ASTForIter;
import com.brarovia.tad.tools.qml.parser.ast.ASTFunction;
import com.brarovia.tad.tools.qml.parser.ast.ASTList;
import com.brarovia.tad.tools.qml.parser.ast.ASTMember;
import com.brarovia.tad.tools.qml.parser.ast.ASTMethodInvocation;
import com.brarovia.tad.tools.qml.parser.ast.ASTName;
import com.brarovia.tad.tools.qml.parser.ast.ASTNewExpression;
import com.brarovia.tad.tools.qml.parser.ast.ASTNodeTypes;
import com.brarovia.tad.tools.qml.parser.ast.ASTNull;
import com.brarovia.tad.tools.qml.parser.ast.ASTNumber;
import com.brarovia.tad.tools.qml.parser.ast.ASTParameter;
import com.brarovia.tad.tools.qml.parser.ast.ASTQML;
import com.brarovia.tad.tools.qml.parser.ast.ASTQMLFunction;
import com.brarovia.tad.tools.qml.parser.ast.ASTQMLImport;
import com.brarovia.tad.tools.qml.parser.ast.ASTQMLListType;
import com.brarovia.tad.tools.qml.parser.ast.ASTQMLNamedValue;
import com.brarovia.tad.tools.qml.parser.ast.ASTQMLObject;
import com.brarovia.tad.tools.qml.parser.ast.ASTQMLProperty;
import com.brarovia.tad.tools.qml.parser.ast.ASTQMLPropertyType;
import com.brarovia.tad.tools.qml.parser.ast.ASTQMLSignal;
import com.brarovia.tad.tools.qml.parser.ast.ASTQualifiedName;
import com.brarovia.tad.tools.qml.parser.ast.ASTReturn;
import com.brarovia.tad.tools.qml.parser.ast.ASTSimpleName;
import com.brarovia.tad.tools.qml.parser.ast.ASTStatementExpression;
import com.brarovia.tad.tools.qml.parser.ast.ASTString;
import com.brarovia.tad.tools.qml.parser.ast.ASTTryCatch;
import com.brarovia.tad.tools.qml.parser.ast.ASTUnaryExpression;
import com.brarovia.tad.tools.qml.parser.ast.ASTVarDeclaration;
import com.brarovia.tad.tools.qml.parser.ast.ASTVarDeclarationFragment;
import com.brarovia.tad.tools.qml.parser.ast.ASTVisitor;
import com.brarovia.tad.tools.qml.parser.ast.IASTGenFunction;
import com.brarovia.tad.tools.qml.parser.ast.ReadIterable;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.resources.IFile;

/** Controls the process of the semantic analysis. */
public final class SemanticAnalyzer
{
	/**
	 * The single result container; every annotation and recorded type is written here, and it also
	 * supplies the type repository.
	 */
	private final QMLSemantics semantics;
	private final ITypeInfoRepository types;
	/**
	 * Scope stack for the current analysis; it is created in resolveWithTypes, so no resolve call
	 * may run before that.
	 */
	private QMLScope scope;

	/**
	 * Only analyze creates instances, so each analysis starts with its own semantics object and
	 * type repository.
	 */
	private SemanticAnalyzer(IModelInfo mInfo, IFile file)
	{
		semantics = new QMLSemantics(mInfo, file);
		types = semantics.getTypeRepository();
	}

	/**
	 * Gives each parameter name a Constant of the given kind whose parent is parentInfo; a null
	 * list adds nothing.
	 */
	private void addInfo(SemanticInfo parentInfo, Iterable<? extends ASTName> params, Kind kind)
	{
		if (params != null)
			for (ASTName param : params)
				semantics.addInfo(param, new Constant(parentInfo, param, kind));
	}

	public QMLSemantics getSemantics()
	{
		return semantics;
	}

	/** Resolves semantic information for the QML element. */
	public static final QMLSemantics analyze(IModelInfo mInfo, ASTQML qml, IFile file)
	{
		SemanticAnalyzer analyzer = new SemanticAnalyzer(mInfo, file);
		// Imports are resolved first, so any alias they register through scope.addImportAs already
		// exists when names in the object tree are looked up.
		analyzer.resolveWithTypes(qml);
		return analyzer.semantics;
	}

	/** Resolves semantic information for the QML element. */
	private ITypeInfo resolveWithTypes(ASTQML qml)
	{
		// A new scope rooted at this document replaces any earlier one, so no state carries over
		// between documents.
		scope = new QMLScope(semantics, qml);
		resolve(qml.getImports());
		return resolve(qml.getRootObject());
	}

	/** Resolves semantic information of the list of elements. */
	private void resolve(ASTList<? extends ASTElement> elems)
	{
		// A null list is ignored; each element is resolved in order and its returned type is
		// dropped.
		if (elems != null)
		{
			for (ASTElement elem : elems)
			{
				resolve(elem);
			}
		}
	}

	/** Resolves semantic information of the list of elements. */
	private void resolve(ReadIterable<? extends ASTElement> elems)
	{
		if (elems != null)
		{
			// Same as the list overload, but walks a ReadIterable by index.
			for (int i = 0, size = elems.size(); i < size; i++)
			{
				resolve(elems.get(i));
			}
		}
	}

	/** Resolves semantic information of the element. */
	private ITypeInfo resolve(ASTElement elem)
	{
		// Ordinary resolution; only the QML object type name is resolved with excludeReferences
		// set.
		return resolve(elem, false);
	}

	/** Resolves semantic information of the element. */
	private ITypeInfo resolve(ASTElement elem, boolean excludeReferences)
	{
		// A null element yields null. Cases that return give the inferred type, or null when
		// unknown; cases that break fall through to the generic child walk at the end.
		if (elem != null)
		{
			switch (elem.getType())
			{
				/* Arithmetic expressions, binary or unary. */
				case ASTNodeTypes.OP_PLUS:
				case ASTNodeTypes.OP_MINUS:
				case ASTNodeTypes.OP_MULTIPLY:
				case ASTNodeTypes.OP_DIVIDE:
				case ASTNodeTypes.OP_REMAINDER:
				{
					// The same operator codes serve both binary and unary nodes, so the node class
					// decides. Binary example: "a" + 1 gives string, 2 * 3 gives number, and "a" -
					// 1 gives null, so nothing is recorded.
					if (elem instanceof ASTBinaryExpression)
					{
						ASTBinaryExpression be = (ASTBinaryExpression)elem;
						ITypeInfo tInfo;

						if (elem.getType() == ASTNodeTypes.OP_PLUS)
							tInfo = resolveAdditiveExpression(resolve(be.getOperand1()), resolve(be.getOperand2()));
						else
							tInfo = resolveArithmeticExpression(resolve(be.getOperand1()), resolve(be.getOperand2()));

						return addType(be, tInfo);
					}

					// Unary plus and minus pass the operand's type through unchanged, whatever it
					// is.
					ASTUnaryExpression ue = (ASTUnaryExpression)elem;
					return addType(ue, resolve(ue.getOperand()));
				}

				/* Numeric unary expressions. */
				case ASTNodeTypes.OP_INCREMENT:
				case ASTNodeTypes.OP_DECREMENT:
				{
					ASTUnaryExpression ue = (ASTUnaryExpression)elem;
					ITypeInfo vt = resolve(ue.getOperand());

					// Only a numeric operand gives the expression a type; otherwise null is
					// returned and nothing is recorded.
					if (vt != null && vt.isNumber())
						return addType(ue, vt);

					return null;
				}

				/* Logical expressions. */
				case ASTNodeTypes.OP_NOT:
				{
					ASTUnaryExpression ue = (ASTUnaryExpression)elem;
					ITypeInfo type = resolve(ue.getOperand());

				    // Negation is typed only when its operand is already known to be boolean.
				    if (type != null && type.isBoolean())
				        return addType(ue, type);

					return null;
				}

				/* Equality expressions. */
				case ASTNodeTypes.OP_EQUAL:
				case ASTNodeTypes.OP_NOT_EQUAL:
				{
					ASTBinaryExpression be = (ASTBinaryExpression)elem;
					// Equality is always boolean, so the operand types are resolved only to
					// annotate the operands.
					return addType(be, resolveEqualityExpression(resolve(be.getOperand1()), resolve(be.getOperand2())));
				}

				/* Relational expressions. */
				case ASTNodeTypes.OP_GREATER:
				case ASTNodeTypes.OP_GREATER_EQUAL:
				case ASTNodeTypes.OP_LESS:
				case ASTNodeTypes.OP_LESS_EQUAL:
				{
					ASTBinaryExpression be = (ASTBinaryExpression)elem;
					// Comparisons are boolean only when both sides are numbers; for example,
					// comparing two strings leaves the node untyped.
					return addType(be, resolveRelationalExpression(resolve(be.getOperand1()), resolve(be.getOperand2())));
				}

				/* Simple value expressions. */
				case ASTNodeTypes.BOOLEAN: return addType((ASTBoolean)elem, ITypeInfoRepository.JS_BOOLEAN_LITERAL);
				case ASTNodeTypes.NUMBER: return addType((ASTNumber)elem, ITypeInfoRepository.JS_NUMBER_LITERAL);
				case ASTNodeTypes.STRING: return addType((ASTString)elem, ITypeInfoRepository.JS_STRING_LITERAL);
				case ASTNodeTypes.NULL: return addType((ASTNull)elem, ITypeInfoRepository.JS_NULL);
				case ASTNodeTypes.REGEXP: return addType((ASTExpression)elem, ITypeInfoRepository.JS_REGEXP);

				// Nodes of this type return null without their children being visited.
				case 46: return null; // Nothing to do

				/* QML property declaration. */
				case ASTNodeTypes.QML_DEFAULT_PROPERTY:
				case ASTNodeTypes.QML_PROPERTY:
				{
					ASTQMLProperty qmlProp = (ASTQMLProperty)elem;
					ASTSimpleName name;
					QMLObjectContext qmlObj = null;

					if ((name = qmlProp.getPropertyName()) != null)
					{
						IPropertyInfo pInfo = null;

						// The declaration belongs to the innermost object context, which can be
						// null outside any object.
						qmlObj = scope.getObjectContext();

						if (qmlObj != null)
						{
							IBaseComponentInfo cInfo = qmlObj.getComponentInfo();

							if (cInfo != null)
								pInfo = cInfo.getPropertyInfoOrNullFor(name.getID());
						}

						Annotation ann;

						// Without a matching, non-virtual property on the component, the name
						// becomes a plain declaration constant; otherwise it is linked to the
						// component's property info.
						if (pInfo == null
								|| pInfo.isVirtual())
						{
							ann = new Constant(qmlObj, name, Kind.QML_PROP_DECL, null);
						}
						else
						{
							ann = new QMLPropertyInitSemanticInfo(qmlObj, semantics, name, pInfo,
									Kind.QML_PROP_DECL);
						}

						semantics.addInfo(name, ann);
					}

					ASTQMLPropertyType propType;

					if ((propType = qmlProp.getPropertyType()) != null)
					{
						// For a list property the element type name is annotated, not the list
						// wrapper; any other property type is handled as a simple name.
						if (propType.isListType())
							name = ((ASTQMLListType)propType).getParameter();
						else
							name = (ASTSimpleName)propType;

						if (name != null)
						{
							// The type name is resolved through the shared types context against
							// the owning object.
							semantics.addInfo(name,
									semantics.getTypesContext().resolve(semantics, qmlObj, name, 0, false));
						}
					}

					// The initial value is resolved for its own annotations; a declaration itself
					// has no value type.
					resolve(qmlProp.getPropertyValue());
					return null;
				}

				/* QML key-value pair. */
				case ASTNodeTypes.QML_DEFAULT_NAMED_VALUE:
				case ASTNodeTypes.QML_NAMED_VALUE:
				{
					ASTQMLNamedValue nv = (ASTQMLNamedValue)elem;
					ASTName name = nv.getName();
					ResolutionContext signalContext = null;
					String strName = null;

					if (name != null)
					{
						strName = name.getID();
						// The name is resolved first so that its annotation can be read back
						// straight away to detect a signal handler.
						resolve(name);

						SemanticInfo si;

						/* Signal handler bodies are resolved in the context of the signal. */
						if ((si = semantics.getSemanticInfo(name)) != null
								&& si.getKind() == Kind.SIGNAL_HANDLER
								&& (signalContext = si.getContext()) != null)
						{
							// The handler value is resolved with the signal's context on top, so
							// the signal's parameters can be found from inside the handler.
							scope.push(signalContext);
						}
					}

					// The value of an id binding is typed as a QML id directly instead of being
					// looked up as a name.
					if ("id".equals(strName))
						semantics.addTypeInfo(nv.getValue(), ITypeInfoRepository.QML_ID);
					else
						resolve(nv.getValue());

					// Pops only what was pushed above, through popSafe with the same context.
					if (signalContext != null)
						scope.popSafe(signalContext);

					return null;
				}

				/* QML function declaration. */
				case ASTNodeTypes.QML_FUNCTION:
				{
					ASTQMLFunction qmlFce = (ASTQMLFunction)elem;
					ASTName fceName = qmlFce.getName();
					IInvokableInfo fInfo = null;
					QMLObjectContext qmlObj = null;

					if (fceName != null)
					{
						// The function is matched against the enclosing object's component by name
						// and parameter count.
						qmlObj = scope.getObjectContext();

						if (qmlObj != null)
						{
							IBaseComponentInfo cInfo = qmlObj.getComponentInfo();
							if (cInfo != null)
								fInfo = findBestInvokableInfo(cInfo, qmlFce);
						}

						/* This is a function declaration, we add it to the parent object for reference. */
						semantics.addInfo(fceName, new Constant(qmlObj, fceName, Kind.QML_FCE_DECL, fInfo));
					}

					// Parameters are annotated even for an unnamed function; qmlObj is then null.
					addInfo(qmlObj, qmlFce.getParameterList(), Kind.QML_FCE_PARAM);
					// The function scope collects return values from the body; its result becomes
					// the declared return type once the body is resolved.
					FunctionScope fceScope = new FunctionScope(qmlFce.getParameterList());
					scope.push(fceScope); // Pushing on current stack context.
					resolve(qmlFce.getBody());
					// Pops with the function node, which mirrors the push above.
					scope.pop(qmlFce);

					// Only custom invokables take an inferred return type; component-declared ones
					// keep theirs.
					if (fInfo instanceof ICustomInvokableInfo)
						((ICustomInvokableInfo)fInfo).setReturnTypeInfo(fceScope.getReturnType(semantics));

					return ITypeInfoRepository.JS_FUNCTION;
				}

				/* Signal declaration. */
				case ASTNodeTypes.QML_SIGNAL:
				{
					ASTQMLSignal qmlSignal = (ASTQMLSignal)elem;
					ASTSimpleName name;
					QMLObjectContext qmlObj = null;

					if ((name = qmlSignal.getName()) != null)
					{
						ISignalInfo sInfo = null;

						qmlObj = scope.getObjectContext();

						if (qmlObj != null)
						{
							IBaseComponentInfo cInfo = qmlObj.getComponentInfo();

							if (cInfo != null)
								sInfo = cInfo.getSignalInfoOrNullFor(name.getID());
						}

						// The annotation also carries the import required for this signal, as
						// reported by the model info for sInfo, which may be null.
						semantics.addInfo(name, new Constant(qmlObj, name, Kind.QML_SIGNAL_DECL, sInfo,
								null, semantics.getModelInfo().getRequiredImportForInvokable(sInfo)));
					}

					ASTList<ASTParameter> params = qmlSignal.getParameters();
					if (params != null)
					{
						// Each parameter's type name is resolved through the types context, and
						// its name becomes a signal parameter constant.
						for (ASTParameter param : params)
						{
							if ((name = param.getParamType()) != null)
							{
								semantics.addInfo(name, semantics.getTypesContext().resolve(semantics, qmlObj,
										name, 0, false));
							}

							if ((name = param.getParamName()) != null)
							{
								semantics.addInfo(name, new Constant(qmlObj, name, Kind.QML_SIGNAL_PARAM));
							}
						}
					}

					return null;
				}

				/* QML object. */
				case ASTNodeTypes.QML_OBJECT:
				{
					ASTQMLObject qmlObj = (ASTQMLObject)elem;
					// The object's type name is resolved with excludeReferences, which is passed
					// on to the scope lookup; its type is recorded on the object node.
					ITypeInfo type = resolve(qmlObj.getObjectID(), true);

					addType(qmlObj, type);
					// Members are resolved with this object as the current context, so their
					// property and function declarations attach to it.
					scope.push(qmlObj);
					resolve(qmlObj.getMembers());
					scope.pop();
					return type;
				}

				/* Statements. */
				case ASTNodeTypes.BLOCK:
				{
					ASTBlock block = (ASTBlock)elem;
					ASTSimpleName varn;

					/* Catch block: the caught variable is visible in the block scope. */
					if (elem.getParent() instanceof ASTTryCatch
							&& (varn = ((ASTTryCatch)elem.getParent()).getVariableName()) != null)
					{
						List<ASTName> pars = new ArrayList<>(1);
						pars.add(varn);

						// Every block gets its own scope so that declarations inside it end with
						// it.
						scope.push(new BlockScope(pars));
					}
					else
					{
						scope.push(new BlockScope());
					}

					resolve(block.getStatements());
					// Pops with the block node, which matches the push above.
					scope.pop(block);
					return null;
				}

				/* Variable declarations. */
				case ASTNodeTypes.VAR_DECLARATION:
				{
					ASTVarDeclaration varDecl = (ASTVarDeclaration)elem;

					ReadIterable<ASTVarDeclarationFragment> vars = varDecl.getVariables();
					if (vars != null)
					{
						for (ASTVarDeclarationFragment var : vars)
						{
							ASTSimpleName name;

							if ((name = var.getVariableName()) != null)
							{
								// The initializer is resolved before the variable is recorded in
								// scope; its type, when known, becomes the declaration's
								// annotation.
								ITypeInfo tInfo = resolve(var.getInitValue());
								Annotation ann;

								if (tInfo != null)
									ann = semantics.getTypeAnnotation(Kind.JS_VAR_DECL, tInfo);
								else
									ann = new Constant(null, name, Kind.JS_VAR_DECL);

								semantics.addInfo(name, ann);
								// Registering the fragment after annotating makes the variable
								// visible to later statements in this scope.
								scope.addVariableDeclaration(var);
							}
						}
					}

					return null;
				}

				/* Object identifier. */
				case ASTNodeTypes.SIMPLE_NAME:
				{
					ASTSimpleName name = (ASTSimpleName)elem;
					ASTElement p;
					SemanticInfo si;
					IComponentInfo ci;

					if (name != null)
					{
						p = name.getParent();

						/* A member key of an object literal. */
						if (p instanceof ASTMember
								&& ((ASTMember)p).getMemberID() == name)
						{
							semantics.addInfo(name, new Constant(null, name, Kind.JS_MAP_KEY));
						}
						else
						{
							// Lookup goes through the whole scope stack; the result's value type
							// is what the name evaluates to.
							si = scope.resolve(semantics, null, name, 0, excludeReferences);

							if (si != null)
							{
								semantics.addInfo(name, si);
								return si.getValueType();
							}
							else if (p instanceof ASTTryCatch
									&& ((ASTTryCatch)p).getVariableName() == name)
							{
								/* The catch variable is a JavaScript error object. */
								ci = semantics.getModelInfo().getComponentInfoOrNullForQMLName("#js::Error");
								si = new Constant(null, name, Kind.REF_OBJECT, ci);
								semantics.addInfo(name, si);
								return si.getValueType();
							}
						}
					}

					return null;
				}

				/* Qualified name. */
				case ASTNodeTypes.QUALIFIED_NAME:
				{
					ASTQualifiedName name = (ASTQualifiedName)elem;
					int num;

					// The first part is resolved through the scope and each further part in the
					// context of the previous result. The loop stops at the first part with no
					// context or no match, so for a.b.c with b unresolved only a is annotated and
					// the composite holds one part.
					if ((num = name.getPartNum()) > 0)
					{
						SemanticInfo si = scope.resolve(semantics, null, name, 0, false);

						if (si != null)
						{
							semantics.addInfo(name.getPart(0), si);

							List<SemanticInfo> parts = new ArrayList<>(2);
							parts.add(si);
							ResolutionContext ctx;

							/* Each following part is resolved in the context of the previous one. */
							for (int i = 1; i < num
									&& (ctx = si.getContext()) != null
									&& (si = ctx.resolve(semantics, si, name, i, false)) != null; i++)
							{
								parts.add(si);
								semantics.addInfo(name.getPart(i), si);
							}

							Annotation an = new CompositeAnnotation(name, parts);
							semantics.addInfo(name, an);
							// The value type of the composite's last part is the type of the whole
							// name.
							si = an.getLastPart();

							if (si != null)
								return si.getValueType();

							return null;
						}
					}

					return null;
				}

				/* Return statement. */
				case ASTNodeTypes.RETURN:
				{
					ASTReturn ret = (ASTReturn)elem;
					ITypeInfo tInfo = resolve(ret.getReturnValue());

					// A bare return is typed as unknown; otherwise the literal form is removed, so
					// returning 5 records the plain number form rather than the literal.
					if (tInfo == null)
						tInfo = ITypeInfoRepository.JS_UNKNOWN;
					else
						tInfo = TypeInfoRepository.removeLiteral(tInfo);

					// A return belongs to the nearest enclosing QML function, or failing that, to
					// the nearest JavaScript function.
					ASTElement qf = ASTElement.getParent(ret, ASTNodeTypes.QML_FUNCTION);

					if (qf == null)
						qf = ASTElement.getParent(ret, ASTNodeTypes.FUNCTION);

					if (qf != null)
					{
						IInvokableInfo invInfo = semantics.getInvokableInfo(qf);

						/* Set the return type only if it is not determined yet. */
						if (invInfo instanceof ICustomInvokableInfo
								&& invInfo.getReturnTypeInfo().isVoid())
						{
							((ICustomInvokableInfo)invInfo).setReturnTypeInfo(tInfo);
						}
					}

					// Also hands the type to the scope, where the function scope builds the final
					// return type from it.
					scope.setReturnValue(tInfo);
					return tInfo;
				}

				/* JavaScript function declaration. */
				case ASTNodeTypes.FUNCTION:
				{
					ASTFunction jsFce = (ASTFunction)elem;
					ASTSimpleName name = jsFce.getName();
					IInvokableInfo fInfo = null;
					QMLObjectContext qmlObj = null;

					if ((name = jsFce.getName()) != null)
					{
						qmlObj = scope.getObjectContext();

						if (qmlObj != null)
						{
							IBaseComponentInfo cInfo = qmlObj.getComponentInfo();
							if (cInfo != null)
								fInfo = findBestInvokableInfo(cInfo, jsFce);
						}

						// A function not found on the component gets its own invokable built from
						// its parameter names, starting with an unknown return type.
						if (fInfo == null)
						{
							fInfo = new JSFunctionInvokableInfo(name.getID(), AnonymousComponentInfo.buildParams(jsFce));
						}

						SemanticInfo fceSi = new Constant(qmlObj, name, Kind.FCE_DECL, fInfo);
						semantics.addInfo(name, fceSi);
						// Registered with the scope so that calls to it by name can be resolved.
						scope.addFunctionDeclaration(fceSi);
					}

					/* Add info for parameters so they are semantically adorned. */
					addInfo(qmlObj, jsFce.getParameterList(), Kind.FCE_PARAM);
					// Same scope handling as for QML functions: parameters are visible only in the
					// body.
					FunctionScope fceScope = new FunctionScope(jsFce.getParameterList());
					scope.push(fceScope); // Pushing on current stack context.
					resolve(jsFce.getBody());
					scope.pop(jsFce);

					if (name == null)
					{
						Annotation an = semantics.getTypeAnnotation(Kind.FCE_DECL, ITypeInfoRepository.JS_FUNCTION);
						semantics.addInfo(name, an);
					}
					else if (fInfo instanceof ICustomInvokableInfo)
					{
						// For a named custom invokable, the return type gathered from the body
						// replaces the earlier one.
						ITypeInfo retInfo = fceScope.getReturnType(semantics);
						((ICustomInvokableInfo)fInfo).setReturnTypeInfo(retInfo);
					}

					return ITypeInfoRepository.JS_FUNCTION;
				}

				/* Field access. */
				case ASTNodeTypes.FIELD_ACCESS:
				{
					ASTFieldAccess fldAccess = (ASTFieldAccess)elem;
					ASTExpression obj = fldAccess.getObject();

					if (obj != null)
					{
						ASTName name = fldAccess.getFieldName();
						// The object is resolved first, so its annotation exists for the field
						// lookup below.
						resolve(obj);

						if (name != null
							&& (obj instanceof ASTExpression))
						{
							SemanticInfo si;

							// The field is looked up in the object's resolution context. If the
							// object has no annotation the field is marked UNKNOWN; if it has one
							// but no context or no match, the field gets no annotation.
							if ((si = semantics.getSemanticInfo(obj)) != null)
							{
								ResolutionContext ctx = si.getContext();

								if (ctx != null)
								{
									si = ctx.resolve(semantics, si, name, 0, false);

									if (si != null)
									{
										semantics.addInfo(name, si);
									}
								}
							}
							else
							{
								semantics.addInfo(name, new SimpleSemanticInfo(null, name, Kind.UNKNOWN, null));
							}
						}
					}

					// Field access never gives a type to its caller.
					return null;
				}

				/* Array access. */
				case ASTNodeTypes.ARRAY_ACCESS:
				{
					ASTArrayAccess arrayAccess = (ASTArrayAccess)elem;
					ASTExpression array = arrayAccess.getArray(), eidx;
					ITypeInfo arrayType = null, itemType = null, iti;
					SemanticInfo asi;
					boolean isAssociative, isName, needIdxNum = false;
					String errMsg = null;
					boolean isErr = false;
					Annotation an;

					// Case selection: a non-associative array with a known item type is annotated
					// as a typed array. An associative one (an object that is not a QML typed
					// array, an unknown type, or a string literal) may be keyed by name or string,
					// and otherwise needs a numeric index. Anything else gets a marker message.
					if (array != null)
					{
						arrayType = resolve(array);

						asi = semantics.getSemanticInfo(array);

						if (arrayType != null)
						{
							// The item type comes from the repository for the resolved array type
							// and can be null.
							itemType = types.getArrayItemType(arrayType);
							isAssociative = (arrayType.isObject() && asi.getKind()
								 != Kind.QML_TYPE_ARRAY) || arrayType.isUnknown() || (array instanceof ASTString);

							if (isAssociative == false && itemType != null)
							{
								an = semantics.getTypeAnnotation(Kind.QML_TYPE_ARRAY, itemType);
								semantics.addInfo(arrayAccess, an);
							}
							else if (isAssociative == true)
							{
								eidx = arrayAccess.getIndex();

								if ((arrayType.isObject() == true)
									&& ((isName = eidx instanceof ASTName)
											|| eidx instanceof ASTString))
								{
									ITypeInfo ti = null;
									List<ITypeInfo> vtl = null;

									if (isName == true)
									{
										ASTName nidx = (ASTName)eidx;
										// A name index is resolved in the top scope, at the index
										// of its last part.
										SemanticInfo si = scope.peek().resolve(semantics, null, nidx,
												nidx.getPartNum() - 1, false);

										if (si != null)
										{
											semantics.addInfo(nidx, si);
											ti = si.getValueType();

											if (ti != null)
												vtl = ti.getVariantTypeInfoList();
										}
									}
									else
									{
										ti = ITypeInfoRepository.JS_STRING_LITERAL;
									}

									// Keying succeeds for a string-typed index, or for one whose
									// first variant type matches the object's type; the access
									// then has the object's own type.
									if ((ti != null && ti.isString()) ||
											(vtl != null
												&& (vtl.size() > 0)
												&& vtl.get(0).isEquivalentTo(arrayType)))
									{
										/* This is an associative array access via names or strings. */
										an = semantics.getTypeAnnotation(Kind.REF_OBJECT, arrayType);
										semantics.addInfo(arrayAccess, an);
										return arrayType;
									}
								}

								// Any other index on an associative target has to be numeric to
								// count as item access.
								needIdxNum = true;
							}
							else
							{
								// A nested access such as a[0][1] only gets the undetermined
								// message with no error flag; other targets are reported as not
								// being arrays.
								isErr = !(array instanceof ASTArrayAccess);
								errMsg = isErr ? arrayType.getDisplayName(semantics.getModelInfo()) + " is not an array." : idxCompUndetermined(arrayAccess);
							}
						}
					}

					// The index is resolved on every path except the early associative return
					// above.
					iti = resolve(arrayAccess.getIndex());

					if (needIdxNum)
					{
						// A non-numeric or unknown index makes compatibility undetermined; a
						// numeric one types the access with the item type when that is known.
						if (iti == null || !(iti.isNumber()))
						{
							errMsg = idxCompUndetermined(arrayAccess);
						}
						else if (itemType != null)
						{
							an = semantics.getTypeAnnotation(Kind.REF_OBJECT, itemType);
							semantics.addInfo(arrayAccess, an);
						}
					}

					if (errMsg != null)
						addType(arrayAccess, itemType = types.getTypeForMarker(errMsg, isErr));

					return itemType;
				}

				/* Array expression. */
				case ASTNodeTypes.ARRAY:
				{
					ASTArray array = (ASTArray)elem;
					ASTElement parent;
					ITypeInfo arrayType = null, at;
					int size, vtSize;
					List<ITypeInfo> vt;
					boolean isvariant = false;

					parent = array.getParent();
					// Inside a property binding, the property's already recorded type is the
					// expected type. When there is none and the enclosing object has no component
					// info, the property is looked up on a fixed base component instead.
					if (parent instanceof ASTQMLNamedValue)
					{
						ASTName propName = ((ASTQMLNamedValue)parent).getName();

						if (propName != null)
						{
							if ((arrayType = semantics.getExpressionType(propName)) == null)
							{
								ASTQMLObject obj = (ASTQMLObject)ASTElement.getParent(parent, ASTNodeTypes.QML_OBJECT);

								if (obj != null)
								{
									IComponentInfo ci = semantics.getComponentInfo(obj);

									if (ci == null)
									{
										IModelInfo mInfo = semantics.getModelInfo();
										IComponentInfo uioci = mInfo.getComponentInfoOrNullForComponentID(
												"bb::cascades::UIObject");

										if (uioci != null)
										{
											IPropertyInfo pi = uioci.getPropertyInfoOrNullFor(propName.getID());

											if (pi != null)
												arrayType = pi.getTypeInfo();
										}
									}
								}

							}
						}
					}
					else if (parent instanceof ASTQMLProperty)
					{
						ASTName propName = ((ASTQMLProperty)parent).getPropertyName();

						if (propName != null)
						{
							arrayType = semantics.getExpressionType(propName);

							// For a property declaration, only a declared array type is kept as
							// the expected type.
							if (arrayType != null && arrayType.isArray() == false)
							{
								arrayType = null;
							}
						}
					}

					size = array.size();
					vt = new ArrayList<>();

					// Element types are collected, skipping unknown ones; the array becomes a
					// variant as soon as one type differs from the one before it.
					for (int i = 0; i < size; i++)
					{
						at = resolve(array.get(i));

						if (at != null)
						{
							if (isvariant == false
									&& (vtSize = vt.size()) > 0
									&& at.isEquivalentTo(vt.get(vtSize - 1)) == false)
							{
								isvariant = true;
							}

							vt.add(at);
						}
					}

					// Any known element type overrides the expected type: [1, "a"] gives a variant
					// of both, [1, 2] gives an array of the first type, and [] keeps the expected
					// type or, without one, the plain array type.
					if (vt.size() > 0
							|| arrayType == null)
					{
						arrayType = isvariant ? types.getTypeForVariant(vt, true) :
							(vt.size() > 0 ? types.getArrayType(vt.get(0)) : ITypeInfoRepository.JS_ARRAY);
					}

					return addType(array, arrayType);
				}

				/* Method invocation; error types are not propagated. */
				case ASTNodeTypes.METHOD_INVOCATION:
				{
					ASTMethodInvocation mi = (ASTMethodInvocation)elem;
					// Arguments are resolved only to annotate them; the invocation's type is that
					// of the method expression.
					ITypeInfo tInfo = resolve(mi.getMethod());
					resolve(mi.getArgs());

					if (tInfo != null
							&& tInfo.isError())
					{
						// An error type is dropped so that it is not recorded on the invocation.
						tInfo = null;
					}

					return addType(mi, tInfo);
				}
				case ASTNodeTypes.NEW_EXPRESSION:
				{
					ASTNewExpression newExp = (ASTNewExpression)elem;
					ASTExpression exp = newExp.getExpression();

					resolve(exp);

					// For a named constructor whose last annotation part is a custom invokable
					// with a base component, the result is the repository's variant type for that
					// base.
					if (ASTElement.isName(exp))
					{
						String nid = ((ASTName)exp).getID();
						Annotation an = semantics.getNameSemantics(nid);

						if (an != null)
						{
							SemanticInfo si = an.getLastPart();
							if (si != null)
							{
								IAtomInfo ai = si.getModelElementInfo();

								if (ai instanceof ICustomInvokableInfo)
								{
									IBaseComponentInfo bci = ((ICustomInvokableInfo)ai).getBaseComponent();
									if (bci != null)
									{
										return addType(newExp, semantics.getTypeRepository().getVariantTypeForBase(bci));
									}
								}
							}
						}

						/* Constructors of the primitive types create their object wrappers. */
						ITypeInfo tInfo = semantics.getTypeRepository().getType(Domain.JAVASCRIPT, nid, semantics.getModelInfo());

						// For example, new Number(1) is typed as the Number object wrapper; any
						// other group keeps the type returned for the name.
						switch (tInfo.getGroup())
						{
							case NUMBER: tInfo = IStaticTypeInfoRepository.JS_OBJECT_NUMBER; break;
							case BOOLEAN: tInfo = IStaticTypeInfoRepository.JS_OBJECT_BOOLEAN; break;
							case STRING: tInfo = IStaticTypeInfoRepository.JS_OBJECT_STRING; break;
							default:
							{
								break;
							}
						}

						return addType(newExp, tInfo);
					}

					// A constructor given by any other expression is typed as a plain object.
					return addType(newExp, IStaticTypeInfoRepository.JS_OBJECT);
				}

				/* For each statement. */
				case ASTNodeTypes.FOR_ITER:
				{
					ASTForIter afi = (ASTForIter)elem;
					ASTElement eini = afi.getInitializer();
					ASTExpression vexp;

					// Handled only when the loop variable is a name or a var declaration whose
					// first fragment has a name, and the iterable is a name; in every other case
					// the generic child walk runs.
					if ((eini instanceof ASTName
							|| (eini instanceof ASTVarDeclaration
									&& (eini = (ASTElement)((ASTVarDeclaration)eini).getVariables().getFirst()) != null
									&& (eini = ((ASTVarDeclarationFragment)eini).getVariableName()) != null))
							&& (vexp = afi.getIterable()) instanceof ASTName)
					{
						Annotation van = semantics.getNameSemantics(((ASTName)vexp).getID());
						SemanticInfo vsi;
						ITypeInfo ti;
						List<ITypeInfo> vt;

						if (van != null && (vsi = van.getLastPart()) != null
								&& (ti = vsi.getValueType()) != null)
						{
							vt = new ArrayList<>();
							vt.add(ti);

							// The loop variable is typed as a variant built from the iterable's
							// own value type, not from an item type.
							semantics.addInfo((ASTName)eini, semantics.getTypeAnnotation(Kind.REF_JS_VAR, semantics.getTypeRepository().getTypeForVariant(vt, false)));
							semantics.addInfo(vexp, van);

							// The body is resolved in a block scope that holds the loop variable;
							// a body that is not a block falls through to the generic child walk.
							if (afi.getBodyStatement() instanceof ASTBlock)
							{
								ASTBlock block = (ASTBlock)afi.getBodyStatement();
								List<ASTName> vars = new ArrayList<>(1);

								vars.add((ASTName)eini);

								scope.push(new BlockScope(vars));
								resolve(block.getStatements());
								scope.pop(block);

								return vsi.getValueType();
							}
						}
					}

					break;
				}

				/* Expression statement. Holds the value type enclosed in the expression. */
				case ASTNodeTypes.STATEMENT_EXPRESSION:
				{
					ASTStatementExpression st = (ASTStatementExpression)elem;
					// The statement's type is that of its expression, so it can serve as the value
					// of its block.
					return addType(st, resolve(st.getStatement()));
				}

				/* QML import. */
				case ASTNodeTypes.QML_IMPORT:
				{
					ASTQMLImport importDecl = (ASTQMLImport)elem;
					ASTElement pathElem;
					ASTSimpleName asElem;
					SemanticInfo si;
					Annotation an;

					if ((pathElem = importDecl.getPath()) != null
							&& ASTElement.isName(pathElem))
					{
						// A qualified path gets a composite annotation with one entry for a fixed
						// first part, and one more when a fixed second part follows; any other
						// path gets an empty composite.
						if(pathElem.getType() == ASTNodeTypes.QUALIFIED_NAME)
						{
							ASTQualifiedName qPath = (ASTQualifiedName)pathElem;
							int size = qPath.getPartNum();

							if (size > 0)
							{
								List<SemanticInfo> resolved = new ArrayList<>(size);
								if ("bb".equals(qPath.getPartAsString(0)))
								{
									resolved.add(new SimpleSemanticInfo(null, qPath, Kind.IMPORT, null));

									if (size > 1
											&& "cascades".equals(qPath.getPartAsString(1)))
											resolved.add(new SimpleSemanticInfo(null, qPath, Kind.IMPORT, null));
								}

								an = new CompositeAnnotation(qPath, resolved);
								semantics.addInfo((ASTName)pathElem, an);
							}
						}
					}

					// With an alias, the component is found from the asset-relative path; if it
					// exists, the alias is annotated with its type context and registered in the
					// scope.
					if ((asElem = importDecl.getAs()) != null)
					{
						IComponentInfo cInfo = semantics.getModelInfo().getComponentInfoOrNullForComponentID(
							ComponentID.toComponentIDFromAssetRelativePath(importDecl.getPathAsString()));

						if (cInfo != null)
						{
							ITypeInfo tInfo = semantics.getTypeRepository().getTypeForComponentInfo(cInfo, false);
							si = new Constant(null, asElem, Kind.IMPORT_AS, cInfo, tInfo.getTypeContext());
							semantics.addInfo(asElem, si);
							scope.addImportAs(asElem, si);
						}
					}

					return null;
				}

				default:
					break;
			}

			/* Other elements: resolve their direct children. */
			elem.accept(new ASTVisitor.Adapter()
			{
				public ASTVisitor.State visit(ASTElement child)
				{
					if (child == elem)
						return ASTVisitor.State.CONTINUE;

					SemanticAnalyzer.this.resolve(child);
					return ASTVisitor.State.SKIP;
				}
			});
		}

		return null;
	}

	/**
	 * The message is the access's source text followed by a fixed explanation.
	 */
	private static String idxCompUndetermined(ASTArrayAccess aa)
	{
		return ASTElement.getText(aa) + " Index compatibility is undetermined.";
	}

	/**
	 * Records the type only when both the node and the type are non-null, and returns the type
	 * unchanged so that callers can return the call directly.
	 */
	private ITypeInfo addType(ASTExpression expr, ITypeInfo type)
	{
		if (expr != null
				&& type != null)
		{
			semantics.addTypeInfo(expr, type);
		}

		return type;
	}

	/**
	 * A string on either side makes + a concatenation; otherwise it follows the numeric rule.
	 */
	private ITypeInfo resolveAdditiveExpression(ITypeInfo t1, ITypeInfo t2)
	{
		/* Check for string type. */
		if (t1 != null
				&& t1.isString())
		{
			return ITypeInfoRepository.JS_STRING;
		}
		else if (t2 != null
				&& t2.isString())
		{
			return ITypeInfoRepository.JS_STRING;
		}
		else
		{
			return resolveArithmeticExpression(t1, t2);
		}
	}

	/**
	 * Typed only when both operands are known numbers; anything else is left untyped.
	 */
	private ITypeInfo resolveArithmeticExpression(ITypeInfo t1, ITypeInfo t2)
	{
		if (t1 != null && t2 != null
				&& t1.isNumber() && t2.isNumber())
			return ITypeInfoRepository.JS_NUMBER;
		else return null;
	}

	/**
	 * Operands play no part; equality is always boolean.
	 */
	private ITypeInfo resolveEqualityExpression(ITypeInfo t1, ITypeInfo t2)
	{
		return ITypeInfoRepository.JS_BOOLEAN;
	}

	private ITypeInfo resolveRelationalExpression(ITypeInfo t1, ITypeInfo t2)
	{
		if (t1 != null && t1.isNumber()
				&& t2 != null && t2.isNumber())
			return ITypeInfoRepository.JS_BOOLEAN;
		else return null;
	}

	/**
	 * Looks up the component's invokables by name and parameter count and takes the first match.
	 * It returns null when the function has no name or a null parameter list, or when there is no
	 * match.
	 */
	private IInvokableInfo findBestInvokableInfo(IBaseComponentInfo cInfo, IASTGenFunction fce)
	{
		if (fce != null)
		{
			ASTSimpleName fceName = fce.getName();
			ASTList<ASTSimpleName> fceParams = fce.getParameterList();
			String name;

			if (fceName != null
					&& (name = fceName.getID()) != null
					&& fceParams != null)
			{
				List<? extends IInvokableInfo> invokables = cInfo.getInvokableInfoListOrNullFor(name,
						fceParams.size());

				if (invokables != null)
					return (IInvokableInfo)invokables.get(0);
			}
		}

		return null;
	}

	/**
	 * Decides whether a candidate property, signal or name may be offered, and reports the type
	 * match found while deciding.
	 */
	public interface Filter
	{
		/** Accepts only the property that has to be strictly available. */
		boolean accept(IPropertyInfo gpInfo, IAtomInfo propInfo, ASTQMLObject qmlObject);

		/** Accepts only the property that has to be strictly available. */
		boolean accept(String gpPropertyID, String gpQMLName, IAtomInfo propOrSignalInfo,
				ASTQMLObject qmlObject);

		/** Accepts only the property that has to be strictly available. */
		boolean accept(String qmlName);

		/** Returns the type match from last example of accepted property. */
		TypeMatch getLastTypeMatch();
	}

	/**
	 * Rejects anything whose name is already in existingNames; properties must also be grouped or
	 * writable. It remembers a type match for some accepted candidates.
	 */
	public static final class PropertyFilter implements Filter
	{
		/**
		 * Names already in use; null means nothing is excluded.
		 */
		private final List<String> existingNames;
		/**
		 * Only set by some accept paths and never reset, so a later call can still report the
		 * value left by an earlier one.
		 */
		private TypeMatch typeMatch = null;

		public PropertyFilter(List<String> existingNames)
		{
			this.existingNames = existingNames;
		}

	    /** Accepts only the property that has to be strictly available. */
		public boolean accept(String gpPropertyID, String gpQMLName, IAtomInfo propOrSignalInfo,
				ASTQMLObject qmlObject)
		{
			// Null prefixes become empty so that the prefix checks below can rely on isEmpty.
			if (gpPropertyID == null)
				gpPropertyID = "";

			if (gpQMLName == null)
				gpQMLName = "";

		    switch (propOrSignalInfo.getKind())
		    {
		        case ATTACHED_PROPERTY_INFO:
		        case PROPERTY_INFO:
		        {
		            IPropertyInfo pInfo = (IPropertyInfo)propOrSignalInfo;

		            if (existingNames != null)
		            {
		            	// The prefix is simply concatenated, so group prefix "g." and property
		            	// "size" are checked as "g.size".
		            	String fullName = pInfo.getPropertyID();

		            	if (!gpPropertyID.isEmpty())
		            		fullName = gpPropertyID + fullName;

		            	if (existingNames.contains(fullName))
		            	{
		            		return false;
		            	}
		            }

		            // A grouped property is accepted even when read-only; any other property needs
		            // a writability other than NO.
		            if (pInfo.isGroupedProperty())
		            {
		            	return true;
		            }
		            else if (pInfo.isWritable() != IPropertyInfo.Writable.NO)
		            {
		                return true;
		            }

		            break;
		        }
		        case SIGNAL_INFO:
		        {
		            ISignalInfo sInfo = (ISignalInfo)propOrSignalInfo;

		            if (existingNames != null)
		            {
		            	// A signal is rejected if its prefixed name is taken, or, whatever the
		            	// prefix, if its bare QML name is taken.
		            	if (!gpQMLName.isEmpty()
		            			&& existingNames.contains(gpQMLName + sInfo.getQMLName())
		            				|| existingNames.contains(sInfo.getQMLName()))
		            	{
		            		return false;
		            	}
		            }

	                return true;
		        }
		    } // switch

		    // Reached by non-writable, non-grouped properties and by any other kind of info.
		    return false;
		}

		public boolean accept(IPropertyInfo gpInfo, IAtomInfo propOrSignalInfo,
				ASTQMLObject qmlObject)
		{
			if (gpInfo == null)
			{
				// Without a group property there is no prefix and no type match is computed.
				return accept("", "", propOrSignalInfo, qmlObject);
			}
			else
			{
				ITypeInfo gpti = gpInfo.getTypeInfo();
				IComponentInfo gpCi;

				// DIRECT when the group property's component declares the candidate property
				// itself, otherwise FIRST_INDIRECT; only computed for property candidates of a
				// group with component info.
				if (gpti != null && propOrSignalInfo instanceof IPropertyInfo
					&& (gpCi = gpti.getComponentInfoOrNull()) != null)
				{
					if (gpCi.getPropertyInfoOrNullFor(((IPropertyInfo)propOrSignalInfo).getPropertyID()) != null)
					{
						typeMatch = TypeMatch.DIRECT;
					}
					else
					{
						typeMatch = TypeMatch.FIRST_INDIRECT;
					}
				}

			    // The group property's ID and QML name give the prefixes used by the string-based
			    // accept.
			    return accept(QMLTypeContext.getGroupPrefix(gpInfo.getPropertyID()),
			    		QMLTypeContext.getGroupPrefix(gpInfo.getQMLName()),
			    		propOrSignalInfo, qmlObject);
			}
		}

	    /** Accepts only the property that has to be strictly available. */
		public boolean accept(String qmlName)
		{
	        // A name already present is rejected; every other name is accepted, and "id" also sets
	        // the match to DIRECT.
	        if (existingNames != null
	        		&& existingNames.contains(qmlName))
	        {
	        	return false;
	        }

	        if ("id".equals(qmlName))
	        {
	        	typeMatch = TypeMatch.DIRECT;
	        }

	        return true;
		}

		/** Returns the type match from last example of accepted property. */
		public TypeMatch getLastTypeMatch()
		{
			return typeMatch;
		}
	}

	/** Defines custom JavaScript function invokable information. */
	private static final class JSFunctionInvokableInfo extends AbstractInvokableInfo implements
			ICustomInvokableInfo
	{
		/**
		 * Uses the function name both as the name and as the second name argument, has no owning
		 * component data, and turns the parameter names into QML parameters. The return type
		 * starts as unknown until the analyzer replaces it.
		 */
		protected JSFunctionInvokableInfo(String name, List<String> params)
		{
			super(name, name, null, null, createTypedQMLParameterList(params), false,
					ITypeInfoRepository.JS_UNKNOWN);
		}

		/** @see com.brarovia.tad.tools.qml.core.internal.model.ICustomInvokableInfo#setReturnTypeInfo(ITypeInfo) */
		public void setReturnTypeInfo(ITypeInfo ti)
		{
			// Gives the analyzer access to the inherited return type setter.
			super.setRetTypeInfo(ti);
		}
	}
}
