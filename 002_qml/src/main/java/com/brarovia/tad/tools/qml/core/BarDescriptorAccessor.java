/*
 * Reads the package locales from a project's application descriptor model and returns them as a
 * sorted list of strings.
 */
package com.brarovia.tad.tools.qml.core;

import com.qnx.tools.bbt.appdescriptor.AppDescriptor;
import com.qnx.tools.ide.bbt.core.BBTProjectUtil;

import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.emf.common.util.EList;

public class BarDescriptorAccessor {

    private AppDescriptor appDescriptor;

    /**
     * The descriptor model is loaded once here, and later calls read that same object.
     */
    public BarDescriptorAccessor(IProject project) throws CoreException {
        appDescriptor = BBTProjectUtil.getAppDescriptorModel(project);
    }

    public List<String> getLocales() {
        // If no descriptor model was obtained, the result is an empty list rather than null.
        if (appDescriptor != null) {
            List<String> result = new LinkedList<String>();
            EList<String> packageLocale = appDescriptor.getPackageLocale();
            for (String pl : packageLocale) {
                result.add(pl);
            }
            // The locales are copied into a new list before sorting, so the model's own list keeps
            // its order.
            Collections.sort(result);
            return result;
        }
        return Collections.emptyList();
    }

}
