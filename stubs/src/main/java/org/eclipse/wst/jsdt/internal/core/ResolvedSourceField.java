// Stand-in for JSDT's org.eclipse.wst.jsdt.internal.core.ResolvedSourceField, as the QML semantic analyzer uses it:
// a named field made outside any parsed script (a "this.x = ..." member of a QML object), with no source range.
package org.eclipse.wst.jsdt.internal.core;

import org.eclipse.wst.jsdt.core.IJavaScriptElement;

/**
 * Drops the parent and unique key, unlike JSDT's class, which returns the key from getKey().
 */
public class ResolvedSourceField extends SourceField {

    /**
     * @param parent
     *            the enclosing element (the analyzer has none and passes {@code null})
     * @param name
     *            the field's name
     * @param uniqueKey
     *            the field's qualified name; not read
     */
    public ResolvedSourceField(IJavaScriptElement parent, String name, String uniqueKey) {
        super(name, null);
    }
}
