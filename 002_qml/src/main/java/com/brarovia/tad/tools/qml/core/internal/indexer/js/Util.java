/*
 * Converts a workspace file into its path relative to the assets root folder. The string serves as
 * the key that links JavaScript descriptors to import names.
 */
package com.brarovia.tad.tools.qml.core.internal.indexer.js;

import com.brarovia.tad.tools.qml.core.uia.UIAResolver;

import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.runtime.IPath;

public class Util {
    public static String getAssetRelativePathAsString(final IFile file, final UIAResolver resolver) {
        final IContainer assetsFolder = resolver.getAssetsContainerRoot();
        final IPath filePath = file.getProjectRelativePath();
        // Both paths are project-relative, so they share a base. For example, a project path
        // assets/js/a.js with assets root assets gives js/a.js.
        return filePath.makeRelativeTo(assetsFolder.getProjectRelativePath()).toString();
    }
}
