/*
 * Keeps the parsed QML AST for the master model's text, its parser errors and a map from identity
 * objects to AST elements. updateFromText reparses the whole text, opens a new identity
 * generation, carries identities over from the previous AST and rebuilds the map; on any exception
 * it falls back to one error covering the whole text and a null AST. Incremental changes arrive
 * through DefaultParserContext.applyEdits, which first applies the text edits to the master model,
 * then removes reported identities and registers identities for newly parsed elements. Identities
 * are SyntaxIdentity pairs of generation number and counter, and the validation methods recheck
 * text against AST and the map against a fresh collection.
 */
package com.brarovia.tad.tools.qml.core.internal.model;

import com.brarovia.tad.tools.qml.core.internal.QMLCoreOptions;
import com.brarovia.tad.tools.qml.core.internal.QMLLogger;
import com.brarovia.tad.tools.qml.core.internal.model.util.IdentityMapCollector;
import com.brarovia.tad.tools.qml.core.model.ModelUtil;
import com.brarovia.tad.tools.qml.parser.DocumentEdit;
import com.brarovia.tad.tools.qml.parser.IIdentity;
import com.brarovia.tad.tools.qml.parser.IIndentCallBack;
import com.brarovia.tad.tools.qml.parser.IQMLParserContext;
import com.brarovia.tad.tools.qml.parser.QMLParserUtil;
import com.brarovia.tad.tools.qml.parser.TextRange;
import com.brarovia.tad.tools.qml.parser.ast.ASTElement;
import com.brarovia.tad.tools.qml.parser.ast.ASTError;
import com.brarovia.tad.tools.qml.parser.ast.ASTParserError;
import com.brarovia.tad.tools.qml.parser.ast.ASTQML;
import com.brarovia.tad.tools.qml.parser.ast.ASTUtils;
import com.brarovia.tad.tools.qml.parser.ast.ASTVisitor;
import com.brarovia.tad.tools.qml.parser.internal.QMLParser;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Holds the parsed QML AST of the model text, its parser errors and the
 * identity map of the AST elements.
 */
final class SyntaxModel
{
    private final MasterModel masterModel;
    private final IQMLParserContext parserContext;

    /**
     * The collector is built over this same map instance, so the map is cleared in place rather
     * than replaced when rebuilding.
     */
    private final Map<Object, ASTElement> identityMap;
    private final IdentityMapCollector identityMapCollector;

    private List<ASTParserError> parserErrorList = Collections.emptyList();
    private ASTQML qml;
    /**
     * Data to create unique identity elements.
     */
    private int generationID = 0;
    /**
     * Reset to 0 on every new generation and pre-incremented in createIdentity, so the first
     * identity of generation 3 is 3.1.
     */
    private int lastGenerationObjectID = 0;

    SyntaxModel(MasterModel masterModel)
    {
        this.parserContext = new DefaultParserContext();
        this.masterModel = masterModel;
        this.identityMap = new HashMap<>();
        this.identityMapCollector = new IdentityMapCollector(identityMap);
    }

    // --------------------------------------------
    // Text Modifications
    // --------------------------------------------

    void updateFromText()
    {
        masterModel.assertUpdateAccess();
        try {
            updateCore();
        } catch (Exception e) {
            QMLLogger.warning(e);
            final String text = parserContext.getText();
            // A null text yields an error range of length 0; a 250-character text yields one error
            // from 0 with length 250.
            final int length = (text != null ? text.length() : 0);
            parserErrorList = Collections.singletonList(new ASTParserError(0, length, "Parser Error"));
            qml = null;
        }
    }

    private void updateCore()
    {
        List<ASTParserError> newParserErrorList = new ArrayList<>();
        ASTQML newQML = ModelUtil.parseQML(newParserErrorList, parserContext);

        increaseIdentityGeneration();
        // Must run before qml is reassigned below, because the previous AST is passed as the
        // source of identities to carry over.
        QMLParserUtil.resolveIdentity(newQML, qml);

        this.parserErrorList = newParserErrorList;
        this.qml = newQML;

        // Runs after qml is assigned because it walks this.qml.
        recreateIdentityMap();
    }

    private void recreateIdentityMap()
    {
        identityMap.clear();
        if (this.qml != null) {
            this.qml.accept(identityMapCollector);
        }
    }

    private void increaseIdentityGeneration()
    {
        generationID++;
        lastGenerationObjectID = 0;
    }

    // --------------------------------------------
    // Syntax Model Access
    // --------------------------------------------

    List<ASTParserError> getParserErrorList()
    {
        masterModel.assertReadAccess();
        return Collections.unmodifiableList(parserErrorList);
    }

    public boolean hasAnyError()
    {
        masterModel.assertReadAccess();

        if (!parserErrorList.isEmpty()) {
            return true;
        } else if (qml == null) {
            return true;
        } else {
            // A one-element array lets the anonymous visitor record the result; the visitor aborts
            // at the first ASTError node found.
            final boolean[] result = new boolean[]{false};
            ASTVisitor checkVisitor = new ASTVisitor.Adapter() {
                @Override
                public ASTVisitor.State visit(ASTError node) {
                    result[0] = true;
                    return ASTVisitor.State.ABORT;
                }
            };
            qml.accept(checkVisitor);
            return result[0];
        }
    }

    ASTQML getQML()
    {
        masterModel.assertReadAccess();
        return qml;
    }

    void formatTextRange(TextRange range)
    {
        masterModel.assertWriteAccess();
        ASTUtils.format(qml, range);

        // edit errors are probably also be affected
        parserErrorList.clear();
        // Errors are recollected from the formatted AST into the same list instance.
        QMLParserUtil.collectParsingErrors(qml, parserErrorList);

        // Formatting changes text, so the text is checked against the AST afterwards.
        parserContext.validateTextInSyncWithAST();
    }

    public void indentTextRange(IIndentCallBack group, TextRange range)
    {
        masterModel.assertWriteAccess();

        ASTUtils.indent(qml, group, range);

        parserContext.validateTextInSyncWithAST();
    }

    ASTElement getASTElementForIdentity(IIdentity identity)
    {
        // Returns null for an identity that is not in the map.
        return identityMap.get(identity);
    }

    // ------------------------------------------------------------------------------
    // Integrity Checks
    // ------------------------------------------------------------------------------

    @SuppressWarnings("synthetic-access")
    void validateTextInSyncWithAST()
    {
        masterModel.assertReadAccess();

        try {
            ASTUtils.validateTextInSyncWithAST(masterModel.getText(), this.qml);
        } catch (IllegalStateException ise) {
            // Internal builds or the integrity option turn a mismatch into a thrown error;
            // otherwise it is only logged and processing continues.
            if (QMLCoreOptions.OPTION_IS_INTERNAL_BUILD
                || QMLCoreOptions.OPTION_QML_INTEGRITY_CHECK_ENABLED)
            {
                // fail immediately on debug builds.
                throw QMLLogger.error(ise.getMessage());
            }
            QMLLogger.warning(ise.getMessage());
        }
    }

    @SuppressWarnings("synthetic-access")
    void validateASTInSyncWithIdentityMap()
    {
        // Builds a fresh map from the current AST and compares it with the incrementally
        // maintained one; any difference throws with both maps in the message.
        final Map<Object, ASTElement> newIdentityMap = new HashMap<>();
        final IdentityMapCollector newIdentityMapCollector = new IdentityMapCollector(newIdentityMap);

        if (this.qml != null) {
            this.qml.accept(newIdentityMapCollector);
        }

        if (!newIdentityMap.equals(this.identityMap)) {
            throw QMLLogger.error("Identity Map is not in sync with AST: Actual: " + this.identityMap
                + ", Expected: " + newIdentityMap);
        }
    }

    // --------------------------------------------
    // Nested Classes
    // --------------------------------------------

    private final class DefaultParserContext implements IQMLParserContext
    {
        private QMLParser parser;

        public QMLParser getParser()
        {
            return parser;
        }

        public void setParser(QMLParser parser)
        {
            this.parser = parser;
        }

        public void assertReadAccess()
        {
            masterModel.assertReadAccess();
        }

        public void assertWriteAccess()
        {
            masterModel.assertWriteAccess();
        }

        public void assertUpdateAccess()
        {
            masterModel.assertUpdateAccess();
        }

        public IIdentity createIdentity()
        {
            // Pairs the current generation with the next counter value, so each call within a
            // generation yields a new number.
            return new SyntaxIdentity(generationID, ++lastGenerationObjectID);
        }

        public String getDefaultLineDelimiter()
        {
            return masterModel.controller.getDefaultLineDelimiter();
        }

        public String getText()
        {
            masterModel.assertReadAccess();
            return masterModel.getText();
        }

        public void applyEdits(List<DocumentEdit> docEditList, List<Object> removedIdentityList,
            List<ASTElement> newTopLevelElementList)
        {
            masterModel.assertWriteAccess();

            // first fix the Text View, so we are guaranteed to be
            // unmodified
            masterModel.applyEditsInSyncWithTextModel(docEditList);

            // Remove all identity nodes that are reported to be gone.
            if (removedIdentityList != null) {
                for (Object removedIdentity : removedIdentityList) {
                    identityMap.remove(removedIdentity);
                }
            }

            // Collect identity for parsed text at least
            if (newTopLevelElementList != null) {
                // A new generation means identities created for these elements restart the counter
                // under a new number, so a generation and counter pair is not repeated.
                increaseIdentityGeneration();
                for (ASTElement elem : newTopLevelElementList) {
                    ASTUtils.createIdentityInDeep(elem);
                    elem.accept(identityMapCollector);
                }
            }
        }

        public void validateTextInSyncWithAST()
        {
            SyntaxModel.this.validateTextInSyncWithAST();
        }

        public void reset() {}

    }

    /**
     * equals and hashCode are not overridden, so as map keys identities compare by object
     * reference, and two identities printing "4.17" are still different keys.
     */
    static private final class SyntaxIdentity implements IIdentity
    {
        private final int generationID;
        private final int uniqueIDInGeneration;

        public SyntaxIdentity(int generationID, int uniqueIDInGeneration)
        {
            this.generationID = generationID;
            this.uniqueIDInGeneration = uniqueIDInGeneration;
        }

        @Override
        public String toString()
        {
            return generationID + "." + uniqueIDInGeneration;
        }
    }

}
