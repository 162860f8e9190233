/*
 * Treats a directory as an asset folder: it lists its entries as file or folder assets and
 * resolves sub-paths beneath it, all bound to the same project.
 */
package com.brarovia.tad.tools.qml.core.internal.uia.uia1;

import com.brarovia.tad.tools.qml.core.internal.uia.UIAAssets;
import com.brarovia.tad.tools.qml.core.uia.IAsset;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.IPath;

public final class SystemAssetFolder extends SystemAsset implements UIAAssets.IAssetFolder {

    public SystemAssetFolder(File folder, IProject project) {
        super(folder, project);
    }

    public UIAAssets.IAssetFolder getFolder(IPath path) {
        // An empty path yields a fresh wrapper around this same directory rather than this
        // instance.
        if (path.isEmpty()) {
            return new SystemAssetFolder(file, project);
        }
        // The path string is resolved beneath this directory, e.g. img/icons under /a gives
        // /a/img/icons, whether or not that directory exists.
        return new SystemAssetFolder(new File(file,path.toString()), project);
    }

    public IAsset[] members(boolean includePhantoms) {
        File[] members = file.listFiles();
        if (members == null) {
            // not an existing, readable directory
            return new IAsset[0];
        }

        List<IAsset> assets = new ArrayList<IAsset>();
		for (int i=0; i < members.length; i++) {

			// Entries that are neither a directory nor a regular file are skipped, and listFiles
			// gives no ordering guarantee.
			if (members[i].isDirectory()) {
				assets.add(new SystemAssetFolder(members[i], project));
			} else if (members[i].isFile()) {
				assets.add(new SystemAsset(members[i], project));
			}
		}
		
		return assets.toArray(new IAsset[assets.size()]);
	}

	public String toString() {
		return getName();
	}

	public boolean exists() {
		return (super.exists() && file.isDirectory());
	}
}
