/*
 * Receives notifications about a project's selectors: each method gets the project and the
 * selectors concerned as varargs.
 */
package com.brarovia.tad.tools.qml.core.internal.uia;

import com.brarovia.tad.tools.qml.core.uia.Selector;

import org.eclipse.core.resources.IProject;

public interface AssetResolverListener {

    void selectorsAdded(IProject project, Selector... selectors);

    void selectorsRemoved(IProject project, Selector... selectors);

    void selectorsChanged(IProject project, Selector... selectors);
}
