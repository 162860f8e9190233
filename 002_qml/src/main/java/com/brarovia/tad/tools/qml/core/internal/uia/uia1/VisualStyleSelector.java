/*
 * Selector for a visual-style theme: it matches path pieces of the form VisualStyle.<theme> and
 * renders itself as a pattern or a display string.
 */
package com.brarovia.tad.tools.qml.core.internal.uia.uia1;

import com.brarovia.tad.tools.qml.core.internal.uia.AbstractSelector;
import com.brarovia.tad.tools.qml.core.internal.uia.Kind;

public class VisualStyleSelector extends AbstractSelector {
    private static final String VISUAL_STYLE="VisualStyle.";
    private final String theme;
    protected VisualStyleSelector(String theme) {
        super(Kind.STATIC);
        this.theme = theme;
    }

    /**
     * Matching ignores case, so a selector for dark accepts VisualStyle.Dark, but a piece with
     * further dots, such as VisualStyle.dark.hd, splits into three parts and is rejected.
     */
    public boolean isApplicable(String string) {
        if (string != null && string.startsWith(VISUAL_STYLE)){
            String[] camFrame = string.split("\\.");
            if (camFrame.length != 2)
                return false;
            if (theme.equalsIgnoreCase(camFrame[1]))
                return true;
            else
                return false;
        } else {
            return false;
        }
    }

    public String getValue() {
        // Produces a regular expression in which only the theme is case-insensitive, e.g.
        // VisualStyle.(?i:dark).
        return VISUAL_STYLE + "(?i:" + theme + ")";
    }

    @Override
    public String getDisplayValue() {
        return VISUAL_STYLE + theme;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        VisualStyleSelector that = (VisualStyleSelector) o;

        // Equality compares the theme case-sensitively, unlike isApplicable; the recognizer
        // lowercases themes, so the selectors it builds compare consistently.
        if (theme != null ? !theme.equals(that.theme) : that.theme != null) return false;

        return true;
    }

    @Override
    public int hashCode() {
        return theme != null ? theme.hashCode() : 0;
    }

    public int getPriority() {
        return 3;
    }
}
