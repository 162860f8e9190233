/*
 * Gives one view of a function's name, parameter names and body block, whatever node class holds
 * it.
 */
package com.brarovia.tad.tools.qml.parser.ast;

/**
 * A function: a QML function member or a JavaScript function. Implementations are ASTElements.
 */
public interface IASTGenFunction
{
    /** The name, or null for an anonymous function expression. */
    ASTSimpleName getName();

    ASTList<ASTSimpleName> getParameterList();

    ASTBlock getBody();
}
