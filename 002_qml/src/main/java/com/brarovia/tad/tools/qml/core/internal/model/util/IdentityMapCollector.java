package com.brarovia.tad.tools.qml.core.internal.model.util;

import com.brarovia.tad.tools.qml.core.internal.QMLLogger;
import com.brarovia.tad.tools.qml.parser.ast.ASTElement;
import com.brarovia.tad.tools.qml.parser.ast.ASTVisitor;

import java.util.Map;

/**
 * The IdentityMapCollector class collects all identities of the AST elements in
 * given Map.
 * 
 * <p>
 * The class is not bound to any particular AST, so user should clean map each
 * time before actual AST walk attempt.
 */
public final class IdentityMapCollector extends ASTVisitor.Adapter {

    /**
     * Constructs collector.
     * 
     * @param identityMap
     *            map that collector will be fill out.
     */
    public IdentityMapCollector(final Map<Object, ASTElement> identityMap) {
        // The caller owns the map; entries from earlier walks stay, so a reused map reports them
        // as duplicates.
        this.identityMap = identityMap;
    }

    @Override
    public State visit(final ASTElement element) {
        final Object identity = element.getUniqueID();
        // Rejected before the put, so nothing is ever stored under a null key.
        if (identity == null) {
            throw QMLLogger.error("Null identity for: " + element);
        }
        final ASTElement firstElement;
        // put has already replaced the first entry when the duplicate is detected, so after the
        // error the map holds the second element.
        if ((firstElement = identityMap.put(identity, element)) != null) {
            throw QMLLogger.error("Duplicate identity for: " + "Identity: " + identity + ", First: " + firstElement + ", Second: " + element);
        }
        return State.CONTINUE;
    }

    // Map that identity will be filled out.
    private final Map<Object, ASTElement> identityMap;
}
