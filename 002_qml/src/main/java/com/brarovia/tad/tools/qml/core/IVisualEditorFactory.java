/*
 * Extension contract: each contributed factory is configured through IExecutableExtension, then
 * asked for a display built on the controller's editor, parent composite and model.
 */
package com.brarovia.tad.tools.qml.core;

import org.eclipse.core.runtime.IExecutableExtension;
import org.eclipse.swt.widgets.Composite;

/**
 * Creates the display a QML editor shows beside its text. Factories are contributed to the
 * extension point com.brarovia.tad.tools.qml.core.visualEditorFactory; the editor asks each one
 * once, when its controls are created.
 */
public interface IVisualEditorFactory extends IExecutableExtension {

    /**
     * What the editor gives a display.
     */
    public interface IController {

        /**
         * The editor whose controls are being created.
         */
        public IQMLEditor getEditor();

        /**
         * The empty composite the display fills.
         */
        public Composite getDisplayParent();

        public IQMLModelContext getContext();
    }

    /**
     * The display for the editor, or {@link IVisualEditorDisplay#NULL} when there is none.
     */
    public IVisualEditorDisplay create(IController displayController);
}
