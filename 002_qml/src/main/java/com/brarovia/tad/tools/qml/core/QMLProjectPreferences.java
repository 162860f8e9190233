package com.brarovia.tad.tools.qml.core;

import com.brarovia.tad.tools.qml.core.internal.QMLLogger;
import com.brarovia.tad.tools.qml.core.util.TypeUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.ProjectScope;
import org.eclipse.core.runtime.QualifiedName;
import org.eclipse.core.runtime.preferences.IEclipsePreferences;
import org.osgi.service.prefs.BackingStoreException;

/**
 * Project specific preferences implementation based on Eclipse preferences.
 * Also defines a mapping of the following form: [qualifier, name] ==> [String value]
 *
 */
public final class QMLProjectPreferences
{
    /**
     * Marker String value.
     */
    private static final String MARKER = "";

    /**
     * The Eclipse preference node of the project.
     */
    private final IEclipsePreferences prefs;
    /**
     * A map for currently loaded properties, in order to access fast when requested.
     */
    private final Map<QualifiedName, String> propertiesMap;

    /**
     * Copy-on-write lets fireChanged iterate without a lock. A listener may add or remove
     * listeners, including itself, while being notified.
     */
    private final List<ChangeListener> listeners = new CopyOnWriteArrayList<ChangeListener>();

    /**
     * Constructor.
     * 
     * @param project
     */
    /*package*/ QMLProjectPreferences(IProject project)
    {
        ProjectScope ps = new ProjectScope(project);
        // Keys in this node have the form "qualifier.name", as written by qname2string.
        this.prefs = ps.getNode("com.brarovia.tad.tools.qml.core");
        this.propertiesMap = new HashMap<QualifiedName, String>();
        try
        {
            // Every stored key is mirrored into the map, so getValue(qualifier, name) and
            // getNamesForQualifier never read the store. A BackingStoreException aborts
            // construction.
            for (String key: this.prefs.keys())
            {
                String value = this.prefs.get(key, null);
                if (value != null)
                {
                    this.propertiesMap.put(string2qname(key), value);
                }
            }
        }
        catch (BackingStoreException e)
        {
            throw QMLLogger.error(e);
        }
    }

    /**
     * Adds a whitelist value with a marker.
     * 
     * @param qualifier
     *            the qualifier
     * @param name
     *            the name to be white listed
     * @return whether the value was added
     */
    public boolean addValueMarker(String qualifier, String name)
    {
        final QualifiedName qn = new QualifiedName(qualifier, name);
        boolean changed = false;
        synchronized (this.propertiesMap)
        {
            // Only a key new to the map is added, written to the store and reported, so the
            // return value is false for an existing key.
            if (!this.propertiesMap.containsKey(qn))
            {
                this.propertiesMap.put(qn, QMLProjectPreferences.MARKER);
                try
                {
                    this.prefs.put(qname2string(qn), QMLProjectPreferences.MARKER);
                    // Each successful call flushes the whole node to disk immediately.
                    this.prefs.flush();
                    changed = true;
                }
                catch (BackingStoreException e)
                {
                    throw QMLLogger.error(e);
                }
            }
        }
        // Listeners run after the map lock is released, on the caller's thread.
        if (changed)
        {
            fireChanged();
        }
        return changed;
    }

    /**
     * Same rules as addValueMarker, but with a caller-supplied value. Returns true only when the
     * key was new.
     */
    public boolean addValue(String qualifier, String name, String value)
    {
        final QualifiedName qn = new QualifiedName(qualifier, name);
        boolean changed = false;
        synchronized (this.propertiesMap)
        {
            if (!this.propertiesMap.containsKey(qn))
            {
                this.propertiesMap.put(qn, value);
                try
                {
                    this.prefs.put(qname2string(qn), value);
                    this.prefs.flush();
                    changed = true;
                }
                catch (BackingStoreException e)
                {
                    throw QMLLogger.error(e);
                }
            }
        }
        if (changed)
        {
            fireChanged();
        }
        return changed;
    }

    /**
     * Returns the current value if found, otherwise <code>null</code>.
     * 
     * @param qualifier
     *            the qualifier
     * @param name
     *            the name
     * @return the current value if found, otherwise <code>null</code>
     */
    public String getValue(String qualifier, String name)
    {
        QualifiedName qn = new QualifiedName(qualifier, name);
        synchronized (this.propertiesMap)
        {
            return this.propertiesMap.get(qn);
        }
    }

    /**
     * Reads the raw key straight from the store, bypassing the map. For entries written through
     * the qualified methods the key is "qualifier.name".
     */
    public String getValue(String key)
    {
        return this.prefs.get(key, null);
    }

    /**
     * Removes the raw key from the store and flushes. The map is left as is and no listener is
     * notified.
     */
    public void resetValue(String key)
    {
        synchronized (this.propertiesMap)
        {
            try
            {
                this.prefs.remove(key);
                this.prefs.flush();
            }
            catch (BackingStoreException e)
            {
                throw QMLLogger.error(e);
            }
        }
    }

    /**
     * Removes a value.
     * 
     * @param qualifier
     *            the qualifier
     * @param name
     *            the name to be removed
     * @return whether the value was removed because it was found
     */
    public boolean removeValue(String qualifier, String name)
    {
        final QualifiedName qn = new QualifiedName(qualifier, name);
        boolean changed = false;
        synchronized (this.propertiesMap)
        {
            if (this.propertiesMap.remove(qn) != null)
            {
                try
                {
                    this.prefs.remove(qname2string(qn));
                    this.prefs.flush();
                    changed = true;
                }
                catch (BackingStoreException e)
                {
                    throw QMLLogger.error(e);
                }
            }
        }
        if (changed)
        {
            fireChanged();
        }
        return changed;
    }

    /**
     * Sets a given value to the given value.
     * 
     * @param qualifier
     *            the qualifier
     * @param name
     *            the name
     * @param newValue
     *            the changed value
     * @return <code>true</code> if the value was set, <code>false</code> otherwise
     */
    public boolean setValue(String qualifier, String name, String newValue)
    {
        final QualifiedName qn = new QualifiedName(qualifier, name);
        boolean changed = false;
        synchronized (this.propertiesMap)
        {
            String previousValue = this.propertiesMap.put(qn, newValue);
            // Writing, flushing and notifying happen only when the stored value actually changes.
            if (!TypeUtil.equals(previousValue, newValue))
            {
                try
                {
                    this.prefs.put(qname2string(qn), newValue);
                    this.prefs.flush();
                    changed = true;
                }
                catch (BackingStoreException e)
                {
                    throw QMLLogger.error(e);
                }
            }
        }
        if (changed)
        {
            fireChanged();
        }
        return changed;
    }

    /**
     * Raw-key variant. It always writes, flushes and notifies, even when the value is unchanged,
     * and it does not touch the map.
     */
    public void setValue(String key, String value)
    {
        synchronized (this.propertiesMap)
        {
            try
            {
                this.prefs.put(key, value);
                this.prefs.flush();
            }
            catch (BackingStoreException e)
            {
                throw QMLLogger.error(e);
            }
        }
        fireChanged();
    }

    /**
     * Finds all names which are listed in the given qualifier.
     * 
     * @param qualifier
     *            the qualifier
     * @return The collected names.
     */
    public Set<String> getNamesForQualifier(String qualifier)
    {
        synchronized (this.propertiesMap)
        {
            // Returns a new set that the caller may modify. The names are the local names of
            // mapped keys whose qualifier matches.
            Set<String> names = new HashSet<String>(this.propertiesMap.size());
            for (QualifiedName qn: this.propertiesMap.keySet())
            {
                if (TypeUtil.equals(qualifier, qn.getQualifier()))
                {
                    names.add(qn.getLocalName());
                }
            }
            return names;
        }
    }

    /**
     * Sets the given Strings as "whitelisted" for the given qualifier.
     * It just sets a marker. I.e. only data under that qualifier which is in this collection is retained.
     * 
     * @param qualifier
     *            the qualifier
     * @param names
     *            the names to be retained
     */
    public void setMarkerForNames(String qualifier, Set<String> names)
    {
        boolean changed = false;
        synchronized (this.propertiesMap)
        {
            // Keys are collected first because removing them from the map while iterating its
            // keySet would throw ConcurrentModificationException.
            List<QualifiedName> toBeRemoved = new ArrayList<QualifiedName>(this.propertiesMap.size());
            for (QualifiedName qn: this.propertiesMap.keySet())
            {
                // A null names set removes every entry under the qualifier.
                if (TypeUtil.equals(qualifier, qn.getQualifier()) && ((names == null) || !names.contains(qn.getLocalName())))
                {
                    toBeRemoved.add(qn);
                }
            }
            // Remove properties that are not in "names"
            for (int i = toBeRemoved.size() - 1; i >= 0; --i)
            {
                QualifiedName qn = toBeRemoved.get(i);
                this.propertiesMap.remove(qn);
                this.prefs.remove(qname2string(qn));
                changed = true;
            }
            // Add missing elements
            if (names != null)
            {
                for (String name: names)
                {
                    QualifiedName qn = new QualifiedName(qualifier, name);
                    // Only names new to the map are written to the store and count as a change.
                    if (this.propertiesMap.put(qn, QMLProjectPreferences.MARKER) == null)
                    {
                        this.prefs.put(qname2string(qn), QMLProjectPreferences.MARKER);
                        changed = true;
                    }
                }
            }
        }
        try
        {
            // The whole batch is written with a single flush and at most one event. Nothing is
            // flushed when nothing changed.
            if (changed)
            {
                this.prefs.flush();
                fireChanged();
            }
        }
        catch (BackingStoreException e)
        {
            throw QMLLogger.error(e);
        }
    }

    /**
     * Adds the given change listener.
     * 
     * @param listener
     *            the listener
     * @return whether the listener was added
     */
    public boolean addChangeListener(ChangeListener listener)
    {
        return this.listeners.add(listener);
    }

    /**
     * Removes the given change listener.
     * 
     * @param listener
     *            the listener
     * @return whether listener was removed because it was present
     */
    public boolean removeChangeListener(ChangeListener listener)
    {
        return this.listeners.remove(listener);
    }

    /**
     * An exception thrown by a listener stops delivery to the remaining listeners and propagates
     * to the caller.
     */
    private void fireChanged()
    {
        for (ChangeListener listener: this.listeners)
        {
            listener.preferenceChanged();
        }
    }

    private static QualifiedName string2qname(String str)
    {
        // The key is split at the first dot only, so "a.b.c" becomes qualifier "a" and name "b.c".
        // A key without a dot gets an empty qualifier. A qualifier that contains a dot therefore
        // does not round-trip: ("a.b", "c") is stored as "a.b.c" and reloads as ("a", "b.c").
        String[] parts = str.split("\\.", 2);
        if (parts.length > 1)
        {
            return new QualifiedName(parts[0], parts[1]);
        }
        else
        {
            return new QualifiedName("", parts[0]);
        }
    }

    private static String qname2string(QualifiedName qName)
    {
        if (qName != null)
        {
            // String concatenation renders a null qualifier as "null".
            return qName.getQualifier() + "." + qName.getLocalName();
        }
        return null;
    }

    /**
     * Listener notified when the preferences change.
     */
    public static interface ChangeListener
    {

        /**
         * Process preferenceChanged notification.
         */
        void preferenceChanged();

    }

}
