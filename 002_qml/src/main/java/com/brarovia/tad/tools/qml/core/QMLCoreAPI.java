/*
 * Holds the single document provider and editor manager, and turns a model's text into the text
 * the preview loads. preprocess walks the compilation unit in source order, copying the text
 * between points of interest and splicing in placeholder containers and selection hooks. A shared
 * cursor records how far the original text has been copied, and whatever follows the last point is
 * appended at the end.
 */
package com.brarovia.tad.tools.qml.core;

import com.brarovia.tad.tools.qml.core.internal.QMLCoreOptions;
import com.brarovia.tad.tools.qml.core.internal.editor.QMLDocumentProvider;
import com.brarovia.tad.tools.qml.core.internal.editor.QMLEditorManager;
import com.brarovia.tad.tools.qml.parser.ast.ASTName;
import com.brarovia.tad.tools.qml.parser.ast.ASTQML;
import com.brarovia.tad.tools.qml.parser.ast.ASTQMLObject;
import com.brarovia.tad.tools.qml.parser.ast.ASTVisitor;

import java.util.concurrent.Callable;

/**
 * Static entry point to the QML core services; it cannot be instantiated.
 */
public final class QMLCoreAPI {

    private static final QMLDocumentProvider DOCUMENT_PROVIDER = new QMLDocumentProvider();

    private static final QMLEditorManager EDITOR_MANAGER = new QMLEditorManager();

    /** Replaced in the missing-component template by the type name. */
    private static final String COMPONENT_NAME = "COMPONENT_NAME"; //$NON-NLS-1$

    private QMLCoreAPI() {
    }

    public static IQMLDocumentProvider getQMLDocumentProvider() {
        return DOCUMENT_PROVIDER;
    }

    public static QMLEditorManager getQMLEditorManager() {
        return EDITOR_MANAGER;
    }

    /**
     * True unless the old preview preprocessing is chosen (system property
     * use.old.qml.preview.preprocesing), in which case the preview gets the plain text.
     */
    public static boolean isPreprocessPreviewEnabled() {
        return !QMLCoreOptions.OPTION_USE_OLD_QML_PREVIEW_PREPROCESSING;
    }

    /**
     * The model's current text as the preview is to load it. Each component whose type does not
     * resolve is replaced by a Container holding missingComponentText, whose COMPONENT_NAME becomes
     * the type name; the newlines of the replaced text are kept, so later lines keep their numbers.
     * When allowSelectionHook is true every component (placeholders too) gets, first in its body, a
     * property toolSupportQmlPreviewContext holding its text range in the edited text; the preview
     * reports that value back when the component is selected. Text with no compilation unit comes
     * back unchanged. What was replaced and the result are appended to dump when it is not null.
     */
    public static String preprocess(final IQMLModelContext context, final StringBuilder dump, final String missingComponentText,
            final boolean allowSelectionHook) {
        // Text, compilation unit and semantics are all read inside the callable passed to
        // readInSyncAccess, and the result is returned from it.
        return context.readInSyncAccess(new Callable<String>() {
            @Override
            public String call() {
                final String text = context.getText();
                final ASTQML qml = context.getCompilationUnit();
                // Without a compilation unit there is nothing to walk, so the text comes back as
                // is and nothing is dumped.
                if (qml == null) {
                    return text;
                }
                final ISemanticAnalyzes analyzes = context.getSemanticAnalyzes();
                final StringBuilder result = new StringBuilder(text.length());
                // A one-element array so the anonymous visitor can advance the copy cursor; it
                // always points into the original text.
                final int[] copied = { 0 };
                qml.accept(new ASTVisitor.Adapter() {
                    @Override
                    public ASTVisitor.State visit(ASTQMLObject object) {
                        final ASTName typeName = object.getObjectID();
                        // Only the part after the last dot is tested: for bb.cascades.Label the L
                        // decides, for font the f, and a lower-case object stays in the text with
                        // its children still visited.
                        final String name = typeName.getID();
                        // a lower-case name is a grouped property (font { }), not a component
                        if (!Character.isUpperCase(name.charAt(name.lastIndexOf('.') + 1))) {
                            return ASTVisitor.State.CONTINUE;
                        }
                        // start and stop are offsets into the original text, and the hook reports
                        // them, not positions in the result.
                        final int start = object.getStartCharIndex();
                        final int stop = object.getStopCharIndex();
                        final ISemanticAnalyzes.IElementSemantics semantics = analyzes.getElementSemantics(typeName);
                        if (semantics == null || semantics.getModelElementInfo() == null) {
                            // Everything up to the object's start is copied, then the whole
                            // object, children included, is replaced by the Container.
                            result.append(text, copied[0], start).append("Container{"); //$NON-NLS-1$
                            appendHook(start, stop);
                            result.append(missingComponentText.replace(COMPONENT_NAME, name)).append('}');
                            for (int i = start; i < stop; i++) {
                                if (text.charAt(i) == '\n') {
                                    result.append('\n');
                                }
                            }
                            // Text from stop on is copied by a later step, either at the next
                            // object or by the final append.
                            copied[0] = stop;
                            if (dump != null) {
                                dump.append("missing component ").append(name).append(" at ").append(start).append('-').append(stop).append('\n'); //$NON-NLS-1$ //$NON-NLS-2$
                            }
                            // SKIP keeps the visitor out of the replaced object's children, whose
                            // text is already gone.
                            return ASTVisitor.State.SKIP;
                        }
                        // The search for the opening brace starts after the on target in the Type
                        // on target form and after the type name otherwise; bodyStart is just past
                        // that brace.
                        final int bodyStart = text.indexOf('{', (object.getOnTarget() != null) ? object.getOnTarget().getStopCharIndex()
                                : typeName.getStopCharIndex()) + 1;
                        // Copies through the brace, so the hook comes first in the body, ahead of
                        // the object's own members.
                        result.append(text, copied[0], bodyStart);
                        copied[0] = bodyStart;
                        appendHook(start, stop);
                        return ASTVisitor.State.CONTINUE;
                    }

                    private void appendHook(int start, int stop) {
                        // With start 10 and stop 25 this appends a property whose value is a
                        // selection object with start 10 and end 25.
                        if (allowSelectionHook) {
                            result.append("property variant toolSupportQmlPreviewContext: ({\"selection\": {\"start\": ") //$NON-NLS-1$
                                    .append(start).append(", \"end\": ").append(stop).append("}});"); //$NON-NLS-1$ //$NON-NLS-2$
                        }
                    }
                });
                // Appends the tail after the last replaced or hooked point, which is the whole
                // text when nothing was found.
                result.append(text, copied[0], text.length());
                if (dump != null) {
                    dump.append(result).append('\n');
                }
                return result.toString();
            }
        });
    }
}
