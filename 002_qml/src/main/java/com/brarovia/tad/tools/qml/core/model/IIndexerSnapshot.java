package com.brarovia.tad.tools.qml.core.model;

import com.brarovia.tad.tools.qml.core.ISemanticAnnotation;
import com.brarovia.tad.tools.qml.core.uia.UIAResolver;

import java.util.List;
import java.util.Map;
import java.util.Set;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;

/**
 * Sets such as getQMLFiles must not be modified. A held snapshot can become outdated once the
 * indexer is reset, so recheck isActual before relying on a cached one.
 */
public interface IIndexerSnapshot {

    /** @return the owning indexer */
    public IFileIndexer getFileIndexer();

    /** @return the project for this indexer */
    public IProject getProject();

    /**
     * Returns <code>false</code> if the indexer content was reset since this snapshot was created. Failing to query for the correct indexer snapshot can yield subtle bugs.
     */
    public boolean isActual();

    /**
     * Returns all QML files that exist in this project and all files in these projects that it depends on. The returned
     * set must be considered immutable. QML files include both root components, QMLs for custom components and snippets.
     *
     * @return all QML files known to the indexer
     * @see #getAnnotations()
     */
    public Set<IFile> getQMLFiles();

    /** Returns all image files visible to the QML project and/or the used projects */
    public Set<IFile> getImageFiles();

    /**
     * Returns the semantic annotations for each file. In contrast to the normal QML annotations from {@link IModel} it
     * is possible to get all possible annotations from this method. This means that all necessary files have been opened.
     *
     * @see #getQMLFiles()
     */
    public Map<IFile, List<ISemanticAnnotation>> getAnnotations();

    /**
     * Returns all other files visible to the QML file and used projects. This will at least contain any Qt C++ file,
     * but might also contain other files such as tags.xml files.
     *
     * @return a set with all non QML files of the project that should be displayed to the user
     */
    public Set<IFile> getOtherFiles();

    /**
     * Returns the UIA resolver of this snapshot.
     *
     * @return the UIA resolver
     */
    public UIAResolver getUIAResolver();

    /**
     * The declared order is UNKNOWN, QT4, QT5. ordinal() and compareTo follow it, so inserting a
     * constant changes any order-based comparison.
     */
    public enum UIAQtVersion {
        UNKNOWN,
        QT4,
        QT5;
    }

}
