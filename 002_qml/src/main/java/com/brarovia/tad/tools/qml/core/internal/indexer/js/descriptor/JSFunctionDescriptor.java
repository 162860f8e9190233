package com.brarovia.tad.tools.qml.core.internal.indexer.js.descriptor;

import com.brarovia.tad.tools.qml.core.internal.indexer.qml.Util;
import com.brarovia.tad.tools.qml.core.internal.model.semantic.DisplayDesc;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.resources.IFile;
import org.eclipse.wst.jsdt.core.IFunction;
import org.eclipse.wst.jsdt.core.JavaScriptModelException;

/**
 * Descriptor of a JavaScript function found in the file
 */
public final class JSFunctionDescriptor extends JSDescriptor {
    /**
     * The parameter names, if any
     */
    private final List<String> parameterNames;

    /**
     * Constructor
     * 
     * @param file
     *            The file where the function was defined
     * @param func
     *            The JavaScript function
     * @param offset
     *            The offset in underlying document where function is defined
     * @param length
     *            The length, in chars, of the extent of the function
     */
    public JSFunctionDescriptor(IFile file, IFunction func, int offset, int length) throws JavaScriptModelException {
        // Reading parameters from the function model can throw JavaScriptModelException, which is
        // passed on to the caller.
        super(file, func.getElementName(), offset, length);
        this.parameterNames = new ArrayList<String>(func.getNumberOfParameters());
        String[] paramNames = func.getParameterNames();
        // Parameter order is kept, and it matters because equals compares the lists element by
        // element.
        for (int i = 0; i < paramNames.length; i++) {
            this.parameterNames.add(paramNames[i]);
        }
        this.displayDesc = new DisplayDesc("", generateDefinedDescription(), "");
    }

    /**
     * Functions are equal only if both names and ordered parameter names match, e.g. f(a, b) and
     * f(b, a) differ.
     */
    @Override
    public boolean equals(Object obj) {
        boolean bEqual = false;
        if (obj instanceof JSFunctionDescriptor) {
            if (super.equals(obj)) {
                JSFunctionDescriptor fd = (JSFunctionDescriptor) obj;
                if (Util.areEqual(this.parameterNames, fd.parameterNames)) {
                    bEqual = true;
                }
            }
        }
        return bEqual;
    }

    /**
     * Gets the parameter names
     */
    public List<String> getParameterNames() {
        // Callers receive the descriptor's own list, so changing it changes what equals compares.
        return this.parameterNames;
    }
}
