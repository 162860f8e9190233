/*
 * Collects the direct child functions and fields of a JavaScript model element into two descriptor
 * lists, in child order, when the object is constructed. A parent that is not an IParent yields
 * two empty lists. The getters return the internal lists themselves.
 */
package com.brarovia.tad.tools.qml.core.internal.indexer.js;

import com.brarovia.tad.tools.qml.core.internal.indexer.js.descriptor.JSFieldDescriptor;
import com.brarovia.tad.tools.qml.core.internal.indexer.js.descriptor.JSFunctionDescriptor;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.resources.IFile;
import org.eclipse.wst.jsdt.core.IField;
import org.eclipse.wst.jsdt.core.IFunction;
import org.eclipse.wst.jsdt.core.IJavaScriptElement;
import org.eclipse.wst.jsdt.core.IParent;
import org.eclipse.wst.jsdt.core.JavaScriptModelException;

public class JSASTExtractor {
    private final List<JSFunctionDescriptor> funcs = new ArrayList<>();
    private final List<JSFieldDescriptor> fields = new ArrayList<>();
    
    public JSASTExtractor(final IJavaScriptElement parent, final IFile file) throws JavaScriptModelException {
        if (parent instanceof IParent) {
            // getChildren may throw JavaScriptModelException, which propagates out of the
            // constructor.
            for (final IJavaScriptElement element : ((IParent) parent).getChildren()) {

                if (element instanceof IFunction) {
                    int offset = 0;
                    int length = 0;
                    final IFunction func = (IFunction) element;
                    // If the source range cannot be read, offset and length stay 0 and the
                    // function is still added.
                    try {
                        offset = func.getSourceRange().getOffset();
                        length = func.getSourceRange().getLength();
                    } catch (JavaScriptModelException e) {
                    }
                    
                    funcs.add(new JSFunctionDescriptor(file, func, offset, length));
                }
                
                // This test is separate from the function test rather than an else branch, so an
                // element that were both an IFunction and an IField would be added to both lists.
                if (element instanceof IField) {
                    int offset = 0;
                    int length = 0;
                    final IField field = (IField) element;
                    // As with functions, an unreadable source range leaves offset and length at 0
                    // and the field is still recorded.
                    try {
                        offset = field.getSourceRange().getOffset();
                        length = field.getSourceRange().getLength();
                    } catch (JavaScriptModelException e) {
                    }
                    
                    fields.add(new JSFieldDescriptor(file, field, offset, length));
                }
            }
        }
    }
    
    public List<JSFunctionDescriptor> getFunctions() {
        return funcs;
    }
    
    public List<JSFieldDescriptor> getFields() {
        return fields;
    }
    
}
