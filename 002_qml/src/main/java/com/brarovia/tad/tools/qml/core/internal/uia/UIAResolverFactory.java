/*
 * Chooses a resolver from the project's indexed Qt version: a null project gets the shared null
 * resolver, UNKNOWN gets a plain file-path resolver, and QT4 and QT5 get their own resolvers.
 */
package com.brarovia.tad.tools.qml.core.internal.uia;

import com.brarovia.tad.tools.qml.core.internal.uia.uia1.UIAdaptability1;
import com.brarovia.tad.tools.qml.core.internal.uia.uia2.UIAdaptability2;
import com.brarovia.tad.tools.qml.core.model.IIndexerSnapshot;
import com.brarovia.tad.tools.qml.core.uia.UIAResolver;

import org.eclipse.core.resources.IProject;

public class UIAResolverFactory {


    public static UIAResolver get(IIndexerSnapshot.UIAQtVersion version, IProject project) {
        if (project == null)
            return NullAssetResolver.NULL_RESOLVER;
        // A null version throws NullPointerException in the switch, and any constant not listed
        // falls through to the null resolver.
        switch (version) {
            case UNKNOWN:
                return new NoUIAResolver(project);
            case QT4:
                return new UIAdaptability1(project);
            case QT5:
                return new UIAdaptability2(project);
        }
        return NullAssetResolver.NULL_RESOLVER;
    }

}
