package com.brarovia.tad.tools.qml.core.internal.model.semantic.analyzer;

import com.brarovia.tad.tools.qml.core.IASTAssistHandler;
import com.brarovia.tad.tools.qml.core.model.IComponentInfo;
import com.brarovia.tad.tools.qml.core.model.IModelInfo;
import com.brarovia.tad.tools.qml.core.model.ITypeInfo;
import com.brarovia.tad.tools.qml.core.model.ITypeInfoRepository;
import com.brarovia.tad.tools.qml.core.model.Scope;
import com.brarovia.tad.tools.qml.parser.ast.ASTAssignment;
import com.brarovia.tad.tools.qml.parser.ast.ASTBinaryExpression;
import com.brarovia.tad.tools.qml.parser.ast.ASTBlock;
import com.brarovia.tad.tools.qml.parser.ast.ASTElement;
import com.brarovia.tad.tools.qml.parser.ast.ASTError;
import com.brarovia.tad.tools.qml.parser.ast.ASTExpression;
import com.brarovia.tad.tools.qml.parser.ast.ASTExpressionStatement;
import com.brarovia.tad.tools.qml.parser.ast.ASTForStep;
import com.brarovia.tad.tools.qml.parser.ast.ASTList;
import com.brarovia.tad.tools.qml.parser.ast.ASTName;
import com.brarovia.tad.tools.qml.parser.ast.ASTNewExpression;
import com.brarovia.tad.tools.qml.parser.ast.ASTNodeTypes;
import com.brarovia.tad.tools.qml.parser.ast.ASTQMLFunction;
import com.brarovia.tad.tools.qml.parser.ast.ASTSimpleName;
import com.brarovia.tad.tools.qml.parser.ast.ASTStatement;
import com.brarovia.tad.tools.qml.parser.ast.ASTStatementExpression;
import com.brarovia.tad.tools.qml.parser.ast.ASTTryCatch;
import com.brarovia.tad.tools.qml.parser.ast.ASTUnaryExpression;
import com.brarovia.tad.tools.qml.parser.ast.ASTUtils;
import com.brarovia.tad.tools.qml.parser.ast.ASTVarDeclaration;
import com.brarovia.tad.tools.qml.parser.ast.ASTVarDeclarationFragment;
import com.brarovia.tad.tools.qml.parser.ast.IASTGenFunction;
import com.brarovia.tad.tools.qml.parser.ast.ReadIterable;

import java.util.List;

/**
 * Resolves and proposes names for a JavaScript fragment by walking outward from jsRoot through
 * enclosing functions and blocks.
 */
final class JavascriptContext extends ResolutionContext {
    private final ASTElement jsRoot;
    
    JavascriptContext(final ASTElement jsRoot) {
        this.jsRoot = jsRoot;
    }

    @Override
    public SemanticInfo resolve(final QMLSemantics semantics, final SemanticInfo parentInfo, final ASTName name, final int partIndex, final boolean excludeReferences) {
        return visit(semantics, parentInfo, name, partIndex, null, null, true);
    }

    @Override
    public void addProposals(final QMLSemantics semantics, final IASTAssistHandler handler, final SemanticAnalyzer.Filter filter, final String[] parts, final boolean isInCode) {
        // In an instanceof context inside code, proposals are the component names visible to
        // JavaScript instead of variables.
        if (isInCode && ASTUtils.isInstanceofCtx(this.jsRoot)) {
            final IModelInfo mInfo = semantics.getModelInfo();
            final List<IComponentInfo> components = mInfo.getComponentInfoList();
            for (final IComponentInfo ci : components) {
                if (mInfo.isVisibleComponentInfo(ci, Scope.JAVASCRIPT)) {
                    handler.insertAsObjectName(ci);
                }
            }
        }
        else {
            visit(semantics, null, null, 0, handler, filter, isInCode);
        }
    }
    
    /**
     * With a handler, parameters of every enclosing function are inserted, then block variables
     * and operators. Without one, only a function parameter can be returned; the block walk adds
     * nothing and the result is null.
     */
    private SemanticInfo visit(final QMLSemantics semantics, final SemanticInfo parentInfo, final ASTName name, final int partIndex, final IASTAssistHandler handler, final SemanticAnalyzer.Filter filter, final boolean isInCode) {
        final String id = name != null ? name.getPartAsString(partIndex) : null;
        // -- does the variable or name correspond to a function parameter?
        // -- JavaScript and QML functions are the enclosing function declarations.
        for (ASTElement prev = jsRoot, p;;) {
            // The nearer of the enclosing JavaScript and QML functions is taken. The function found
            // becomes the start of the next step, so functions are searched innermost first and
            // inner parameters win over outer ones.
            p =  ASTElement.getParent(prev, ASTNodeTypes.FUNCTION);
            final ASTElement qmlFunction = ASTElement.getParent(prev, ASTNodeTypes.QML_FUNCTION);
            if (p == null || qmlFunction != null && ASTElement.getParent(qmlFunction, ASTNodeTypes.FUNCTION) == p)
                p = qmlFunction;
            if (p == null)
                break;
            
            final ASTList<ASTSimpleName> params = ((IASTGenFunction) p).getParameterList();
            if (params != null) {
                for (final ASTSimpleName param: params) {
                    if (handler != null) {
                        handler.insertAsWordWithKeywordImage(param.getID(), IASTAssistHandler.Relevance.JS_VAR);
                    }
                    else if (id.equals(param.getID())) {
                        return new FunctionParameterSemanticInfo(parentInfo, param);
                    }
                }
            }
            
            prev = p;
        }

        // Block variables are not listed when jsRoot is, or sits directly inside, a new
        // expression.
        if (!(jsRoot instanceof ASTNewExpression) && !(jsRoot.getParent() instanceof ASTNewExpression)) { // prevent references inside new expressions...
            // Climbs from jsRoot through each ancestor of type 11, inserting the variables visible
            // at each level until no further ancestor exists.
            for (ASTElement prev, p = jsRoot;;) {
                insertBlockVars(p, handler, filter);
                prev = p;

                // -- any unknown variables can refer to any JS variable in the block where they are declared, or in any parent that
                //    was previously declared (element type 11).
                if ((p = ASTElement.getParent(prev, ASTNodeTypes.BLOCK)) == null) {
                    // -- offer operators fitting the previous expression.
                    if (handler != null) {
                        // Operators are added once, after the walk, based on the element just
                        // before the cursor.
                        final ASTElement pe = handler.getPrevElement();
                        if (pe instanceof ASTExpression) {
                            insertCtxOpers((ASTExpression)pe, handler);
                        }
                    }

                    break;
                }
            }
        }

        return null;
    }

    /**
     * Insert any context -sensitive operators that must always be present for incomplete expressions.
     * @param el the previous expression element (must not be null)
     * @param handler content assist handler (must not be null)
     */
    private void insertCtxOpers(final ASTExpression el, final IASTAssistHandler handler) { 
        ASTElement pel = el.getParent();
        boolean needsSub = false;
        
        // -- are we possibly expecting an operator?
        final ITypeInfo ti = handler.getPrevExprType(el);
        if (ti != null) {
            final int idx = handler.getCurrentIndex();

            // if not just at the end of the previous element, or not in a binary expression 
            // -- check a number for increments.
            if (idx <= el.getStopCharIndex() || !(pel instanceof ASTBinaryExpression) || idx <= pel.getStopCharIndex()) {
                if (ti.isNumber()) {
                    // -- if no decrement binary expression - apply a plus sign!
                    final ASTExpression cond;
                    // In a for step whose condition starts with ">", a number gets "--" and later
                    // "-="; for (i = 10; i > 0; i|) suggests i--.
                    if ((pel instanceof ASTForStep) && (cond = ((ASTForStep) pel).getCondition()) instanceof ASTBinaryExpression
                            && ((ASTBinaryExpression) cond).getOperator().startsWith(">")) {
                        handler.insertAsDirectKeyword("--");
                        needsSub = true;
                    }
                    else {
                        handler.insertAsDirectKeyword("++");
                    }
                }

                // -- check all other operators available only for specific JS element expressions.
                if (((pel instanceof ASTExpressionStatement) && !(pel.getParent() instanceof ASTBlock)) || 
                    (pel instanceof ASTAssignment) || (pel instanceof ASTVarDeclarationFragment)
                    || pel instanceof ASTUnaryExpression || 
                    el instanceof ASTBinaryExpression && ((ASTBinaryExpression)el).getOperator() != null)
                {
                    // -- do nothing.
                }
                else {
                    // -- insert only += and = keywords, as other operators must be allowed to be inserted 1:1 by the user as part of their auto complete...
                    handler.insertAsDirectKeyword(needsSub ? "-=" : "+=");
                    // The plain "=" is offered along with the compound operator.
                    handler.insertAsDirectKeyword("=");
                }
            }
        }
    }
    
    /**
     * Inserts any block variables that are known in this block for this current position.
     * @param e the current element
     * @param handler the content assist handler
     */
    private void insertBlockVars(final ASTElement e, final IASTAssistHandler handler, final SemanticAnalyzer.Filter filter) {
        // be starts as e and becomes the block inside a statement expression or function body; the
        // cast below relies on it ending up a block.
        ASTElement be = e;
        if (handler != null && (be instanceof ASTBlock || 
              ((e instanceof ASTStatementExpression) &&  (be = ((ASTStatementExpression)e).getStatement()) instanceof ASTBlock) ||
              (e instanceof ASTQMLFunction) &&  (be = ((ASTQMLFunction)e).getBody()) != null)) 
        {
            final ReadIterable<ASTStatement> stmts = ((ASTBlock)be).getStatements();
            for (final ASTStatement stmt: stmts) {
                // Only declarations ending before the cursor are offered, so a variable is not
                // proposed before its declaration.
                if (stmt instanceof ASTVarDeclaration && handler.getCurrentIndex() > stmt.getStopCharIndex()) {
                    insertVars((ASTVarDeclaration)stmt, handler, filter);
                }
                else if (ASTUtils.isInElemRange(stmt, handler.getCurrentIndex())) {
                    // For the statement holding the cursor, descend into its outermost nested
                    // block that contains the cursor element.
                    final ASTBlock blk = getNextBlock((ASTBlock)be, ASTUtils.getElementAtIndex(stmt, handler.getCurrentIndex()));
                    if (blk != null) {
                        insertBlockVars(blk, handler, filter);
                    }
                }
            }
            
            // be is reused as the block's owner: the for step itself when jsRoot is one, or is an
            // error inside one, else the parent of e.
            be = jsRoot instanceof ASTForStep ? jsRoot : jsRoot instanceof ASTError && jsRoot.getParent() instanceof ASTForStep ? 
                                                              jsRoot.getParent() : e.getParent();
            
            // -- check of the current block comes from e. catch block
            if (be instanceof ASTTryCatch && ((ASTTryCatch) be).getCatchBlock() == e) {
                // The catch variable is offered only inside its own catch block.
                final ASTSimpleName sn = ((ASTTryCatch)be).getVariableName();
                if (sn != null) {
                    handler.insertAsWordWithVarImage(sn.getID(), ITypeInfoRepository.TypeMatch.FIRST_INDIRECT, IASTAssistHandler.Relevance.JS_VAR);
                }
            }
            // -- check of the current block comes from an ASTForStep element
            else if (be instanceof ASTForStep) {
                final ASTElement iniel = ((ASTForStep)be).getInitializer(); 
                be = handler.getPrevElement();
                // -- if we know its a new variable - show a simple identification
                if (iniel instanceof ASTVarDeclaration) {
                    // When the previous element is a name and the initializer declares variables,
                    // only operators for that name are offered, and the method stops.
                    if (ASTElement.isName(be)) {
                        insertCtxOpers((ASTName)be, handler);
                        return;
                    }
                    
                    insertVars((ASTVarDeclaration) iniel, handler, filter);
                }
            }
        }
    }
    
    private void insertVars(final ASTVarDeclaration vardecl, final IASTAssistHandler handler, final SemanticAnalyzer.Filter filter) {
        final ReadIterable<ASTVarDeclarationFragment> vars = vardecl.getVariables();
        for (final ASTVarDeclarationFragment var: vars) {
            // Unnamed fragments are skipped. The type match comes from the filter's last match,
            // INDIRECT without a filter, and FIRST_INDIRECT when the filter reports none.
            if (var.getVariableName() != null && (filter == null || filter.accept(var.getVariableName().getID()))) {
                final ITypeInfoRepository.TypeMatch tm = 
                        filter != null ? filter.getLastTypeMatch() : ITypeInfoRepository.TypeMatch.INDIRECT;
                handler.insertAsWordWithVarImage(var.getVariableName().getID(), tm != null ? tm : ITypeInfoRepository.TypeMatch.FIRST_INDIRECT, IASTAssistHandler.Relevance.JS_VAR);
            }
        }
    }
    
    /**
     * Returns the outermost ASTBlock among iel and its ancestors that pblk still includes, or null
     * if there is none.
     */
    private ASTBlock getNextBlock(final ASTBlock pblk, final ASTElement iel) {
        ASTBlock nblk = null;
        if (ASTUtils.isElemIncluded(pblk, iel)) {
            nblk = getNextBlock(pblk, iel.getParent());
            if (nblk == null && iel instanceof ASTBlock) {
                return (ASTBlock)iel;
            }
        }
        
        return nblk;
    }

}
