/*
 * Common abstract base that lets one member list hold bindings and declarations alike; it only
 * passes the node code up.
 */
package com.brarovia.tad.tools.qml.parser.ast;

/**
 * Base of the members of a QML object body: bindings, property, signal and function
 * declarations.
 */
public abstract class ASTQMLMember extends ASTElement
{
    ASTQMLMember(int type)
    {
        super(type);
    }
}
