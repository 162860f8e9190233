/*
 * Holds the components and attached properties that the builder has collected, fetched once when
 * the module object is read.
 */
package com.brarovia.tad.tools.qml.core.internal.qtindexer.model;

import com.brarovia.tad.tools.qml.parser.ast.ASTQMLObject;

import java.util.List;

final class QtModuleInfo {
    private final List<QtComponentInfo>       components;
    private final List<QtAttachedPropertyInfo> attachedProperties;

    /**
     * No property names are listed for the module object passed to checkProperties.
     */
    private static final String[] PROPS = new String[0];

    QtModuleInfo(ASTQMLObject qmlObj, QtModelBuilder builder)
    {
        this.components         = builder.getComponents();
        this.attachedProperties = builder.getAttachedProperties();

        QtStaticModelInfo.checkProperties(qmlObj, PROPS);
    }


    List<QtComponentInfo> getComponents() {
        return components;
    }

    List<QtAttachedPropertyInfo> getAttachedProperties() {
        return attachedProperties;
    }
}
