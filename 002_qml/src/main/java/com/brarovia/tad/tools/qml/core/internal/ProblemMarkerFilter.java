/*
 * Tells CDT to reject problem markers on files whose extension is qml in any letter case, and to
 * accept all others. A missing file or extension counts as an empty extension, so the comparison
 * never sees null.
 */
package com.brarovia.tad.tools.qml.core.internal;

import org.eclipse.cdt.core.IProblemMarkerFilter;
import org.eclipse.cdt.core.ProblemMarkerInfo;
import org.eclipse.core.resources.IResource;

public class ProblemMarkerFilter implements IProblemMarkerFilter
{

    @Override
    public boolean acceptMarker(ProblemMarkerInfo markerInfo)
    {
        // Example: a marker on Main.QML is rejected, while one on main.cpp or on no file is kept.
        if (this.getFileExtension(markerInfo.file).equalsIgnoreCase("qml"))
        {
            return false;
        }

        return true;
    }

    private String getFileExtension(IResource file)
    {
        if (file == null)
        {
            return "";
        }
        final String ext = file.getFileExtension();
        if (ext == null)
        {
            return "";
        }
        return file.getFileExtension();
    }

}
