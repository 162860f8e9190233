package com.brarovia.tad.tools.qml.core.internal.indexer.cpp;

import com.brarovia.tad.tools.qml.core.internal.indexer.cpp.descriptor.CPPComponentDescriptor;
import com.brarovia.tad.tools.qml.core.internal.indexer.cpp.descriptor.CPPContextPropertyDescriptor;
import com.brarovia.tad.tools.qml.core.internal.indexer.cpp.descriptor.CPPFunctionDescriptor;
import com.brarovia.tad.tools.qml.core.internal.indexer.cpp.descriptor.CPPIncludeDescriptor;
import com.brarovia.tad.tools.qml.core.internal.indexer.cpp.descriptor.CPPParameterDescriptor;
import com.brarovia.tad.tools.qml.core.internal.indexer.cpp.descriptor.CPPPropertyDescriptor;
import com.brarovia.tad.tools.qml.core.internal.indexer.cpp.descriptor.CPPRegisteredTypeDescriptor;
import com.brarovia.tad.tools.qml.core.internal.indexer.cpp.descriptor.CPPSignalDescriptor;
import com.brarovia.tad.tools.qml.core.internal.indexer.cpp.descriptor.CPPSlotDescriptor;

import java.util.ArrayList;
import java.util.List;
import java.util.Stack;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.eclipse.cdt.core.dom.ast.ASTVisitor;
import org.eclipse.cdt.core.dom.ast.IASTBinaryExpression;
import org.eclipse.cdt.core.dom.ast.IASTCompositeTypeSpecifier;
import org.eclipse.cdt.core.dom.ast.IASTCompoundStatement;
import org.eclipse.cdt.core.dom.ast.IASTDeclaration;
import org.eclipse.cdt.core.dom.ast.IASTDeclarationStatement;
import org.eclipse.cdt.core.dom.ast.IASTDeclarator;
import org.eclipse.cdt.core.dom.ast.IASTEqualsInitializer;
import org.eclipse.cdt.core.dom.ast.IASTExpression;
import org.eclipse.cdt.core.dom.ast.IASTExpressionList;
import org.eclipse.cdt.core.dom.ast.IASTFileLocation;
import org.eclipse.cdt.core.dom.ast.IASTIdExpression;
import org.eclipse.cdt.core.dom.ast.IASTLiteralExpression;
import org.eclipse.cdt.core.dom.ast.IASTName;
import org.eclipse.cdt.core.dom.ast.IASTNode;
import org.eclipse.cdt.core.dom.ast.IASTPreprocessorIncludeStatement;
import org.eclipse.cdt.core.dom.ast.IASTSimpleDeclaration;
import org.eclipse.cdt.core.dom.ast.IASTStatement;
import org.eclipse.cdt.core.dom.ast.IASTTranslationUnit;
import org.eclipse.cdt.core.dom.ast.IASTUnaryExpression;
import org.eclipse.cdt.core.dom.ast.cpp.ICPPASTCompositeTypeSpecifier;
import org.eclipse.cdt.core.dom.ast.cpp.ICPPASTFunctionDeclarator;
import org.eclipse.cdt.core.dom.ast.cpp.ICPPASTFunctionDefinition;
import org.eclipse.cdt.core.dom.ast.cpp.ICPPASTNamespaceAlias;
import org.eclipse.cdt.core.dom.ast.cpp.ICPPASTNamespaceDefinition;
import org.eclipse.cdt.core.dom.ast.cpp.ICPPASTParameterDeclaration;
import org.eclipse.cdt.core.dom.ast.cpp.ICPPASTUsingDirective;
import org.eclipse.core.resources.IFile;

/**
 * One instance serves one IFile: that file is stamped on every descriptor, and the result lists
 * only grow as callbacks fire.
 */
public class CPPASTVisitor extends ASTVisitor {

	private IFile file;

	/**
	 * The shouldVisit flags tell the CDT ASTVisitor which visit overloads to call; without them
	 * the translation-unit, declaration, name and expression hooks below would never run.
	 */
	public CPPASTVisitor(IFile file) {
		this.file = file;
		this.shouldVisitTranslationUnit = true;
		this.shouldVisitNamespaces = true;
		this.shouldVisitDeclarations = true;
		this.shouldVisitExpressions = true;
		this.shouldVisitNames = true;
	}

	/**
	 * Fallback class-header matcher for "class Foo : public Base …": group 1 is the class name,
	 * group 2 the access keyword and group 3 the possibly qualified base (Foo and Base here).
	 */
	private static final Pattern CPP_CLASS_PATTERN = Pattern.compile(
			"class\\s+(\\w+)\\s*:\\s*(\\w+)\\s+([\\w:]+).*",
			Pattern.DOTALL);
	
	/**
	 * Matches a run of "::" or word, &, *, <, > and whitespace characters, e.g. "const QList<int>
	 * &". Its inner repetition adds a capturing group, so every pattern that embeds it skips one
	 * group number after it.
	 */
	private static final String CPP_TYPE_REGEXP = "((:{2}|[&\\*\\w<>\\s])+)";

	/**
	 * Matches a member whose text begins with a "signals:" or "Q_SIGNALS:" label followed by one
	 * declaration. Groups: 1 leading words, 3 return type, 5 name, 6 parameter text.
	 */
	private static final Pattern SIGNALS_PATTERN = Pattern.compile(
			"\\s*(\\w+\\s+)*(signals|Q_SIGNALS):\\s*" + CPP_TYPE_REGEXP + "\\s([&\\*\\w]+)\\s*\\((.*)\\)\\s*(const)*\\s*;\\s*",
			Pattern.DOTALL | Pattern.MULTILINE);
	
	private static final Pattern SLOTS_PATTERN = Pattern.compile(
			"\\s*(\\w+\\s+)*(slots|Q_SLOTS):\\s*" + CPP_TYPE_REGEXP + "\\s+([&\\*\\w]+)\\s*\\((.*)\\)\\s*(const)*\\s*;\\s*",
			Pattern.DOTALL | Pattern.MULTILINE);
	
	/**
	 * Matches a plain member function declaration ending in ";". Groups: 1 the last leading
	 * modifier word, 2 return type, 4 name, 5 parameter text (greedy up to the last ")").
	 */
	private static final Pattern FUNCTION_PATTERN = Pattern.compile(
			"\\s*([&\\*\\w]+\\s+)*" + CPP_TYPE_REGEXP + "\\s+([&\\*\\w]+)\\s*\\((.*)\\)\\s*(const)*\\s*;\\s*",
			Pattern.DOTALL | Pattern.MULTILINE);
	
	/**
	 * READ is mandatory. Each later clause is optional but must appear in this fixed order, or the
	 * whole macro fails to match.
	 */
	private static final Pattern QPROPERTY_PATTERN = Pattern.compile(
			"Q_PROPERTY\\s*\\(\\s*"
					+ CPP_TYPE_REGEXP + "\\s+([\\*&\\w]+)\\s+" // 1 3
					+ "READ\\s+(\\w+)(\\s+WRITE\\s+(\\w+))?"   // 4 6
					+ "(\\s+RESET\\s+(\\w+))?"                 // 7 8
					+ "(\\s+NOTIFY\\s+(\\w+))?" 			   // 10
					+ "(\\s+REVISION\\s+(\\w+))?"              // 12
					+ "(\\s+DESIGNABLE\\s+(\\w+))?" 		   // 14
					+ "(\\s+SCRIPTABLE\\s+(\\w+))?" 		   // 16
					+ "(\\s+STORED\\s+(\\w+))?" 			   // 18
					+ "(\\s+USER\\s+(\\w+))?" 				   // 20
					+ "(\\s+CONSTANT)?"        				   // 21
					+ "(\\s+FINAL)?"           				   // 22
					+ "\\s*\\)"
	);
	
	private static final Pattern DEFAULT_PROPERTY_PATTERN = Pattern.compile(
			".*Q_CLASSINFO\\s*\\(\\s*\"DefaultProperty\"\\s*,\\s*\"(\\w+)\"\\s*\\).*",
			Pattern.DOTALL | Pattern.MULTILINE);

	private static final Pattern CPP_CREATE_DOCUMENT_REGEXP = Pattern.compile(
			".*create\\s*\\(.*\"asset:///(.*\\.qml)\".*\\).*",
			Pattern.DOTALL);
	
	/**
	 * The greedy leading ".*" makes the last ".property(" in the statement win. Group 1 is the
	 * name argument and group 2 the value, split at the last comma.
	 */
	private static final Pattern CPP_CONTEXT_PROR_BUILDER_REGEXP = Pattern.compile(
			".*\\.property\\s*\\((.*)\\s*,\\s*(.*)\\)\\s*;\\s*",
			Pattern.DOTALL);

	/**
	 * Group 1 is the receiver (a leading * is allowed), group 3 the name argument and group 4 the
	 * value. Without DOTALL, each match stays on one line.
	 */
	private static final Pattern CPP_SET_CONTEXT_PROR_REGEXP = Pattern.compile(
			"([\\*\\w]+)\\s*(->|\\.)\\s*setContextProperty\\s*\\((.*)\\s*,\\s*(.*)\\)");
	
	/**
	 * Group 1 is the type, group 3 the declared name, e.g. "int count = 5;" gives "int" and
	 * "count". An "= …" initializer or a "(…)" constructor argument list is accepted.
	 */
	private static final Pattern CPP_DECLARATION_REGEXP = Pattern.compile(
			CPP_TYPE_REGEXP + "\\s+\\**([\\w]+)\\s*((=\\s*(.*)|\\(.*\\)))?;",
			Pattern.DOTALL);	
	
	/**
	 * Applied to a value expression itself, e.g. "new MyModel(this)" gives type "MyModel".
	 */
	private static final Pattern CPP_NEW_DECLARATION_REGEXP = Pattern.compile(
			"new\\s+" + CPP_TYPE_REGEXP + "\\s*\\((.*)\\)\\s*",
			Pattern.DOTALL);	
				
    /**
     * Each getter hands out these lists themselves, so callers see later additions and share
     * ownership.
     */
    private List<String> usingNamespaces = new ArrayList<String>();
	private List<CPPRegisteredTypeDescriptor> registeredTypeDescriptors = new ArrayList<CPPRegisteredTypeDescriptor>();
	
	private List<CPPComponentDescriptor> componentDescriptors = new ArrayList<CPPComponentDescriptor>();
	private List<CPPIncludeDescriptor> includeDescriptors = new ArrayList<CPPIncludeDescriptor>();
	private List<CPPContextPropertyDescriptor> contextPropertyDescriptors = new ArrayList<CPPContextPropertyDescriptor>();

	/**
	 * Records every #include of the unit, with its name, resolved path and system/local flag,
	 * before any child node is visited.
	 */
	@Override
	public int visit(IASTTranslationUnit tu) {
		
		IASTPreprocessorIncludeStatement[] includeDirectives = tu.getIncludeDirectives();
		if (includeDirectives != null) {
			for (IASTPreprocessorIncludeStatement incStatement : includeDirectives) {
				includeDescriptors.add(new CPPIncludeDescriptor(incStatement.getName().toString(), incStatement.getPath(), incStatement.isSystemInclude()));
			}			
		}
		return super.visit(tu);
	}
	
	@Override
	public int visit(IASTDeclaration declaration) {
		
		// Only the qualified name of a using-directive is kept; namespace aliases are deliberately
		// ignored.
		if (declaration instanceof ICPPASTUsingDirective) {
			this.usingNamespaces.add(((ICPPASTUsingDirective) declaration).getQualifiedName().toString());
		} else if (declaration instanceof ICPPASTNamespaceAlias) {
			; // namespace alias
		} else if (declaration instanceof IASTSimpleDeclaration) {

			// Context properties are looked for only in simple declarations whose text loads a
			// .qml asset. The asset path is attached to every property found in that declaration's
			// enclosing block.
			Matcher mc = CPP_CREATE_DOCUMENT_REGEXP.matcher(declaration.getRawSignature());
			if (mc.matches()) {
				
				String asset = mc.group(1);
				
				String namespaceDef = getNamespace(declaration);		
				int offset = -1;
				int length = 0;
					
				// A null block means the declaration is at file or class scope, where there are no
				// statements to scan.
				IASTCompoundStatement currentBlock = getCurrentBlock(declaration);
				if (currentBlock != null) {
					
					Matcher mb = CPP_CONTEXT_PROR_BUILDER_REGEXP.matcher(declaration.getRawSignature());
					if (mb.matches()) {
						
						String propertyName = mb.group(1);
						if (propertyName != null) {
							
							propertyName = Util.trimQuotes(propertyName);
							String property = mb.group(2);
							if (property != null) {
								
								// For "this", the type is taken from the enclosing function's
								// qualified name. The owner argument is null because the builder
								// form has no receiver.
								String type = resolveVariableType(property, currentBlock);
								
								offset = getOffset(declaration);
								length = getLength(declaration);
								
								boolean isThis = property.equals("this");
								
								this.contextPropertyDescriptors.add(new CPPContextPropertyDescriptor(
										this.file, offset, length, asset, null, propertyName, type, isThis, namespaceDef));									
							}
						}
					}
					
					// Scans every statement of the whole enclosing block, including those before
					// the create call. For example, qml->setContextProperty("model", model) gives
					// owner qml, name model and the statement's own offset.
					for (IASTStatement it : currentBlock.getStatements()) {
						
						String rawSign = it.getRawSignature();

						Matcher mp = CPP_SET_CONTEXT_PROR_REGEXP.matcher(rawSign);
						while (mp.find()) {
							
							String owner = mp.group(1);
							String propertyName = mp.group(3);
							if (propertyName != null) {
								
								propertyName = Util.trimQuotes(propertyName);
								String property = mp.group(4);
								if (property != null) {
									
									// Unlike the builder path, the value is normalized by
									// Util.trimVariableName before its type is resolved and before
									// it is compared with "this".
									property = Util.trimVariableName(property);
									String type = resolveVariableType(property, currentBlock);
									
									offset = getOffset(it);
									length = getLength(it);
									
									boolean isThis = property.equals("this");
									
									this.contextPropertyDescriptors.add(new CPPContextPropertyDescriptor(
											this.file, offset, length, asset, owner, propertyName, type, isThis, namespaceDef));									
								}								
							}
						}
					}
				}
			}
		}

		return super.visit(declaration);
	}
	
	/**
	 * The class is discovered through its names: either through the base-specifier name, or
	 * through the class's own name when the parser produced no base specifiers.
	 */
	@Override
	public int visit(IASTName name) {
		
		IASTNode parent = name.getParent();
		if (parent != null) {
		
			// Runs once per base-specifier name, so a class that lists two bases is processed once
			// for each base.
			if (parent instanceof ICPPASTCompositeTypeSpecifier.ICPPASTBaseSpecifier) {
				
				// A base specifier's parent is the composite type specifier of the class that
				// declares it.
				IASTCompositeTypeSpecifier classSpecifier = (IASTCompositeTypeSpecifier)parent.getParent();
				
				String baseClassName = name.getRawSignature();
				String className = classSpecifier.getName().getRawSignature();
				
				processClass(className, baseClassName, classSpecifier);
				
			} else if (parent instanceof ICPPASTCompositeTypeSpecifier) {
				
				ICPPASTCompositeTypeSpecifier classSpecifier = (ICPPASTCompositeTypeSpecifier)parent;
				
				String classRawSing = Util.trimComments(parent.getRawSignature());
				Matcher mc = CPP_CLASS_PATTERN.matcher(classRawSing);
				// The text fallback is used only when CDT produced no base specifiers. This avoids
				// processing a class twice when the branch above already handled it.
				if (mc.matches() && classSpecifier.getBaseSpecifiers().length == 0) {
					
					String baseClassName = mc.group(3);
					String className = mc.group(1);
					
					processClass(className, baseClassName, classSpecifier);					
				}				
			}
		}
		
		return super.visit(name);
	}
	
	/**
	 * Each is compared with a member's entire text. Such a member marks only the next member as a
	 * signal or slot.
	 */
	private static String Q_SIGNAL = "Q_SIGNAL";
	private static String Q_SLOT = "Q_SLOT";

	/**
	 * Walks the members in declaration order as a small state machine. A member's classification
	 * can depend on flags left by earlier members, and Q_OBJECT affects only the members that
	 * follow it. Nothing is recorded unless Q_OBJECT is seen.
	 */
	private void processClass(String className, String baseClassName, IASTCompositeTypeSpecifier classSpecifier) {
		
		List<CPPPropertyDescriptor> properties = new ArrayList<CPPPropertyDescriptor>();
		List<CPPFunctionDescriptor> functions = new ArrayList<CPPFunctionDescriptor>();
		List<CPPSignalDescriptor> signals = new ArrayList<CPPSignalDescriptor>();
		List<CPPSlotDescriptor> slots = new ArrayList<CPPSlotDescriptor>();
		
		String defaultProperty = null;
		
		boolean isQMLComponent = false;
		boolean isQInvokable = false;
		boolean isSignal = false;
		boolean isSlot = false;
		boolean isQSignal = false;
		boolean isQSlot = false;
		
		for (IASTDeclaration member : classSpecifier.getMembers()) {
			
			// Comments are stripped first, so a commented-out macro or declaration does not
			// trigger any of the matches below.
			String rawSign = Util.trimComments(member.getRawSignature());					
			int offset = getOffset(member);
			int length = getLength(member);
			
			if (rawSign.contains("Q_OBJECT")) {
				isQMLComponent = true;
			}
			
			if (rawSign.contains("Q_PROPERTY")) {
				
				Matcher mp = QPROPERTY_PATTERN.matcher(rawSign);
				// find() loops, so several Q_PROPERTY macros in one member's text each yield a
				// descriptor. For example, "Q_PROPERTY(QString name READ name WRITE setName NOTIFY
				// nameChanged)" gives type QString, name name, writer setName and notifier
				// nameChanged, with the other fields null or false.
				while (mp.find()) {
					
					String propertyType = Util.trimType(mp.group(1));
					String propertyName = Util.trimType(mp.group(3));
					
					String propertyReader = mp.group(4);
					String propertyWriter = mp.group(6);
					String propertyReseter = mp.group(8);
					String propertyNotifier = mp.group(10);
					String propertyRevision = mp.group(12);
					
					// Each flag is true only if its clause is present and its value is "true" in
					// any case; "DESIGNABLE false" and an absent clause both give false.
					boolean propertyDesignable = mp.group(13) != null && mp.group(14).equalsIgnoreCase("true");
					boolean propertyScriptable = mp.group(15) != null && mp.group(16).equalsIgnoreCase("true");
					boolean propertyStored = mp.group(17) != null && mp.group(18).equalsIgnoreCase("true");
					boolean propertyUser = mp.group(19) != null && mp.group(20).equalsIgnoreCase("true");
					boolean propertyConstant = mp.group(21) != null;
					boolean propertyFinal = mp.group(22) != null;
					
					properties.add(new CPPPropertyDescriptor(
							this.file, offset, length,
							propertyType, propertyName, propertyWriter, propertyReader,
							propertyReseter, propertyNotifier, propertyRevision,
							propertyDesignable, propertyScriptable,
							propertyStored, propertyUser,
							propertyConstant, propertyFinal							
					));
				}
			}
			
			// If several DefaultProperty entries appear, the last one wins.
			if (rawSign.contains("Q_CLASSINFO")) {
				
				Matcher mp = DEFAULT_PROPERTY_PATTERN.matcher(rawSign);
				if (mp.matches()) {
					
					defaultProperty = mp.group(1);
				}
			}
			
			// A member that is exactly "Q_INVOKABLE" only arms a flag, so the function declared in
			// the next member becomes the invokable.
			if (isQMLComponent && rawSign.equals("Q_INVOKABLE")) {
				
				isQInvokable = true;
				continue;
			}
			
			if (isQMLComponent && isQInvokable) {
				
				Matcher mf = FUNCTION_PATTERN.matcher(rawSign);
				if (mf.matches()) {
					
					String modifier = mf.group(1);
					String returnType = Util.trimType(mf.group(2));
					String functionName = mf.group(4);
					String parameters = mf.group(5);
					
					List<CPPParameterDescriptor> parList = CPPParameterDescriptor.parseParameters(parameters);
					functions.add(new CPPFunctionDescriptor(this.file, offset, length,
							modifier, returnType, functionName, parList));						
				}

				// The flag is cleared whether or not the armed member matched, so an invokable
				// marker applies to exactly one member.
				isQInvokable = false;
				continue;
			}
			
			if (rawSign.equals(Q_SIGNAL)) {
				
				isQSignal = true;
				continue;
			}
				
			// A match opens a signal section: isSignal stays true, and later members that fit
			// FUNCTION_PATTERN are also recorded as signals.
			Matcher ms = SIGNALS_PATTERN.matcher(rawSign);
			if (isQMLComponent && ms.matches()) {

				String modifier = ms.group(1);
				String returnType = Util.trimType(ms.group(3));
				String signalName = ms.group(5);
				String parameters = ms.group(6);
				
				List<CPPParameterDescriptor> parList = CPPParameterDescriptor.parseParameters(parameters);
				signals.add(new CPPSignalDescriptor(this.file, offset, length, 
						modifier, returnType, signalName, parList));						

				isSignal = true;
				continue;
			} else if (isQMLComponent && (isSignal || isQSignal)) {
				
				// A member such as "public slots: void onClicked();" fails here because
				// FUNCTION_PATTERN cannot consume the colon. That clears isSignal, and the same
				// member is then caught by SLOTS_PATTERN below.
				Matcher mf = FUNCTION_PATTERN.matcher(rawSign);
				if (mf.matches()) {
					
					String modifier = mf.group(1);
					String returnType = Util.trimType(mf.group(2));
					String functionName = mf.group(4);
					String parameters = mf.group(5);
					
					List<CPPParameterDescriptor> parList = CPPParameterDescriptor.parseParameters(parameters);
					signals.add(new CPPSignalDescriptor(this.file, offset, length,
							modifier, returnType, functionName, parList));						

				} else if (isSignal) {
					
					isSignal = false;
				}

				// A one-shot Q_SIGNAL marker is spent after one member. This branch has no
				// continue, so the member still goes on to the slot checks.
				if (isQSignal) {
					
					isQSignal = false;
				}
			}

			if (rawSign.equals(Q_SLOT)) {
				
				isQSlot = true;
				continue;
			}
			
			// Mirrors the signal section logic: a "slots:" label opens a slot section that later
			// function declarations extend until one fails to match.
			ms = SLOTS_PATTERN.matcher(rawSign);
			if (isQMLComponent && ms.matches()) {

				String modifier = ms.group(1);
				String returnType = Util.trimType(ms.group(3));
				String slotName = ms.group(5);
				String parameters = ms.group(6);
				
				List<CPPParameterDescriptor> parList = CPPParameterDescriptor.parseParameters(parameters);
				slots.add(new CPPSlotDescriptor(this.file, offset, length,
						modifier, returnType, slotName, parList));						

				isSlot = true;
				continue;
			} else if (isQMLComponent && (isSlot || isQSlot)) {
				
				Matcher mf = FUNCTION_PATTERN.matcher(rawSign);
				if (mf.matches()) {
					
					String modifier = mf.group(1);
					String returnType = Util.trimType(mf.group(2));
					String functionName = mf.group(4);
					String parameters = mf.group(5);
					
					List<CPPParameterDescriptor> parList = CPPParameterDescriptor.parseParameters(parameters);
					slots.add(new CPPSlotDescriptor(this.file, offset, length,
							modifier, returnType, functionName, parList));						

				} else if (isSlot) {
					
					isSlot = false;
				}

				if (isQSlot) {
					
					isQSlot = false;
				}

				// Every member seen while a slot section or marker is active stops here, whether
				// or not it matched.
				continue;
			}
		}

		if (isQMLComponent) {
			
			// Only the first property with the default name is flagged. If none matches, no
			// property is marked.
			if (defaultProperty != null) {
				
				for (CPPPropertyDescriptor pd : properties) {
					
					if (pd.getName().equals(defaultProperty)) {
						
						pd.setDefault(true);
						break;
					}
				}
			}
			
			// The component's namespace, offset and length come from the whole class specifier,
			// not from any single member.
			String namespaceDef = getNamespace(classSpecifier);					
			int offset = getOffset(classSpecifier);
			int length = getLength(classSpecifier);
			
			this.componentDescriptors.add(new CPPComponentDescriptor(this.file,
					offset, length, namespaceDef, className, baseClassName, properties, functions, signals, slots));			
		}		
	}

	/**
	 * Called for every expression, including nested ones. Inner sub-expressions fail the shape
	 * checks in visitExpression and add nothing.
	 */
	@Override
	public int visit(IASTExpression expression) {
		
		visitExpression(expression);
		return super.visit(expression);
	}

	public void visitExpression(IASTExpression expression) {
		
		String rawSignature = Util.trimComments(expression.getRawSignature());
		// The substring test is a cheap filter before the structural checks.
		if (expression instanceof IASTBinaryExpression && containsRegisterTypeExpression(rawSignature)) {
			IASTBinaryExpression binExpr = (IASTBinaryExpression)expression;
				// Expects the shape of qmlRegisterType<Foo>("uri", 1, 0, "Foo") when the template
				// brackets are parsed as comparisons. Operand 1 is (qmlRegisterType < Foo) and
				// operand 2 is a parenthesized expression list.
				if (!(binExpr.getOperand1() instanceof IASTBinaryExpression )) {
					return;
				}
				IASTBinaryExpression binExpr2 = (IASTBinaryExpression)binExpr.getOperand1();
				if (!(binExpr2.getOperand1() instanceof IASTIdExpression && binExpr2.getOperand2() instanceof IASTIdExpression)) {
					return;							
				}
				String funcName = new String(((IASTIdExpression)binExpr2.getOperand1()).getName().getSimpleID());
				if (!isRegisterTypeExpression(funcName)) {
					return;							
				}
				// The C++ type name comes from the right side of the inner comparison, e.g. Foo.
				String cppName = new String(((IASTIdExpression)binExpr2.getOperand2()).getName().toString());
				if (!(binExpr.getOperand2() instanceof IASTUnaryExpression)) {
					return;							
				}
				IASTUnaryExpression unExpr = (IASTUnaryExpression)binExpr.getOperand2();
				if (!(unExpr.getOperand() instanceof IASTExpressionList)) {
					return;							
				}
				IASTExpressionList exprList= (IASTExpressionList)unExpr.getOperand();
				// qmlRegisterType takes four arguments and qmlRegisterUncreatableType five. Only
				// the first four are read; the fifth is ignored.
				if (exprList.getExpressions().length != 4 && exprList.getExpressions().length != 5) {
					return;							
				}
				IASTExpression[] exprArray = exprList.getExpressions();
				String[] args = new String[4];
				for (int i = 0; i < 4; i++) {
					IASTExpression expr = exprArray[i];
					if (expr instanceof IASTLiteralExpression) {
						IASTLiteralExpression literalExpr = (IASTLiteralExpression)expr;
						// A string literal's value keeps its quotes; they are stripped from the
						// URI and QML name below.
						args[i]= new String(literalExpr.getValue());
					} else if (expr instanceof IASTIdExpression) {
						IASTIdExpression idExpr = (IASTIdExpression)expr;
						// An identifier argument is replaced by the literal it was initialized
						// with in an enclosing scope. If none is found, the whole registration is
						// dropped.
						args[i] = resolveVariableValue(idExpr.getName().toString(), getCurrentBlock(idExpr));
						if (args[i] == null) {
							return;										
						}
					} else {
						return;						
					}
				}
				// Example: ("my.lib", 1, 0, "Foo") gives uri my.lib, major version 1, minor
				// version 0 and QML name Foo.
				String uri = args[0].replaceAll("\"", ""); // trim quotes
				int versionMajor = Integer.parseInt(args[1]);
				int versionMinor = Integer.parseInt(args[2]);
				String qmlName = args[3].replaceAll("\"", ""); // trim quotes
				
				int offset = getOffset(expression);
				int length = getLength(expression);
				
				// Only qmlRegisterType counts as creatable; the uncreatable variant is recorded
				// with false.
				boolean isCreatable = isCreatableRegisterTypeExpression(funcName);
				
				registeredTypeDescriptors.add(new CPPRegisteredTypeDescriptor(this.file,
						offset, length, uri, versionMajor, versionMinor, qmlName, cppName,	isCreatable));
		}
	}

	public List<String> getUsingNamespaces() {
		return usingNamespaces;
	}
	
	public List<CPPRegisteredTypeDescriptor> getRegisteredTypeDescriptors() {
		return registeredTypeDescriptors;
	}

	public List<CPPComponentDescriptor> getComponentDescriptors() {
		return componentDescriptors;
	}

	public List<CPPIncludeDescriptor> getIncludeDescriptors() {
		return includeDescriptors;
	}

	public List<CPPContextPropertyDescriptor> getContextPropertyDescriptors() {
		return contextPropertyDescriptors;
	}

	/**
	 * Substring test on the expression's text, used as a cheap pre-filter.
	 */
	private static boolean containsRegisterTypeExpression(String signature) {
		if (!signature.contains("qmlRegisterType") && !signature.contains("qmlRegisterUncreatableType")) {
			return false;
		}			
		return true;
	}
	
	/**
	 * Exact test on the called identifier's simple name.
	 */
	private static boolean isRegisterTypeExpression(String signature) {
		if (!signature.equals("qmlRegisterType") && !signature.equals("qmlRegisterUncreatableType")) {
			return false;
		}			
		return true;
	}

	private static boolean isCreatableRegisterTypeExpression(String signature) {
		if (!signature.equals("qmlRegisterType")) {
			return false;
		}			
		return true;
	}
	
	/**
	 * Walks parents up to the translation unit, pushing namespace names innermost first. Popping
	 * then rebuilds them outermost first, e.g. namespace a { namespace b { … } } gives "a::b".
	 * Returns null when no namespace encloses the node.
	 */
	private static String getNamespace(IASTNode node) {
		 
		Stack<String> stack = new Stack<String>();
		while (!(node instanceof IASTTranslationUnit)) {
			if (node instanceof ICPPASTNamespaceDefinition) {
				String name = ((ICPPASTNamespaceDefinition)node).getName().toString();
				stack.push(name);
			}
			node = node.getParent();
		}
		if (stack.size() == 0) {
			return null;
		}
		StringBuilder str = new StringBuilder();
		while (true) {
			str.append(stack.pop());
			if (stack.empty()) {
				break;
			} else {
				str.append("::");
			}
		}
		return str.toString();
	}	
	
	/**
	 * Returns the nearest enclosing compound statement, or null at file scope.
	 */
	private static IASTCompoundStatement getCurrentBlock(IASTNode node) {
		
		// Skipping a compound statement itself means passing a block yields its enclosing block.
		// The outward scope walks rely on this to move up one level per call.
		if (node instanceof IASTCompoundStatement) {			
			node = node.getParent();
		}
		while (!(node instanceof IASTTranslationUnit)) {
			if (node instanceof IASTCompoundStatement) {
				return (IASTCompoundStatement)node;
			}
			node = node.getParent();
		}
		return null;
	}
	
	private static String resolveVariableType(String var, IASTCompoundStatement block) {
		
		// Precondition: block lies inside a function definition; the lookup fails otherwise.
		IASTNode fNode = block.getParent();
		while (!(fNode instanceof ICPPASTFunctionDefinition)) {
			fNode = fNode.getParent();
		}
		ICPPASTFunctionDefinition fDef = (ICPPASTFunctionDefinition)fNode;
		ICPPASTFunctionDeclarator fd = (ICPPASTFunctionDeclarator)fDef.getDeclarator();
		
		// "this" resolves to the qualifier of the enclosing function's name, e.g.
		// "ApplicationUI::ApplicationUI" gives "ApplicationUI". A name without "::" is used whole.
		if (var.equals("this")) {
			
			String fqn = fd.getName().toString();
			int i = fqn.lastIndexOf("::");
			String str = i > 0 ? fqn.substring(0, i) : fqn;
			return Util.trimType(str);
		}

		// Function parameters are checked before local declarations, so a parameter is found
		// before a same-named local in any block.
		for (ICPPASTParameterDeclaration pd : fd.getParameters()) {
			
			String name = pd.getDeclarator().getName().toString();
			String type = pd.getDeclSpecifier().getRawSignature();
			if (var.equals(name)) {
				return Util.trimType(type);
			}
		}
		
		// Searches the innermost block first and then each enclosing block, so the nearest
		// declaration of the name wins.
		IASTCompoundStatement b = block;

		while (true) {
			
			for (IASTStatement st : b.getStatements()) {
				
				if (st instanceof IASTDeclarationStatement) {
					
					String rawSign = st.getRawSignature();
					
					Matcher md = CPP_DECLARATION_REGEXP.matcher(rawSign);
					if (md.matches()) {
						
						String declType = md.group(1);
						String declName = md.group(3);
						if (var.equals(declName)) {
							return Util.trimType(declType);
						}
					}
				}		
			}
			
			IASTCompoundStatement next = getCurrentBlock(b);
			if (next == null) {
				
				// After the outermost block comes file scope. Only top-level simple declarations
				// are checked there, not declarations inside namespaces or classes.
				IASTTranslationUnit tu = b.getTranslationUnit();
				
				for (IASTDeclaration decl : tu.getDeclarations()) {

					if (decl instanceof IASTSimpleDeclaration) {
					
						String rawSign = decl.getRawSignature();
						
						Matcher md = CPP_DECLARATION_REGEXP.matcher(rawSign);
						if (md.matches()) {
							
							String declType = md.group(1);
							String declName = md.group(3);
							if (var.equals(declName)) {
								return Util.trimType(declType);
							}
						}						
					}
				}

				// If nothing declares the name, the value itself may be a "new Type(…)"
				// expression, whose type is returned. Otherwise the result is null.
				Matcher nd = CPP_NEW_DECLARATION_REGEXP.matcher(var);
				if (nd.matches()) {
					
					String declType = nd.group(1);
					return Util.trimType(declType);
				} else {
					return null;
				}
						
			} else {
				b = next;
			}			
		}
	}

	/**
	 * Returns the initializer text only for a declarator of this name that has an "= literal"
	 * initializer. For example, const char *uri = "my.lib"; gives "\"my.lib\"" with its quotes.
	 */
	private static String resolveVariableValueFromDeclaration(String var, IASTDeclaration declaration) {
		if (!(declaration instanceof IASTSimpleDeclaration)) {
			return null;
		}
		
		IASTSimpleDeclaration simpleDecl = (IASTSimpleDeclaration)declaration;
		
		for (IASTDeclarator d : simpleDecl.getDeclarators()) {
			
			if (d.getName() != null && d.getInitializer() != null && var.equals(d.getName().toString()))  {
				
				if (d.getInitializer() instanceof IASTEqualsInitializer) {
					
					IASTEqualsInitializer initializer = (IASTEqualsInitializer)d.getInitializer();
					if (initializer.getInitializerClause() instanceof IASTLiteralExpression) {
						
						IASTLiteralExpression literal = (IASTLiteralExpression)initializer.getInitializerClause();
						return new String(literal.getValue());
					}					
				}
			}
		}
		
		return null;
	}
	
	/**
	 * Uses the same outward search order as resolveVariableType: innermost block first, then
	 * enclosing blocks, then top-level declarations. Returns null when no literal-initialized
	 * declaration of the name is found.
	 */
	private static String resolveVariableValue(String var, IASTCompoundStatement block) {
		
		IASTCompoundStatement b = block;
		while (true) {
			
			for (IASTStatement st : b.getStatements()) {
				
				if (st instanceof IASTDeclarationStatement) {
					
					IASTDeclarationStatement decSt = (IASTDeclarationStatement)st;
					IASTDeclaration declaration = decSt.getDeclaration();
					String result = resolveVariableValueFromDeclaration(var, declaration);
					if (result != null) {
						return result;
					}					
				}
			}
			
			IASTCompoundStatement next = getCurrentBlock(b);
			if (next == null) {
				
				IASTTranslationUnit tu = b.getTranslationUnit();
				
				for (IASTDeclaration decl : tu.getDeclarations()) {

					if (decl instanceof IASTSimpleDeclaration) {
					
						String result = resolveVariableValueFromDeclaration(var, decl);
						if (result != null) {
							return result;
						}						
					}
				}

				return null;						
			} else {
				b = next;
			}			
		}
	}

	/**
	 * Returns -1 when the node has no file location; descriptors carry this value unchanged.
	 */
	private static int getOffset(IASTNode node) {
		int offset = -1;
		IASTFileLocation location = node.getFileLocation();
		if (location != null) {
			offset = location.getNodeOffset();
		}
		return offset;
	}

	/**
	 * Returns 0 when the node has no file location, matching the -1 offset from getOffset.
	 */
	private static int getLength(IASTNode node) {
		int length = 0;
		IASTFileLocation location = node.getFileLocation();
		if (location != null) {
			length = location.getNodeLength();
		}
		return length;
	}
}
