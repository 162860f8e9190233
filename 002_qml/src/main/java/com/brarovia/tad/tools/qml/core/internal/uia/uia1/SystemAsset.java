/*
 * Wraps a plain file-system File as an asset, answering name, type and existence queries straight
 * from that file, and maps it to an absolute path rooted at the project's QNX target
 * usr/share/assets directory. Equality and hashing both go through the wrapped File, and getParent
 * wraps the parent directory as a folder asset for the same project.
 */
package com.brarovia.tad.tools.qml.core.internal.uia.uia1;

import com.qnx.tools.ide.core.QNXIdePlugin;
import com.brarovia.tad.tools.qml.core.internal.uia.UIAAssets;
import com.brarovia.tad.tools.qml.core.uia.IAsset;

import java.io.File;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;

@SuppressWarnings("deprecation")
public class SystemAsset implements IAsset {
    protected final File file;
    protected final IProject project;

    public SystemAsset(File file, IProject project) {
        this.file = file;
        this.project = project;
    }

    public String getName() {
        return file.getName();
    }

    public boolean isFile() {
        return file.isFile();
    }

    public IPath getFullPath() {
        File defDir = new File(QNXIdePlugin.getQnxTarget(project) + "/usr/share/assets");
		// makeRelativeTo drops the assets-directory prefix, so with target /t a file
		// /t/usr/share/assets/img/a.png becomes img/a.png, which makeAbsolute turns into
		// /img/a.png.
		IPath rootPath = new Path("/"+file.getPath()).makeRelativeTo(new Path(defDir.getPath()));
		return rootPath.makeAbsolute();
    }

    public IPath getLocation() {
        return new Path(file.getPath());
    }

    public boolean exists() {
        return file.exists();
    }

    public IProject getProject() {
        return null;
    }

    public Object getResource() {
        return file;
    }

    public boolean equals(Object obj) {
		if (obj == null)
			return false;
		// Only the exact same runtime class can be equal, so a plain asset and a folder wrapping
		// the same File are never equal.
		if (obj.getClass().equals(this.getClass())) {
			if (this.getResource() != null) {
				return this.getResource().equals(((SystemAsset) obj).getResource());
			}
		}
		return false;
	}

	public int hashCode() {
		return this.getResource().hashCode();
	}

	public UIAAssets.IAssetFolder getParent() {
		return new SystemAssetFolder(file.getParentFile(), project);
	}

	@Override
	public String toString() {
		return getName();
	}
}
