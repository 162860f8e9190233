package com.brarovia.tad.tools.qml.core.internal.model.semantic.validation;

import com.brarovia.tad.tools.qml.core.IQMLModelContext;
import com.brarovia.tad.tools.qml.core.ISemanticAnalyzes;
import com.brarovia.tad.tools.qml.core.ISemanticAnnotation;
import com.brarovia.tad.tools.qml.core.internal.indexer.FileIndexerUtil;
import com.brarovia.tad.tools.qml.core.internal.indexer.cpp.Util;
import com.brarovia.tad.tools.qml.core.internal.model.semantic.analyzer.QMLSemantics;
import com.brarovia.tad.tools.qml.core.internal.model.semantic.analyzer.SemanticInfo;
import com.brarovia.tad.tools.qml.core.internal.model.semantic.analyzer.Utils;
import com.brarovia.tad.tools.qml.core.internal.preferences.QMLSemanticValidatorConstants;
import com.brarovia.tad.tools.qml.core.internal.util.HyperlinkUtil;
import com.brarovia.tad.tools.qml.core.model.HardCodedModelData;
import com.brarovia.tad.tools.qml.core.model.IAtomInfo;
import com.brarovia.tad.tools.qml.core.model.IBaseComponentInfo;
import com.brarovia.tad.tools.qml.core.model.IComponentInfo;
import com.brarovia.tad.tools.qml.core.model.IContextPropertyInfo;
import com.brarovia.tad.tools.qml.core.model.IInvokableInfo;
import com.brarovia.tad.tools.qml.core.model.ILibraryInfo;
import com.brarovia.tad.tools.qml.core.model.IModelInfo;
import com.brarovia.tad.tools.qml.core.model.IParameterInfo;
import com.brarovia.tad.tools.qml.core.model.IPropertyInfo;
import com.brarovia.tad.tools.qml.core.model.ITypeInfo;
import com.brarovia.tad.tools.qml.core.model.ITypeInfoRepository;
import com.brarovia.tad.tools.qml.core.model.Scope;
import com.brarovia.tad.tools.qml.core.model.SemanticModelUtils;
import com.brarovia.tad.tools.qml.core.model.TypeInfoRepository;
import com.brarovia.tad.tools.qml.core.uia.IAsset;
import com.brarovia.tad.tools.qml.core.uia.UIAResolver;
import com.brarovia.tad.tools.qml.parser.ast.ASTArray;
import com.brarovia.tad.tools.qml.parser.ast.ASTArrayAccess;
import com.brarovia.tad.tools.qml.parser.ast.ASTAssignment;
import com.brarovia.tad.tools.qml.parser.ast.ASTBinaryExpression;
import com.brarovia.tad.tools.qml.parser.ast.ASTBlock;
import com.brarovia.tad.tools.qml.parser.ast.ASTBranch;
import com.brarovia.tad.tools.qml.parser.ast.ASTConditionalExpression;
import com.brarovia.tad.tools.qml.parser.ast.ASTDebugger;
import com.brarovia.tad.tools.qml.parser.ast.ASTElement;
import com.brarovia.tad.tools.qml.parser.ast.ASTExpression;
import com.brarovia.tad.tools.qml.parser.ast.ASTExpressionStatement;
import com.brarovia.tad.tools.qml.parser.ast.ASTFieldAccess;
import com.brarovia.tad.tools.qml.parser.ast.ASTLabelled;
import com.brarovia.tad.tools.qml.parser.ast.ASTList;
import com.brarovia.tad.tools.qml.parser.ast.ASTMethodInvocation;
import com.brarovia.tad.tools.qml.parser.ast.ASTName;
import com.brarovia.tad.tools.qml.parser.ast.ASTNewExpression;
import com.brarovia.tad.tools.qml.parser.ast.ASTNodeTypes;
import com.brarovia.tad.tools.qml.parser.ast.ASTQML;
import com.brarovia.tad.tools.qml.parser.ast.ASTQMLImport;
import com.brarovia.tad.tools.qml.parser.ast.ASTQMLListType;
import com.brarovia.tad.tools.qml.parser.ast.ASTQMLMember;
import com.brarovia.tad.tools.qml.parser.ast.ASTQMLNamedValue;
import com.brarovia.tad.tools.qml.parser.ast.ASTQMLObject;
import com.brarovia.tad.tools.qml.parser.ast.ASTQMLPragma;
import com.brarovia.tad.tools.qml.parser.ast.ASTQMLProperty;
import com.brarovia.tad.tools.qml.parser.ast.ASTQMLVersion;
import com.brarovia.tad.tools.qml.parser.ast.ASTQualifiedName;
import com.brarovia.tad.tools.qml.parser.ast.ASTSimpleName;
import com.brarovia.tad.tools.qml.parser.ast.ASTStatement;
import com.brarovia.tad.tools.qml.parser.ast.ASTStatementExpression;
import com.brarovia.tad.tools.qml.parser.ast.ASTString;
import com.brarovia.tad.tools.qml.parser.ast.ASTUnaryExpression;
import com.brarovia.tad.tools.qml.parser.ast.ASTVarDeclarationFragment;
import com.brarovia.tad.tools.qml.parser.ast.ASTVisitor;
import com.brarovia.tad.tools.qml.parser.ast.IASTGenFunction;

import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Status;
import org.eclipse.osgi.util.NLS;

/**
 * Stateless between calls: everything a run needs is created inside validate, and the remaining
 * members are static helpers and message templates.
 */
public final class QMLSemanticValidator implements ISemanticAnnotation.Validator {

	/**
	 * Format templates filled with String.format; the single %s receives the name being reported.
	 */
	static final String UNKNOWN_SYMBOL = "Unknown symbol '%s'";
	static final String UNKNOWN_MEMBER = "Unknown member '%s'";
	static final String DEPRECATED_MESSAGE_PREFIX = "Deprecated.";
	/**
	 * The first %s receives the property name, the second receives "default " or an empty string,
	 * and the third receives the text built by createMessage; with name n, no default and types A
	 * and B the result is "Type mismatch of value of the 'n' property. Expecting A and found B."
	 */
	static final String TYPE_VALUE_MISMATCH = "Type mismatch of value of the '%s' %sproperty. %s";
	static final String UNKNOWN_PRAGMA = "Unsupported pragma directive. Only 'pragma Singleton' is supported.";
	static final String MISSING_PRAGMA = "Missing pragma directive. Only 'pragma Singleton' is supported.";
	static final String DUPLICATED_PRAGMA = "Duplicated pragma directive.";
	static final String PRAGMA_SINGLETON = "Singleton";

	/**
	 * True only for an object directly under the QML root whose input file name starts with an
	 * upper-case letter; for example, the root object of "MyButton.qml" gives true, while that of
	 * "main.qml", or any nested object, gives false. Used to leave such root objects out of the
	 * accessibility check.
	 */
	private static boolean isCustomComponentRootObject(ASTQMLObject qmlObj, final IQMLModelContext context) {
		if (qmlObj.getParent() instanceof ASTQML && context.getInputFile() != null) {
			final IPath path = context.getInputFile().getAbsolutePath();
			if (path != null && !path.isEmpty()) {
				final String last = path.lastSegment();
				if (!last.isEmpty()) {
					return Character.isUpperCase(last.charAt(0));
				}
			}
		}

		return false;
	}

	/**
	 * Everything happens in one tree walk: qml.accept drives the visitor, and some checks depend
	 * on what earlier visits recorded in the shared collections, so their results depend on the
	 * order of the source.
	 */
	public void validate(final IQMLModelContext context, final ISemanticAnnotation.Collector collector) {
		final IModelInfo mInfo = context.getModelInfo();
		final ASTQML qml = context.getCompilationUnit();

		// With no tree, no model info, or a minimal model, nothing can be resolved, so no
		// annotations are produced at all.
		if (qml == null || mInfo == null || mInfo.isMinimal()) {
			return;
		}
		// The cast requires the context's analyzer to be a QMLSemantics; any other implementation
		// makes this line throw ClassCastException.
		final QMLSemantics semantics = (QMLSemantics) context.getSemanticAnalyzes();
		final TypeInfoRepository types = semantics.getTypeRepository();

		// All ids and simple property names. Note: it works for single qml file only.
		final Set<String> propInits = new HashSet<String>();
		// Set of simple property names and if value to the property is set;
		// used to detect duplicated initialisations
		final Map<String, Boolean> propVals = new HashMap<String, Boolean>();

		// Filled as a side effect of checkIdentifier, so the second object in the file that uses
		// the same valid id is reported as a duplicate.
		final Set<String> objectIDs = new HashSet<String>();
		// Component info for the file being validated, or null; used only for the
		// cyclic-dependency check on nested custom components.
		final IComponentInfo fCInfo = mInfo.getComponentInfoOrNullForFile(context.getInputFile().getWorkspaceFile());
		// These severities are read once per run; a null value switches the matching check off for
		// the whole walk.
		final ISemanticAnnotation.Kind incorrectIdentifierKind = getKeyPreference("com.brarovia.tad.tools.qml.core.semantic.problem.common.incorrect.identifier");
		final ISemanticAnnotation.Kind unknownIdentifierKind = getKeyPreference("com.brarovia.tad.tools.qml.core.semantic.problem.common.unknown.identifier");
		final ISemanticAnnotation.Kind unknownMemberKind = getKeyPreference("com.brarovia.tad.tools.qml.core.semantic.problem.common.unknown.member");
		final ISemanticAnnotation.Kind noAccessibilityKind = getKeyPreference("com.brarovia.tad.tools.qml.core.semantic.problem.no.accessibility");

		// Base component looked up by id; checkInvokeCtxValidity uses it to decide whether a list
		// item type derives from it.
		final IComponentInfo qobj = mInfo.getComponentInfoForComponentID("QObject");

		// Objects that need to be checked for accessibility
		final List<ASTQMLObject> componentsWithoutAccessibilityProperty = new ArrayList<ASTQMLObject>();
		// Pragma set
		final Set<String> pragmaSet = new HashSet<String>();

		// A one-element array so the anonymous visitor can change it. It holds the id of the
		// unknown component most recently reported, and leave(ASTQMLObject) clears it when that
		// object is left. While it is set, nested unknown components are reported only when their
		// name starts with an upper-case letter.
		final String[] unknownObjectID = new String[1];
		final UIAResolver uia = context.getSnapshot().getUIAResolver();
		// Where a visit returns SKIP after calling acceptElement on chosen children, only those
		// children are walked; CONTINUE leaves the descent to the visitor itself.
		qml.accept(new ASTVisitor.Adapter() {

			// Set only by setAccessibilityCheckingFlag from an import, so it affects only the
			// objects whose accessibility check runs after that import has been visited.
			private boolean isAccessibilityCheckingEnabled = false;

			// QML object literals are accepted only as array items, as the root, or as the value
			// of a property or named value; anywhere else, for example inside a JavaScript
			// expression, the literal is reported as an error.
			private void validateQmlObjectParent(final ASTQMLObject qmlObj) {
				switch (qmlObj.getParent().getType()) {
				case ASTNodeTypes.ARRAY:
				case ASTNodeTypes.QML:
				case ASTNodeTypes.QML_DEFAULT_PROPERTY:
				case ASTNodeTypes.QML_DEFAULT_NAMED_VALUE:
				case ASTNodeTypes.QML_PROPERTY:
				case ASTNodeTypes.QML_NAMED_VALUE:
					break;
				default:
					collector.add(createAnnotation(ISemanticAnnotation.Kind.ERROR, qmlObj,
					"Unexpected QML Object literal in expression.", qml,
					8));
				}
			}

			// Called only when the component has no default property. Each member that
			// isDefaultNamedValue counts as a default value is reported, unless the component
			// derives from the unknown component info, whose properties cannot be known.
			private void checkNoDefaultPropertyExpectation(final ASTQMLObject qmlObj, final IComponentInfo cInfo) {
				for (final ASTQMLMember m : qmlObj.getMembers()) {
					if (isDefaultNamedValue(semantics, m) &&
							!cInfo.isOrIsDerivedFrom(mInfo.getUnknownComponentInfo())) {
						collector.add(createAnnotation(ISemanticAnnotation.Kind.ERROR, m,
								"No default property defined for " + qmlObj.getObjectID().getID(), qml));
					}
				}
			}

			// Runs the object checks, then walks the members explicitly, then checks deprecation
			// and finally reports a missing accessibility property. The members must be walked
			// first because visiting them can remove this object from the accessibility list.
			public ASTVisitor.State visit(final ASTQMLObject qmlObj) {
				validateQmlObjectParent(qmlObj);

				final ASTName objIDElem = qmlObj.getObjectID();
				if (objIDElem != null) {
					final String qmlObjID = objIDElem.getID();
					// No semantic info for the type name means the component could not be
					// resolved, so its properties are not checked here.
					if (semantics.getSemanticInfo(objIDElem) == null) {
						if ((unknownObjectID[0] == null || Character.isUpperCase(qmlObjID.charAt(0))) &&
								!mInfo.isWhitelisted(qmlObjID)) {
							unknownObjectID[0] = qmlObjID;
							// The severity is read from preferences at each report; a null kind
							// suppresses the message but still records the id in unknownObjectID.
							final ISemanticAnnotation.Kind kind = getKeyPreference("com.brarovia.tad.tools.qml.core.semantic.problem.qmlobject.unkonw.component.type");
							if (kind != null) {
								collector.add(createAnnotation(kind, objIDElem,
										String.format("The %s component might be an unknown or custom component. Its properties are not validated.",
												objIDElem.getID()),
										qml, 1));
							}
						}
					} else {
						final IComponentInfo cInfo = semantics.getComponentInfo(qmlObj);
						if (cInfo != null) {
							// A custom component written with a lower-case type name gets the same
							// possible-unknown-component message, unless the name is whitelisted.
							if (cInfo.isCustomComponent() &&
									!Character.isUpperCase(qmlObj.getObjectID().getID().charAt(0)) &&
									!mInfo.isWhitelisted(qmlObjID)) {
								final ISemanticAnnotation.Kind kind = getKeyPreference("com.brarovia.tad.tools.qml.core.semantic.problem.qmlobject.unkonw.component.type");
								if (kind != null) {
									collector.add(createAnnotation(kind, objIDElem,
										String.format("The %s component might be an unknown or custom component. Its properties are not validated.",
												objIDElem.getID()),
										qml, 1));
								}
							}

							// determine object id with no accessibility property
							if (noAccessibilityKind != null
									&& HardCodedModelData.hasAnyAccessibilityProperty(cInfo)
									&& !isCustomComponentRootObject(qmlObj, context)) {
								// Queued as lacking an accessibility property. Visiting a named
								// value that sets one removes it again, and whatever is still
								// queued when this object's members are done is reported below.
								componentsWithoutAccessibilityProperty.add(qmlObj);
							}

							// Only nested objects can form a cycle; the root object of a file
							// naturally is the file's own component.
							final boolean isRootObj = qmlObj.getParent() instanceof ASTQML;
							// verify if cyclic dependency of component type on itself exist
							if (!isRootObj && fCInfo != null && cInfo.isCustomComponent()){
								// For example, a file defining component C that nests a C, or a
								// type derived from C, inside itself is reported as an error.
								if (cInfo.isOrIsDerivedFrom(fCInfo)) {
									collector.add(createAnnotation(ISemanticAnnotation.Kind.ERROR, objIDElem,
										String.format("Cyclic dependency - the type '%s' is or is derived from the type '%s'.",
												objIDElem.getID(),
												mInfo.getFirstQMLNameForComponentInfo(fCInfo)),
										qml));
								}
							}

							// is the component abstract
							if (cInfo.isAbstract()) {
								// An abstract type is a warning when used as the root object and
								// an error when instantiated as a nested object.
								collector.add(createAnnotation(isRootObj ? ISemanticAnnotation.Kind.WARNING:
									ISemanticAnnotation.Kind.ERROR, objIDElem,
									String.format("Abstract component '%s' could not be instantiated.",
											objIDElem.getID()), qml));
							}
							// is the component singleton
							if (cInfo.isSingleton()) {
								collector.add(createAnnotation(ISemanticAnnotation.Kind.ERROR, objIDElem,
										String.format("Singleton custom QML component '%s' could not be instantiated.",
												objIDElem.getID()), qml));
							}
							// is the component or any of it's parent is unknown
							if (cInfo.isOrIsDerivedFrom(mInfo.getUnknownComponentInfo())) {
								// INFO level only: the component resolved, but some super type did
								// not, so missing properties are not treated as mistakes.
								collector.add(createAnnotation(ISemanticAnnotation.Kind.INFO, objIDElem,
										String.format("The super type of the component %s is unknown, some of its properties are not validated.",
												objIDElem.getID()), qml));
							}

							// test value for the default property
							final IPropertyInfo pInfo = cInfo.getDefaultPropertyInfo();
							// Each member is checked against the default property. Unnamed default
							// values and named values whose name equals the default property name
							// are type-checked, while other qualified names only record their
							// first part in groupProps for the grouped-property check that
							// follows.
							if (pInfo != null) {
								int defaultNum = 0;
								final String defPropName = pInfo.getQMLName();
								Set<String> groupProps = null;
								// For example, with default property "data", the members
								// "Rectangle {}" and "data: x" are checked, while "font.bold:
								// true" only adds "font" to groupProps.
								for (final ASTQMLMember m : qmlObj.getMembers()) {
									ASTQMLNamedValue nv = null;
									if (isDefaultNamedValue(semantics, m)){
										nv = (ASTQMLNamedValue) m;
									}
									else if (ASTElement.isNamedValue(m)){
										nv = (ASTQMLNamedValue) m;
										final ASTName propName = nv.getName();
										if (propName == null) {
											nv = null;
										}
										else if (!defPropName.equals(propName.getID())) {
											nv = null;
											if (!propName.isSimple()){
												if (groupProps == null) {
													groupProps = new HashSet<>(2);
												}
												groupProps.add(propName.getPartAsString(0));
											}
										}
									}
									if (nv == null){
										continue;
									}

									final ASTExpression valueElem = nv.getValue();
									if (valueElem == null) {
										continue;
									}
									ITypeInfo expectedType = pInfo.getTypeInfo();
									final ITypeInfo valueType = getExpressionType(semantics, valueElem);
									if (valueType == null){
										continue;
									}

									// On a type mismatch with a default value, an array-typed
									// default property that gets one non-array value is described
									// by its item type, so the message names the item type that
									// was expected.
									if (types.getTypeMatch(expectedType, valueType, false, Scope.QML) == ITypeInfoRepository.TypeMatch.NONE) {
										boolean isDefault;
										isDefault = nv.getName() == null;

										// nv.getName() is null only for unnamed default values, so
										// this flag selects the "default " wording and the
										// item-type substitution.
										if (isDefault &&
												expectedType.isArray() &&
												!valueType.isArray()) {
											expectedType = types.getArrayItemType(expectedType);
										}

										final String msg = String.format(TYPE_VALUE_MISMATCH,
												pInfo.getDisplayDesc().getDisplayName(),
												isDefault ? "default " : "",
														createMessage(mInfo, expectedType, valueType));

										collector.add(createAnnotation(determineErrorSeverity(expectedType, valueType, Scope.QML), valueElem, msg, qml));
									}
									else {
										// Counts values that matched the default property. For a
										// non-array default property, the first match brings the
										// count to 1 and passes; each later one brings it to 2 or
										// more and is reported.
										if (++defaultNum > 1 && !expectedType.isArray()) {
											collector.add(createAnnotation(ISemanticAnnotation.Kind.ERROR, nv,
													"The default property for the component '"
													+ mInfo.getFirstQMLNameForComponentInfo(cInfo) + "' does not accept several objects.",
													qml));
										}
									}
								}
								// Reports simple names that assign a value to a group name also
								// used with dotted access. For example, "font: x" next to
								// "font.bold: true" reports "font".
								if (groupProps != null) {
									int size = groupProps.size();
									for (final ASTQMLMember m : qmlObj.getMembers()) {
										if (ASTElement.isNamedValue(m)) {
											final ASTName nvName = ((ASTQMLNamedValue) m).getName();
											if (nvName != null && nvName.isSimple() && groupProps.contains(nvName.getID())) {
												collector.add(createAnnotation(ISemanticAnnotation.Kind.ERROR, nvName,
														"Cannot assign a value directly to a grouped property '" + nvName.getID() + "'", qml));
												// The loop stops after as many reports as there are
												// distinct group names recorded, so later simple
												// assignments are not scanned.
												if (--size <= 0) {
													break;
												}
											}
										}
									}
								}
							}
							else {
								checkNoDefaultPropertyExpectation(qmlObj, cInfo);
							}
						}
					}
				}
				// The members are walked here, before this method returns SKIP, so named values
				// inside this object have already updated the accessibility list when it is
				// checked below.
				acceptElement(qmlObj.getMembers());
				checkDeprecatedDescription(context, qmlObj, collector);

				// Needs both the preference to be on and an import that enabled accessibility
				// checking; otherwise queued objects stay in the list unreported.
				if (noAccessibilityKind != null) {
					if (isAccessibilityCheckingEnabled) {
						// remove returns true only if the object was still queued, so each object
						// is reported at most once. Only objects with an object id are ever
						// queued, so getObjectID() here is not null.
						if (componentsWithoutAccessibilityProperty.remove(qmlObj)) {
							final IComponentInfo cInfo = semantics.getComponentInfo(qmlObj);
							// The message lists the component's accessibility property names,
							// comma-separated in parentheses, for example "T does not have any
							// property set for accessibility (a, b)".
							final String[] accessibilityProperties = HardCodedModelData.getAccessibilityPropertyNames(cInfo);
							final StringBuffer msg = new StringBuffer();
							msg.append(qmlObj.getObjectID().getID());
							msg.append(" does not have any property set for accessibility (");
							for (int i=0; i < accessibilityProperties.length; i++) {
								msg.append(accessibilityProperties[i]);
								if (i < accessibilityProperties.length-1) {
									msg.append(", ");
								}
							}
							msg.append(")");

							collector.add(createAnnotation(noAccessibilityKind, qmlObj.getObjectID(), msg.toString(), qml, 11));
						}
					}
				}
				return ASTVisitor.State.SKIP;
			}

			// Clears the unknown-component marker when the object that set it is left, so later
			// siblings with lower-case unknown names are reported again.
			@Override
			public ASTVisitor.State leave(final ASTQMLObject qmlObj) {
				final ASTName objIDElem = qmlObj.getObjectID();
				if (objIDElem != null && Util.areEqual(objIDElem.getID(), unknownObjectID[0])) {
					unknownObjectID[0] = null;
				}
				return ASTVisitor.State.CONTINUE;
			}

			// Handles "name: value" members. The value is walked explicitly at the end, which is
			// why SKIP is always returned.
			public ASTVisitor.State visit(final ASTQMLNamedValue nv) {

				// A named value's parent is the member list, so the grandparent is the object that
				// owns the property.
				final ASTElement parent = nv.getParent().getParent();
				if (parent instanceof ASTQMLObject) {
					final ASTQMLObject parentObj = (ASTQMLObject) parent;
					ASTName propNameElem = nv.getName();
					String propName = null;
					SemanticInfo nameSi = null;
					if (propNameElem != null && (propName = propNameElem.getID()) != null){
						// Duplicate-detection key made of the owning object's start index followed
						// by the property name; for example, "width" in an object starting at
						// index 120 gives "120width". visit(ASTQMLProperty) builds keys the same
						// way, so declarations and initialisations share keys.
						String id = new StringBuilder().append(parentObj.getStartCharIndex()).append(propName).toString();
						// The id property gets identifier checks instead of the name-resolution
						// checks used for ordinary properties.
						if ("id".equals(propName)) {
							// Check proper ID name
							final SemanticInfo si = semantics.getSemanticInfo(parentObj.getObjectID());
							if (si != null && si.getKind() == SemanticInfo.Kind.GROUP_PROPERTY) {
								collector.add(createAnnotation(ISemanticAnnotation.Kind.ERROR, nv, "It is not possible to assing id to a group property.", qml));
							}
							else {
								final ASTExpression value = nv.getValue();
								if (value != null) {
									String errMsg = null;
									ISemanticAnnotation.Kind kind = ISemanticAnnotation.Kind.ERROR;
									// A quoted id that is otherwise valid gets the "Unnecessary
									// quotes" message at the preference severity; a quoted id that
									// breaks a rule gets the checkIdentifier message as an error.
									// In both cases checkIdentifier has already recorded a valid
									// id.
									switch (value.getType()) {
									case ASTNodeTypes.STRING:
										if ((errMsg = checkIdentifier(((ASTString)value).getValue(), objectIDs)) == null) {
											kind = getKeyPreference("com.brarovia.tad.tools.qml.core.semantic.problem.qmlobject.unkonw.unnecessary.id.quotes");
											errMsg = "Unnecessary quotes in ID value";
										}
										break;
									case ASTNodeTypes.SIMPLE_NAME:
										final ASTSimpleName sn = (ASTSimpleName) value;
										// An unquoted id that resolves to a type name is rejected
										// before checkIdentifier runs, so such a name is never
										// added to objectIDs.
										if (checkIdentifierIsTypeName(semantics, sn)) {
											errMsg = "Invalid object identifier; " + sn.getID() + " is name of the type";
										}
										else {
											errMsg = checkIdentifier(sn.getID(), objectIDs);
										}
										break;
									// Any other expression, such as a number or a call, can never
									// be an object id.
									default:
										errMsg = "Invalid object identifier";
										break;
									}
									if (errMsg != null && kind != null) {
										collector.add(createAnnotation(kind, value, errMsg, qml));
									}
								}
							}
						}
						else {
							// Name checks run only when the owning object's type resolved;
							// otherwise only the duplicate-key and value checks below apply.
							SemanticInfo objectSi = null;
							if ((objectSi = semantics.getSemanticInfo(parentObj.getObjectID())) != null) {
								// check for errors we could take after code revision: it the property allowed in qml and required version of the lib.
								final QMLSemantics.Annotation an = semantics.getNameSemantics(propNameElem);
								// Without a name annotation the whole name counts as unresolved
								// from its first character. With one, a negative error start means
								// the name resolved fully.
								int errorStart;
								if (an != null) {
									collectRevisionErrors(propNameElem, an, collector, qml);
									errorStart = an.getErrorStartCharIndex();
								}
								else {
									errorStart = propNameElem.getStartCharIndex();
								}
								// From here on the name failed to resolve. The severity and
								// wording depend on whether the object's type, or the group
								// holding the name, is only partly known.
								if (errorStart >= 0) {
									if (incorrectIdentifierKind != null) {
										final IAtomInfo ai = objectSi.getModelElementInfo();
										ISemanticAnnotation.Kind errorKind;
										String msgPrefix;
										// When the object type derives from the unknown component
										// info, its properties cannot be listed, so the report is
										// only INFO with the prefix "Unknown".
										if (ai instanceof IBaseComponentInfo &&
												((IBaseComponentInfo) ai).isOrIsDerivedFrom(mInfo.getUnknownComponentInfo())) {
											errorKind = ISemanticAnnotation.Kind.INFO;
											msgPrefix = "Unknown";
										}
										else {
											// For a simple name the object's own info is checked
											// for a group property; for a qualified name, the info
											// of its last annotated part is checked.
											SemanticInfo si = null;
											if (propNameElem.isSimple()){
												si = objectSi;
											}
											else if (an != null){
												si = an.getPart(an.getPartNum() - 1);
											}
											if (si != null && si.getKind() == SemanticInfo.Kind.GROUP_PROPERTY) {
												errorKind = ISemanticAnnotation.Kind.INFO;
												msgPrefix = "Unknown";
											}
											else {
												errorKind = incorrectIdentifierKind;
												msgPrefix = "Invalid";
											}
										}
										// The message is chosen in this order: signal-handler
										// shape, lower-case property, single-part attached
										// property, and finally an unknown attached property. In
										// that last case only the first part is reported, for
										// example "Foo" in "Foo.bar", and whitelisted names are
										// skipped.
										if (Utils.canBeSignalHandler(propName)){
											collector.add(createAnnotation(errorKind, errorStart, propNameElem.getStopCharIndex(),
												msgPrefix + " signal", propName, qml, 4));
										}
										else if (Character.isLowerCase(propName.charAt(0))) {
											collector.add(createAnnotation(errorKind, errorStart, propNameElem.getStopCharIndex(),
													msgPrefix + " property", propName, qml, 4));
										}
										else if (an != null
										&&	an.getPartNum() == 1
										&&	an.getPart(0).getKind() == SemanticInfo.Kind.ATTACHED_PROPERTY) {
											collector.add(createAnnotation(errorKind, errorStart, propNameElem.getStopCharIndex(),
												msgPrefix + " attached property", propName, qml, 4));
										}
										else {
											// Narrows the reported name to the first part of a
											// qualified name, so the range and the whitelist
											// lookup use that part alone.
											if (!propNameElem.isSimple()) {
												propNameElem = ((ASTQualifiedName) propNameElem).getPart(0);
												propName = propNameElem.getID();
											}
											if (!mInfo.isWhitelisted(propName)) {
												collector.add(createAnnotation(ISemanticAnnotation.Kind.INFO, errorStart, propNameElem.getStopCharIndex(),
													"Unknown attached property '" + propName + "'", propName, qml, 2));
											}
										}
									}
								}
								else if (an != null && (nameSi = an.getLastPart()).getWritable() == IPropertyInfo.Writable.NO) {
									// The name resolved but its last part is not writable. The
									// condition also assigns nameSi, the only place it is set, so
									// the value type check below runs only when the name resolved
									// and this branch was not taken.
									collector.add(createAnnotation(ISemanticAnnotation.Kind.ERROR, propNameElem,
											"Read only property cannot be set", qml));
								}
								else if (objectSi.getKind() == SemanticInfo.Kind.GROUP_PROPERTY) {
									// Inside a group object such as "font { bold: true }", the key
									// is built from the enclosing object's start index, or "root",
									// plus the group name and the property, for example
									// "40font.bold", so a property set twice across group blocks
									// collides.
									final ASTQMLObject pObj = ASTElement.getParentQMLObject(parentObj);
									if (pObj != null) {
										id = String.valueOf(pObj.getStartCharIndex());
									}
									else {
										id = "root";
									}
									id = new StringBuilder().append(id)
											.append(parentObj.getObjectID().getID())
											.append(".")
											.append(propName)
											.toString();
								}
							}

							// determine if iteratively no accessibility properties are set
							if (noAccessibilityKind != null && objectSi != null) {
								// Dequeues objects as soon as one of their accessibility
								// properties is set, so that no report is made for them when the
								// owning object finishes.
								final IAtomInfo aInfo = objectSi.getModelElementInfo();
								if (aInfo != null) {
									if (aInfo instanceof IPropertyInfo) {
										final IPropertyInfo propertyInfo = (IPropertyInfo)aInfo;
										// if "labelled" or "name" set on the "accessibility" property
										// the object containing this property no longer has "no accessibility property" issue
										if ("accessibility".equals(propertyInfo.getPropertyID()) &&
												("name".equals(propName) || "labelledBy".equals(propName))) {
											// Setting "name" or "labelledBy" inside the
											// accessibility group satisfies the check for the
											// object that holds that group, which is the group
											// object's parent.
											final ASTQMLObject grandParentObj = ASTElement.getParentQMLObject(parentObj);
											componentsWithoutAccessibilityProperty.remove(grandParentObj);
										}
									}
									else {
										// if any accessibility property is set the object containing this property
										// no longer has "no accessibility property" issue
										final IBaseComponentInfo cInfo = (IBaseComponentInfo)aInfo;
										// Any other property that the model data lists as an
										// accessibility property of the component dequeues the
										// object directly.
										if (HardCodedModelData.hasAccessibilityProperty(cInfo, propName)) {
											componentsWithoutAccessibilityProperty.remove(parentObj);
										}
									}
								}
							}
						}
						// A repeated key is an error unless the only earlier entry was a
						// declaration without a value. For example, "property int a" followed by
						// "a: 1" passes, while "property int a: 0" then "a: 1", or two "a:" lines,
						// is reported.
						if (!propInits.add(id)) {
							Boolean hasVal = propVals.get(id);
							if (hasVal == null || hasVal.booleanValue()) {
								collector.add(createAnnotation(ISemanticAnnotation.Kind.ERROR, propNameElem, "Property value has been already set", qml));
							}
						}
					}
					// The value of id has already been checked, and it is neither type-checked nor
					// walked.
					if ("id".equals(propName)) {
						return ASTVisitor.State.SKIP;
					}

					// check property value type
					final ASTExpression propValueElem = nv.getValue();
					if (propValueElem != null) {
						// A bare name with no semantic info that still resolves as a type usually
						// means an object was meant, so the message suggests appending "{}" and
						// the value is not walked.
						if (ASTElement.isSimpleName(propValueElem)){
							// Check if a object or property is set - e.g. "proSh" or "proSh: {}"
							final ASTSimpleName name = (ASTSimpleName) propValueElem;
							final SemanticInfo valueSi = semantics.getSemanticInfo(name);
							if (valueSi == null && semantics.getTypesContext().resolve(semantics, null, name, 0, false) != null) {
								collector.add(createAnnotation(ISemanticAnnotation.Kind.ERROR, name,
										"Unknown " + name.getID() + " property - maybe you want to specify it as an object, then append '{}'",
										qml));
								return ASTVisitor.State.SKIP;
							}
						}
						ITypeInfo expectedType;
						// Default values are handled by the object visit. The check also needs
						// nameSi, which is set only when the property name resolved and is
						// writable or of unknown writability.
						if (!nv.isDefault() && nameSi != null && (expectedType = nameSi.getValueType()) != null) {
							final ITypeInfo valueType = getExpressionType(semantics, propValueElem);
							if (valueType != null) {
								final ITypeInfoRepository.TypeMatch tm = types.getTypeMatch(expectedType, valueType, false, Scope.QML);
								if (tm == ITypeInfoRepository.TypeMatch.NONE) {
									// A non-empty array literal whose array-ness matches the
									// expected type is not reported as a whole; visit(ASTArray)
									// checks its items instead. An empty "[]" gets no such
									// exemption.
									final boolean valIsArr = propValueElem instanceof ASTArray && !((ASTArray)propValueElem).isEmpty();
									if (!valIsArr || expectedType.isArray() != valueType.isArray()) {
										final String msg = String.format(TYPE_VALUE_MISMATCH,
												propName,
												"",
												createMessage(mInfo, expectedType, valueType));

										collector.add(createAnnotation(determineErrorSeverity(expectedType, valueType, Scope.QML), propValueElem, msg, qml));
									}
								}
							}
						}
						// The value is walked after the checks, so names and strings inside it get
						// their own visits.
						acceptElement(propValueElem);
					}

					checkDeprecatedDescription(context, nv, collector);
				}
				return ASTVisitor.State.SKIP;
			}

			// Picks the severity of a type mismatch, checking in this order: expected component
			// derived from the value's component gives INFO; component expected but literal found
			// gives ERROR; JavaScript scope gives WARNING; otherwise WARNING if either side has a
			// simple value kind, else ERROR.
			private ISemanticAnnotation.Kind determineErrorSeverity(final ITypeInfo expectedType, final ITypeInfo valueType, final Scope scope) {
				final IComponentInfo expectedCompInfo = expectedType.getComponentInfoOrNull();
				final IComponentInfo valueCompInfo = valueType.getComponentInfoOrNull();

				// For example, expecting a component C while the value's component is a base class
				// B of C gives INFO rather than an error.
				if (expectedCompInfo != null
				&&	valueCompInfo != null
				&&	expectedCompInfo.isOrIsDerivedFrom(valueCompInfo)) {
					return ISemanticAnnotation.Kind.INFO;
				}
				else if (expectedType.getGroup() == ITypeInfo.Group.COMPONENT
				&&	valueType.isLiteral()) {
					return ISemanticAnnotation.Kind.ERROR;
				}
				else if (scope == Scope.JAVASCRIPT) {
					return ISemanticAnnotation.Kind.WARNING;
				}

				return (expectedType.getSimpleValueKind() != null || valueType.getSimpleValueKind() != null) ?
						ISemanticAnnotation.Kind.WARNING : ISemanticAnnotation.Kind.ERROR;
			}

			// Reports the first unresolved part of a dotted name when the resolution stopped
			// partway, and applies the call-context checks when the name resolved.
			public ASTVisitor.State visit(final ASTQualifiedName name) {
				final QMLSemantics.Annotation an = semantics.getNameSemantics(name);
				if (an != null) {
					int size;
					// Parts exist but the last part has no info: part size-1 is the last resolved
					// part, and name part size is the one reported as unknown.
					if ((size = an.getPartNum()) > 0 && an.getLastPart() == null) {
						ISemanticAnnotation.Kind markerType = null;
						final SemanticInfo si = an.getPart(size - 1);
						// The severity depends on what the last resolved part was. Unknown members
						// of refs and groups are reported only when their model info exists, and
						// other kinds produce no marker, falling through to the deprecation check.
						switch (si.getKind()) {
						case QML_TYPE:
							markerType = unknownIdentifierKind;
							break;
						case CONTEXT_PROPERTY:
							if (si.getModelElementInfo() != null) {
								final IContextPropertyInfo pInfo = (IContextPropertyInfo) si.getModelElementInfo();
								markerType = pInfo.isSingleton() ? unknownMemberKind : unknownIdentifierKind;
							}
							else {
								markerType = unknownIdentifierKind;
							}
							break;
						case ENUM:
							markerType = ISemanticAnnotation.Kind.ERROR;
							break;
						case GROUP_PROPERTY:
						case IMPORT_AS:
							if (si.getModelElementInfo() != null) {
								markerType = unknownIdentifierKind;
							}
							break;
						case REF_PROPERTY:
						case REF_ID:
							if (si.getModelElementInfo() != null) {
								markerType = unknownMemberKind;
							}
							break;
						default:
							break;
						}
						if (markerType != null) {
							final ASTSimpleName errPart = name.getPart(size);
							final String symbol = errPart.getID();
							if (!mInfo.isWhitelisted(symbol)) {
								collector.add(createAnnotation(markerType,
									errPart.getStartCharIndex(), errPart.getStopCharIndex(),
									String.format(UNKNOWN_MEMBER, symbol), symbol, qml, 10));
							}
							return ASTVisitor.State.SKIP;
						}
					}
					else {
						// For a fully resolved name, a void call used as a value, an abstract type
						// reference, or a duplicate function declaration may still be reported.
						checkInvokeCtxValidity(name);
					}
				}
				else {
					// With no annotation at all, only the first part is reported, and its range
					// covers just that part's characters.
					final String str = name.getPartAsString(0);
					final int start = name.getStartCharIndex();
					if (!mInfo.isWhitelisted(str) && unknownIdentifierKind != null) {
						collector.add(createAnnotation(unknownIdentifierKind, start, start + str.length(),
							String.format(UNKNOWN_SYMBOL, str), str, qml, 3));
					}
				}
				checkDeprecatedDescription(context, name, collector);
				return ASTVisitor.State.SKIP;
			}

			// Branch and debugger statements are not checked, and their children are not walked.
			public ASTVisitor.State visit(final ASTBranch branch) {
				return ASTVisitor.State.SKIP;
			}

			public ASTVisitor.State visit(final ASTDebugger debugger) {
				return ASTVisitor.State.SKIP;
			}

			// Only the labelled statement is walked, so the label name is never looked up as a
			// symbol.
			public ASTVisitor.State visit(final ASTLabelled labelled) {
				acceptElement(labelled.getStatement());
				return ASTVisitor.State.SKIP;
			}

			public ASTVisitor.State visit(final ASTQMLPragma pragma) {
				final ASTElement elem = pragma.getPragmaId();
				if (elem instanceof ASTSimpleName) {
					final String pragmaId = ((ASTSimpleName)elem).getID();
					if (pragmaSet.contains(pragmaId)) {
						collector.add(createAnnotation(ISemanticAnnotation.Kind.ERROR, elem,
								DUPLICATED_PRAGMA, qml, 14));
					}
					else {
						pragmaSet.add(pragmaId);
					}

					if (pragmaId.equals(PRAGMA_SINGLETON)) {
						return ASTVisitor.State.SKIP;
					}
				}

				if (elem != null) {
					collector.add(createAnnotation(ISemanticAnnotation.Kind.ERROR, elem,
							UNKNOWN_PRAGMA, qml, 12));
				}
				else {
					collector.add(createAnnotation(ISemanticAnnotation.Kind.ERROR, pragma,
							MISSING_PRAGMA, qml, 13));
				}
				return ASTVisitor.State.SKIP;
			}

			// Unresolved simple names are reported with a message chosen by where they appear;
			// resolved ones go to checkInvokeCtxValidity. CONTINUE lets the walk go on into
			// children.
			public ASTVisitor.State visit(final ASTSimpleName name) {
				final String str = name.getID();
				final QMLSemantics.Annotation an = semantics.getNameSemantics(name);
				if (an == null) {
					String msg = UNKNOWN_SYMBOL;
					int problemId = 3;
					final int start = name.getStartCharIndex();
					final int len = str.length();
					ISemanticAnnotation.Kind type = unknownIdentifierKind;
					if (len > 0) {
						final char ch = str.charAt(0);
						// Only names starting with an underscore or lower-case letter are
						// reclassified. An upper-case unresolved name stays "Unknown symbol", even
						// as a property type or member.
						if (ch == '_' || Character.isLowerCase(ch)) {
							final ASTElement parent = name.getParent();
							if (parent != null &&
								parent.getType() == ASTNodeTypes.QML_PROPERTY &&
								((ASTQMLProperty)parent).getPropertyType() == name) {
								type = ISemanticAnnotation.Kind.ERROR;
								msg = "Invalid property type '%s'";
								problemId = 5;
							}
							else if (parent instanceof ASTFieldAccess) {
								msg = UNKNOWN_MEMBER;
								type = unknownMemberKind;
								problemId = 10;
							}
						}
					}
					// type may be null when a preference switched the check off, and whitelisted
					// names are never reported.
					if (!mInfo.isWhitelisted(str) && type != null) {
						collector.add(createAnnotation(type, start, start + len,
							String.format(msg, str), str, qml, problemId));
					}
				}
				else {
					checkInvokeCtxValidity(name);
				}
				checkDeprecatedDescription(context, name, collector);
				return ASTVisitor.State.CONTINUE;
			}

			// Checks a "property T name: value" declaration: the name's spelling, a repeated
			// declaration in the same object, and whether the value matches the declared type.
			public ASTVisitor.State visit(final ASTQMLProperty prop) {
				final ASTSimpleName propNameEl = prop.getPropertyName();
				String propName;
				if (propNameEl != null && !(propName = propNameEl.getID()).isEmpty()){
					if (!isValidPropertyName(propName)) {
						collector.add(createAnnotation(ISemanticAnnotation.Kind.ERROR, propNameEl,
								"Property name must start with a lower-case letter and contain only letters, numbers and underscores.", qml));
					}

					// The grandparent is the owning object; declarations elsewhere skip the
					// duplicate-key check.
					final ASTElement gpel = prop.getParent().getParent();
					if (gpel instanceof ASTQMLObject) {
						final String id = new StringBuilder().append(gpel.getStartCharIndex()).append(propName).toString();
						// A repeat without a value is only a warning, and a repeat with a value is
						// an error. The first time, propVals records whether a value was given,
						// which the named-value visit reads later.
						if (!propInits.add(id)) {
							if (prop.getPropertyValue() == null) {
								collector.add(createAnnotation(ISemanticAnnotation.Kind.WARNING, propNameEl,
										"Property '" + propName + "' has been defined already", qml));
							}
							else {
								collector.add(createAnnotation(ISemanticAnnotation.Kind.ERROR, propNameEl,
										"Property '" + propName + "' set multiple times", qml));
							}
						}
						else {
							propVals.put(id, prop.getPropertyValue() != null);
						}
					}

					// check property value type
					final ASTExpression propValueElem = prop.getPropertyValue();
					if (propValueElem != null) {
						// The expected type comes from the analysis of the declared name, so
						// declarations the analyzer could not type skip the value check.
						final ITypeInfo expectedType = semantics.getExpressionType(propNameEl);
						if (expectedType != null) {
							final ITypeInfo valueType = getExpressionType(semantics, propValueElem);
							if (valueType != null) {
								final ITypeInfoRepository.TypeMatch tm = types.getTypeMatch(expectedType, valueType, false, Scope.QML);
								final boolean valIsArr = propValueElem instanceof ASTArray && !((ASTArray)propValueElem).isEmpty();
								if (tm == ITypeInfoRepository.TypeMatch.NONE) {
									if (!valIsArr || expectedType.isArray() != valueType.isArray()) {
										final String msg = String.format(TYPE_VALUE_MISMATCH,
												propName,
												"",
												createMessage(mInfo, expectedType, valueType));
										collector.add(createAnnotation(determineErrorSeverity(expectedType, valueType, Scope.QML), propValueElem, msg, qml));
									}
								}
							}
						}
					}
				}
				checkDeprecatedDescription(context, prop, collector);
				return ASTVisitor.State.CONTINUE;
			}

			// Handles array literals only when they are the value of a named value or property
			// declaration; other arrays return CONTINUE and are walked normally.
			public ASTVisitor.State visit(final ASTArray array) {
				ITypeInfo arrayType = semantics.getExpressionType(array);
				if (arrayType != null) {
					ASTElement pel;
					boolean isNv;
					// isNv records which of the two parent forms was found, so that the name can
					// be taken from the right node.
					if ((isNv = ASTElement.isNamedValue(pel = array.getParent())) ||
						pel.getType() == ASTNodeTypes.QML_PROPERTY) {
						ASTName pname;
						pname = isNv ? ((ASTQMLNamedValue) pel).getName():
							((ASTQMLProperty) pel).getPropertyName();
						if (pname != null) {
							final QMLSemantics.Annotation an = semantics.getNameSemantics(pname);
							if (an != null) {
								final SemanticInfo si = an.getLastPart();
								if (si != null && si.getValueType() != null) {
									arrayType = si.getValueType();
								}
							}
						}
						// When the property name resolves with a value type, that declared type
						// replaces the literal's own type, so items are checked against what the
						// property expects.
						final ITypeInfo expected = types.getArrayItemType(arrayType);
						for (int i = 0, size = array.size(); i < size; i++) {
							final ASTExpression item = array.get(i);
							if (item != null) {
								final ITypeInfo itemType = semantics.getExpressionType(item);
								// An item is reported when both types are known and either it is
								// null inside an attached-objects list, or it matches neither the
								// item type nor the whole array type.
								if (itemType != null && expected != null &&
										(itemType.isNull() && SemanticModelUtils.isAttachedObjects(pname) ||
										types.getTypeMatch(expected, itemType, false, Scope.QML) == ITypeInfoRepository.TypeMatch.NONE &&
										types.getTypeMatch(arrayType, itemType, false, Scope.QML) == ITypeInfoRepository.TypeMatch.NONE)) {
									final String msg = String.format("Type mismatch of an array item. %s",
											createMessage(mInfo, expected, itemType));
									collector.add(createAnnotation(determineErrorSeverity(arrayType, itemType, Scope.QML), item, msg, qml));
								}
								// Items under a named value are always walked, but under a
								// declaration only items whose type is unknown are walked.
								if (isNv || itemType == null) {
									acceptElement(item);
								}
							}
						}
						return ASTVisitor.State.SKIP;
					}
				}
				return ASTVisitor.State.CONTINUE;
			}

			// A computed expression used where a URL is expected cannot be resolved to an asset,
			// so it is reported and skipped. Otherwise it falls back to the generic expression
			// visit through the explicit cast.
			public ASTVisitor.State visit(final ASTBinaryExpression element) {
				if (HyperlinkUtil.isURLLink(context, element.getParent(), "")) {
					final ISemanticAnnotation.Kind kind = getKeyPreference("com.brarovia.tad.tools.qml.core.semantic.problem.asset.unkonwn.asset.expression");
					if (kind != null) {
						collector.add(createAnnotation(kind, element, "Unknown asset", qml));
					}
					return ASTVisitor.State.SKIP;
				}
				return visit((ASTExpression)element);
			}

			// Checks string literals used as URLs: the scheme, the triple-slash form, image file
			// types for image properties, and whether the asset exists. Strings inside binary
			// expressions are left to visit(ASTBinaryExpression).
			public ASTVisitor.State visit(final ASTString element) {
				final String str = ASTString.decode(element.getValue());
				if (!(element.getParent() instanceof ASTBinaryExpression)
						&& HyperlinkUtil.isURLLink(context, element.getParent(), str)) {
					try {
						String scheme = "";
						URI uri = null;
						if (str.equals("list://")) {
							scheme = "list";
						}
						else {
							uri = HyperlinkUtil.getURI(str);
							scheme = uri.getScheme();
						}
						boolean recognizable = uia.isRecognizableScheme(scheme);
						if (!HyperlinkUtil.isKnownScheme(scheme) && !recognizable) {
							// check for white list
							if (!mInfo.isWhitelisted(scheme + "://")) {
								final ISemanticAnnotation.Kind kind = getKeyPreference("com.brarovia.tad.tools.qml.core.semantic.problem.asset.unkonwn.scheme");
								if (kind != null) {
									collector.add(createAnnotation(kind, element, "Unknown scheme:'" + scheme + "'", scheme + "://", qml, 9));
								}
							}
						}
						else if (scheme != null && recognizable && !str.startsWith(scheme + ":///")){
							collector.add(createAnnotation(ISemanticAnnotation.Kind.ERROR, element, "Invalid scheme format, correct format is '" + scheme + ":///'",qml));
						}
						else if (scheme == null || recognizable) {
							// Reached for strings without a scheme and for recognizable schemes. A
							// known scheme that the resolver does not recognize is not checked
							// further.
							if (element.getParent() instanceof ASTQMLNamedValue){
								final ASTQMLNamedValue nv = (ASTQMLNamedValue) element.getParent();
								final ASTName propNameElem = nv.getName();
								// For image properties, an empty URI path or a file that
								// FileIndexerUtil does not accept as an image is reported, and the
								// walk stops there.
								if (uri != null && propNameElem != null && isImageProperty(context, propNameElem)){
									final IPath path = Path.fromPortableString(uri.getPath());
									if (path.isEmpty()){
										final ISemanticAnnotation.Kind kind = getKeyPreference("com.brarovia.tad.tools.qml.core.semantic.problem.asset.not.supported.file");
										if (kind != null){
											collector.add(createAnnotation(kind, nv.getValue(), "The URI path of the asset is empty.", qml));
										}
										return ASTVisitor.State.SKIP;
									}else if (!FileIndexerUtil.isImageFile(path)){
										final ISemanticAnnotation.Kind kind = getKeyPreference("com.brarovia.tad.tools.qml.core.semantic.problem.asset.not.supported.file");
										if (kind != null){
											collector.add(createAnnotation(kind, nv.getValue(), NLS.bind("\"{0}\" is not a supported image file.", path.lastSegment()), qml));
										}
										return ASTVisitor.State.SKIP;
									}
								}
							}
							// Resolution needs a workspace file; for files outside the workspace,
							// the asset checks are skipped.
							final IFile qmlFile = context.getInputFile().getWorkspaceFile();
							if (qmlFile != null) {
								try {
									final URI resolvedAssetURI = uia.resolveURI(qmlFile, uri);
									if (resolvedAssetURI != null) {
										final ISemanticAnnotation.Kind kind = getKeyPreference("com.brarovia.tad.tools.qml.core.semantic.problem.asset.not.found");
										// A resolved path of length 1 or less, such as "/", can
										// name no asset and is reported as not found directly.
										if (resolvedAssetURI.getPath().length() > 1){
											final List<IAsset> assets = uia.getAssetsForURI(resolvedAssetURI);
											if (assets.isEmpty() && kind != null) {
												collector.add(createAnnotation(kind, element, "Asset is not found.", qml));
											}
										}
										else if (kind != null) {
											collector.add(createAnnotation(kind, element, "Asset is not found.", qml));
										}
									}
									else {
										// A null result from resolveURI is reported as lying
										// outside the allowed area.
										collector.add(createAnnotation(ISemanticAnnotation.Kind.WARNING, element, "Asset is located outside of allowed area.", qml));
									}
								} catch (final IllegalArgumentException e) {
									collector.add(createAnnotation(ISemanticAnnotation.Kind.ERROR, element, e.getMessage(), qml));
								} catch (final IllegalStateException e) {
									collector.add(createAnnotation(ISemanticAnnotation.Kind.ERROR, element, e.getMessage(), qml));
								} catch (final URISyntaxException e) {
									collector.add(createAnnotation(ISemanticAnnotation.Kind.ERROR, element, e.getMessage(), qml));
								}
							}
						}
					} catch (final URISyntaxException e) {
						collector.add(createAnnotation(ISemanticAnnotation.Kind.ERROR, element, e.getMessage(), qml));
					}
				}
				checkDeprecatedDescription(context, element, collector);
				return ASTVisitor.State.CONTINUE;
			}

			// Turns on accessibility reporting for the library path compared below. For example,
			// version 1.2 or 2.0 turns it on, while 1.1 leaves it off.
			private void setAccessibilityCheckingFlag(final ASTQMLImport importElement) {
				// enable accessibility checking if "bb.cascades" is greater than or equal to version 1.2
				if (importElement.getPathAsString() != null && importElement.getPathAsString().equals("bb.cascades")) {
					if (importElement.getVersion() != null) {
						if (importElement.getVersion().getMajor() > 1 || importElement.getVersion().getMinor() >= 2) {
							isAccessibilityCheckingEnabled = true;
						}
					}
				}
			}

			// String imports are resolved as asset folders; qualified-name imports are matched
			// against the model's libraries by name and exact version. Then deprecation is checked
			// and any "as" namespace must start with an upper-case letter.
			public ASTVisitor.State visit(final ASTQMLImport importElement) {
				setAccessibilityCheckingFlag(importElement);
				final ASTElement path = importElement.getPath();
				if (path instanceof ASTString) {
					final IFile qmlFile = context.getInputFile().getWorkspaceFile();
					if (qmlFile != null) {
						final IProject project = qmlFile.getProject();
						final String importString = ASTString.decode(((ASTString) path).getValue());
						try {
							final URI uri = new URI(importString);
							final String scheme = uri.getScheme();
							if ((HyperlinkUtil.isKnownScheme(scheme) || uia.isRecognizableScheme(scheme))) {
								final IContainer assetsFolder = uia.getAssetsContainerRoot();
								if (assetsFolder != null) {
									final URI resolvedURI = uia.resolveURI(qmlFile, uri);
									if(resolvedURI != null) {
										final IPath assetFolderPath =
												assetsFolder.getProjectRelativePath();
										final String strPath = resolvedURI.getPath();
										if (strPath != null && !strPath.isEmpty()) {
											// substring(1) drops the leading slash of the resolved
											// path; for example, with folder path F and resolved
											// path "/ui", importPath is F/ui and relativePath is
											// "ui".
											final IPath importPath = assetFolderPath.append(strPath.substring(1));
											final IPath relativePath = importPath.makeRelativeTo(assetFolderPath);
											// Compared by identity with OK_STATUS, so any other
											// returned status object is reported as a selector
											// folder.
											if (uia.isValidReference(relativePath) != Status.OK_STATUS) {
												collector.add(createAnnotation(
														ISemanticAnnotation.Kind.ERROR, importElement, "Import a selector folder is not allowed.", qml));
											}else{
												final IResource res = project.findMember(importPath);
												if (res == null) {
													final ISemanticAnnotation.Kind kind = getKeyPreference("com.brarovia.tad.tools.qml.core.semantic.problem.import.folder.not.exist");
													if(kind != null) {
														collector.add(createAnnotation(kind, importElement, "Import folder does not exist.", qml));
													}
												}
											}
										}
									}else{
										collector.add(createAnnotation(
												ISemanticAnnotation.Kind.INFO, importElement, "Import '" + importString + "' is not resolved.", qml));
									}
								}
							}
						} catch (final URISyntaxException e) {
							collector.add(createAnnotation(ISemanticAnnotation.Kind.ERROR, importElement, e.getMessage(), qml));
						} catch (final IllegalArgumentException e) {
							collector.add(createAnnotation(ISemanticAnnotation.Kind.ERROR, importElement, e.getMessage(), qml));
						}
					}
				} else if (path instanceof ASTQualifiedName) {
					final String pathStr = ASTElement.getText(path);
					if (!mInfo.isWhitelisted(pathStr)) {
						boolean validPath = false;
						boolean validVer = false;
						final ASTQMLVersion ver = importElement.getVersion();
						// validPath becomes true when any library has this plugin name; validVer
						// needs an exact major and minor match, and the loop stops at the first
						// one.
						for (final ILibraryInfo li : mInfo.getLibraryInfoSet()) {
							if (pathStr.equals(li.getPluginName())) {
								validPath = true;
								if (ver != null
										&& li.getVersionMajor() == ver.getMajor()
										&& li.getVersionMinor() == ver.getMinor()) {
									validVer = true;
									break;
								}
							}
						}
						// An unknown library is reported on the path; a known library without a
						// matching version is reported on the version, or on the whole import if
						// no version was written.
						if (!validPath) {
							final ISemanticAnnotation.Kind kind = getKeyPreference("com.brarovia.tad.tools.qml.core.semantic.problem.import.unkonwn.library");
							if (kind != null) {
								collector.add(createAnnotation(kind, path, "Unknown library '" + pathStr + "'", qml, 6));
							}
						}
						else if (!validVer) {
							final ISemanticAnnotation.Kind kind = getKeyPreference("com.brarovia.tad.tools.qml.core.semantic.problem.import.unkonwn.version.library");
							if (kind != null) {
								collector.add(createAnnotation(kind, ver != null ? ver : importElement,
										"Unknown version library '" + pathStr + " " + ASTElement.getText(importElement.getVersion()) +
										"'", pathStr, qml, 6));
							}
						}
					}
				}
				checkDeprecatedDescription(context, importElement, collector);
				final ASTSimpleName asElem;
				if ((asElem = importElement.getAs()) != null) {
					// A namespace alias must start with an upper-case letter; for example, "as ui"
					// is reported.
					if (!Character.isUpperCase(asElem.getID().charAt(0))) {
						collector.add(createAnnotation(ISemanticAnnotation.Kind.ERROR, asElem, "Namespace name must start with an uppercase letter.", qml, 15));
					}
				}
				return ASTVisitor.State.SKIP;
			}

			// Checks JavaScript assignments to resolved names: read-only parent, non-writable
			// properties, type mismatches in JavaScript scope, and overwriting a context property.
			public ASTVisitor.State visit(final ASTAssignment elem) {
				final ASTExpression leftSide = elem.getLeftHandSide();
				ASTExpression rightSide = null;
				String msg = null;
				ISemanticAnnotation.Kind msgKind = ISemanticAnnotation.Kind.ERROR;
				// Only name targets are checked; other left sides, such as array element access,
				// pass without a report.
				if (ASTElement.isName(leftSide)){
					final QMLSemantics.Annotation an = semantics.getNameSemantics(leftSide);
					if (an != null) {
						collectRevisionErrors(leftSide, an, collector, qml);

						final SemanticInfo si = an.getLastPart();
						if (si != null) {
							if (si.getKind() == SemanticInfo.Kind.PARENT) {
								msg = "The 'parent' property is read only";
							}
							else {
								final IAtomInfo aInfo = si.getModelElementInfo();
								if (aInfo != null) {
									switch (aInfo.getKind()) {
									case ATTACHED_PROPERTY_INFO:
									case CONTEXT_PROPERTY_INFO:
									case PROPERTY_INFO:
										final IPropertyInfo pInfo = (IPropertyInfo) aInfo;
										// Anything other than YES, including unknown writability,
										// is rejected for JavaScript assignment.
										if (pInfo.isWritable() != IPropertyInfo.Writable.YES) {
											msg = "The value of the property cannot be set from javascript";
										}
										else {
											rightSide = elem.getRightHandSide();
											if (rightSide != null) {
												final ITypeInfo expectedType = pInfo.getTypeInfo();
												final ITypeInfo valueType = getExpressionType(semantics, rightSide);
												if (valueType != null && types.getTypeMatch(expectedType, valueType, false, Scope.JAVASCRIPT) == ITypeInfoRepository.TypeMatch.NONE) {
													msg = String.format(TYPE_VALUE_MISMATCH,
															pInfo.getDisplayDesc().getDisplayName(),
															"",
															createMessage(mInfo, expectedType, valueType));

													msgKind = determineErrorSeverity(expectedType, valueType, Scope.JAVASCRIPT);
												}
											}
										}
										break;
									default:
										break;
									}
								}
								else {
									// A context property with no model info gets a warning on the
									// left side right away, separate from the single message
									// reported below.
									final SemanticInfo.Kind kind = si.getKind();
									if (kind == SemanticInfo.Kind.CONTEXT_PROPERTY) {
										collector.add(createAnnotation(ISemanticAnnotation.Kind.WARNING, leftSide, String.format("Not advisable to overwrite context property '%s'", ((ASTName)leftSide).getID()), qml, 7));
									}
								}
							}
						}
					}
				}

				// Type mismatches are placed on the right side, because rightSide is set only on
				// that path; other messages are placed on the left side.
				if (msg != null) {
					collector.add(createAnnotation(msgKind, rightSide != null ? rightSide : leftSide, msg, qml, 7));
				}

				return ASTVisitor.State.CONTINUE;
			}

			// The callee must be a name, new, unary, field access or array access expression.
			// Otherwise it passes only as a nested call or a function expression whose type
			// displays as "Function"; for example, "(a+b)()" is reported. A valid call used as an
			// assignment target is reported too.
			public ASTVisitor.State visit(final ASTMethodInvocation element) {
				final ASTExpression expr = element.getMethod();
				if (!(expr instanceof ASTName ||
					  expr instanceof ASTNewExpression ||
					  expr instanceof ASTUnaryExpression ||
					  expr instanceof ASTFieldAccess ||
					  expr instanceof ASTArrayAccess)) {
					ITypeInfo ti;
					// Reports unless the callee is a call or function statement expression whose
					// type is known and displays as "Function".
					if (!(expr instanceof ASTMethodInvocation ||
						  expr instanceof ASTStatementExpression &&
						 ((ASTStatementExpression) expr).getStatement() instanceof IASTGenFunction) ||
						(ti = semantics.getExpressionType(expr)) == null || !ti.getDisplayName(mInfo).equals("Function")) {
						final String msg = "Invalid method invocation: " + ASTElement.getText(element);
						collector.add(createAnnotation(ISemanticAnnotation.Kind.ERROR, element, msg, qml, 0));
					}
				}
				else {
					// For example, "f() = 1" reports "f() cannot be assigned a value" on the whole
					// assignment.
					ASTElement parel;
					if ((parel = element.getParent()) instanceof ASTAssignment
					&& ((ASTAssignment) parel).getLeftHandSide() == element) {
						collector.add(createAnnotation(ISemanticAnnotation.Kind.ERROR, parel, ASTElement.getText(element) +
								" cannot be assigned a value", qml, 8));
					}
				}

				// The required-version check runs for every callee that has a name annotation,
				// whatever the shape checks above found.
				final QMLSemantics.Annotation an = semantics.getNameSemantics(expr);
				if (an != null) {
					collectRevisionErrors(expr, an, collector, qml);
				}

				return ASTVisitor.State.CONTINUE;
			}

			// Any expression whose value type is flagged as an error or info is reported at that
			// severity, using the type's display name as the message.
			public ASTVisitor.State visit(final ASTExpression element) {
				final SemanticInfo si = semantics.getSemanticInfo(element);
				if (si != null) {
					final ITypeInfo ti = si.getValueType();
					if (ti != null && (ti.isError() || ti.isInfo())) {
						collector.add(createAnnotation(
								ti.isError() ? ISemanticAnnotation.Kind.ERROR : ISemanticAnnotation.Kind.INFO,
								element, ti.getDisplayName(mInfo), qml, 8));
					}
				}

				checkDeprecatedDescription(context, element, collector);
				return ASTVisitor.State.CONTINUE;
			}

			// List item types must start with an upper-case letter; for example, "list<int>" is
			// reported and its parameter is not walked.
			public ASTVisitor.State visit(final ASTQMLListType listType) {
				final ASTSimpleName itemType = listType.getParameter();
				if (itemType != null) {
					final String strItemType = itemType.getID();
					if (strItemType != null && strItemType.length() > 0
					&&  !Character.isUpperCase(strItemType.charAt(0))) {
						collector.add(createAnnotation(ISemanticAnnotation.Kind.ERROR, itemType,
								"The list item type '" + strItemType + "' is not QML object.", qml, 5));
						return ASTVisitor.State.SKIP;
					}
				}
				return ASTVisitor.State.CONTINUE;
			}

			// True if any parameter of the invokable has the V4FUNCTION type group. The cast
			// assumes the semantic info holds an invokable.
			private boolean isQQmlV4Function(final SemanticInfo si) {
				final IInvokableInfo mi = (IInvokableInfo) si.getModelElementInfo();
				for (final IParameterInfo pi : mi.getParameterInfoList()){
					if (pi.getTypeInfo().getGroup() == ITypeInfo.Group.V4FUNCTION){
						return true;
					}
				}
				return false;
			}

			// Runs for resolved names. It reports a void call used where a value is needed, a type
			// name referring to an abstract component or, inside a list type, to a component not
			// derived from qobj, and a function declared twice in the same member list.
			private void checkInvokeCtxValidity(final ASTExpression element) {
				final SemanticInfo si = semantics.getSemanticInfo(element);
				if (si != null) {
					ASTElement parel;
					final ITypeInfo ti = si.getValueType();
					if (ti != null) {
						// The V4FUNCTION exemption is skipped here, so such functions can be used
						// as values even when typed void.
						if (ti.isVoid() &&
						(parel = element.getParent()) instanceof ASTMethodInvocation &&
						!isQQmlV4Function(si)) {
							ASTElement gparel;
							// A value is needed when the call initialises a var, is the right side
							// of an assignment, is any operand of a binary expression, is the
							// condition of a conditional, or is a branch of a conditional nested
							// in an expression. Statements other than blocks and expression
							// statements also need one, so "var x = f()" with a void f is
							// reported.
							if ((gparel = parel.getParent()) instanceof ASTVarDeclarationFragment &&
							    ((ASTVarDeclarationFragment) gparel).getInitValue() == parel
							||	gparel instanceof ASTAssignment &&
								((ASTAssignment) gparel).getRightHandSide() == parel
							||	gparel instanceof ASTBinaryExpression
							||	gparel instanceof ASTConditionalExpression &&
								(((ASTConditionalExpression) gparel).getThenExpression() != parel &&
								 ((ASTConditionalExpression) gparel).getElseExpression() != parel ||
								 gparel.getParent() instanceof ASTExpression)
							||	gparel instanceof ASTStatement &&
								!(gparel instanceof ASTBlock ||
								  gparel instanceof ASTExpressionStatement)) {
								final ISemanticAnnotation.Kind kind = getKeyPreference("com.brarovia.tad.tools.qml.core.semantic.problem.invalid.invoke.no.return.function");
								if (kind != null) {
									collector.add(createAnnotation(kind, parel, ASTElement.getText(parel) +
											" does not return a value", qml, 8));
								}
							}
						}
						else {
							// Applies only when a simple name's component id ends with that name,
							// that is, when the name refers to the component type itself.
							IComponentInfo ci;
							if (element instanceof ASTSimpleName &&
								(ci = ti.getComponentInfoOrNull()) != null &&
								ci.getComponentID().endsWith(((ASTSimpleName) element).getID())) {
								final ISemanticAnnotation.Kind kind = getKeyPreference("com.brarovia.tad.tools.qml.core.semantic.problem.common.incorrect.identifier");
								if (kind != null) {
									if (ci.isAbstract()) {
										collector.add(createAnnotation(kind, element, ASTElement.getText(element) +
												" is abstract", qml, 8));
									}
									else if (element.getParent() instanceof ASTQMLListType &&
											(ci.getSuperComponentInfoList().isEmpty() ||
											!ci.getSuperComponentInfoList().get(0).isOrIsDerivedFrom(qobj))) {
										collector.add(createAnnotation(kind, element, ASTElement.getText(element) +
												" does not extend QObject", qml, 8));
									}
								}
							}
						}
					}
					// A function name whose enclosing member list reports a duplicate is flagged;
					// the text is cut after the first ')', so "function f(a) {...}" gives
					// "function f(a) already declared".
					if ((parel = element.getParent()) instanceof IASTGenFunction) {
						final ASTList plist = (ASTList) ASTElement.getParent(element, ASTNodeTypes.QML_MEMBER_LIST);
						if (plist != null && plist.hasDupFunction((IASTGenFunction) parel)) {
							final ISemanticAnnotation.Kind kind = getKeyPreference("com.brarovia.tad.tools.qml.core.semantic.problem.invalid.invoke.no.return.function");
							if (kind != null) {
								final String fs = ASTElement.getText(parel);
								collector.add(createAnnotation(kind, parel,
										fs.substring(0, fs.indexOf(')') + 1) +
										" already declared", qml, 8));
							}
						}
					}
				}
			}
		});
	}

	/**
	 * Walks the annotation's parts from last to first and reports each part whose info requires a
	 * newer import. The parts are named property, function, signal or element by the kind of their
	 * model info, and every report covers the whole expression.
	 */
	private void collectRevisionErrors(final ASTExpression astElem, final QMLSemantics.Annotation an, final ISemanticAnnotation.Collector collector, final ASTQML qml) {
		for (int i = an.getPartNum() - 1; i >= 0; i--) {
			final SemanticInfo si = an.getPart(i);
			String ri;
			if (si != null && (ri = si.getRequiredImport()) != null) {
				String descr = "element";
				final IAtomInfo ai = si.getModelElementInfo();
				if (ai!= null) {
					switch (ai.getKind()) {
					case ATTACHED_PROPERTY_INFO:
					case CONTEXT_PROPERTY_INFO:
					case PROPERTY_INFO:
						descr = "property";
						break;
					case CONTEXT_INVOKABLE_INFO:
					case INVOKABLE_INFO:
						descr = "function";
						break;
					case SIGNAL_INFO:
						descr = "signal";
						break;
					default:
						break;
					}
				}

				// For names, the i-th part supplies the reported name; for other expressions, the
				// whole text is used.
				final String name = (astElem instanceof ASTName) ? ((ASTName)astElem).getPartAsString(i): astElem.getAsString();
				final String msg = String.format("The %s '%s' is available only in %s or later.", descr, name, ri);
				collector.add(createAnnotation(ISemanticAnnotation.Kind.ERROR, astElem, msg, qml));
			}
		}
	}

	/**
	 * Requires a lower-case first letter and only letters, digits and underscores; for example,
	 * "size_2" passes while "_x" and "Size" fail. Callers check that the name is not empty.
	 */
	private static boolean isValidPropertyName(final String name) {
		boolean valid = true;
		if (Character.isLowerCase(name.charAt(0))) {
			for (int i = 0, len = name.length(); i < len; i++) {
				final char ch = name.charAt(i);
				if (!Character.isLetter(ch) && !Character.isDigit(ch) && ch != '_') {
					valid = false;
					break;
				}
			}
		}
		else {
			valid = false;
		}

		return valid;
	}

	/**
	 * Prefers the type of the element a name refers to, with any literal marker removed, and falls
	 * back to the semantic value type. Returns null when the element has no semantic info.
	 */
	private static ITypeInfo getExpressionType(final QMLSemantics semantics, final ASTExpression valueElem) {
		final SemanticInfo si = semantics.getSemanticInfo(valueElem);
		ITypeInfo valueType = null;
		if (si != null) {
			// Note: name elements get right info from getReferencedASTElement
			final ASTExpression refValue = si.getReferencedASTElement();
			if (refValue != null) {
				valueType = semantics.getExpressionType(refValue);
			}
			if (valueType == null) {
				valueType = si.getValueType();
			}
			else {
				valueType = TypeInfoRepository.removeLiteral(valueType);
			}
		}
		return valueType;
	}

	/**
	 * True only when the name starts with "imageSource" or ends with "ImageSource" and resolves to
	 * a type equivalent to the QML url type; for example, "defaultImageSource" of url type gives
	 * true.
	 */
	private static boolean isImageProperty(final IQMLModelContext context, final ASTName name){
		final String propName = name.getID();
		if (propName.startsWith("imageSource") || propName.endsWith("ImageSource")) {
			final QMLSemantics semanticAnalyzes = (QMLSemantics) context.getSemanticAnalyzes();
			final QMLSemantics.Annotation an = semanticAnalyzes.getNameSemantics(name);
			if (an != null) {
				final SemanticInfo info = an.getLastPart();
				if (info != null && ITypeInfoRepository.QML_URL.isEquivalentTo(info.getValueType())){
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * The element's own text is stored as the annotated element, with problem id 0.
	 */
	private static SemanticAnnotation createAnnotation(final ISemanticAnnotation.Kind kind,
			final ASTElement elem, final String message, final ASTQML qml) {
		return createAnnotation(kind, elem.getStartCharIndex(), elem.getStopCharIndex(),
			message, ASTElement.getText(elem), qml, 0);
	}

	private static SemanticAnnotation createAnnotation(final ISemanticAnnotation.Kind kind,
			final ASTElement elem, final String message, final ASTQML qml, final int problemId) {
		return createAnnotation(kind, elem.getStartCharIndex(), elem.getStopCharIndex(),
			message, ASTElement.getText(elem), qml, problemId);
	}

	private static SemanticAnnotation createAnnotation(final ISemanticAnnotation.Kind kind,
			final ASTElement elem, final String message, final String element, final ASTQML qml, final int problemId) {
		return createAnnotation(kind, elem.getStartCharIndex(), elem.getStopCharIndex(), message, element, qml, problemId);
	}

	/**
	 * Every overload ends here; the first two values returned by getCoordinates for the start
	 * index are stored next to the raw start and stop indexes.
	 */
	private static SemanticAnnotation createAnnotation(final ISemanticAnnotation.Kind kind,
			final int startIndex, final int stopIndex, final String message, final String element, final ASTQML qml, final int problemId) {
		final int[] loc = qml.getCoordinates(startIndex, null);
		return new SemanticAnnotation(kind, loc[0], loc[1], startIndex, stopIndex, message, element, problemId);
	}

	/**
	 * Builds the type part of mismatch messages; with display names A and B it gives "Expecting A
	 * and found B."
	 */
	private static String createMessage(final IModelInfo modelInfo, final ITypeInfo expectedType, final ITypeInfo foundType) {
		return String.format("Expecting %s and found %s.", getDisplayName(modelInfo, expectedType), getDisplayName(modelInfo, foundType));
	}


	/**
	 * Enumerations get " enum" appended, so an enumeration shown as E appears as "E enum".
	 */
	private static String getDisplayName(final IModelInfo mInfo, final ITypeInfo tInfo) {
		String displayName = tInfo.getDisplayName(mInfo);
		if (tInfo.getGroup() == ITypeInfo.Group.ENUMERATION) {
			displayName += " enum";
		}
		return displayName;
	}

	/**
	 * A default named value with a value counts as a default-property value, except when the value
	 * is an object whose type name resolves to a group property.
	 */
	private static boolean isDefaultNamedValue(final QMLSemantics semantics, final ASTQMLMember m) {
		if (ASTElement.isDefaultNamedValue(m)) {
			final ASTExpression valueElem = ((ASTQMLNamedValue) m).getValue();
			if (valueElem != null) {
				if (ASTElement.isQMLObject(valueElem)) {
					final SemanticInfo si = semantics.getSemanticInfo(((ASTQMLObject) valueElem).getObjectID());
					if (si == null || si.getKind() != SemanticInfo.Kind.GROUP_PROPERTY) {
						return true;
					}
				}
				else {
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * Reports elements whose model info carries a deprecation description; anonymous components
	 * are judged by their first super type, since their own info has no description of their own.
	 */
	private static void checkDeprecatedDescription(final IQMLModelContext context, final ASTElement element, final ISemanticAnnotation.Collector collector) {
		final ISemanticAnalyzes semanticAnalyzes = context.getSemanticAnalyzes();
		if (semanticAnalyzes != null) {
			final ISemanticAnalyzes.IElementSemantics semanticInfo = semanticAnalyzes.getElementSemantics(element);
			if (semanticInfo != null) {
				IAtomInfo atomInfo = semanticInfo.getModelElementInfo();
				if (atomInfo != null) {
					// Only the first super component is consulted; when the list is empty, the
					// anonymous info itself is used.
					if (IAtomInfo.Kind.ANONYMOUS_COMP_INFO.equals(atomInfo.getKind())) {
						final List<? extends IComponentInfo> superInfoList = ((IBaseComponentInfo)atomInfo).getSuperComponentInfoList();
						if (superInfoList.size() > 0) {
							atomInfo = superInfoList.get(0);
						}
					}
					final String deprecatedDescription = atomInfo.getDeprecatedDescription();
					if (deprecatedDescription != null) {
						createdDeprecatedAnnotation(context, element, atomInfo, collector);
					}
				}
			}
		}
	}

	/**
	 * The element is narrowed to its symbol name when there is one, and for a qualified name the
	 * range starts at the last part, so only that final segment is marked. The description is
	 * appended directly after "Deprecated.".
	 */
	private static void createdDeprecatedAnnotation(final IQMLModelContext context, ASTElement element,
			final IAtomInfo atomInfo, final ISemanticAnnotation.Collector collector) {
		final ASTName name = ASTElement.getSymbolName(element);
		if (name != null) {
			element = name;
		}
		int start;
		// For example, in "A.B.c" only "c" through the name's end is marked.
		if (ASTName.isQualifiedName(element)) {
			final ASTQualifiedName qName = (ASTQualifiedName) element;
			start = ((ASTSimpleName) qName.getParts().getLast()).getStartCharIndex();
		} else {
			start = element.getStartCharIndex();
		}
		final int stop = element.getStopCharIndex();
		final ISemanticAnnotation.Kind kind = getKeyPreference("com.brarovia.tad.tools.qml.core.semantic.problem.deprecated.element");
		if (kind != null) {
			collector.add(createAnnotation(kind, start, stop, DEPRECATED_MESSAGE_PREFIX + atomInfo.getDeprecatedDescription(),
					ASTElement.getText(element), context.getCompilationUnit(), 0));
		}
	}

	/**
	 * Checks an id in order: first character, then the remaining characters, then duplicates; the
	 * id is added to existingIDs only when it passes the character rules. For example, "1a" fails
	 * the first rule, "my-id" the second, and a second "root" is a duplicate.
	 */
	private static final String checkIdentifier(final String id, final Set<String> existingIDs) {
		int len;
		if (id != null && (len = id.length()) > 0) {
			char ch;
			if ((ch = id.charAt(0)) != '_' && !Character.isLowerCase(ch)) {
				return "Invalid object id; it must begin with a lower-case letter or an underscore";
			}
			for (int i = 1; i < len; i++) {
				ch = id.charAt(i);
				if (ch != '_' && !Character.isDigit(ch) && !Character.isLetter(ch)) {
					return "Invalid object id; it cannot contain characters other than letters, numbers and underscores";
				}
			}
			// Set.add returns false for an id already present, so the first use is recorded and
			// every later one returns the duplicate message.
			if (existingIDs != null && !existingIDs.add(id)) {
				return "Duplicate object id";
			}
			return null;
		}
		return "Invalid object id; null or empty id is not allowed";
	}

	/**
	 * True when the name resolves as a type, unless it is written in lower case and names a custom
	 * component; for example, a lower-case name resolving to a custom component is still allowed
	 * as an id. Unresolved names give false.
	 */
	private static final boolean checkIdentifierIsTypeName(final QMLSemantics semantics, final ASTSimpleName sn) {
		final SemanticInfo si = semantics.getTypesContext().resolve(semantics, null, sn, 0, false);
		if (si == null) {
			return false;
		}
		if (si.getValueType() == null) {
			return true;
		}
		final IComponentInfo ci = si.getValueType().getComponentInfoOrNull();
		if (ci == null) {
			return true;
		}
		return  !Character.isLowerCase(sn.getID().charAt(0)) || !ci.isCustomComponent();
	}

	/**
	 * Maps a preference value to a severity: "ignore" gives null, which callers treat as switched
	 * off; "info" and "warning" map directly; any other value, null included, gives ERROR.
	 */
	private static ISemanticAnnotation.Kind getKeyPreference(final String key) {
		final String kind = QMLSemanticValidatorConstants.getPreferenceString(key);
		if("ignore".equals(kind)) {
			return null;
		}
		else if("info".equals(kind)) {
			return ISemanticAnnotation.Kind.INFO;
		}
		else if("warning".equals(kind)) {
			return ISemanticAnnotation.Kind.WARNING;
		}
		return ISemanticAnnotation.Kind.ERROR;
	}
}
