/*
 * Keeps one QMLProjectPreferences per project, created on the first request made through the
 * single shared instance, and drops a project's entry when the workspace reports the project
 * deleted or closed. The constructor registers a workspace resource change listener whose delta
 * visitor walks the changed resources and acts only on project-level deltas. The lookup and both
 * removals lock the manager instance, so the map is never changed by two threads at once. A
 * project whose entry was dropped gets a new preferences object, read again from its preference
 * node, on its next request.
 */
package com.brarovia.tad.tools.qml.core;

import com.brarovia.tad.tools.qml.core.internal.QMLLogger;

import java.util.Map;
import java.util.HashMap;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IResourceChangeEvent;
import org.eclipse.core.resources.IResourceChangeListener;
import org.eclipse.core.resources.IResourceDelta;
import org.eclipse.core.resources.IResourceDeltaVisitor;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;

/**
 * Manager which maintains all {@link QMLProjectPreferences} instances, which are project specific.
 *
 */
public final class QMLPreferenceManager
{
    /**
     * The only instance.
     */
    private static final QMLPreferenceManager INSTANCE = new QMLPreferenceManager();

    /**
     * Keys are held strongly. The listener below removes entries as soon as a project is deleted or
     * closed.
     */
    private final Map<IProject, QMLProjectPreferences> projectPreferences = new HashMap<IProject, QMLProjectPreferences>();

    /**
     * @return The only instance.
     */
    public static QMLPreferenceManager getInstance()
    {
        // The instance is built when the class is initialized, so the listener is registered once,
        // before any preferences are handed out.
        return INSTANCE;
    }

    /**
     * Constructor.
     */
    private QMLPreferenceManager()
    {
        // Register as a resource change listener, to be able to handle "project close" and "project remove"
        ResourcesPlugin.getWorkspace().addResourceChangeListener(new IResourceChangeListener()
        {
            @Override
            public void resourceChanged(IResourceChangeEvent evt)
            {
                // Some event kinds, such as pre-close and pre-delete, carry no delta; those events
                // are ignored.
                IResourceDelta change = evt.getDelta();
                if (change != null)
                {
                    try
                    {
                        change.accept(new IResourceDeltaVisitor()
                        {
                            @Override
                            public boolean visit(IResourceDelta delta)
                            {
                                IResource resource = delta.getResource();
                                IProject proj = resource.getProject();
                                // The workspace root belongs to no project; returning true still
                                // lets the visitor descend into the projects below it.
                                if (proj == null)
                                {
                                    return true;
                                }
                                if (resource.getType() == IResource.PROJECT)
                                {
                                    switch (delta.getKind())
                                    {
                                    // A deleted project's entry is dropped so that the map does
                                    // not keep holding it as a key.
                                    case IResourceDelta.REMOVED:
                                        {
                                            synchronized (QMLPreferenceManager.this)
                                            {
                                                QMLPreferenceManager.this.projectPreferences.remove(proj);
                                            }
                                            break;
                                        }
                                    case IResourceDelta.CHANGED:
                                        // The OPEN flag means the open state toggled, and isOpen
                                        // tells a close from a reopen. For example, closing
                                        // project P gives CHANGED with OPEN and P.isOpen() false,
                                        // so the entry is removed. Reopening P gives the same flag
                                        // with isOpen() true, so nothing is removed and the entry
                                        // is rebuilt on the next request.
                                        if (((delta.getFlags() & IResourceDelta.OPEN) == IResourceDelta.OPEN) && !proj.isOpen())
                                        {
                                            synchronized (QMLPreferenceManager.this)
                                            {
                                                QMLPreferenceManager.this.projectPreferences.remove(proj);
                                            }
                                        }
                                        break;
                                    default:
                                        break;
                                    }
                                }
                                return true;
                            }
                        });
                    }
                    catch (CoreException e)
                    {
                        // The failure is logged, and the returned RuntimeException is thrown out
                        // of the listener.
                        throw QMLLogger.error(e);
                    }
                }
            }
        });
    }

    /**
     * Gets the project preferences for the given project.
     * 
     * @param project
     *            the project
     * @return The project preferences.
     */
    public synchronized QMLProjectPreferences getPreferences(IProject project)
    {
        // The whole method is synchronized, so two callers asking for the same new project get the
        // same instance, not two separately loaded ones.
        QMLProjectPreferences prefs = this.projectPreferences.get(project);
        if (prefs == null)
        {
            prefs = new QMLProjectPreferences(project);
            this.projectPreferences.put(project, prefs);
        }
        return prefs;
    }

}
