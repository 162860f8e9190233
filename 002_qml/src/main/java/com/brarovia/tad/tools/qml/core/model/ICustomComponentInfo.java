package com.brarovia.tad.tools.qml.core.model;

/**
 * Represents specific information about custom components.
 *
 * Unless specially noted, all methods of this interface never return null.
 */
public interface ICustomComponentInfo extends IComponentInfo {

    /**
     * Reordering these constants changes ordinal() and compareTo results, and a new constant needs
     * a case in every switch over Type.
     */
    public enum Type {
        CPP,
        QML,
        JS
    }

    /**
     * Returns the name of the components.
     * It is the name of the main type declaration of the component
     * like you can find it for example inside the QML file for QML custom
     * components.
     * If the component is not an anonymous component that name is the same as
     * the QML name.
     */
    public String getComponentName();

    /**
     * Returns the type of the custom component.
     * Custom components can either
     * <li> coded in C++ and created before starting
     * the application (displayed CPP in UIs)
     * <li> coded in QML dynamically (displayed QML in UIs)
     * <li> coded in JS dynamically (displayed JS in UIs)
     */
    public Type getCustomComponentType();
}
