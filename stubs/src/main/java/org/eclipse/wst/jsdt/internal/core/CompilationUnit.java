// Stand-in for JSDT's org.eclipse.wst.jsdt.internal.core.CompilationUnit (the model of a script file), as the
// QML indexer uses it: the file is parsed by Mozilla Rhino and its top-level functions and variables are the children.
package org.eclipse.wst.jsdt.internal.core;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.wst.jsdt.core.IJavaScriptElement;
import org.eclipse.wst.jsdt.core.IParent;
import org.eclipse.wst.jsdt.core.JavaScriptModelException;
import org.mozilla.javascript.CompilerEnvirons;
import org.mozilla.javascript.Context;
import org.mozilla.javascript.Node;
import org.mozilla.javascript.Parser;
import org.mozilla.javascript.ast.AstNode;
import org.mozilla.javascript.ast.AstRoot;
import org.mozilla.javascript.ast.ErrorCollector;
import org.mozilla.javascript.ast.FunctionNode;
import org.mozilla.javascript.ast.VariableDeclaration;
import org.mozilla.javascript.ast.VariableInitializer;

/**
 * Reparses the file on every getChildren call and builds new children each time, unlike JSDT,
 * which keeps them in element info once the unit is opened; a read failure throws, while syntax
 * errors never do.
 */
public class CompilationUnit implements IJavaScriptElement, IParent {

    private final IFile file;

    public CompilationUnit(IFile file) {
        this.file = file;
    }

    @Override
    public String getElementName() {
        return file.getName();
    }

    /**
     * Parses the file as it is now: its function declarations become {@link SourceMethod}s and each
     * variable of its variable declarations a {@link SourceField}, in source order. Syntax errors
     * (such as QML's {@code .pragma library} line) are skipped, the parser recovering after them.
     */
    @Override
    public IJavaScriptElement[] getChildren() throws JavaScriptModelException {
        String source;
        try (InputStream in = file.getContents()) {
            source = new String(in.readAllBytes(), file.getCharset());
        } catch (CoreException | IOException e) {
            throw new JavaScriptModelException(e);
        }
        CompilerEnvirons env = CompilerEnvirons.ideEnvirons();
        env.setLanguageVersion(Context.VERSION_ES6);
        AstRoot root = new Parser(env, new ErrorCollector()).parse(source, file.getFullPath().toString(), 1);
        List<IJavaScriptElement> children = new ArrayList<>();
        for (Node statement : root) {
            if (statement instanceof FunctionNode) {
                FunctionNode function = (FunctionNode) statement;
                List<String> parameters = new ArrayList<>();
                for (AstNode parameter : function.getParams()) {
                    parameters.add(parameter.toSource());
                }
                children.add(new SourceMethod(function.getName(), parameters.toArray(new String[0]), range(function)));
            } else if (statement instanceof VariableDeclaration) {
                for (VariableInitializer variable : ((VariableDeclaration) statement).getVariables()) {
                    children.add(new SourceField(variable.getTarget().toSource(), range(variable)));
                }
            }
        }
        return children.toArray(new IJavaScriptElement[0]);
    }

    private static SourceRange range(AstNode node) {
        return new SourceRange(node.getAbsolutePosition(), node.getLength());
    }
}
