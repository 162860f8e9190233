package com.brarovia.tad.tools.qml.parser.codecomp;

import com.brarovia.tad.tools.qml.parser.ast.ASTElement;

/**
 * A code completion proposal at some point of the AST.
 */
public interface ICodeCompletionProposal
{
    /** Enumerations are offered as a QML basic type. */
    boolean OPTION_CODE_COMPLETION_ENUM_SUPPORT = true;

    /** The AST element at the completion point. */
    ASTElement getElement();
}
